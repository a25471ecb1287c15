/*
 * Changes the user's login password. check validates the three fields locally and puts an error on
 * the first one that fails. editPwd then locks the button and calls InternetService.editPwd on a
 * worker thread, which posts the result to the handler. The handler unlocks the button and either
 * closes the screen or marks the old password as wrong and clears the two new fields.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.service.InternetService;

/**
 * 修改登录密码
 */
@SuppressLint("HandlerLeak")
public class EditPwdActivity extends BaseActivity {

	/**
	 * Message codes posted by the worker in editPwd and read by the handler.
	 */
	private final int request_complete = 1;
	private final int request_failed = 2;

	private TextView title;// 标题栏内容
	private LinearLayout back;// 返回

	private TextView backTv;// 返回标题

	private EditText oldPwd;// 原密码
	private EditText newPwd;// 新密码
	private EditText confirmPwd;// 确认密码

	private CircularProgressButton button;// 完成

	private Handler handler;

	private InternetService internetService;

	/**
	 * Filled by check on the main thread and read by the worker thread that editPwd starts.
	 */
	private String old;// 旧密码
	private String newpwd;// 新密码
	private String confirm;// 确认密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pwd);
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		internetService = new InternetService(this);

		title = (TextView) this.findViewById(R.id.title_name);
		back = (LinearLayout) this.findViewById(R.id.title_back_btn);

		oldPwd = (EditText) this.findViewById(R.id.editpwd_oldpwd);
		newPwd = (EditText) this.findViewById(R.id.editpwd_newpwd);
		confirmPwd = (EditText) this.findViewById(R.id.editpwd_confirmpwd);
		button = (CircularProgressButton) this.findViewById(R.id.editpwd_btn);
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		title.setText("修改密码");

		back.setOnClickListener(this);

		button.setOnClickListener(this);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Reset first so the button works again whatever the result.
				button.setProgress(0);
				button.setEnabled(true);
				switch (msg.what) {
				case request_complete:
					showMsgLong("修改成功！请妥善保管您的新密码。");
					finish();
					break;
				// Reached both when the server returns false and when the call throws, so a
				// network error is also shown as a wrong old password.
				case request_failed:
					oldPwd.setError("密码错误");
					oldPwd.requestFocus();
					newPwd.setText("");
					confirmPwd.setText("");
					break;

				}

			}
		};
	}

	/**
	 * 修改密码
	 */
	public void editPwd() throws Exception{
		if (check()) {
			// The button is disabled while the request runs so it cannot be sent twice; the
			// handler enables it again.
			button.setProgress(50);
			button.setEnabled(false);
			doSomethingInWorkThread(new Runnable(){
					public void run() {
						// 请求结果
						try {
							boolean request = internetService.editPwd(old, newpwd);
							if (request) {
							    handler.obtainMessage(request_complete).sendToTarget();
							} else {
							    handler.obtainMessage(request_failed).sendToTarget();
							}
						} catch (Exception e) {
							handler.obtainMessage(request_failed).sendToTarget();
							if (e != null) {
							    e.printStackTrace();
							}						}
						
					}
				});
		}

	}

	/**
	 * Checks run in a fixed order: all three fields non-empty, then each length from 6 to 12
	 * inclusive, then the new and confirm values equal. Only the first failing field gets an
	 * error. For example, old "123456", new "abcdefg" and confirm "abcdefh" pass every length
	 * check and fail on the match, so only confirmPwd is marked.
	 */
	public boolean check() {
		old = oldPwd.getText().toString();
		newpwd = newPwd.getText().toString();
		confirm = confirmPwd.getText().toString();
		if (!TextUtils.isEmpty(old)) {
			if (!TextUtils.isEmpty(newpwd)) {
				if (!TextUtils.isEmpty(confirm)) {
					if (old.length() >= 6 && old.length() <= 12) {
						if (newpwd.length() >= 6 && newpwd.length() <= 12) {
							if (confirm.length() >= 6 && confirm.length() <= 12) {
								if (newpwd.equals(confirm)) {
									return true;
								} else {
									confirmPwd.setError("两次输入不一样");
									return false;
								}
							} else {
								confirmPwd.setError("长度不符合规则");
								return false;
							}
						} else {
							newPwd.setError("长度不符合规则");
							return false;
						}
					} else {
						oldPwd.setError("长度不符合规则");
						return false;
					}
				} else {
					confirmPwd.setError("不能为空");
					return false;
				}
			} else {
				newPwd.setError("不能为空");
				return false;
			}
		} else {
			oldPwd.setError("不能为空");
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Exceptions from editPwd are printed and the click is otherwise ignored.
		case R.id.editpwd_btn:// 修改密码
			try {
				editPwd();
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}			}
			break;
		}

	}
}
