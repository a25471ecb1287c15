/*
 * Binds a list of NewsBean notices to rows of item_notice, and keeps the looked-up child views of
 * each inflated row in a ViewHolder stored as the view's tag so recycled rows skip the lookups.
 * Each row shows an icon chosen from the notice's type uid, the title, the publisher and only the
 * date part of the creation timestamp. Tapping the row's inner layout starts NoticeDetail with the
 * notice uid and the whole bean. The list is the caller's own object, so changes the caller makes
 * show up on the next getCount and getView.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.NewsBean;
import com.tx.tongxun.ui.NoticeDetail;

import java.io.Serializable;
import java.util.List;

/**
 * 公告列表的适配器，使用ViewHolder缓存控件
 * 
 * 
 */
public class NoticeListAdapter extends BaseAdapter {

	/**
	 * Same object the caller passed in, so callers must call notifyDataSetChanged after changing
	 * it.
	 */
	private List<NewsBean> newsList;
	private Context context;
	LayoutInflater inflater;


	/**
	 * The context serves both the inflater and the startActivity call made when a row is tapped.
	 */
	public NoticeListAdapter(List<NewsBean> data, Context context) {
		newsList = data;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public NewsBean getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning false stops the ListView from treating rows as selectable items; taps reach the
	 * code only through the listener set on each row's inner layout.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up once per inflated row; a recycled row takes its holder back from the
		// tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_notice, null);
			holder.content = (TextView) convertView
					.findViewById(R.id.news_title);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.news_linear);
			holder.createDate = (TextView) convertView
					.findViewById(R.id.createDate);
			holder.publisher = (TextView) convertView
					.findViewById(R.id.publisher);
			holder.head = (ImageView) convertView.findViewById(R.id.head_type);
			holder.publisher = (TextView) convertView
					.findViewById(R.id.publisher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置内容
		newsList.get(position).getNews_title();

		// The news type uid picks the head icon and must be non-null. An unmatched uid clears the
		// background, so a recycled row does not keep the icon it showed last.
		if (newsList.get(position).getNews_type_uid()
				.equals("81679775-9605-4a59-b7c7-52c6bd53cd7a")) {
			holder.head.setBackgroundResource(R.drawable.class_big);
		} else if (newsList.get(position).getNews_type_uid()
				.equals("46d478ff-5a73-40a5-983c-7fea3274df7e")) {
			holder.head.setBackgroundResource(R.drawable.reception_big);
		} else if (newsList.get(position).getNews_type_uid()
				.equals("ad38cfa0-46b0-4407-bbdc-f46ba8d7340f")) {
			holder.head.setBackgroundResource(R.drawable.teacher_big);
		} else if (newsList.get(position).getNews_type_uid()
				.equals("61045676-a049-4e72-9512-feed478ae5b2")) {
			holder.head.setBackgroundResource(R.drawable.tx_big);
		} else {
			// Resource id 0 removes the background.
			holder.head.setBackgroundResource(0);
		}

		holder.content.setText(newsList.get(position).getNews_title());
		holder.publisher.setText(newsList.get(position).getNews_publisher());

		// A null timestamp throws here. A value shaped like dateTtime becomes "date time", and the
		// split keeps only the first token; a value with neither a T nor a space is shown whole.
		String newDate = newsList.get(position).getNews_createDate()
				.replace("T", " ");
		holder.createDate.setText(newDate.split(" ")[0]);

		// The listener is replaced on every bind, so a recycled row opens the notice at its
		// current position, not the one it showed before.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newId = newsList.get(position).getNews_Uid();
				Intent intent = new Intent(context, NoticeDetail.class);
				// The "url" extra carries the notice uid, not an address.
				intent.putExtra("url", newId);
				Bundle bundle = new Bundle();
				// The cast requires NewsBean to implement Serializable, otherwise a
				// ClassCastException is thrown when the row is tapped.
				bundle.putSerializable("notice", (Serializable) newsList.get(position));
				intent.putExtra("lastPageTitle", "公告");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;

	}

	class ViewHolder {
		TextView content;
		RelativeLayout layout;
		TextView showTime;
		TextView createDate;
		TextView publisher;
		ImageView head;
	}

}
