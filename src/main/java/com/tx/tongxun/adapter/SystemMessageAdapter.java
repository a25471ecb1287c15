/*
 * Renders system notices. For friend requests and class-join requests it also shows accept and
 * decline buttons, whose clicks start a background server call and update the row to the chosen
 * outcome right away. Message type 0 goes to doOperation and type 2 to doOperationClass. A status
 * of 1 or 2 marks a message that was already handled, so its buttons are hidden. Both operations
 * run on the shared single pool and only print failures, so the row shows its new state whatever
 * the server answered.
 */
package com.tx.tongxun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.entity.SystemMessageEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {

	private List<SystemMessageEntity> messages;
	private Context context;
	private LayoutInflater inflater;
	private InternetService internetService;

	/**
	 * A null list is replaced by an empty one, so getCount and getItem never dereference null.
	 */
	public SystemMessageAdapter(Context context, List<SystemMessageEntity> messages) {
		if (messages != null) {
			this.messages = messages;
		} else {
			this.messages = new ArrayList<SystemMessageEntity>();
		}
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		this.internetService = new InternetService(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public SystemMessageEntity getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new holder and a new inflated view are made on every call, so nothing is cached
		// between rows. The holder only gives the click listeners a final handle to this row's
		// views.
		final ViewHolder vh = new ViewHolder();

		View view = inflater.inflate(R.layout.item_system_message, null);

		vh.title = (TextView) view.findViewById(R.id.systemmessageTitle);
		vh.time = (TextView) view.findViewById(R.id.systemmessageTime);
		vh.agree = (TextView) view.findViewById(R.id.systemmessage_accept);
		vh.disagree = (TextView) view.findViewById(R.id.systemmessage_define);
		vh.name = (TextView) view.findViewById(R.id.systemmessageName);
		vh.isoption = (TextView) view.findViewById(R.id.systemmessage_isOption);
		vh.ll = (LinearLayout) view.findViewById(R.id.systemmessage_option);

		final SystemMessageEntity message = getItem(position);

		vh.title.setText(message.getMessage_Content());
		vh.time.setText(message.getMessage_CreatDate());

		// Only types 0 and 2 show the option bar. Other types keep the visibility set in the
		// layout.
		if (message.getMessage_Type_Uid() == 0 || message.getMessage_Type_Uid() == 2) {
			vh.ll.setVisibility(View.VISIBLE);
		}

		// Status 1 means accepted and 2 means declined. Either one hides the buttons even for
		// types 0 and 2, and shows the coloured result label instead.
		if (message.getMessage_Status() == 1) {
			vh.isoption.setTextColor(Color.parseColor("#4169E1"));
			vh.isoption.setVisibility(View.VISIBLE);
			vh.isoption.setText("已同意");
			vh.ll.setVisibility(View.GONE);
		} else if (message.getMessage_Status() == 2) {
			vh.isoption.setTextColor(Color.parseColor("#DC143C"));
			vh.isoption.setVisibility(View.VISIBLE);
			vh.isoption.setText("已拒绝");
			vh.ll.setVisibility(View.GONE);
		}

		vh.agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Accept sends status 1. The label changes before the background call has run, and
				// it does not change back if that call fails.
				if (message.getMessage_Type_Uid() == 0) {
					doOperation(message.getMessage_MemberUid(), message.getMessage_Uid(), 1);

				} else if (message.getMessage_Type_Uid() == 2) {
					doOperationClass(message.getMessage_Uid(), 1);
				}
				vh.ll.setVisibility(View.GONE);
				vh.isoption.setTextColor(Color.parseColor("#4169E1"));
				vh.isoption.setVisibility(View.VISIBLE);
				vh.isoption.setText("已同意");

			}
		});

		vh.disagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decline sends status 0 to the server, while a declined message read back later
				// is recognised here by status 2.
				if (message.getMessage_Type_Uid() == 0) {
					doOperation(message.getMessage_MemberUid(), message.getMessage_Uid(), 0);
				} else if (message.getMessage_Type_Uid() == 2) {
					doOperationClass(message.getMessage_Uid(), 0);
				}
				vh.ll.setVisibility(View.GONE);
				vh.isoption.setTextColor(Color.parseColor("#DC143C"));
				vh.isoption.setVisibility(View.VISIBLE);
				vh.isoption.setText("已拒绝");

			}
		});

		vh.name.setText("系统消息");

		return view;
	}

	/**
	 * 同意或者拒绝好友
	 * 
	 * @param toMemberUid
	 * @param messageUid
	 * @param status
	 */
	public void doOperation(final String toMemberUid, final String messageUid, final int status) {
		// Fire-and-forget: no result or error reaches the UI, and exceptions are only printed.
		ThreadManager.getSinglePool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					internetService.systemMessageOperation(toMemberUid, status, messageUid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 同意或者拒绝加入班级
	 * 
	 * @param messageUid
	 * @param status
	 */
	public void doOperationClass(final String messageUid, final int status) {
		// Same pattern as doOperation but with no member id. Only the message id and the status go
		// to the class-join operation.
		ThreadManager.getSinglePool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					internetService.doOperationClass(messageUid, status);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private class ViewHolder {
		TextView title;
		TextView time;
		TextView agree;
		TextView disagree;
		TextView name;
		TextView isoption;
		LinearLayout ll;
	}

}
