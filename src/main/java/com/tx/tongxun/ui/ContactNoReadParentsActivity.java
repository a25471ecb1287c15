package com.tx.tongxun.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.NoReadNoticeEntity;

import java.util.List;

/**
 * Lists the parents who have not read a notice. The entries arrive in the "studentlist" intent
 * extra, and each row offers chat, call and SMS actions.
 */
public class ContactNoReadParentsActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private TextView backTv;
	private List<NoReadNoticeEntity> list;
	private LinearLayout backLayout;
	private ListView listview;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noread);
		// The extra must be present. The adapter calls list.size() and list.get() with no null
		// check, so a missing list throws once the ListView lays out.
		list=(List<NoReadNoticeEntity>)getIntent().getSerializableExtra("studentlist");
		listview=(ListView)findViewById(R.id.noread_list);
		listview.setAdapter(new NoReadApdater(ContactNoReadParentsActivity.this));
		MyApplication.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title_name);
		backTv = (TextView) findViewById(R.id.back_tv);
		title.setText("未阅列表");
		backTv.setText(getLastPageTitle(this));
		backLayout = (LinearLayout) findViewById(R.id.title_back_btn);
		backLayout.setOnClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		}

	}
	public class NoReadApdater extends BaseAdapter{
		private Context mContext;
		private ImageLoader loader;
		private DisplayImageOptions option;

		public NoReadApdater(Context context) {

			mContext = context;
			option = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.defaultpic)
					.showImageForEmptyUri(R.drawable.error_pic)
					.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
					.cacheOnDisk(true).build();
			loader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public NoReadNoticeEntity getItem(int position) {
			return list.get(position);
		}

		@Override
		public boolean isEnabled(int position) {
			// Whole rows never take clicks. Only the online, call and message views inside each
			// row respond.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so the listeners and offline status set below
			// always belong to this position.
			View v= LayoutInflater.from(mContext).inflate(R.layout.item_noread,  null);
			TextView tvTitle = (TextView) v.findViewById(R.id.contact_name);
			LinearLayout online = (LinearLayout) v.findViewById(R.id.item_contact_online);
			ImageView statuspic = (ImageView) v.findViewById(R.id.item_contact_online_pic);
			TextView statustitle = (TextView) v.findViewById(R.id.item_contact_online_title);
			ImageView head = (ImageView) v.findViewById(R.id.contact_head);
			LinearLayout call = (LinearLayout) v.findViewById(R.id.item_contact_call);
			LinearLayout message = (LinearLayout) v.findViewById(R.id.item_contact_message);
			call.setOnClickListener(new MyOnclickListener(position));
			message.setOnClickListener(new MyOnclickListener(position));
			// Status "1" means offline. Any other value keeps the layout's default status. A null
			// status would throw here.
			if(list.get(position).getMemberClientStatus().equals("1")){
				statuspic.setImageResource(R.drawable.contact_offline);
				statustitle.setText("离线");
			}
			loader.displayImage(getItem(position).getMemberHeadImgUrl(), head,
					option, new AnimateFirstDisplayListener());
			online.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The chat screen is found by this implicit action through an intent filter.
					// It reads the chatId, chatName, headpath and lastPageTitle extras.
					intent.setAction("youzi.activity.ChatNoReadActivity");
					Bundle b = new Bundle();
					b.putString("headpath", getItem(position).getMemberHeadImgUrl());
					b.putString("chatId", getItem(position).getStudent_MemberUid());
					b.putString("chatName", getItem(position).getStudent_Name());
					b.putString("lastPageTitle", "未阅列表");
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			});

			tvTitle.setText(list.get(position).getStudent_Name());
			return v;
		}
		/**
		 * Shared by the call and message views of one row. It keeps the row position and branches
		 * on the clicked view's id.
		 */
		public class MyOnclickListener implements View.OnClickListener{
			private int position;
			public MyOnclickListener(int position) {
				this.position=position;
			}
			@Override
			public void onClick(View view) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				switch (view.getId()) {
				case R.id.item_contact_call:
					// A missing number arrives as the text "null", not as a Java null. A real null
					// would throw on equals.
					if (getItem(position).getMemberMp()
							.equals("null")) {
						dialog.setTitle("错误")
								.setMessage("该联系人未登记手机号码!")
								.setPositiveButton("知道了", null).show();
					} else {
						dialog.setTitle("拨打电话")
								.setMessage(
										"将拨打"
												+ getItem(position)
														.getMemberMp()
												+ ",是否确认?")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												// ACTION_CALL dials at once with no dialer step, so
												// the app needs the CALL_PHONE permission.
												Intent intent = new Intent(
														"android.intent.action.CALL",
														Uri.parse("tel:"
																+ getItem(position)
																		.getMemberMp()));
												mContext.startActivity(intent);
											}
										}).setNegativeButton("取消", null)
								.show();
					}
					break;
				case R.id.item_contact_message:
					if (getItem(position).getMemberMp().equals("null")) {
						dialog.setTitle("错误")
								.setMessage("该联系人未登记手机号码!")
								.setPositiveButton("知道了", null).show();
					} else {
						// An smsto: URI opens the messaging app with this number filled in as
						// recipient.
						Intent sendIntent = new Intent(
								"android.intent.action.VIEW",
								Uri.parse("smsto:"
										+ getItem(position).getMemberMp()));
						mContext.startActivity(sendIntent);
					}
					break;
				}

			}

		}
	}
}
