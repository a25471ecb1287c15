/*
 * Collects a new account's details, checks them on the device and registers them through
 * InternetService on a worker thread. The worker reports the outcome as a message code to a
 * main-thread handler: 1 for success, 2 for an error, 3 for a taken name. On success,
 * registComplete shows the credentials in a toast and schedules code 4 one second later. Code 4
 * returns the account and password to the calling activity as its result and finishes. Only
 * checkInfo decides whether a request is sent, and the email is never validated.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 只在本地做简单检查,邮箱格式不做检查
 */
public class RegistActivity extends BaseActivity {
	private Handler handler;
	private EditText userName, pwd, pwdConfirm, email, phone,realName;
	private CircularProgressButton registBtn;
	private CheckBox cb;
	private TextView agreement;
	private RadioGroup sex;
	/**
	 * Radio button ids that regist compares with the checked id; anything other than sex_man,
	 * including no choice, counts as "女".
	 */
	private final int sex_man = R.id.regist_sex_man, sex_women = R.id.regist_sex_women;
	private LinearLayout back;
	private TextView backTv;

	private DatabaseService dbService;
	private InternetService internetService;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		MyApplication.getInstance().addActivity(this);
		initView();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		backTv = (TextView) findViewById(R.id.back_tv);
		back.setOnClickListener(this);
		backTv.setText(getLastPageTitle(this));
		dbService = new DatabaseService(this);
		internetService = new InternetService(this);

		registBtn = (CircularProgressButton) findViewById(R.id.registBtn);
		userName = (EditText) findViewById(R.id.regist_username);
		pwd = (EditText) findViewById(R.id.regist_pwd);
		pwdConfirm = (EditText) findViewById(R.id.regist_pwd_confirm);
		email = (EditText) findViewById(R.id.regist_email);
		phone = (EditText) findViewById(R.id.regist_phone);
		realName= (EditText) findViewById(R.id.regist_real_name);
		cb = (CheckBox) findViewById(R.id.regist_check);
		agreement = (TextView) findViewById(R.id.regist_agreement);
		sex = (RadioGroup) findViewById(R.id.regist_sex);

