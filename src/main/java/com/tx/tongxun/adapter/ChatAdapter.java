/*
 * Draws chat history rows from a list of RecordEntity. userType 1 uses the own-message layout with
 * send-status indicators, and 2 uses the friend layout. A message whose content has an <img
 * src="..."/> tag shows that image, which opens ImgDetail when tapped; otherwise the emoji-decoded
 * text is shown. A timestamp appears on the first row and wherever TimeTranslateUtil judges the
 * gap from the previous row large enough.
 */
package com.tx.tongxun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.entity.RecordEntity;
import com.tx.tongxun.ui.ImgDetail;
import com.tx.tongxun.util.EmojiUtil;
import com.tx.tongxun.util.TimeTranslateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天页面的适配器的类
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * Never null after construction: the constructor puts in an empty list, and updateList ignores
	 * null.
	 */
	private List<RecordEntity> data;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * One head path for each side, used on every row of that side.
	 */
	private String userHeadPath;
	private String friendHeadPath;
	private ImageLoader loader;
	private DisplayImageOptions option;
	private ImageLoadingListener animateFirstListener;

	public ChatAdapter(Context context, List<RecordEntity> data,
			String userHeadPath, String friendHeadPath) {
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<RecordEntity>();
		}
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.userHeadPath = userHeadPath;
		this.friendHeadPath = friendHeadPath;
		loader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	public void updateList(List<RecordEntity> data) {
		if (data != null) {
			this.data = data;
		}
		// Refreshes even when data is null, redrawing the list it already has.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public RecordEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new layout on every call, since the two sides use different layouts. A
		// userType other than 1 or 2 returns convertView exactly as it was passed in.
		final RecordEntity record = getItem(position);
		if (record.getUserType() == 1) {
			convertView = inflater.inflate(R.layout.item_chat_user, null);
			ImageView head = (ImageView) convertView
					.findViewById(R.id.chat_user_message_head);
			final TextView content = (TextView) convertView
					.findViewById(R.id.chat_user_message_content);
			loader.displayImage(userHeadPath, head, option,
					animateFirstListener);
			ProgressBar sending = (ProgressBar) convertView
					.findViewById(R.id.chat_sending);
			ImageView sendFailed = (ImageView) convertView
					.findViewById(R.id.chat_send_failed);
			TextView time = (TextView) convertView.findViewById(R.id.chat_user_time);
			// 1 hides both indicators, 2 shows the failure icon, and 3 shows the progress spinner.
			// Any other value leaves the layout's defaults.
			switch (record.getSendStatus()) {
			case 1:
				sending.setVisibility(View.GONE);
				sendFailed.setVisibility(View.GONE);
				break;
			case 2:
				sending.setVisibility(View.GONE);
				sendFailed.setVisibility(View.VISIBLE);
				break;
			case 3:
				sending.setVisibility(View.VISIBLE);
				sendFailed.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			final ImageView img = (ImageView) convertView
					.findViewById(R.id.chat_user_img);
			
			// The text is set first and then hidden if the content holds an image tag.
			content.setText(EmojiUtil.decodeEmoji(record.getContent()));
			// checkPath runs three times on the same content and gives the same path each time.
			if(checkPath(record.getContent())!=null){
				img.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				loader.displayImage(checkPath(record.getContent()), img, option,
						animateFirstListener);
				
				final ArrayList<String> tempPath = new ArrayList<String>();
				tempPath.add(checkPath(record.getContent()));
				
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Gives the viewer a single path with Count 1 and currentImg 1, plus the
						// thumbnail's on-screen x and y and its width and height.
						Intent intent = new Intent(context, ImgDetail.class);
						Bundle bundle = new Bundle();
						bundle.putInt("Count", 1);
						bundle.putStringArrayList("ImgPaths", tempPath);
						bundle.putInt("currentImg", 1);
						intent.putExtras(bundle);
						bundle.putInt("Count", 1);
						bundle.putString("lastPageTitle", "班级空间"); // 上一界面显示的标题
						bundle.putStringArrayList("ImgPaths", tempPath);
						bundle.putInt("currentImg", 1);
						ArrayList<Integer> locationXs = new ArrayList<Integer>();
						ArrayList<Integer> locationYs = new ArrayList<Integer>();
						int[] location = new int[2];
						img.getLocationOnScreen(location);
						locationXs.add(location[0]);
						locationYs.add(location[1]);
						bundle.putIntegerArrayList("locationX", locationXs);
						bundle.putIntegerArrayList("locationY", locationYs);
						intent.putExtra("width", img.getWidth());
						intent.putExtra("height", img.getHeight());
						// putExtras copies the bundle's entries when called, so this second call
						// is what delivers the keys added after the first call.
						intent.putExtras(bundle);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.imgenter,
								R.anim.imgexit);
					}
				});
			}
			time.setText(TimeTranslateUtil.chatDetailTimeTransLate(record
					.getTime()));
			// The first row always shows its time. Later rows compare the previous record's time
			// with this one.
			if(position==0){
				time.setVisibility(View.VISIBLE);
			}else {
				time.setVisibility(TimeTranslateUtil.isNeedTimeVisible(
						TimeTranslateUtil.StringToDate(getItem(position - 1)
								.getTime()), TimeTranslateUtil
								.StringToDate(record.getTime())) ? View.VISIBLE
								: View.GONE);
			}
		} else if (record.getUserType() == 2) {
			// Friend rows have no sending or failed indicators, so sendStatus is not read here.
			convertView = inflater.inflate(R.layout.item_chat_friend, null);
			ImageView head = (ImageView) convertView
					.findViewById(R.id.chat_friend_message_head);
			final TextView content = (TextView) convertView
					.findViewById(R.id.chat_friend_message_content);
			loader.displayImage(friendHeadPath, head, option,
					animateFirstListener);
			final ImageView img = (ImageView) convertView
					.findViewById(R.id.chat_friend_img);
			TextView time = (TextView) convertView
					.findViewById(R.id.chat_friend_time);
			
			content.setText(EmojiUtil.decodeEmoji(record.getContent()));
			if(checkPath(record.getContent())!=null){
				img.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				loader.displayImage(checkPath(record.getContent()), img, option,
						animateFirstListener);
				final ArrayList<String> tempPath = new ArrayList<String>();
				tempPath.add(checkPath(record.getContent()));
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImgDetail.class);
						Bundle bundle = new Bundle();
						bundle.putInt("Count", 1);
						bundle.putStringArrayList("ImgPaths", tempPath);
						bundle.putInt("currentImg", 1);
						intent.putExtras(bundle);
						bundle.putInt("Count", 1);
						bundle.putString("lastPageTitle", "班级空间"); // 上一界面显示的标题
						bundle.putStringArrayList("ImgPaths", tempPath);
						bundle.putInt("currentImg", 1);
						ArrayList<Integer> locationXs = new ArrayList<Integer>();
						ArrayList<Integer> locationYs = new ArrayList<Integer>();
						int[] location = new int[2];
						img.getLocationOnScreen(location);
						locationXs.add(location[0]);
						locationYs.add(location[1]);
						bundle.putIntegerArrayList("locationX", locationXs);
						bundle.putIntegerArrayList("locationY", locationYs);
						intent.putExtra("width", img.getWidth());
						intent.putExtra("height", img.getHeight());
						intent.putExtras(bundle);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.imgenter,
								R.anim.imgexit);
					}
				});
			}
			time.setText(TimeTranslateUtil.chatDetailTimeTransLate(record.getTime()));
			if(position==0){
				time.setVisibility(View.VISIBLE);
			}else {
				time.setVisibility(TimeTranslateUtil.isNeedTimeVisible(
						TimeTranslateUtil.StringToDate(getItem(position - 1).getTime()),
						TimeTranslateUtil.StringToDate(record.getTime())) ? View.VISIBLE : View.GONE);	
			}
		}
		return convertView;
	}
	@Override
	public boolean isEnabled(int position) {
		
		// No row is enabled as a list item, so rows get no selection or item clicks; the image's
		// own click listener still works.
		return false;
	}
	/**
	 * Finds the text between <img src=" and "/> using lookbehind and lookahead. The match is lazy
	 * and the last one wins. Example: hi<img src="a.jpg"/><img src="b.png"/> gives b.png. Content
	 * with no tag gives null.
	 */
	public String checkPath(String text) {
		String result = null;
		Pattern p = Pattern.compile("(?<=<img src=\").*?(?=\"/>)");
		Matcher m = p.matcher(text);
		while (m.find()) {
			result = m.group();
		}
		return result;
	}
}
