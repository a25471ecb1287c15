/*
 * Shows recent conversations taken from a map, with its values copied into a list in the map's key
 * iteration order. Every row is inflated fresh. Each row gets the contact's head image through
 * Universal Image Loader, the name, the last message (emoji decoded, or "[图片]" when it holds an
 * image tag), the formatted time and an unread badge. Tapping a row zeroes its unread count in
 * memory and in DatabaseService, redraws the list and starts the chat activity by its action
 * string. updateList rebuilds the list from a new map.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.entity.RecentChatEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.util.EmojiUtil;
import com.tx.tongxun.util.TimeTranslateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天记录的适配器
 * 
 * 
 */
public class RecentChatAdapter extends BaseAdapter {
	/**
	 * Row order is whatever order the map's key set yields, so a HashMap gives no fixed order.
	 */
	private List<RecentChatEntity> recentChats = new ArrayList<RecentChatEntity>();
	private Context context;
	/**
	 * Only used inside the copy loops of the constructor and updateList.
	 */
	private Iterator iterator;
	private ImageLoader loader;
	private DisplayImageOptions option;
	private LayoutInflater inflater;
	private DatabaseService dbService;

	public RecentChatAdapter(Context context,
			Map<String, RecentChatEntity> messages) {
		this.context = context;
		// Stub image while loading, error image for an empty URI or a failed load, and results
		// cached in memory and on disk.
		option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic).showImageForEmptyUri(
				R.drawable.error_pic).showImageOnFail(R.drawable.error_pic).cacheInMemory(
				true).cacheOnDisk(true).build();
		loader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(context);
		dbService = new DatabaseService(context);
		iterator = messages.keySet().iterator();
		while (iterator.hasNext()) {
			recentChats.add(messages.get(iterator.next()));
		}
	}

	@Override
	public int getCount() {
		return recentChats.size();
	}

	@Override
	public RecentChatEntity getItem(int position) {
		return recentChats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateList(Map<String, RecentChatEntity> messages) {
		// A new list replaces the old one before the notify call, so the ListView re-reads count
		// and rows from the new map's values.
		recentChats = new ArrayList<RecentChatEntity>();
		iterator = messages.keySet().iterator();
		while (iterator.hasNext()) {
			recentChats.add(messages.get(iterator.next()));
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every row is built from scratch and no state from an earlier
		// row carries over.
		convertView = inflater.inflate(R.layout.item_recent_chat, null);

		ImageView head = (ImageView) convertView
				.findViewById(R.id.recentchat_head);
		TextView name = (TextView) convertView
				.findViewById(R.id.recentchat_name);
		TextView content = (TextView) convertView
				.findViewById(R.id.recentchat_content);
		TextView newCount = (TextView) convertView
				.findViewById(R.id.recentchat_newCount);
		TextView time = (TextView) convertView
				.findViewById(R.id.recentchat_time);
		loader.displayImage(getItem(position).getContact().getHeadPath(), head,
				option, new AnimateFirstDisplayListener());
		name.setText(getItem(position).getContact().getRealName());
		content.setText(checkPath(getItem(position).getLastMessage()));
		time.setText(TimeTranslateUtil.chatTimeTransLate(getItem(position)
				.getTime()));
		// Zero hides the badge, 1 to 99 shows the number, and larger counts show "99+"; for
		// example, 150 becomes "99+".
		int count = getItem(position).getNewMessagecount();
		if (count == 0) {
			newCount.setVisibility(View.GONE);
		} else if (count >= 0 && count <= 99) {
			newCount.setVisibility(View.VISIBLE);
			newCount.setText(count + "");
		} else {
			newCount.setVisibility(View.VISIBLE);
			newCount.setText("99+");
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("youzi.activity.ChatActivity");
				Bundle bundle = new Bundle();
				bundle.putString("chatId", getItem(position).getContact()
						.getTeacherId());
				bundle.putString("chatName", getItem(position).getContact()
						.getRealName());
				bundle.putString("lastPageTitle", "聊天记录");
				intent.putExtras(bundle);
				// The count is cleared in memory and the list redrawn before the database write
				// and the activity start, so the badge is already gone when the user comes back.
				getItem(position).setNewMessagecount(0);
				RecentChatAdapter.this.notifyDataSetChanged();
				dbService.setRecentChatRecordNewCountById(getItem(position)
						.getContact().getTeacherId(), 0);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	// 消息中包含图片时显示为"[图片]"
	public String checkPath(String s) {
		String result = EmojiUtil.decodeEmoji(s);

		Pattern p = Pattern.compile("(?<=<img src=\").*?(?=\"/>)");
		Matcher m = p.matcher(s);
		while (m.find()) {
			result = "[图片]";
		}
		return result;
	}
}
