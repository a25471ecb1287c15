/*
 * Backs the teacher contact list grouped under letter headers. Each row shows the name, a sex
 * icon, a head image, an online status and three actions. Tapping the status area opens a chat
 * with the teacher. The call and message buttons share MyOnclickListener, which dispatches on the
 * clicked view's id and checks the phone value before dialling or opening SMS. Letter headers use
 * the same first-of-group test built from getSectionForPosition and getPositionForSection.
 */
package com.tx.tongxun.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.view.SortModel;

import java.util.List;

/**
 * 老师通讯录列表
 */
public class TeacherAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Sorted teacher models. updateListView replaces them, and header detection relies on equal
	 * letters being next to each other.
	 */
	private List<SortModel> list = null;
	private Context mContext;
	private DisplayImageOptions option;
	private ImageLoader loader;

	public TeacherAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic).showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).build();
		loader = ImageLoader.getInstance();
	}

	/**
	 * 设置列表数据
	 * 
	 * @param list
	 *            可用模型
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * List items are never enabled as whole rows, so only the click listeners on child views
	 * respond to touches.
	 */
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		SortModel mContent = list.get(position);

		// Inflates a new row on every call without reusing convertView, so each listener captures
		// only this row's position.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_contacts, null);
		TextView tvTitle = (TextView) itemView.findViewById(R.id.contact_name);

		TextView tvLetter = (TextView) itemView.findViewById(R.id.catalog);
		LinearLayout online = (LinearLayout) itemView.findViewById(R.id.item_contact_online);
		ImageView statuspic = (ImageView) itemView.findViewById(R.id.item_contact_online_pic);
		TextView statustitle = (TextView) itemView.findViewById(R.id.item_contact_online_title);
		ImageView head = (ImageView) itemView.findViewById(R.id.contact_head);
		LinearLayout call=(LinearLayout)itemView.findViewById(R.id.item_contact_call);
	    LinearLayout message=(LinearLayout)itemView.findViewById(R.id.item_contact_message);
	    // One listener class serves both buttons and tells them apart in onClick by view id.
	    call.setOnClickListener(new MyOnclickListener(position));
	    message.setOnClickListener(new MyOnclickListener(position));
		ImageView sex = (ImageView) itemView.findViewById(R.id.teacher_sex);

		// Status 1 switches the icon and label to offline. Other values keep the layout's default.
		if (getItem(position).getContact().getStatus() == 1) {
			statuspic.setImageResource(R.drawable.contact_offline);
			statustitle.setText("离线");
		}

		// Sex code 1 shows the male icon, and any other code shows the female icon.
		sex.setImageResource(getItem(position).getContact().getSex() == 1 ? R.drawable.sex_man : R.drawable.sex_women);
		loader.displayImage(getItem(position).getContact().getHeadPath(), head, option, new AnimateFirstDisplayListener());

		online.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the chat screen by an implicit action, passing the teacher id, the name,
				// and the title of the page to return to as extras.
				intent.setAction("youzi.activity.ChatActivity");
				Bundle bundle = new Bundle();
				bundle.putString("chatId", getItem(position).getContact().getTeacherId());
				bundle.putString("chatName", getItem(position).getContact().getRealName());
				bundle.putString("lastPageTitle", "联系老师");
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			}
		});

		// 根据position获取首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: for sort letters A, B, B, the row at position 2 finds B first at position
			// 1, so its header stays hidden and only position 1 shows B.
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(mContent.getSortLetters());
		} else {
			tvLetter.setVisibility(View.GONE);
		}

		tvTitle.setText(this.list.get(position).getContact().getRealName());

		return itemView;

	}

	@Override
	public int getSectionForPosition(int position) {
		// Char code of the first character of the sort letters, for example 'C' gives 67. An empty
		// string makes charAt throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类首字母的Char ascii值获取其第一次出现的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first matching index, or -1 when no item starts with
		// that letter. getView calls it once per row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getAlpha(String str) {
		// Example: " amy" trims to "amy" and gives A, while "7am" gives #. An empty string after
		// trimming makes substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	/**
	 * Stores the row position at construction, so onClick reads that row's contact both when the
	 * dialog opens and when a call is confirmed.
	 */
	public class MyOnclickListener implements View.OnClickListener{
		 private int position;
		 public MyOnclickListener(int position){
				  this.position=position;
		 }
		public void onClick(View v) {
			AlertDialog.Builder dialog=new AlertDialog.Builder(mContext);  
			switch(v.getId()){
			case R.id.item_contact_call:
				// A missing phone is detected by comparing with the literal text null, not with a
				// null reference.
				if(getItem(position).getContact().getPhone().equals("null")){
					dialog.setTitle("错误")
					.setMessage("该联系人未登记手机号码!")
					.setPositiveButton("知道了", null)
					.show();
				}else{
		            // Dialling goes through a confirmation dialog that shows the number. Only the
		            // positive button sends the CALL intent with a tel: URI.
		            dialog.setTitle("拨打电话")  
		                    .setMessage("将拨打"+getItem(position).getContact().getPhone()+",是否确认?")  
		                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {          
		                @Override  
		                public void onClick(DialogInterface dialog, int which) {          
		                    Intent intent=new Intent("android.intent.action.CALL",Uri.parse("tel:"+getItem(position).getContact().getPhone()));  
		                    mContext.startActivity(intent);  
		                }  
		            }).setNegativeButton("取消", null)  
		              .show();  
				}
				break;
			case R.id.item_contact_message:
				if(getItem(position).getContact().getPhone().equals("null")){
					dialog.setTitle("错误")
					.setMessage("该联系人未登记手机号码!")
					.setPositiveButton("知道了", null)
					.show();
				}else{
					  // Messaging opens an smsto: URI for the number directly, with no
					  // confirmation dialog.
					  Intent  sendIntent = new Intent("android.intent.action.VIEW", Uri   
						       .parse("smsto:"+getItem(position).getContact().getPhone()));    
						   mContext.startActivity(sendIntent);
				}
				break;
				default:
					break;
			}
			
		}
		
	}
}
