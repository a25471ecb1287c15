/*
 * Collects a director name and a company name, submits them to the server on a worker thread, and
 * on success stores the returned user locally and opens MainActivity. onCreate builds the
 * services, the progress dialog and the views, then reads the member ID and password from the
 * intent extras. Tapping the next button checks both fields, starts the worker named
 * submitRegister and shows the dialog, and cancelling the dialog stops that worker by the same
 * name. The worker closes the dialog itself on success, while a failure goes to the handler, which
 * closes it and shows a retry message.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.UserEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.service.UserDataService;

public class AccountInfoFilloutCompanyActivity extends BaseActivity
		implements View.OnFocusChangeListener {
	// 定义各个控件
	private LinearLayout back;
	private TextView title_next_btn;
	private EditText director_name, company_name;
	private LayoutInflater inflater;

	private SharedpreferencesService spService;
	private UserDataService dbService;
	private Dialog dialog;
	private LinearLayout dialogLayout;
	private InternetService internetService;
	private TextView title_content;
	private final int UPDATE_TEXTVIEW = 1;
	/**
	 * Message code the worker sends to handler when any step of the submission throws.
	 */
	private final int SUBMITFAILED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fillout_info_company);
		MyApplication.getInstance().addActivity(this);
		internetService = new InternetService(this);
		spService = new SharedpreferencesService(this);
		dbService = new UserDataService(this);
		inflater = LayoutInflater.from(this);
		dialog = new AlertDialog.Builder(this).create();
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		initView();
		initData();
	}

	private void initData() {
		// Without extras, memberUid keeps its initial empty string, so the worker falls back to
		// the logged-in user's credentials.
		if (getIntent().getExtras() != null) {
			memberUid = getIntent().getExtras().getString("memberUid");
			passWord = getIntent().getExtras().getString("passWord");
		}
	}

	public void initView() {
		back = (LinearLayout) this.findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);

		title_content = (TextView) findViewById(R.id.title_content);
		String str = "园长，您好！请填写以下基本信息，童讯客服人员将在24小时内联系您。";
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// Colors only the first two characters orange, since the span runs from 0 to 2 with the
		// end excluded.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.orange)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		title_content.setText(style);
		title_next_btn = (TextView) this.findViewById(R.id.title_next_btn);
		title_next_btn.setOnClickListener(this);

		director_name = (EditText) this.findViewById(R.id.director_name);
		company_name = (EditText) this.findViewById(R.id.company_name);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			this.finish();
			break;
		case R.id.title_next_btn:
			// A field holding only spaces counts as empty, because checkEmpty trims before
			// testing.
			if (checkEmpty(director_name.getText().toString())
					|| checkEmpty(company_name.getText().toString())) {
				Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_LONG).show();
			} else {
				// The worker is started before the dialog is shown, and both ways out of the
				// worker dismiss this same dialog.
				submitRegisterInfo(); // 提交注册信息
				showDialog(); // 显示进度条
			}
			break;
		default:
			break;
		}
	}

	// 错误提示框
	public void setError(EditText v) {
		v.setError("不能为空");
		v.requestFocus();
	}

	// 检查空
	public boolean checkEmpty(String value) {
		// value must not be null because it is trimmed first; for example "  " trims to "" and
		// returns true.
		if (TextUtils.isEmpty(value.trim())) {
			return true;
		}
		return false;
	}

	// 显示进度提示框
	public void showDialog() {
		// Outside touches do not close the dialog, so a cancel such as the back key is what
		// reaches the listener below.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The name matches the one passed to doSomethingInWorkThread in
				// submitRegisterInfo, so this stops that worker.
				shutdownByName("submitRegister"); // 中断线程
			}
		});
		// Runs after show(), then sets the progress message inside the inflated layout.
		dialog.getWindow().setContentView(dialogLayout);
		((TextView) dialogLayout.findViewById(R.id.message_progress))
				.setText("提交中 ...");
	}

	// 提交注册信息
	private void submitRegisterInfo() {
		try {
			doSomethingInWorkThread("submitRegister", new Runnable() {
				@Override
				public void run() {
					UserEntity user;
					try {
						// If no memberUid came with the intent, the logged-in user's ID and
						// password are used instead.
						if (memberUid.equals("")) {
							memberUid = getUser().getUserID();
							passWord = getUser().getUserPwd();
						}
						// 保存信息到服务器
						user = internetService.SubmitCompanyInfo(company_name
								.getText().toString(), director_name.getText()
								.toString(), memberUid, passWord);
						// 判断是否为同一用户
						try {
							// The triple negation is a single negation: the first-open flag is
							// reset when the stored user name differs from the returned one, and
							// the catch resets it too when the comparison throws.
							if (!!!getUser().getUserName().equals(
									user.getUserName())) {
								spService.setFirstOpen(true); // 不同用户则重置第一次打开信息
							}
						} catch (Exception e) {
							spService.setFirstOpen(true); // 不同用户则重置第一次打开信息
							if (e != null) {
								e.printStackTrace();
							}
						}
						System.out.println("user role"
								+ user.getRealName());
						// 保存用户头像地址
						spService.setUserHead(user.getUserName(),
								user.getMemberHeadPath());
						// 将用户信息保存到本地数据库
						System.out
								.println("init user info result :"
										+ ((dbService.initUserInfo(user) == -1) ? "failed"
												: "success"));
						// The user is written to two local stores, and a -1 result from either is
						// only logged as failed without stopping the flow.
						DatabaseService dbs = new DatabaseService(
								AccountInfoFilloutCompanyActivity.this);
						System.out.println("init user:"
								+ ((dbs.initUserInfo(user) == -1) ? "failed"
										: "success"));
						// 关闭进度条
						dialog.dismiss();
						// 跳转至主页
						Intent intent = new Intent();
						intent.setClass(
								AccountInfoFilloutCompanyActivity.this,
								MainActivity.class);
						// 首次登录
						String first = "true";
						// MainActivity receives flag "true", the company name as name, and create
						// "3".
						intent.putExtra("flag", first);
						intent.putExtra("name",
								company_name.getText().toString());
						intent.putExtra("create", "3");
						startActivity(intent);
						// Finishing removes this form, so going back from MainActivity does not
						// return to it.
						finish();
					} catch (Exception e) {
						// On failure the worker only posts a message; the handler dismisses the
						// dialog and shows the toast.
						handler.obtainMessage(SUBMITFAILED).sendToTarget();
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Set by initData, and overwritten in the worker with the logged-in user's ID when still
	 * empty; passWord follows the same path.
	 */
	private String memberUid = "";
	private String passWord;

	/*
	 * 消息处理
	 */
	private Handler handler = new Handler() {

		// Created in a field initializer, so it is bound to the thread that builds the activity,
		// and it handles only SUBMITFAILED.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMITFAILED:
				dialog.dismiss();
				Toast.makeText(AccountInfoFilloutCompanyActivity.this, "提交失败，请重试！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	// 焦点改变监听事件
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only when the view loses focus; the view is cast to EditText, and setError is
		// called when its trimmed text is not empty.
		if (!!!hasFocus) {
			if (!checkEmpty(((EditText) v).getText().toString())) {
				setError((EditText) v);
			}
		}

	}

}
