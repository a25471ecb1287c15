/*
 * Lets a user prove they own a phone number before resetting a password. Tapping the code button
 * checks the number, then a worker thread asks InternetService for a code while a one-second Timer
 * counts down on the button through the handler. Each edit of the code field is compared with the
 * stored code, and a match sets ischecked and locks both fields. Only after a match does the next
 * button open SetNewPasswordActivity with the number. When that screen returns result 1001 for
 * request 1000, the result is passed on to this activity's caller.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordActivity extends BaseActivity {

	private EditText et_phone;
	private EditText et_phone_code;
	private Button btn_gain_smscode;
	private EditText et_password_repeat;
	private LinearLayout back;
	private TextView title_next_btn;
	/**
	 * These are the what codes for handler. The worker thread and the Timer thread post them, and
	 * handleMessage acts on them on the main thread; 55 is also used, as a literal.
	 */
	private final int UPDATE_TEXTVIEW = 1;
	private InternetService internetService;
	private final int SUBMITFAILED = 2;
	private final int VERIFICATIONISEMPTY = 3;
	private final int VERIFICATIONSUCCEED = 4;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * The Timer first fires after delay and then every period, so the button text changes once per
	 * second.
	 */
	private static int delay = 1000; // ms
	private static int period = 1000; // ms
	/**
	 * Seconds left on the countdown. It is static, so every instance of this activity shares it,
	 * and stopTimer sets it back to 60.
	 */
	private static int count = 60;
	private TextView test_id;
	/**
	 * Holds the code returned by getValidatePwdCode. The worker thread writes it and the watchers
	 * read it on the main thread; it becomes null when the lookup returns nothing.
	 */
	private String verification = "";
	private String memberUid = "";
	/**
	 * Only the code watcher sets this, and the next button will not go on while it is false.
	 */
	private Boolean ischecked = false;
	private LayoutInflater inflater;
	private Dialog dialog;
	private LinearLayout dialogLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		MyApplication.getInstance().addActivity(this);
		internetService = new InternetService(ForgetPasswordActivity.this);
		inflater = LayoutInflater.from(this);
		dialog = new AlertDialog.Builder(this).create();
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		initView();
	}

	/**
	 * Passes the new-password screen's result, with its "num" extra, to whatever started this
	 * screen, then closes. Other request or result codes are ignored. data must carry extras here,
	 * or getExtras() returns null and the print throws.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000 && resultCode == 1001) {
			System.out.println("numonActivityResult" + data.getExtras().getString("num"));
			setResult(1001, data);
			finish();
		}
	}

	public void initView() {
		test_id = (TextView) findViewById(R.id.test_id);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone_code = (EditText) findViewById(R.id.et_phone_code);
		et_phone.addTextChangedListener(watcher);
		et_phone_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				/*
				 * 当输入焦点失去时
				 */
				if (!hasFocus) {
					// Warns when the field loses focus only if the code is non-empty and differs
					// from the stored one; an empty field gets no warning.
					if (!checkEmpty(et_phone_code.getText().toString()) && !et_phone_code.getText().toString().equals(verification)) {
						Toast.makeText(ForgetPasswordActivity.this, "验证失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		et_phone_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!checkEmpty(et_phone_code.getText().toString())) {
					if (et_phone_code.getText().toString().equals(verification)) {
						ischecked = true;
						// stopTimer re-enables the phone field and the button and resets the
						// button text. The disabling and the success text must come after it, or
						// it would undo them.
						stopTimer();
						btn_gain_smscode.setText("验证成功");
						btn_gain_smscode.setEnabled(false);
						et_phone.setEnabled(false);
						et_phone_code.setEnabled(false);
					} else {
						// A later edit that breaks the match clears the flag, but once a match
						// disables the field it can no longer be edited.
						ischecked = false;
					}
				}
			}
		});

		btn_gain_smscode = (Button) findViewById(R.id.btn_gain_smscode);
		btn_gain_smscode.setText("获取验证码");
		btn_gain_smscode.setOnClickListener(this);
		title_next_btn = (TextView) findViewById(R.id.title_next_btn);
		title_next_btn.setOnClickListener(this);
		et_password_repeat = (EditText) findViewById(R.id.et_password_repeat);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.title_next_btn:
			// Emptiness is checked before ischecked, so a blank form gets the fill-in message and
			// not the wrong-code one.
			if (checkEmpty(et_phone.getText().toString()) || checkEmpty(et_phone_code.getText().toString())) {
				Toast.makeText(ForgetPasswordActivity.this, "请将信息填写完整", Toast.LENGTH_LONG).show();
				return;
			}
			if (!ischecked) {
				Toast.makeText(ForgetPasswordActivity.this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(ForgetPasswordActivity.this, SetNewPasswordActivity.class);
				intent.putExtra("num", et_phone.getText().toString());
				// onActivityResult matches on request code 1000.
				startActivityForResult(intent, 1000);
			}
			break;
		case R.id.btn_gain_smscode:
			if (checkEmpty(et_phone.getText().toString())) {
				Toast.makeText(ForgetPasswordActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
				return;
			} else {
				// Runs three checks in order: non-empty, then format, then network. A request is
				// sent only if all three pass.
				if (checkPhone(et_phone.getText().toString())) {
					if (NetWorkUtil.isNetworkConnected(ForgetPasswordActivity.this)) {
						getVerification();
					} else {
						Toast.makeText(ForgetPasswordActivity.this, "请检查网络是否开启", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	private boolean checkPhone(String phone) {
		// Accepts eleven digits that start with 1 and have a second digit of 3 to 9. For example,
		// 13812345678 matches, but 12812345678 fails because 2 is outside [3-9]. The anchors make
		// find() act as a full match.
		String regExp = "^[1]([3-9][0-9]{1}|59|58|88|89)[0-9]{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phone);
		return m.find();
	}

	public void showDialog() {
		// Cancelling the dialog calls shutdownByName with this pool name.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				shutdownByName("DEFAULT_SINGLE_POOL_NAME");
			}
		});
		// The content is set on the window after show(), because an AlertDialog installs its own
		// layout when it is first shown.
		dialog.getWindow().setContentView(dialogLayout);
		((TextView) dialogLayout.findViewById(R.id.message_progress)).setText("提交中 ...");
	}

	private void getVerification() {
		try {
			doSomethingInWorkThread(new Runnable() {

				@Override
				public void run() {
					try {
						// VERIFICATIONSUCCEED is posted before the network call, so the countdown
						// starts and the inputs lock at once. A later VERIFICATIONISEMPTY or
						// SUBMITFAILED stops the countdown again.
						handler.obtainMessage(VERIFICATIONSUCCEED).sendToTarget();
						verification = internetService.getValidatePwdCode(et_phone.getText().toString());
						// A null code is reported as an unregistered number. A non-null code posts
						// 55, and the status line then says the code was sent.
						if (verification == null) {
							handler.obtainMessage(VERIFICATIONISEMPTY).sendToTarget();
						} else {
							handler.obtainMessage(55).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(SUBMITFAILED).sendToTarget();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setError(EditText v) {
		v.setError("不能为空");
		v.requestFocus();
	}

	public boolean checkEmpty(String text) {
		// Trimming makes input of only whitespace count as empty.
		return TextUtils.isEmpty(text.trim());
	}

	/*************************************** 验证码计时相关 ****************************************/
	TextWatcher watcher = new TextWatcher() {

		// temp keeps the latest text from onTextChanged so afterTextChanged can measure it.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable edit) {
			editStart = et_phone.getSelectionStart();
			editEnd = et_phone.getSelectionEnd();

			// This only warns and leaves the text as typed, so a 12-digit entry stays and later
			// fails checkPhone.
			if (temp.length() > 11) {
				Toast.makeText(ForgetPasswordActivity.this, "你输入的手机号码格式错误！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void startTimer() {
		// Cancelling first stops two Timers from ticking at once when a code is requested again.
		// It also resets count to 60.
		stopTimer();

		et_phone.setEnabled(false);
		btn_gain_smscode.setEnabled(false);
		et_phone_code.setEnabled(true);

		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = Message.obtain(handler, UPDATE_TEXTVIEW);
					handler.sendMessage(message);
				}
			};
		}
		// A java.util.Timer thread cannot touch views, so each tick only posts UPDATE_TEXTVIEW and
		// the handler updates the button on the main thread.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, delay, period);
	}

	private void stopTimer() {
		btn_gain_smscode.setEnabled(true);
		et_phone.setEnabled(true);

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// Drops ticks already in the queue, so none can decrement count after the reset.
		handler.removeMessages(UPDATE_TEXTVIEW);
		count = 60;
		btn_gain_smscode.setText("获取验证码");
	}

	private void updateTextView() {
		// Decrements before testing, so the first tick shows 59. The sixtieth tick reaches 0 and
		// calls stopTimer, which restores the button.
		count--;
		if (count == 0) {
			stopTimer();
		} else if (count < 10) {
			// Below 10 the number is padded as a string, so 5 shows as "05". The two branches pass
			// a String and an int to the same format resource.
			btn_gain_smscode.setText(String.format(getResources().getString(R.string.sms_timercount), "0" + String.valueOf(count)));
		} else {
			btn_gain_smscode.setText(String.format(getResources().getString(R.string.sms_timercount), count));
		}
	}

	/*************************************** handler ****************************************/
	private Handler handler = new Handler() {

		// The Handler is created along with the activity on the main thread, so these cases run
		// there and may change views.
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SUBMITFAILED:
				stopTimer();
				Toast.makeText(ForgetPasswordActivity.this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
				break;

			case VERIFICATIONISEMPTY:
				stopTimer();
				Toast.makeText(ForgetPasswordActivity.this, "该手机号未注册，请先注册！", Toast.LENGTH_LONG).show();
				break;

			case 55:
				test_id.setText("验证码已发送至手机");
				break;

			case VERIFICATIONSUCCEED:
				startTimer();
				break;

			case UPDATE_TEXTVIEW:
				updateTextView();
				break;

			default:
				break;

			}
		}
	};
}
