/*
 * Shows sign-in entries as rows built from one of two layouts. Each row has text, a picture loaded
 * from the entry's image path, and a background colour picked from three by the entry's colour
 * number. The rows themselves are disabled, but tapping the picture opens ImgDetail with that one
 * image and its on-screen position and size.
 */
package com.tx.tongxun.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.entity.SignEntity;
import com.tx.tongxun.ui.ImgDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到列表适配器
 */
@SuppressLint("NewApi")
public class SignAdapter extends BaseAdapter {

	private List<SignEntity> data;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions option;
	/**
	 * Row backgrounds as ARGB values, indexed by getColorNum() modulo 3.
	 */
	private int colors[] = {0xff72d14c,0xff4cb4cf,0xffeb8732};

	public SignAdapter(Context context, List<SignEntity> data){
		// A null list becomes an empty one, so getCount and getItem have a list to read.
		if(data != null)
			this.data = data;
		else
			this.data = new ArrayList<>();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.loader = ImageLoader.getInstance();
		this.option = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.defaultpic)
						.showImageForEmptyUri(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher)
						.cacheInMemory(true)
						.cacheOnDisk(true).build();
	}
	/**
	 * 更新列表
	 *
	 * @param data
	 */
	public void updateList(List<SignEntity> data){
		// A null list is ignored and the current rows are kept, though the list still redraws.
		if(data != null)
			this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public SignEntity getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	class ViewHolder1{
		TextView content;
		ImageView img;
	}
	
	class ViewHolder2{
		TextView content;
		ImageView img;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		final SignEntity sign = getItem(position);
		boolean isNoon = sign.isNoon();
		// Both layouts are inflated on every call and convertView is not reused; isNoon then
		// decides which one is returned.
		View view1 = null;
		View view2 = null;
		TextView content;
		ImageView img;
		ViewHolder1 holder1 = null;
		if(view1 == null){
			holder1 = new ViewHolder1();
			view1 = inflater.inflate(R.layout.item_sign_morning, null);
			holder1.content = (TextView) view1.findViewById(R.id.sign_content);
			holder1.img = (ImageView) view1.findViewById(R.id.sign_img);
			view1.setTag(holder1);
		}else{
			holder1 = (ViewHolder1) view1.getTag();
		}
		ViewHolder2 holder2 = null;
		if(view2 == null){
			holder2 = new ViewHolder2();
			view2 = inflater.inflate(R.layout.item_sign_afternoon, null);
			holder2.content = (TextView) view2.findViewById(R.id.sign_content);
			holder2.img = (ImageView) view2.findViewById(R.id.sign_img);
			view2.setTag(holder2);
		}else{
			holder2 = (ViewHolder2) view2.getTag();
		}
		// isNoon true selects the item_sign_morning layout, false selects item_sign_afternoon.
		if(isNoon){
			content = holder1.content;
			img = holder1.img;
		}else{
			// view1 now points at whichever row is returned. The click listener below looks up
			// the row's picture inside it.
			view1 = view2;
			content = holder2.content;
			img = holder2.img;
		}
		// Final copy of the chosen row so the click listener can capture it.
		final View view = view1;
		content.setText(sign.getContent());
		//网络图片加载
		loader.displayImage(sign.getImgPath(), img, option,
				new AnimateFirstDisplayListener());
		//图片查看详情
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The viewer takes a list of paths, so the single path is wrapped in an ArrayList,
				// which also makes the cast below hold.
				List<String> temp = new ArrayList<>();
				temp.add(sign.getImgPath());
				try {
					Intent intent = new Intent(context,
							ImgDetail.class);
					Bundle bundle = new Bundle();
					// 传递过去图片数据
					// 图片位置集合
					bundle.putInt("Count", 1);
					bundle.putStringArrayList("ImgPaths",
							(ArrayList<String>)temp);
					// Count and currentImg are both 1 because only one picture is passed.
					bundle.putInt("currentImg", 1);
					ArrayList<Integer> locationXs = new ArrayList<Integer>();
					ArrayList<Integer> locationYs = new ArrayList<Integer>();
					ImageView img = null;
					// Runs once and records the on-screen position of the row's picture. Its
					// width and height go in as extras.
					for (int i = 0; i < 1; i++) {
						int location[] = new int[2];
						img = (ImageView) view.findViewById(R.id.sign_img);
						img.getLocationOnScreen(location);
						locationXs.add(location[0]);
						locationYs.add(location[1]);
					}
					bundle.putIntegerArrayList("locationX", locationXs);
					bundle.putIntegerArrayList("locationY", locationYs);
					intent.putExtra("width", img.getWidth());
					intent.putExtra("height", img.getHeight());
					intent.putExtras(bundle);
					// The transition call casts context to Activity; with any other Context it
					// throws after the viewer has started, and the catch only prints the trace.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.imgenter, R.anim.imgexit);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Colour number 4, for example, gives index 1 and the second colour.
		view1.setBackgroundColor(colors[sign.getColorNum()%3]);
		return view1;
	}

}
