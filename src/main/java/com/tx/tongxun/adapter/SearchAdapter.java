/*
 * Lists search results by name, with one action per row chosen from the logged-in user's role,
 * read through BaseActivity.getUser_2(). For the role "student", a result already stored as a
 * friend offers chatting, and any other result offers adding. Adding hands
 * InternetService.addFriend to ThreadManager's "request" pool and reports back by Handler messages
 * that show a toast. For other roles, the whole row opens the parent-contact activity.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.entity.SearchEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表的适配器
 * 
 * 
 */
public class SearchAdapter extends BaseAdapter {
	private List<SearchEntity> contacts;
	private Context context;
	private LayoutInflater inflater;
	private DatabaseService dbService;
	private InternetService internetService;
	private Handler handler;

	public SearchAdapter(Context context, List<SearchEntity> contacts) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes empty, so getCount returns 0 instead of throwing.
		if (contacts != null) {
			this.contacts = contacts;
		} else {
			this.contacts = new ArrayList<SearchEntity>();
		}
		dbService = new DatabaseService(context);
		internetService = new InternetService(context);
		// The no-argument Handler binds to the Looper of the thread that builds the adapter.
		// Message 1 shows "sent", 2 shows "failed", and any other value is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(context, "已发送", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public SearchEntity getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are not selectable; only the listeners set in getView react to taps.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_search, null);

		TextView name = (TextView) convertView.findViewById(R.id.search_name);
		RelativeLayout option = (RelativeLayout) convertView
				.findViewById(R.id.search_option);
		name.setText(getItem(position).getName());

		TextView optionTitle = (TextView) convertView
				.findViewById(R.id.search_option_title);

		// A failed friend lookup is logged and treated as "not a friend", so that row offers
		// adding.
		boolean isFriend = false;
		try {
			isFriend = dbService.isFirendExists(getItem(position).getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The user's role name must be non-null, or this comparison throws.
		if (BaseActivity.getUser_2().getRoleName().equals("student")) {
			if (isFriend) {
				optionTitle.setText("联系好友");
				option.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("youzi.activity.ChatActivity");
						Bundle bundle = new Bundle();
						bundle.putString("chatId", getItem(position).getId());
						bundle.putString("chatName", getItem(position)
								.getName());
						bundle.putString("lastPageTitle", "联系同学");
						bundle.putString("friendHeadPath", getItem(position)
								.getHeadPath());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
			} else {
				optionTitle.setText("添加好友");
				option.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request runs on the pool, and its outcome reaches the UI only
						// through handler messages 1 and 2.
						ThreadManager.getSinglePool("request").execute(
								new Runnable() {

									@Override
									public void run() {
										try {
											internetService
													.addFriend(getItem(position)
															.getId());
											handler.obtainMessage(1)
													.sendToTarget();
										} catch (Exception e) {
											handler.obtainMessage(2)
													.sendToTarget();
											e.printStackTrace();
										}
									}
								});
					}
				});
			}
		} else {
			optionTitle.setText("联系家长");
			// For these roles the listener goes on the whole row, and the option area gets none.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("youzi.activity.ContactParentDetailActivity");
					Bundle bundle = new Bundle();
					bundle.putString("chatId", getItem(position).getId());
					bundle.putString("chatName", getItem(position).getName());
					bundle.putString("lastPageTitle", "联系家长");
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

}
