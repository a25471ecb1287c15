/*
 * Lists services with a title, an icon and a button that toggles whether each service is enabled.
 * Each tap writes the new status to DatabaseService by title before it flips the entity's flag and
 * the button's look, so the list and the database change together. updateData swaps in a new list
 * and redraws.
 */
package com.tx.tongxun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.service.DatabaseService;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ServiceManageAdapter extends BaseAdapter {

	private List<ServiceEntity> services;
	private Context context;
	private LayoutInflater inflater;
	private DatabaseService dbService;
	private ImageLoader loader;
	/**
	 * Display settings for network icons: defaultpic while loading, error_pic for an empty path or
	 * a failed load, and caching in memory and on disk.
	 */
	private DisplayImageOptions option;
	
	public ServiceManageAdapter(Context context, List<ServiceEntity> services){
		// A null list is not stored, so services stays null until updateData supplies one.
		if(services != null)
			this.services = services;
		this.context = context;
		inflater = LayoutInflater.from(context);
		dbService = new DatabaseService(context);
		loader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic)
									.showImageForEmptyUri(R.drawable.error_pic)
									.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
									.cacheOnDisk(true).build();
	}
	
	public void updateData(List<ServiceEntity> services){
		this.services = services;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return this.services.size();
	}

	@Override
	public ServiceEntity getItem(int position) {
		return this.services.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		// A fresh row is inflated on every call; the recycled view v is not used.
		View view = inflater.inflate(R.layout.item_service_manage, null);
		final TextView title = (TextView) view.findViewById(R.id.manage_service_title);
		ImageView pic = (ImageView) view.findViewById(R.id.manage_service_pic);
		// This local Button hides the field named option, which is why the image call above
		// reaches the display settings through this.option.
		final Button option = (Button) view.findViewById(R.id.manage_service_option);
		title.setText(getItem(position).getTitle());
		// A nonzero imgId is a bundled drawable and is set directly; zero means the icon comes
		// from imgPath through the shared ImageLoader.
		if(getItem(position).getImgId() != 0){
			pic.setImageResource(getItem(position).getImgId());
		}else{
			loader.displayImage(getItem(position).getImgPath(), pic, this.option, new AnimateFirstDisplayListener());
		}
		// Enabled services offer 移除 (remove) on a gray button; disabled ones offer 添加 (add).
		if(getItem(position).isEnable()){
			option.setText("移除");
			option.setBackgroundResource(R.drawable.option_gray);
		}else{
			option.setText("添加");
			option.setBackgroundResource(R.drawable.contactfriendbtn);
		}
		option.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The database is updated before the entity: if the write throws, control goes
					// straight to the catch and the flag and button keep their old state.
					dbService.setEnableStatusByTitle(getItem(position).getTitle(), !getItem(position).isEnable());
					getItem(position).setEnable(!getItem(position).isEnable()?true : false);
					// Only this row's button is restyled; the entity already holds the new flag,
					// so the next getView draws the same state.
					if(getItem(position).isEnable()){
						option.setText("移除");
						option.setBackgroundResource(R.drawable.option_gray);
					}else{
						option.setText("添加");
						option.setBackgroundResource(R.drawable.contactfriendbtn);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}

}
