/*
 * Lists albums, each row showing the album type name, a tab, its picture count in parentheses, and
 * a cover image fetched asynchronously by the image loader passed in. A tap packs the album bean,
 * comeType and a return title into an intent with a custom action. When comeType is "class" the
 * intent goes to the static intentPserson of CompanyClassListActivity, and otherwise to that of
 * BabyAlbumActivity. A long press opens a context menu only when comeType is "person". comeType
 * must not be null, because both handlers call equals on it.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.entity.AlbumBean;
import com.tx.tongxun.ui.BabyAlbumActivity;
import com.tx.tongxun.ui.CompanyClassListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ClassAlbumAdapter extends BaseAdapter {
	private Context						context;
	private List<AlbumBean>				lists;
	private ImageLoader					imageloader;
	private DisplayImageOptions			option;
	private ImageLoadingListener		animateFirstListener;
	
	private String comeType;

	public ClassAlbumAdapter(Context context, List<AlbumBean> list, ImageLoader imgeLoader,String comeType) {
		this.context = context;
		this.lists = list;
		this.comeType = comeType;
		// A null list is replaced by an empty one so that getCount returns 0 instead of failing.
		if (lists == null) {
			lists = new ArrayList<AlbumBean>();
		} else {
			lists = list;
		}
		imageloader = imgeLoader;
		// Shows a placeholder while loading and an error picture for an empty URI or a failed
		// load. Loaded images are cached both in memory and on disk.
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.item_personal_album_list,
					null);
			holder.imageView = (ImageView) contentView
					.findViewById(R.id.album_image);

			holder.textView = (TextView) contentView
					.findViewById(R.id.album_title);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		holder.textView
				.setText(lists.get(position).getPic_type_name()
						+ "\t"
						+ "(" + lists.get(position).getPic_count() + ")");
		imageloader.displayImage(lists.get(position).getStatus_ImgPath(),
				holder.imageView, option, animateFirstListener);
		// Listeners are set again on each bind so that a recycled row captures its current
		// position.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumBean bean = lists.get(position);
				Bundle bundle = new Bundle();
				Intent in = new Intent();
				in.putExtra("comeType", comeType);
				bundle.putSerializable("album", bean);
				in.putExtra("lastPageTitle", "相册管理");
				in.putExtras(bundle);
				in.setAction("nobel.activity.picture");
				if(comeType.equals("class")){
					CompanyClassListActivity.intentPserson(in);
				}else{
					BabyAlbumActivity.intentPserson(in);
				}
			}
		});
		contentView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				if(comeType.equals("person")){
					menu.setHeaderTitle("选择操作");
					// Choices are told apart by item id: 0 for delete, 2 for rename and 1 for
					// cancel. All three share order 0, so they appear in the order they are added.
					menu.add(0, 0, 0, "删除该相册");
					menu.add(0, 2, 0, "重命名");
					menu.add(0, 1, 0, "取消");
				}
			}
		});
		return contentView;
	}

	class ViewHolder {
		ImageView	imageView;
		TextView	textView;
	}

	/** 加载图片 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so the URIs already shown are remembered across every adapter instance for the
		 * life of the process. Entries are never removed.
		 */
		static final List<String>	displayedImages	= Collections
															.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a given URI fades in over 500 ms. Later loads
				// of the same URI, such as when a row is recycled and rebound, appear at once. A
				// null bitmap is ignored.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
