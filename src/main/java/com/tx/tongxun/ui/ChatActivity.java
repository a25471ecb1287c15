/*
 * Shows one conversation: it loads the stored records for the chat id passed in the intent extras,
 * lets the user send text or one picked picture, and appends records that arrive by broadcast
 * while the screen is in front. Database and network work runs in worker runnables passed to
 * doSomethingInWorkThread. These post Message codes back to the Handler, which updates the shared
 * contents list and the adapter on the thread that built it. A sent record is shown at once and
 * later gets send status 1 on success or 2 on failure, and is then saved. The receiver is
 * registered in onResume and removed in onPause.
 */
package com.tx.tongxun.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ChatAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.RecordEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.EmojiUtil;
import com.tx.tongxun.util.TimeTranslateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends BaseActivity {
	private ListView contentList;
	private LinearLayout back;
	private TextView sendBtn;
	private TextView title;
	private TextView backTv;
	private EditText input;
	private ImageButton addpic;

	private List<RecordEntity> contents;
	private ChatAdapter adapter;

	private DatabaseService dbService;
	private InternetService internetService;

	private Handler handler;

	private String chatId;
	private String chatName;
	private String headpath;

	/**
	 * Message.what codes that worker threads post to the handler; the bare literal 99 is a fourth
	 * code that shows the network error.
	 */
	private final int send_success = 1;
	private final int send_failed = 2;

	private final int record_load_success = 3;
	private final int record_load_failed = 4;
	
	/**
	 * Paths returned by the photo picker under the key "pics"; sendPic shows only the first one
	 * but uploads the whole list.
	 */
	private ArrayList<String> pics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();
		// Only schedules the load; records arrive later through record_load_success or
		// record_load_failed, and the adapter is attached there.
		try {
			getRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The action must match the one used by whoever broadcasts new records; on API 33 and
			// above RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
			IntentFilter filter = new IntentFilter();
			filter.addAction("youzi.activity.ChatActivity");
			filter.setPriority(Integer.MAX_VALUE);
			if (Build.VERSION.SDK_INT >= 33) {
				getApplicationContext().registerReceiver(
						newMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getApplicationContext().registerReceiver(
						newMessageReceiver, filter);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must use the application context because onResume registered on it; without this,
		// records would keep being appended while the screen is paused.
		getApplicationContext().unregisterReceiver(
				newMessageReceiver);
	}

	public void initView() {
		contents = new ArrayList<RecordEntity>();
		internetService = new InternetService(this);
		dbService = new DatabaseService(this);

		contentList = (ListView) findViewById(R.id.chat_content_list);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		title = (TextView) findViewById(R.id.title_name);
		sendBtn = (TextView) findViewById(R.id.input_send);
		input = (EditText) findViewById(R.id.input_content);
		addpic = (ImageButton)findViewById(R.id.input_pic);
		
		try {
			contents = new ArrayList<RecordEntity>();
			internetService = new InternetService(this);
			dbService = new DatabaseService(this);
			contentList = (ListView) findViewById(R.id.chat_content_list);
			back = (LinearLayout) findViewById(R.id.title_back_btn);
			title = (TextView) findViewById(R.id.title_name);
			sendBtn = (TextView) findViewById(R.id.input_send);
			input = (EditText) findViewById(R.id.input_content);
			addpic = (ImageButton)findViewById(R.id.input_pic);
			// Opening the chat resets its unread count to 0.
			Bundle b = getIntent().getExtras();
			chatId = b.getString("chatId");
			dbService.setRecentChatRecordNewCountById(chatId, 0);
			chatName = b.getString("chatName");
			try {
				// Prefers the stored contact's head path; if that lookup throws, it falls back to
				// the "friendHeadPath" extra and then to "headPath".
				headpath = dbService.getContactById(chatId)
						.getHeadPath();
			} catch (Exception e) {
				e.printStackTrace();
				headpath = b.getString("friendHeadPath", b.getString("headPath"));
			}
			// A null head path is passed as an empty string here; this first adapter is replaced
			// once the history load finishes.
			adapter = new ChatAdapter(this, contents, this.getUser().getMemberHeadPath(),
					headpath == null ? "" : headpath);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		title.setText(chatName);
		addpic.setOnClickListener(this);
		back.setOnClickListener(this);
		sendBtn.setOnClickListener(this);

		// Created on the thread running initView, so handleMessage runs there and may touch views;
		// workers never change the list views directly.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				try {
					switch (msg.what) {
					case send_success:
						// Finds the posted record with indexOf; if it is not in contents, get(-1)
						// throws and the outer catch swallows it.
						contents.get(contents.indexOf((RecordEntity) msg.obj))
								.setSendStatus(1);
						adapter.updateList(contents);
						break;
					case send_failed:
						contents.get(contents.indexOf((RecordEntity) msg.obj))
								.setSendStatus(2);
						adapter.updateList(contents);
						break;
					case record_load_success:
						// History goes in at index 0, ahead of records added before the load
						// finished. For example, 2 live records plus 10 loaded give 12 items, and
						// the view selects item 11.
						contents.addAll(0, (List<RecordEntity>) msg.obj);
						adapter = new ChatAdapter(ChatActivity.this, contents,
								getUser().getMemberHeadPath(), headpath);
						contentList.setAdapter(adapter);
						contentList.setSelection(adapter.getCount() - 1);
						break;
					case record_load_failed:
						// Even on failure an adapter is attached, so records already in contents
						// still show.
						adapter = new ChatAdapter(ChatActivity.this, contents,
								getUser().getMemberHeadPath(), headpath);
						contentList.setAdapter(adapter);
						break;
					case 99:
						showNetwrokException();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * The record is added and the input cleared before any I/O, so the message appears at once;
	 * the worker later flips its status.
	 */
	public void sendMessage(final String content) throws Exception {
		// 先添加到列表
		final RecordEntity record = new RecordEntity(getUser().getUserID(),
				chatId, content, 1, 3, TimeTranslateUtil.DateToString(new Date()));
		contents.add(record);
		input.setText("");
		adapter.updateList(contents);
		contentList.setSelection(adapter.getCount() - 1);
		try {
			// Updates the recent-chat entry before sending; if this throws, the record is marked
			// failed but the network send still runs.
			dbService.saveRecentChat(chatId, content, 0, TimeTranslateUtil.DateToString(new Date()));
		} catch (Exception e2) {
			handler.obtainMessage(send_failed, record).sendToTarget();
			record.setSendStatus(2);
		}
		doSomethingInWorkThread("send", new Runnable() {
			@Override
			public void run() {
				try {
					// Both branches save the record and refresh the recent-chat entry; only the
					// status set beforehand differs (1 or 2).
					if (internetService.sendMessage(chatId, content)) {// 发送成功
						handler.obtainMessage(send_success, record)
								.sendToTarget();
						record.setSendStatus(1);
						dbService.saveRecord(record);
						dbService.saveRecentChat(chatId,
								record.getContent(), 0, TimeTranslateUtil.DateToString(new Date()));
					} else {// 发送失败
						handler.obtainMessage(send_failed, record)
								.sendToTarget();
						record.setSendStatus(2);
						dbService.saveRecord(record);
						dbService.saveRecentChat(chatId,
								record.getContent(), 0, TimeTranslateUtil.DateToString(new Date()));
					}
				} catch (Exception e) {
					// A thrown send is saved as failed and also posts 99; unlike the branches
					// above, it does not update the recent-chat entry.
					record.setSendStatus(2);
					handler.obtainMessage(send_failed, record).sendToTarget();
					try {
						dbService.saveRecord(record);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					handler.obtainMessage(99).sendToTarget();
				}
			}
		});
	}

	/**
	 * Runs the database query off the UI thread; the handler does the list changes.
	 */
	public void getRecord() throws Exception {
		doSomethingInWorkThread("get", new Runnable() {
			@Override
			public void run() {
				try {
					List<RecordEntity> loaded = dbService.getRecordById(chatId);
					handler.obtainMessage(record_load_success, loaded).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(record_load_failed).sendToTarget();
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from request code 1, the picker started in onClick, is handled;
		// anything else is ignored.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 1) {
				try {
					pics = data.getExtras().getStringArrayList("pics");
					if (pics.size() != 0 && pics != null) {
						try {
							sendPic();
						} catch (Exception e) {
							if (e != null) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
				}
			}
			break;
		}
	}

	public void sendPic() throws Exception {
		// The preview wraps the first local path in an img tag; on success, the worker replaces it
		// with the string returned by the upload.
		final RecordEntity record = new RecordEntity(getUser().getUserID(), chatId, "<img src=\""
				+ pics.get(0) + "\"/>", 1, 3, TimeTranslateUtil.DateToString(new Date()));
		contents.add(record);
		adapter.updateList(contents);
		contentList.setSelection(adapter.getCount() - 1);
		doSomethingInWorkThread("send", new Runnable() {
			@Override
			public void run() {
				try {
					String result = internetService.sendPic(chatId, pics);
					if (result != null) {
						record.setSendStatus(1);
						record.setContent("<img src=\"" + result + "\"/>");
						dbService.saveRecord(record);
						handler.obtainMessage(send_success, record)
								.sendToTarget();
						dbService.saveRecentChat(chatId,
								record.getContent(), 0, TimeTranslateUtil.DateToString(new Date()));
					} else {
						record.setSendStatus(2);
						dbService.saveRecord(record);
						handler.obtainMessage(send_failed, record).sendToTarget();
						dbService.saveRecentChat(chatId,
								record.getContent(), 0, TimeTranslateUtil.DateToString(new Date()));						
					}
				} catch (Exception e) {
					record.setSendStatus(2);
					try {
						dbService.saveRecord(record);
						dbService.saveRecentChat(chatId,
								record.getContent(), 0, TimeTranslateUtil.DateToString(new Date()));
					} catch (Exception e1) {
						// Code 99 is posted only when saving the failed record throws, not when
						// the upload itself throws.
						handler.obtainMessage(99).sendToTarget();
						if (e1 != null) {
							e1.printStackTrace();
						}
					}
					handler.obtainMessage(send_failed, record).sendToTarget();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.input_pic:
			// The picker gets the chat name as its back title and "max" 1, which matches sendPic's
			// use of pics.get(0).
			Intent intent = new Intent(this, PickPhotoDetialActivity.class);
			Bundle b = new Bundle();
			b.putString("lastPageTitle", chatName);
			intent.putExtras(b);
			intent.putExtra("max", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.input_send:
			// Blank input shows an error on the field and sends nothing; other text is
			// emoji-encoded before sending.
			if (TextUtils.isEmpty(input.getText().toString())) {
				input.setError("不能发送空白消息");
				return;
			} else {
				try {
					sendMessage(EmojiUtil.encodeEmoji(input.getText().toString()));
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				RecordEntity record = (RecordEntity) intent
						.getSerializableExtra("record");
				// The adapter check skips records while no adapter exists.
				if (adapter != null) {
					// Appends only records whose "id" extra matches this chat, and resets the
					// unread count because the user is viewing them.
					if (chatId.equals(intent.getStringExtra("id"))) {
						contents.add(record);
						adapter.updateList(contents);
						contentList.setSelection(adapter.getCount() - 1);
						dbService.setRecentChatRecordNewCountById(chatId, 0);
					}
				}
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
	};
}
