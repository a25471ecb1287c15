/*
 * Keeps the message tab's category rows, their unread counts and their order in one static map
 * that mirrors the local database. Each onResume rebuilds the map from the database. The first
 * resume of an instance also pulls offline counts on a worker thread, then adds them, moves those
 * categories to the front and saves the result on the UI thread. Each change ends in notifyCount,
 * which broadcasts the unread total to MainActivity.
 */
package com.tx.tongxun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.MessageAdapter;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.MessageEntity;
import com.tx.tongxun.entity.SortEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.ThreadManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表：各类消息的未读数及排序（最近有新消息的分类排在最前），保存在本地数据库
 */
public class MessageListFragment extends Fragment {

	/** 消息分类的标题、图标及打开的界面 */
	private static final String[] titles = { "聊天记录", "班级空间", "系统消息", "班级相册", "公告", "园长信箱", "打卡记录" };
	/**
	 * icons and actions are matched to titles by index, so the three arrays must keep the same
	 * length and order; the same index is the push type sent to the server.
	 */
	private static final int[] icons = { R.drawable.message_chat, R.drawable.main_photo_space,
			R.drawable.message_system, R.drawable.main_class_photo, R.drawable.message_notice,
			R.drawable.message_mailbox, R.drawable.message_card };
	private static final String[] actions = { "youzi.activity.RecentChatActivity", "youzi.activity.classcircle",
			"youzi.activity.SystemMessageActivity", "nobel.activity.companyclass", "youzi.activity.noticeActivity",
			"youzi.activity.LeaderMailboxActivity", "youzi.activity.SignRecordVersion2" };

	/**
	 * A LinkedHashMap because its iteration order is the display order; it is replaced, never
	 * cleared, whenever that order is rebuilt.
	 */
	private static Map<String, MessageEntity> messages = new LinkedHashMap<String, MessageEntity>();
	private static MessageAdapter adapter;
	private ListView listView;
	/** 离线消息每次登录只在首次加载时收取 */
	private boolean offLineFetched = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_list, container, false);
		listView = (ListView) view.findViewById(R.id.message_list);
		// The adapter gets the map as it is now; loadMessages later hands it each rebuilt map
		// through updateData.
		adapter = new MessageAdapter(this, inflater, messages, getActivity());
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMessages();
		// The flag is an instance field, so a recreated fragment fetches offline messages again on
		// its first resume.
		if (!offLineFetched) {
			offLineFetched = true;
			getOffLineMessages();
		}
	}

	/**
	 * 收取离线期间的消息，未读数加到各分类的标题下：聊天记录（保存到本地并标记已读），
	 * 及其余各分类的离线推送（收取后删除）。推送的type为分类在titles中的下标：1班级空间 2系统消息
	 * 3班级相册 4公告 5园长信箱 6打卡记录（0聊天记录经ModeBookOffline收取）
	 */
	private void getOffLineMessages() {
		// Assumes the host activity is MainActivity; the loading indicator is turned off only in
		// the UI-thread block below.
		final MainActivity main = (MainActivity) getActivity();
		main.setLoadingStatus(true);
		ThreadManager.getSinglePool("offline").execute(new Runnable() {
			public void run() {
				InternetService internetService = new InternetService(main);
				final int[] counts = new int[titles.length];
				// An exception stops the remaining categories, but the counts gathered before it
				// are still applied below.
				try {
					counts[0] = internetService.getOffLineChatMessage();
					if (counts[0] > 0) {
						internetService.setOffLineChatMessageIsRead();
					}
					for (int i = 1; i < titles.length; i++) {
						counts[i] = internetService.getOffLinePushMessage(i);
						if (counts[i] > 0) {
							internetService.setOffLinePushMessageIsRead(i);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				main.runOnUiThread(new Runnable() {
					public void run() {
						try {
							DatabaseService dbService = new DatabaseService(main);
							for (int i = 0; i < titles.length; i++) {
								if (counts[i] > 0) {
									addNewMessageCountByTitle(titles[i], counts[i]);
									sortListByTitle(titles[i]);
									// Saves the summed count: 2 unread already stored plus 3
									// offline chats stores 5.
									dbService.updateNewMessageCountByTitle(titles[i],
											getNewMessageCountByTitle(titles[i]));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						main.setLoadingStatus(false);
					}
				});
			}
		});
	}

	/** 从数据库读取排序及未读数，首次使用时写入默认排序 */
	private void loadMessages() {
		DatabaseService dbService = new DatabaseService(getActivity());
		List<String> sort = dbService.getSortList();
		try {
			for (String title : titles) {
				// Titles the database lacks are saved with count 0 and appended, so on first use
				// the order is that of titles.
				if (!sort.contains(title)) {
					dbService.saveSortInfo(title, 0);
					sort.add(title);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, MessageEntity> data = new LinkedHashMap<String, MessageEntity>();
		for (String title : sort) {
			// A stored title that is not in titles matches no index and is left out of the list.
			for (int i = 0; i < titles.length; i++) {
				if (titles[i].equals(title)) {
					data.put(title, new MessageEntity(title, icons[i],
							dbService.getNewMessageCountByTitle(title), actions[i]));
				}
			}
		}
		messages = data;
		adapter.updateData(messages);
		notifyCount(getActivity());
	}

	/** 清除某一分类的未读数 */
	public static void cleanNewMessageByTitle(String title) {
		// Uses the application context because this static method may run with no fragment
		// attached; the adapter check covers the case where no view was ever created.
		Context context = MyApplication.getInstance();
		MessageEntity entity = messages.get(title);
		if (entity != null) {
			entity.setNewMessageCount(0);
		}
		try {
			new DatabaseService(context).updateNewMessageCountByTitle(title, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		notifyCount(context);
	}

	public void addNewMessageCountByTitle(String title, int count) {
		MessageEntity entity = messages.get(title);
		if (entity != null) {
			entity.setNewMessageCount(entity.getNewMessageCount() + count);
			adapter.notifyDataSetChanged();
		}
		notifyCount(getActivity());
	}

	public int getNewMessageCountByTitle(String title) {
		MessageEntity entity = messages.get(title);
		return entity == null ? 0 : entity.getNewMessageCount();
	}

	/** 把某一分类移到最前并保存排序 */
	public void sortListByTitle(String title) {
		MessageEntity entity = messages.get(title);
		if (entity == null) {
			return;
		}
		// a new map with the title first; the old one, by which the adapter counts its rows, stays whole
		Map<String, MessageEntity> data = new LinkedHashMap<String, MessageEntity>();
		data.put(title, entity);
		// The moved title keeps its first place because putting an existing key into a
		// LinkedHashMap again does not move it; with order A, B, C, sorting C gives C, A, B.
		data.putAll(messages);
		messages = data;
		adapter.updateSort(title);
		List<SortEntity> sort = new ArrayList<SortEntity>();
		for (MessageEntity m : messages.values()) {
			sort.add(new SortEntity(m.getTitle(), m.getNewMessageCount()));
		}
		try {
			new DatabaseService(getActivity()).resortMessage(sort);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 把未读总数交给主界面底部的角标 */
	private static void notifyCount(Context context) {
		int count = 0;
		for (MessageEntity m : messages.values()) {
			count += m.getNewMessageCount();
		}
		// An explicit-component broadcast reaches only that receiver; counts of 2, 0 and 3 send a
		// total of 5.
		Intent intent = new Intent(context, MainActivity.MessageListLoadCompleteReceiver.class);
		intent.putExtra("count", count);
		context.sendBroadcast(intent);
	}
}
