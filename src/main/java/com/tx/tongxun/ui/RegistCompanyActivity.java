/*
 * Runs the first step of company sign-up: the user gets an SMS code for a phone number, types it
 * back and sets a password, then moves to AccountInfoFilloutCompanyActivity with the new member id
 * and the password. Network calls run through the base class's work-thread helper and report back
 * through one Handler, which starts or stops a one-second countdown Timer and shows results. The
 * typed code is checked locally against the string the server returned. The ischecked flag set by
 * that check gates the submit path in onClick.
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

/**
 * 企业注册第一步
 */
public class RegistCompanyActivity extends BaseActivity {
	private LinearLayout back;
	private Button btn_gain_smscode;
	private TextView title_next_btn;
	private EditText et_phone, et_phone_code;
	private InternetService internetService;
	/**
	 * Delay before the first countdown tick and the interval between ticks, both in milliseconds,
	 * as passed to Timer.schedule.
	 */
	private static int delay = 1000; // 延时
	private static int period = 1000; // 发送消息频率
	/**
	 * Message codes for handler; getVerification and handler also use the literal 55 to mean the
	 * code was sent.
	 */
	private final int UPDATE_TEXTVIEW = 1;
	private final int SUBMITFAILED = 2;
	private final int VERIFICATIONISEMPTY = 3;
	private final int VERIFICATIONSUCCEED = 4;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Seconds left in the countdown. It is static, so every instance of this activity shares it,
	 * and stopTimer resets it to 60.
	 */
	private static int count = 60;
	private EditText et_password;
	private EditText et_password_repeat;
	private LayoutInflater inflater;
	private LinearLayout dialogLayout;
	private Dialog dialog;
	/**
	 * Code returned by the server for the current phone; it becomes null when the server returns
	 * none.
	 */
	private String verification = "";
	private String memberUid = "";
	/**
	 * Only the code-field watcher sets this, and only when the typed code equals verification;
	 * onClick refuses to submit while it is false.
	 */
	private Boolean ischecked = false;
	private TextView test_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_company);
		MyApplication.getInstance().addActivity(this);
		internetService = new InternetService(this);
		inflater = LayoutInflater.from(this);
		// The progress dialog is built once here and reused by showDialog. Its layout is inflated
		// ahead of time so showDialog can swap it in.
		dialog = new AlertDialog.Builder(this).create();
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		initView();
	}

	public void initView() {
		test_id = (TextView) findViewById(R.id.test_id);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone_code = (EditText) findViewById(R.id.et_phone_code);
		// 输入错误提示
		et_phone.addTextChangedListener(watcher); // 添加Editext框内容变化监听
		et_phone_code.setOnFocusChangeListener(new View.OnFocusChangeListener() { // 失去焦点监听
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// When the code field loses focus, a non-empty code that differs from the
						// received one only produces a toast; it does not change ischecked.
						if (!hasFocus) {
							if (!checkEmpty(et_phone_code.getText().toString())) {
								if (!et_phone_code.getText().toString()
										.equals(verification)) {
									Toast.makeText(RegistCompanyActivity.this,
											"验证失败", Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				});
		// 监听发送来的验证码是否一致
		et_phone_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!checkEmpty(et_phone_code.getText().toString())) {
					// A matching code locks the phone field, the code field and the button.
					// stopTimer runs first because it re-enables the button and the phone field,
					// which would undo the disable calls if it ran after them.
					if (et_phone_code.getText().toString().equals(verification)) {
						ischecked = true;
						stopTimer();
						btn_gain_smscode.setText("验证成功");
						btn_gain_smscode.setEnabled(false);
						et_phone.setEnabled(false);
						et_phone_code.setEnabled(false);
					} else {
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
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_repeat = (EditText) findViewById(R.id.et_password_repeat);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.title_next_btn:
			// Submit checks run in order: all three fields filled, code verified, passwords equal,
			// then length. A password needs at least 6 characters (length > 5), so 5 matching
			// characters still fail with the length toast.
			if (!checkEmpty(et_phone.getText().toString())
					&& !checkEmpty(et_phone_code.getText().toString())
					&& !checkEmpty(et_password.getText().toString())) {
				if (ischecked) {
					if (!checkEmpty(et_password.getText().toString())) {
						if (!et_password.getText().toString().equals(et_password_repeat.getText().toString())) {
							Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
						} else if (et_password.getText().toString().length() > 5) {
							// The dialog is shown before the request starts so it covers the whole
							// wait; the success path or the SUBMITFAILED case dismisses it.
							showDialog();
							submitRegisterInfo();
						} else {
							Toast.makeText(this, "密码位数不正确", Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_gain_smscode:
			// A code is requested only for a non-empty number that passes checkPhone while a
			// network is connected; each failure gets its own toast.
			if (!checkEmpty(et_phone.getText().toString())) {
				if (checkPhone(et_phone.getText().toString())) {
					if (NetWorkUtil.isNetworkConnected(this)) {
						getVerification();
					} else {
						Toast.makeText(this, "请检查网络是否开启", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	private boolean checkPhone(String phone) {
		// Anchored pattern for 11 digits that start with 1 and have 3 to 9 as the second digit, so
		// find() acts as a full match. For example, 13812345678 matches (1, then 38, then 8
		// digits). 12812345678 fails on the second digit, and a 12-digit number fails at $.
		String regExp = "^[1]([3-9][0-9]{1}|59|58|88|89)[0-9]{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phone);
		return m.find();
	}

	public void showDialog() {
		// Touching outside does not close the dialog. The back key still cancels it, which calls
		// shutdownByName for the default single pool.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				shutdownByName("DEFAULT_SINGLE_POOL_NAME");
			}
		});
		// The custom layout is set on the window after show(), so it replaces the content
		// AlertDialog installs when shown.
		dialog.getWindow().setContentView(dialogLayout);
		TextView progress = (TextView) dialogLayout
				.findViewById(R.id.message_progress);
		progress.setText("提交中 ...");
	}

	/**
	 * 提交用户注册信息
	 */
	private void submitRegisterInfo() {
		try {
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					try {
						// On success the server returns the member id, which goes to the next
						// screen along with the password, and this screen finishes. Any exception
						// posts SUBMITFAILED, so the dialog is dismissed and a toast shown.
						memberUid = internetService.submitRegisterInfo(
								et_phone.getText().toString(), et_password
										.getText().toString());
						dialog.dismiss();
						Intent intent = new Intent(RegistCompanyActivity.this,
								AccountInfoFilloutCompanyActivity.class);
						intent.putExtra("memberUid", memberUid);
						intent.putExtra("passWord", et_password.getText().toString());
						startActivity(intent);
						finish();
					} catch (Exception e) {
						handler.obtainMessage(SUBMITFAILED).sendToTarget();
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到验证码
	 */
	private void getVerification() {
		try {
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The countdown starts before the request returns, so the button stays
						// locked during the call; every failure path below stops it again.
						handler.obtainMessage(VERIFICATIONSUCCEED)
								.sendToTarget();
						verification = internetService.RegisterCompany(et_phone
								.getText().toString());
						// A null code is read as the number already being registered: the timer
						// stops and the user is told to try another number.
						if (verification == null) {
							handler.obtainMessage(VERIFICATIONISEMPTY)
									.sendToTarget();
						} else {
							handler.obtainMessage(55).sendToTarget();
						}
					} catch (Exception e) {
						// UI work after an exception is posted to the handler so it runs on the
						// handler's thread rather than the worker's.
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopTimer();
								Toast.makeText(RegistCompanyActivity.this,
										"获取验证码失败，请重试", Toast.LENGTH_LONG).show();
							}
						});
						e.printStackTrace();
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

	/**
	 * 判断是否为空
	 */
	public boolean checkEmpty(String text) {
		// Whitespace-only text counts as empty because the text is trimmed first.
		if (TextUtils.isEmpty(text.trim())) {
			return true;
		} else {
			return false;
		}
	}

	private void startTimer() {
		// A cancelled Timer or TimerTask cannot be scheduled again, so stopTimer discards both and
		// fresh ones are made below; it also resets count to 60. The disable calls follow it
		// because stopTimer re-enables the button and the phone field.
		stopTimer();
		et_phone.setEnabled(false);
		btn_gain_smscode.setEnabled(false);
		et_phone_code.setEnabled(true);
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				public void run() {
					// Each tick posts UPDATE_TEXTVIEW and then decrements count on the timer
					// thread; the button text shows count as the handler reads it.
					Message message = Message.obtain(handler, UPDATE_TEXTVIEW);
					handler.sendMessage(message);
					count = count - 1;
				}
			};
		}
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
		count = 60;
		btn_gain_smscode.setText("获取验证码");
	}

	// 处理倒计时、提交结果和验证码返回的消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TEXTVIEW:
				updateTextView();
				break;
			case SUBMITFAILED:
				dialog.dismiss();
				Toast.makeText(RegistCompanyActivity.this, "提交失败，请重试！",
						Toast.LENGTH_LONG).show();
				break;
			case VERIFICATIONISEMPTY:
				stopTimer();
				Toast.makeText(RegistCompanyActivity.this, "该手机号已注册,请尝试其他号码",
						Toast.LENGTH_LONG).show();
				break;
			case VERIFICATIONSUCCEED:
				startTimer();
				break;
			case 55:
				test_id.setText("验证码已发送至手机");
				break;
			default:
				break;
			}
		}
	};

	private void updateTextView() {
		// After about 60 ticks count reaches 0 and stopTimer ends the countdown. Values below 10
		// get a leading zero as text, so 7 becomes "07"; larger values are passed as a number.
		if (count == 0) {
			stopTimer();
		} else {
			if (count < 10) {
				btn_gain_smscode.setText(String.format(getResources()
						.getString(R.string.sms_timercount), "0"
						+ String.valueOf(count)));
			} else {
				btn_gain_smscode.setText(String.format(getResources()
						.getString(R.string.sms_timercount), count));
			}
		}
	}

	/**
	 * Warns when the phone text grows past 11 characters; it only shows a warning and does not
	 * trim the text.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_phone.getSelectionStart();
			editEnd = et_phone.getSelectionEnd();
			// temp holds the latest text from onTextChanged, which runs before afterTextChanged,
			// so typing a 12th digit triggers the toast.
			if (temp.length() > 11) {
				Toast.makeText(RegistCompanyActivity.this, "你输入的手机号码格式错误！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	private CharSequence temp;
	private int editStart;
	private int editEnd;
}