		// Created on the main thread, so messages from the worker and from the Timer are handled
		// there. The button is re-enabled only when registration failed or the name was taken.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes 1 and 4 leave the button disabled, so a registered account cannot be
				// submitted again.
				registBtn.setEnabled(msg.what == 2 || msg.what == 3);
				switch (msg.what) {
				case 1:// 注册成功
					registBtn.setProgress(0);
					registBtn.setText("注册成功");
					userName.setEnabled(false);
					pwd.setEnabled(false);
					pwdConfirm.setEnabled(false);
					email.setEnabled(false);
					phone.setEnabled(false);
					realName.setEnabled(false);
					// All inputs are locked after success, so the values that code 4 reads one
					// second later are the ones just registered.
					sex.setEnabled(false);
					registComplete();
					break;
				case 2:// 注册出错
					registBtn.setProgress(-1);
					registBtn.setText("注册");
					break;
				case 3:// 用户名已存在
					registBtn.setProgress(-1);
					registBtn.setText("注册");
					userName.setError("用户名已存在");
					userName.requestFocus();
					break;
				case 4:// 注册完成后延时返回账号和密码
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("account", userName.getText().toString());
					bundle.putString("pwd", pwd.getText().toString());
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
					break;
				}
			}
		};

		back.setOnClickListener(this);
	}

	/**
	 * 注册完成
	 */
	public void registComplete() {
		Toast.makeText(this, "注册成功:\n用户名:" + userName.getText().toString() + "\n密码:" + pwd.getText().toString() + "\n请牢记",
				Toast.LENGTH_LONG).show();
		// Timer runs on its own thread; it only sends message 4, and the handler does the UI work
		// on the main thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.obtainMessage(4).sendToTarget();
				// Cancelling after the single run ends the Timer thread.
				timer.cancel();
			}
		}, 1000);
	}

	/**
	 * 为按钮监听器
	 */
	public void setListener() {
		registBtn.setOnClickListener(this);
		registBtn.setIndeterminateProgressMode(true);

		agreement.setOnClickListener(this);
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_btn:// 返回
				finish();
				break;
			case R.id.registBtn:// 注册
				regist();
				break;
			case R.id.regist_agreement:// 查看用户协议
				new AlertDialog.Builder(this).setTitle("用户个人隐私保密协议").setMessage(R.string.agreement)
						.setPositiveButton("确认", null).show();
				break;
		}
	}

	/**
	 * 注册
	 */
	public void regist() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 判断性别
		String sex_str;
		if (sex.getCheckedRadioButtonId() == sex_man)
			sex_str = "男";
		else
			sex_str = "女";
		params.add(new BasicNameValuePair("sex", sex_str));
		// 检查信息是否完整合规
		if (checkInfo()) {
			// Disabled while the request is running; the handler turns it back on only for codes 2
			// and 3.
			registBtn.setEnabled(false);
			// In indeterminate mode any progress between 1 and 99 shows the spinning state;
			// setProgress(-1) in the handler shows the error state.
			registBtn.setProgress(10);
			try {
				doSomethingInWorkThread("regist", new Runnable() {
					@Override
					public void run() {
						try {
							int result = internetService.regist(userName.getText().toString(), pwd.getText()
									.toString(),realName.getText().toString(),email.getText().toString(),phone.getText().toString(),sex.getCheckedRadioButtonId() == sex_man ? "男" : "女");
							// Result 1 (name taken) sends message 3, result 2 (success) message 1;
							// a refusal (-1) or any exception sends message 2.
							if (result == 1) {
								handler.obtainMessage(3).sendToTarget();
							} else if (result == 2) {
								handler.obtainMessage(1).sendToTarget();
							} else {
								handler.obtainMessage(2).sendToTarget();
							}
						} catch (Exception e) {
							handler.obtainMessage(2).sendToTarget();
							if (e != null)
								e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				if (e != null)
					e.printStackTrace();
			}
		}
	}

	/**
	 * 检查注册信息是否合规
	 * 
	 * @return 是否通过检查
	 */
	public boolean checkInfo() {
		// Stays false unless every check below passes; each failure marks only the first offending
		// field and gives it focus.
		boolean valid = false;
		String usernameString = userName.getText().toString();
		String pwdString = pwd.getText().toString();
		String pwdConfrimString = pwdConfirm.getText().toString();
		String realNameString = realName.getText().toString();
		email.getText().toString();
		String phoneString = phone.getText().toString();
		boolean isAgree = cb.isChecked();
		if (!checkEmpty(usernameString)) {
			// Length limits are 4 to 20 characters inclusive; "abc" (3) gets "用户名过短" and a
			// 21-character name gets "用户名过长".
			if (usernameString.length() < 4) {
				userName.setError("用户名过短");
				userName.requestFocus();
			} else if (usernameString.length() > 20) {
				userName.setError("用户名过长");
				userName.requestFocus();
			} else if (checkEmpty(pwdString) || pwdString.length() < 6) {
				pwd.setError("密码长度不符合规则");
				pwd.requestFocus();
			} else if (!checkEmpty(pwdConfrimString)) {
				if (!checkEmpty(realNameString)) {
					if (!checkEmpty(phoneString)) {
						// Equality is tested only after confirmation, real name and phone are all
						// non-blank; a mismatch marks the confirmation field.
						if (pwdString.equals(pwdConfrimString)) {
							// The agreement checkbox is the last check, so its error appears only
							// when every field is otherwise valid.
							if(isAgree){
								valid = true;
							}else{
								cb.setError("请先阅读用户协议并同意");
							}
						} else {
							pwdConfirm.setError("两次输入密码不相同");
							pwdConfirm.requestFocus();
						}
					} else {
						setError(phone);
					}
				} else {
					setError(realName);
				}
			} else {
				setError(pwdConfirm);
			}
		} else {
			setError(userName);
		}
		return valid;
	}

	/**
	 * 提醒非空
	 * 
	 * @param v
	 */
	public void setError(EditText v) {
		v.setError("不能为空");
		v.requestFocus();
	}

	/**
	 * 检查字符串是否为空(包括全空格)
	 * 
	 * @param text
	 * @return
	 */
	public boolean checkEmpty(String text) {
		// Trimming first makes a field of spaces only, such as "   ", count as empty.
		if (TextUtils.isEmpty(text.trim()))
			return true;
		else
			return false;
	}

}
