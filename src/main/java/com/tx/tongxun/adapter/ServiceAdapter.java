/*
 * Binds ServiceEntity items to cells of a DynamicGridView through BaseDynamicGridAdapter,
 * recycling each cell's views through a holder kept in the tag. A cell shows the title, and uses a
 * bundled drawable when the entity's image id is nonzero; otherwise it loads the image path
 * through Universal Image Loader. A "new" marker appears when isFirstAdd is true.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.view.BaseDynamicGridAdapter;
import com.tx.tongxun.view.DynamicGridView;

import java.util.List;

/**
 * 我的服务的适配器
 * 
 * 
 */
public class ServiceAdapter extends BaseDynamicGridAdapter {
	private DynamicGridView grid;
	private ImageLoader loader;
	private DisplayImageOptions option;

	public ServiceAdapter(Context context, List<ServiceEntity> items,
			int columnCount, DynamicGridView grid) {
		// The base class keeps the items and column count; its getItem returns Object, which is
		// why getView casts each result.
		super(context, items, columnCount);
		this.grid = grid;
		loader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic).showImageForEmptyUri(
				R.drawable.error_pic).showImageOnFail(R.drawable.error_pic).cacheInMemory(
				true).cacheOnDisk(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_service, null);
			holder = new ServiceViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ServiceViewHolder) convertView.getTag();
		}
		// Four separate getItem calls fetch the same entity for each field.
		holder.build(((ServiceEntity) getItem(position)).getTitle(),
				((ServiceEntity) getItem(position)).getImgId(),
				((ServiceEntity) getItem(position)).isFirstAdd(),
				((ServiceEntity) getItem(position)).getImgPath());
		return convertView;
	}

	private class ServiceViewHolder {
		private ImageView image;
		private TextView titleText;
		private ImageView newStatus;

		private ServiceViewHolder(View view) {
			titleText = (TextView) view.findViewById(R.id.service_title);
			image = (ImageView) view.findViewById(R.id.service_pic);
			newStatus = (ImageView) view.findViewById(R.id.service_new);
		}

		void build(String title, int img, boolean isFirst, String imgPath) {
			try {
				titleText.setText(title);
				// Id 0 means no bundled image, so the path is loaded instead, with the stub and
				// error images from option.
				if (img != 0) {
					image.setImageResource(img);
				} else {
					loader.displayImage(imgPath, image, option,
							new AnimateFirstDisplayListener());
				}

				// Both visibility branches are set because a recycled cell may still show the
				// marker.
				if (isFirst) {
					newStatus.setVisibility(View.VISIBLE);
				} else {
					newStatus.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
