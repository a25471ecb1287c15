package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ContactParentDetailEntity;
import com.tx.tongxun.service.InternetService;

/**
 * Shows one child's detail, looked up by the chatId extra. It loads on a worker thread and offers
 * chat, call and SMS.
 */
public class ContactParentDetailActivity extends BaseActivity {
	private TextView title;
	private TextView backTv;
	private TextView name;
	private TextView className;
	private TextView birthDay;
	private TextView inTime;
	private LinearLayout back;
	private LinearLayout online;
	private LinearLayout call;
	private LinearLayout message;
	private ImageView head;
	private ImageView parentHead;
	private ImageView onlinePic;
	private ProgressBar loading;
	private Handler handler;
	private TextView onlineText;
	private InternetService internetService;
	/**
	 * This screen's child, null until its load succeeds. The worker thread in getData writes it,
	 * and the main thread reads it.
	 */
	private ContactParentDetailEntity contact;
	private ImageLoader loader;
	private DisplayImageOptions option;
	private String currentId;
	private String currentName;
	/**
	 * Message codes that the worker sends to handler.
	 */
	private final int dataloadcomplete = 1;
	private final int dataloadfail = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactparent_detail);
		MyApplication.getInstance().addActivity(this);
		initView();
		getData();
	}

	private void initView() {
		loader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// With no extras, getExtras() returns null and the NPE lands here. Both ids then fall back
		// to "", and getData still sends a request with the empty id.
		try {
			currentId = getIntent().getExtras().getString("chatId");
			currentName = getIntent().getExtras().getString("chatName");
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}

			currentId = "";
			currentName = "";
		}
		internetService = new InternetService(this);
		title = (TextView) findViewById(R.id.title_name);
		backTv = (TextView) findViewById(R.id.back_tv);
		name = (TextView) findViewById(R.id.contactparentdetail_name);
		className = (TextView) findViewById(R.id.contactparentdetail_classname);
		birthDay = (TextView) findViewById(R.id.contactparentdetail_birthday);
		inTime = (TextView) findViewById(R.id.contactparentdetail_intime);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		online = (LinearLayout) findViewById(R.id.contactparentdetail_online);
		call = (LinearLayout) findViewById(R.id.contactparentdetail_call);
		message = (LinearLayout) findViewById(R.id.contactparentdetail_message);
		head = (ImageView) findViewById(R.id.contactparentdetail_head);
		parentHead = (ImageView) findViewById(R.id.contactparentdetail_parenthead);
		onlinePic = (ImageView) findViewById(R.id.contactparentdetail_online_pic);
		loading = (ProgressBar) findViewById(R.id.loading_title);
		onlineText = (TextView) findViewById(R.id.contactparentdetail_online_title);
		name.setText(currentName);
		title.setText("儿童信息");
		backTv.setText(getLastPageTitle(this));
		// onClick below calls super.onClick first, so every click also passes through
		// BaseActivity's handler.
		back.setOnClickListener(this);
		online.setOnClickListener(this);
		call.setOnClickListener(this);
		message.setOnClickListener(this);
		// Created in onCreate on the main thread, so its messages are handled there. It must exist
		// before getData starts the worker, which is why initView runs first.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The progress bar is hidden on both success and failure.
				loading.setVisibility(View.GONE);
				switch (msg.what) {
				case dataloadcomplete:
					loader.displayImage(contact.getMemberHeadImgPath(), head,
							option, new AnimateFirstDisplayListener());
					loader.displayImage(contact.getFamilyImgPath(), parentHead,
							option, new AnimateFirstDisplayListener());
					name.setText(contact.getRealName());
					className.setText(contact.getClassName());
					birthDay.setText(
							contact.getBrithday().equals("null") ? "未填写"
									: contact.getBrithday());
					// The server date has the form "yyyy-MM-ddTHH:mm:ss". Splitting on "T" keeps
					// "yyyy-MM-dd", and the text "null" passes through unchanged and shows as not
					// entered.
					inTime.setText(contact.getStudentInComeDate()
							.split("T")[0].equals("null") ? "未录入" : contact
							.getStudentInComeDate().split("T")[0]);
					// Status 1 means offline. Any other value shows online.
					onlinePic.setImageResource(contact
							.getMember_Client_Status() == 1 ? R.drawable.contact_offline
							: R.drawable.contact_online);
					onlineText.setText(contact.getMember_Client_Status() == 1 ? "离线"
							: "在线");
					break;
				case dataloadfail:
					checkNetWork();
					break;
				}
			}

		};
	}

	public void getData() {
		loading.setVisibility(View.VISIBLE);
		try {
			// Any exception from the network call becomes dataloadfail, which leads to
			// checkNetWork on the main thread.
			doSomethingInWorkThread("getData", new Runnable() {
				@Override
				public void run() {
					try {
						contact = internetService
								.getContactParentDetail(currentId);
						handler.obtainMessage(dataloadcomplete).sendToTarget();
					} catch (Exception e) {
						handler.obtainMessage(dataloadfail).sendToTarget();
					}
				}
			});
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The builder is built for every click but used only by the call and message branches.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		super.onClick(v);
		switch (v.getId()) {
		case R.id.contactparentdetail_online:
			Intent intent = new Intent();
			intent.setAction("youzi.activity.ChatActivity");
			Bundle b = new Bundle();
			b.putString("chatId", currentId);
			b.putString("chatName", currentName);
			b.putString("lastPageTitle", "儿童信息");
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.contactparentdetail_call:
			// contact is null until a load has succeeded, so the user is told to wait.
			if (contact != null) {
				// A missing number can be either a real null or the text "null". Both show the
				// same error.
				if (contact.getMember_Mp() != null) {
					if (contact.getMember_Mp().equals("null")) {
						dialog.setTitle("错误")
								.setMessage("该联系人未登记手机号码!")
								.setPositiveButton("知道了", null).show();
					} else {
						dialog.setTitle("拨打电话")
								.setMessage(
										"将拨打"
												+ contact.getMember_Mp()
												+ ",是否确认?")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												// ACTION_CALL dials directly after confirmation and
												// requires the CALL_PHONE permission.
												Intent intent = new Intent(
														"android.intent.action.CALL",
														Uri.parse("tel:"
																+ contact.getMember_Mp()));
												startActivity(intent);
											}
										}).setNegativeButton("取消", null)
								.show();
					}

				} else {
					dialog.setTitle("错误").setMessage("该联系人未登记手机号码!")
							.setPositiveButton("知道了", null).show();
				}
			} else {
				dialog.setTitle("错误").setMessage("正在加载,请加载完成后重试!")
						.setPositiveButton("知道了", null).show();
			}
			break;
		case R.id.contactparentdetail_message:
			if (contact != null) {
				if (contact.getMember_Mp() != null) {
					if (contact.getMember_Mp().equals("null")) {
						dialog.setTitle("错误")
								.setMessage("该联系人未登记手机号码!")
								.setPositiveButton("知道了", null).show();
					} else {
					    Intent sendIntent = new Intent("android.intent.action.VIEW",
								Uri.parse("smsto:" + contact.getMember_Mp()));
						startActivity(sendIntent);
					}

				} else {
					dialog.setTitle("错误").setMessage("该联系人未登记手机号码!")
							.setPositiveButton("知道了", null).show();
				}
			} else {
				dialog.setTitle("错误").setMessage("正在加载,请加载完成后重试!")
						.setPositiveButton("知道了", null).show();
			}
			break;
		}
	}
}
