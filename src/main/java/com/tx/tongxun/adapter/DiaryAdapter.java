/*
 * Lists diary entries, each showing the date part of its time, its emoji-decoded text or a
 * placeholder, and its first image when it has any. Taps are handled by a listener on the row's
 * inner layout. It builds an intent for DiaryDetailActivity carrying the serialized entry and
 * passes it to DiaryActivity.intentPserson. isEnabled returns false, so the list itself treats no
 * row as clickable. updateList swaps in new data and redraws.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.entity.DiaryEntity;
import com.tx.tongxun.ui.DiaryActivity;
import com.tx.tongxun.ui.DiaryDetailActivity;
import com.tx.tongxun.util.EmojiUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiaryAdapter extends BaseAdapter {

	private Context context;

	private List<DiaryEntity> datas;

	private LayoutInflater inflater;

	private ImageLoader loader;
	private DisplayImageOptions option;
	private ImageLoadingListener animateFirstListener;

	/**
	 * A null list becomes an empty one so that getCount returns 0.
	 */
	public DiaryAdapter(Context context, List<DiaryEntity> datas) {
		if (datas != null) {
			this.datas = datas;
		} else {
			this.datas = new ArrayList<DiaryEntity>();
		}
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Uses the shared global image loader. Images show a placeholder while loading and an
		// error picture for an empty URI or a failure, and are cached in memory and on disk.
		loader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public DiaryEntity getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * A null argument keeps the current list but still triggers a redraw.
	 */
	public void updateList(List<DiaryEntity> data){
		if(data!= null){
			this.datas = data;
		}
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_diary_start, null);

			holder.time = (TextView) convertView.findViewById(R.id.diary_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.diary_content);
			holder.img = (ImageView) convertView.findViewById(R.id.diary_img);
			holder.all = (LinearLayout) convertView
					.findViewById(R.id.diary_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Keeps only the text before the first space, and getTime must not be null. A time with no
		// space is shown whole.
		holder.time.setText(getItem(position).getTime().split(" ")[0]);
		String cont = EmojiUtil.decodeEmoji(getItem(position).getTextContent());
		// Null, empty or the literal string "null" all show the placeholder text.
		if (cont == null || cont.equals("") || cont.equals("null")) {
			holder.content.setText("暂无内容");
		} else {
			holder.content.setText(EmojiUtil.decodeEmoji(getItem(position).getTextContent()));
		}
		// getImgPath must not be null. When it is empty the image view is hidden, so a recycled
		// row does not show the previous entry's picture.
		if (datas.get(position).getImgPath().size() != 0) {
			holder.img.setVisibility(View.VISIBLE);
			loader.displayImage(getItem(position).getImgPath().get(0),
					holder.img, option, animateFirstListener);
		} else {
			holder.img.setVisibility(View.GONE);
		}
		holder.all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DiaryDetailActivity.class);
				intent.putExtra("lastPageTitle", "成长日记");
				intent.putExtra("de", (Serializable) datas.get(position));
				DiaryActivity.intentPserson(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView			time;
		TextView			content;
		ImageView			img;
		LinearLayout		all;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
