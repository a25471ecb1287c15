/*
 * Backs a list of student contacts grouped under letter headers, where each row shows the name, a
 * sex icon, a head image loaded in the background, and an action button that depends on a local
 * friend lookup. getView asks getSectionForPosition and getPositionForSection whether the row is
 * the first of its letter group, and shows the letter header only then. For a contact who is not
 * yet a friend, clicking the button runs the add-friend request on a named single pool. The result
 * comes back through the shared handler, which restores the button's title, hides its spinner and
 * shows a toast.
 */
package com.tx.tongxun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.ThreadManager;
import com.tx.tongxun.view.SortModel;

import java.util.List;

/**
 * 学生通讯录列表
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class StudentAdapter extends BaseAdapter implements SectionIndexer{
	// Sorted contacts. updateListView replaces the whole list, and header detection assumes that
	// equal letters sit next to each other.
	private List<SortModel> list = null;
	private Context mContext;
	// Shared display options: a placeholder while loading, an error image for an empty URI or a
	// failed load, with memory and disk caching.
	private DisplayImageOptions option;
	private ImageLoader loader;
	private DatabaseService dbService;
	private InternetService internetService;
	// Built when the constructor runs, so handleMessage runs on that thread. Each message carries
	// a two-element View array with the title at index 0 and the spinner at index 1.
	private Handler handler;

	public StudentAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
		option = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.defaultpic)	    
		.showImageForEmptyUri(R.drawable.error_pic)
		.showImageOnFail(R.drawable.error_pic)	    
		.cacheInMemory(true)	    
		.cacheOnDisk(true)
		.build();
		loader = ImageLoader.getInstance();
		dbService=new DatabaseService(mContext);
		internetService=new InternetService(mContext);
		handler =new Handler(){
			public void handleMessage(Message msg) {
				// Every outcome first undoes the loading state set by the click listener. Then
				// what picks the toast: 1 and 2 come from a finished request (result true or
				// false), and 3 comes from an exception.
				View[] vs=(View[])msg.obj;
				ProgressBar optionLoading=(ProgressBar)vs[1];
				TextView optionTitle=(TextView)vs[0];
				optionLoading.setVisibility(View.GONE);
				optionTitle.setVisibility(View.VISIBLE);
				switch (msg.what) {
				case 1:
					Toast.makeText(mContext, "已发送", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(mContext, "已发送", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(mContext, "失败,请重试", Toast.LENGTH_SHORT).show();
				default:
					break;
				}
			};
		};
	}

	// The adapter keeps the caller's list reference. Later edits to that list appear only after
	// another notifyDataSetChanged.
	public void updateListView(List<SortModel> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// Inflates a new row on every call and ignores convertView, so the listeners below are tied
	// only to this row's views and contact.
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SortModel mContent = list.get(position);
		View itemView=LayoutInflater.from(mContext).inflate(R.layout.item_student, null);
		TextView tvTitle=(TextView)itemView.findViewById(R.id.contact_name_student);
		TextView tvLetter=(TextView)itemView.findViewById(R.id.catalog_student);
		ImageView head=(ImageView)itemView.findViewById(R.id.contact_head_student);
		ImageView sex=(ImageView)itemView.findViewById(R.id.student_sex);
		final RelativeLayout option=(RelativeLayout)itemView.findViewById(R.id.student_option);
		final ProgressBar optionLoading=(ProgressBar)itemView.findViewById(R.id.student_option_loading);
		final TextView optionTitle=(TextView)itemView.findViewById(R.id.student_option_title);
		// 根据position获取首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: with sort letters A, A, B the sections are 65, 65, 66. Position 1 maps back
			// to position 0, so its header is hidden, while position 2 is the first B and shows
			// its header.
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(mContent.getSortLetters());
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		// Sex code 1 picks the male icon, and every other value shows the female icon.
		sex.setImageResource(mContent.getContact().getSex()==1?R.drawable.sex_man:R.drawable.sex_women);
		loader.displayImage(mContent.getContact().getHeadPath(), head, this.option, new AnimateFirstDisplayListener());
		tvTitle.setText(this.list.get(position).getContact().getRealName());
		// The friend lookup and the listener setup share one guard. If the lookup throws, the
		// exception is only printed, and the button keeps the layout's default look with no
		// listener.
		try{
			// A known friend opens the chat screen through an implicit action, passing the contact
			// id, the name, and the title of the page to return to.
			if(dbService.isFirendExists(mContent.getContact().getTeacherId())){
				option.setBackgroundResource(R.drawable.contactfriendbtn);
				optionTitle.setText("联系好友");
				option.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("youzi.activity.ChatActivity");
						Bundle bundle = new Bundle();
						bundle.putString("chatId", mContent.getContact().getTeacherId());
						bundle.putString("chatName", mContent.getContact().getRealName());
						bundle.putString("lastPageTitle", "联系同学");	
						intent.putExtras(bundle);
						mContext.startActivity(intent);	
					}
				});
			}else{
				option.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Shows the spinner before the request starts. Only the handler switches
						// it back.
						optionTitle.setVisibility(View.GONE);
						optionLoading.setVisibility(View.VISIBLE);
						final View[] vs={optionTitle,optionLoading};
						// Moves the network call off the UI thread. The view array travels inside
						// the message so the handler knows which row to restore.
						ThreadManager.getSinglePool("addFriend").execute(new Runnable(){
							@Override
							public void run() {
								vs[0]=optionTitle;
								vs[1]=optionLoading;
								try {
									boolean result=internetService.addFriend(mContent.getContact().getTeacherId());
									if(result){
										handler.obtainMessage(1,vs).sendToTarget();
									}else{
										handler.obtainMessage(2,vs).sendToTarget();
									}
								} catch (Exception e) {
									handler.obtainMessage(3,vs).sendToTarget();
									e.printStackTrace();
								}
							}
						});
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return itemView;
	}
	
	
	// Returns the char code of the first sort letter, for example 'B' gives 66. An empty
	// sortLetters string makes charAt(0) throw.
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	
	// Linear scan that returns the first index whose uppercased first letter equals the section
	// code, or -1 if there is none. getView calls it for every row.
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	
	// Trims the string, takes its first character and uppercases it. A–Z is kept and anything else
	// becomes #. For example, " bob" gives B and "7x" gives #.
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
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
}
