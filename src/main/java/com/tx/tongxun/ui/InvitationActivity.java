/*
 * Builds a list of phone numbers and sends them as one invitation request whose type depends on
 * the current user's role. Numbers typed into the edit field are checked by checkPhone and put at
 * the front of phoneList, which PhoneAdapter shows with a delete button on each row. The title
 * button joins the list with commas, shows a progress dialog and runs the request on a worker
 * thread named "submitRegister". The worker reports back through handler with code 0, 1 or 2, and
 * cancelling the progress dialog shuts that named worker down.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.dao.impl.DatabaseImpl;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邀请功能
 */
public class InvitationActivity extends BaseActivity {

	private DatabaseService dbService;
	private Dialog dialog;
	private LinearLayout dialogLayout;
	private EditText phoneNumber;
	private List<String> phoneList;
	private ListView phoneNumberList;
	private ImageView addPhone;
	private PhoneAdapter adapter;
	private LayoutInflater inflater;
	private Context context;
	private LinearLayout back_linear;
	private RelativeLayout invite_layout;
	private TextView top_back;
	private InternetService service;
	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	static InvitationActivity instance;
	private TextView title, invateation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		context = this;
		instance = this;
		dbService = new DatabaseService(this);
		MyApplication.getInstance().addActivity(this);
		// findview must run after setContentView because every lookup in it searches the inflated
		// layout.
		findview();
	}

	// 控件赋值，初始化
	void findview() {
		back_linear = (LinearLayout) findViewById(R.id.title_back_btn);
		top_back = (TextView) findViewById(R.id.back_tv);
		service = new InternetService(this);
		invite_layout = (RelativeLayout) findViewById(R.id.invite_layout);
		invite_layout.setOnClickListener(this);
		top_back.setText(getLastPageTitle(this));
		back_linear.setOnClickListener(this);
		phoneNumberList = (ListView) findViewById(R.id.listvew);
		phoneNumber = (EditText) findViewById(R.id.phoneNum);
		addPhone = (ImageView) findViewById(R.id.add);
		title = (TextView) findViewById(R.id.title_name);
		invateation = (TextView) findViewById(R.id.title_complete_btn);
		title.setText("邀请家长");
		invateation.setVisibility(View.VISIBLE);
		invateation.setText("发邀请");
		inflater = LayoutInflater.from(context);
		// The progress dialog is created once here and reused for every send; its content view is
		// only attached in showDialog.
		dialog = new android.app.AlertDialog.Builder(this).create();
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		addPhone.setOnClickListener(this);
		invateation.setOnClickListener(this);
		phoneList = new ArrayList<String>();
		adapter = new PhoneAdapter();
		phoneNumberList.setAdapter(adapter);
		phoneNumber.addTextChangedListener(watcher);
		phoneNumber.clearFocus();
		// The role comes from the local database: "teacher" keeps the parent-invite title,
		// "company" switches to the teacher-invite title, and any other role or an exception
		// leaves the default set above.
		try {
			if (DatabaseImpl.getInstance(this).getUser().getRoleName()
					.equals("teacher")) {
				title.setText("邀请家长");
			} else if (DatabaseImpl.getInstance(this).getUser().getRoleName()
					.equals("company")) {
				title.setText("邀请老师");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 对话框的展示
	public void showDialog() {
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				shutdownByName("submitRegister");
			}
		});
		// The content is set after show(), and the same dialogLayout instance is reused each time
		// the dialog opens.
		dialog.getWindow().setContentView(dialogLayout);
		((TextView) dialogLayout.findViewById(R.id.message_progress))
				.setText("邀请中 ...");
	}

	/**
	 * Listens to the number field: temp keeps the latest text from onTextChanged so
	 * afterTextChanged can compare its length, and the selection bounds are recorded on each
	 * change.
	 */
	TextWatcher watcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable edit) {
			editStart = phoneNumber.getSelectionStart();
			editEnd = phoneNumber.getSelectionEnd();
			// For example, typing a 12th digit shows the format toast on that keystroke and on
			// each one after it; the text itself is left as typed.
			if (temp.length() > 11) {
				Toast.makeText(InvitationActivity.this, "你输入的手机号码格式错误！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Accepts only 11-digit strings starting with 1, because the ^ and $ anchors make find() match
	 * the whole string. For example "13812345678" matches as 1, then 38 through [3-9][0-9], then
	 * eight digits, while "12812345678" fails because 2 is outside 3-9.
	 */
	boolean checkPhone(String phone) {
		// 11位手机号：第一位为1，第二位为3-9
		String regExp = "^[1]([3-9][0-9]{1}|59|58|88|89)[0-9]{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phone);
		return m.find();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Opens the contact picker, forwarding isFirst only when it is exactly "true" and passing
		// this screen's title as the next page's back label.
		case R.id.invite_layout:
			Intent intent = new Intent();
			if (getIntent().getStringExtra("isFirst") != null)
				if (getIntent().getStringExtra("isFirst").equals("true"))
					intent.putExtra("isFirst", "true");
			intent.setClass(InvitationActivity.this,
					ContactPhonePeopleListActivity.class);
			intent.putExtra("lastPageTitle", title.getText());
			startActivity(intent);
			break;
		case R.id.add:
			// A valid new number goes to the front so the newest is on top, and the list scrolls
			// there; a duplicate, an empty field or an invalid number only shows a message. An
			// empty string fails checkPhone first and then reaches the equals("") branch.
			String number = phoneNumber.getText().toString();
			if (checkPhone(number)) {
				if (!phoneList.contains(number)) {
					phoneList.add(0, phoneNumber.getText().toString());
					adapter.notifyDataSetChanged();
					phoneNumberList.setSelection(0);
					phoneNumber.setText("");
				} else {
					showMsgShort("已存在此号码");
				}
			} else if (number.equals("")) {
				showMsgShort("请添加手机号码");
			} else {
				showMsgShort("手机号码不正确");
			}
			break;
		case R.id.title_complete_btn:
			String str = getPhoneListStr();
			// Every stored number passed checkPhone and so has 11 characters, which means this
			// length check only turns away an empty list, whose string is "".
			if (str.length() > 5) {
				showDialog();
				System.out.println(str);
				sendInvition(str);
			} else {
				showMsgShort("请添加手机号码");
			}
			break;
		}
	}

	/**
	 * Joins the numbers in list order with commas and no trailing comma; lenght counts appended
	 * items so the separator is skipped after the last. For example ["13900000000","13812345678"]
	 * gives "13900000000,13812345678".
	 */
	private String getPhoneListStr() {
		StringBuffer sb = new StringBuffer();
		int lenght = 0;
		for (int i = 0; i < phoneList.size(); i++) {
			sb.append(phoneList.get(i));
			lenght++;
			if (lenght < phoneList.size()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	// 发送邀请
	private void sendInvition(final String MemberMp) {
		// The worker is registered as "submitRegister", the name the cancel listener shuts down.
		// Teachers send "RegistStudentMember" and company users send "RegistTeacherMember"; any
		// other role leaves request at 0 and is reported as failure. A result of 1 posts message
		// 1, any other value posts 2, and an exception posts 0.
		try {
			doSomethingInWorkThread("submitRegister",
					new Runnable() {

						@Override
						public void run() {
							int request = 0;
							try {
								if (DatabaseImpl.getInstance(
										InvitationActivity.this).getUser()
										.getRoleName()
										.equals("teacher")) {
									request = service.sendInvition(MemberMp,
											"RegistStudentMember");
								} else if (DatabaseImpl.getInstance(
										InvitationActivity.this).getUser()
										.getRoleName()
										.equals("company")) {
									request = service
											.sendInvition(
													MemberMp,
													"RegistTeacherMember");
								}
								if (request == 1) {
									handler.obtainMessage(1).sendToTarget();
								} else {
									handler.obtainMessage(2).sendToTarget();;
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.obtainMessage(0).sendToTarget();;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads phoneList directly, so any change to that list needs notifyDataSetChanged; row views
	 * are reused through ViewHolder tags.
	 */
	class PhoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return phoneList.size();
		}

		@Override
		public Object getItem(int position) {
			return phoneList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_phone, null);
				holder.phone = (TextView) view.findViewById(R.id.phone);
				holder.del = (ImageView) view.findViewById(R.id.del);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.phone.setText(phoneList.get(position));
			// A new listener is attached on every bind so it holds the row's current position;
			// removing an item shifts later ones up, and the refresh rebinds them with their new
			// positions.
			holder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					phoneList.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			return view;
		}

		class ViewHolder {
			TextView phone;
			ImageView del;
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so worker messages are handled
	 * where dialogs and toasts may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0://网络异常
				dialog.dismiss();
				showMsgShort("网络异常");
				break;
			case 1://邀请成功
				// Success dismisses the progress dialog before opening the welcome dialog.
				dialog.dismiss();
				showWelcomeDialog();
				break;
			case 2://邀请失败
				dialog.dismiss();
				showMsgShort("邀请失败");
				break;

			default:
				break;
			}
			
		}
	};

	private void showWelcomeDialog() {
		// A new dialog is built on each success; this local variable hides the progress-dialog
		// field inside the method.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_welcome, null);
		dialog.setContentView(view);
		TextView titile = (TextView) view.findViewById(R.id.welcome_content);
		Button okBtn = (Button) view.findViewById(R.id.invite);
		okBtn.setVisibility(View.GONE);
		view.findViewById(R.id.img).setVisibility(View.GONE);
		try {

			System.out.println("角色"+getUser_2().getRoleName());
			if (getUser_2().getRoleName().equals("company"))
				titile.setText("已成功发送邀请！万事俱备，只等老师");
			else
				titile.setText("已成功发送邀请！万事俱备，只等家长");
		} catch (Exception e1) {
		}
		try {
			// The return-home button appears only when isFirst is "true", and pressing it finishes
			// this screen.
			if (getIntent().getStringExtra("isFirst") != null)
				if (getIntent().getStringExtra("isFirst").equals("true")) {
					okBtn.setText("返回主页");
					okBtn.setVisibility(View.VISIBLE);
					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							InvitationActivity.this.finish();
						}
					});
				}
		} catch (Exception e) {
		}
		dialog.setCancelable(true);
		dialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// Attributes are changed after show() so the width applies to the displayed window; for
		// example, a 1080-pixel-wide display gives 864.
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.8); // 宽度为当前手机屏幕的80%
		dialog.getWindow().setAttributes(p);
	}

}
