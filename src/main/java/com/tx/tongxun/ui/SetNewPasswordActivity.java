/*
 * Lets the user enter a new password twice and submits it for the account number passed in under
 * "num". A click on submit checks the two fields and shows a progress dialog. When a network is
 * connected, the request runs on a named worker task, which posts its outcome to a handler on the
 * main thread. That handler closes the dialog and either returns "num" to the caller with result
 * code 1001 and finishes, or shows a failure note. Cancelling the dialog stops the worker by the
 * same name.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.NetWorkUtil;

public class SetNewPasswordActivity extends BaseActivity {
	private EditText et_password, et_password_repeat;
	private Button submit_btn;

	private TextView test_id;

	private TextView title_next_btn;
	private LayoutInflater inflater;
	private LinearLayout dialogLayout;
	private Dialog dialog;
	/**
	 * Account number from the launching intent; it stays null if the extra is missing and is sent
	 * and returned as is.
	 */
	private String num;
	private InternetService internetService;

	// 通过此请求码判断调用的接口
	private final int REQUEST_FOR = 101;
	/**
	 * Message code for a request that threw; the exception travels in msg.obj.
	 */
	private final int REQUEST_FOR_ERROR = 102;
	/**
	 * Name under which the worker task is started and later shut down when the dialog is
	 * cancelled.
	 */
	private final String REQUESTFOR = "REQUESTFOR";

	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		MyApplication.getInstance().addActivity(this);
		internetService = new InternetService(this);
		inflater = LayoutInflater.from(SetNewPasswordActivity.this);
		dialog = new AlertDialog.Builder(SetNewPasswordActivity.this).create();
		dialogLayout = (LinearLayout) inflater
				.inflate(R.layout.dialog, null);
		if (getIntent().hasExtra("num")) {
			num = getIntent().getStringExtra("num");
		}
		initView();
	}

	/**
	 * 初始化控件，和设置监听器
	 */
	public void initView() {
		test_id = (TextView) findViewById(R.id.test_id);
		// 返回
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);

		title_next_btn = (TextView) findViewById(R.id.title_next_btn);
		title_next_btn.setOnClickListener(this);

		// 密码
		et_password = (EditText) findViewById(R.id.et_password);

		// 重复输入密码
		et_password_repeat = (EditText) findViewById(R.id.et_password_repeat);

		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
	}

	/**
	 * 设置点击事件处理过程。
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.submit_btn:
			// The fill-in warning appears only when both fields are blank after trimming;
			// otherwise the match and length checks below decide.
			if (checkEmpty(et_password.getText().toString())
					&& checkEmpty(et_password_repeat.getText().toString())) {
				Toast.makeText(SetNewPasswordActivity.this, "请将信息填写完整",
						Toast.LENGTH_LONG).show();
			} else if (et_password.getText().toString()
					.equals(et_password_repeat.getText().toString())) {
				// Accepts six or more characters: "abc12" (5) is refused, "abc123" (6) goes on.
				if (et_password.getText().toString().length() > 5) {
					showDialog();
					setNewPassword();
				} else {
					Toast.makeText(SetNewPasswordActivity.this, "密码位数不正确",
							Toast.LENGTH_LONG).show();
				}
			} else if (!et_password.getText().toString()
					.equals(et_password_repeat.getText().toString())) {
				Toast.makeText(SetNewPasswordActivity.this, "密码不一致",
						Toast.LENGTH_LONG).show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 调修改密码接口
	 */
	private void setNewPassword() {
		showDialog();
		if (NetWorkUtil.isNetworkConnected(SetNewPasswordActivity.this)) {

			doSomethingInWorkThread(REQUESTFOR, new Runnable() {

				@Override
				public void run() {

					// 设置, 发送消息
					Message message = handler.obtainMessage();
					try {
						// The blocking request runs here on the worker; any exception is turned
						// into an error message rather than escaping the task.
						String get_jsonStr = getInternetService(
								SetNewPasswordActivity.this).SetNewPassword(
								num, et_password.getText().toString());
						message.what = REQUEST_FOR;
						message.obj = get_jsonStr;
					} catch (Exception e) {
						message.what = REQUEST_FOR_ERROR;
						message.obj = e;
					}
					handler.sendMessage(message);
				}
			});
		} else {
			dialog.dismiss();
			showNetwrokException();
		}
	}

	/**
	 * Built with the activity on the main thread, so its callback runs there and may touch the
	 * dialog and finish the activity.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_FOR:
				dialog.dismiss();
				showMsgShort((String) msg.obj);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("num", num);
				intent.putExtras(bundle);
				// The caller receives code 1001 with the same "num" back.
				setResult(1001, intent);
				finish();
				break;
			case REQUEST_FOR_ERROR:
				dialog.dismiss();
				showMsgShort("修改失败");
				break;
			}
			return false;
		}
	});

	/**
	 * 显示dialog
	 */
	public void showDialog() {

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Outside taps are disabled above, so a cancel by the back key is what stops the running
		// request by its task name.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				shutdownByName(REQUESTFOR);
			}
		});
		dialog.getWindow().setContentView(dialogLayout);
		TextView textView = (TextView) dialogLayout
				.findViewById(R.id.message_progress);
		textView.setText(" ...");
	}

	/**
	 * 检查输入信息不能为空
	 */
	public boolean checkEmpty(String str) {
		// Trims first, so a field holding only spaces counts as empty.
		return TextUtils.isEmpty(str.trim());
	}
}
