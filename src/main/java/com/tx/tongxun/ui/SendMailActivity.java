/*
 * Lets the user send the typed text either with their name or anonymously. A click on either send
 * button calls sendMail, which rejects empty text, or else locks the inputs, moves the pressed
 * button into progress and sends on a worker thread. The worker maps the service's boolean result,
 * and any exception, to one of four message codes. The handler unlocks the inputs. On success it
 * clears the text, returns RESULT_OK and closes the screen; on failure it marks the button as
 * failed and runs the network check.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.content.Intent;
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

public class SendMailActivity extends BaseActivity {

	private LinearLayout back;

	private TextView title;

	private EditText content;

	private CircularProgressButton sendWithName, sendWithoutName;

	private TextView backTv;

	private InternetService internetService;

	private Handler handler;

	/**
	 * The worker posts these codes, with one success code and one failure code per send mode, so
	 * the handler updates the button that was pressed.
	 */
	private final int NoNameSendSuccess = 1;
	private final int HasNameSendSuccess = 2;
	private final int NoNameSendFailed = 3;
	private final int HasNameSendFailed = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_mail);
		initView();
		MyApplication.getInstance().addActivity(this);
	}

	public void initView() {
		internetService = new InternetService(this);
		title = (TextView) findViewById(R.id.title_name);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		content = (EditText) findViewById(R.id.send_mail_content);
		sendWithName = (CircularProgressButton) findViewById(R.id.send_mail_hasname);
		sendWithoutName = (CircularProgressButton) findViewById(R.id.send_mail_noname);
		sendWithoutName.setIndeterminateProgressMode(true);
		sendWithName.setIndeterminateProgressMode(true);
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		title.setText("发送信件");
		back.setOnClickListener(this);
		sendWithName.setOnClickListener(this);
		sendWithoutName.setOnClickListener(this);
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Inputs are unlocked for every message, before the switch and whatever the
				// outcome.
				content.setEnabled(true);
				sendWithName.setEnabled(true);
				sendWithoutName.setEnabled(true);
				switch (msg.what) {
				case NoNameSendSuccess:
					// Setting 100 and then 0 straight away leaves the button at 0 before the
					// screen closes.
					sendWithoutName.setProgress(100);
					sendWithoutName.setProgress(0);
					content.setText("");
					showMsgShort("匿名发送成功");
					Intent intent = new Intent();
					SendMailActivity.this.setResult(Activity.RESULT_OK, intent);
					SendMailActivity.this.finish();
					break;
				case HasNameSendSuccess:
					sendWithName.setProgress(100);
					sendWithName.setProgress(0);
					content.setText("");
					showMsgShort("发送成功");
					Intent ii = new Intent();
					SendMailActivity.this.setResult(Activity.RESULT_OK, ii);
					SendMailActivity.this.finish();
					break;
				case NoNameSendFailed:
					// -1 marks the button as failed, and the text is kept so the user can send it
					// again.
					sendWithoutName.setProgress(-1);
					checkNetWork();
					break;
				case HasNameSendFailed:
					sendWithName.setProgress(-1);
					checkNetWork();
					break;
				default:
					break;
				}
			}
		};
	}

	public void onClick(View v) {
		// The base class handles every click first, including the back button registered above;
		// this switch only adds the two send buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.send_mail_noname:
			try {
				// true means anonymous, so the no-name button sends with isNoName set.
				sendMail(true);
			} catch (Exception e1) {
				if (e1 != null) {
					e1.printStackTrace();
				}
			}
			break;
		case R.id.send_mail_hasname:
			try {
				sendMail(false);
			} catch (Exception e1) {
				if (e1 != null) {
					e1.printStackTrace();
				}
			}
			break;
		}
	}

	public void sendMail(final boolean isNoName) throws Exception {
		// Empty text only shows an error on the field and resets both buttons; nothing is sent.
		if (TextUtils.isEmpty(content.getText().toString())) {
			content.setError("不能为空");
			sendWithName.setProgress(0);
			sendWithoutName.setProgress(0);
		} else {
			if (!isNoName) {
				// Only the pressed button goes to 0 and then 50; the other button keeps its state.
				sendWithName.setProgress(0);
				sendWithName.setProgress(50);
			} else {
				sendWithoutName.setProgress(0);
				sendWithoutName.setProgress(50);
			}
			// Lock the inputs until the handler reports the result
			content.setEnabled(false);
			sendWithName.setEnabled(false);
			sendWithoutName.setEnabled(false);
			doSomethingInWorkThread(new Runnable() {

				@Override
				public void run() {
					try {
						// The field is disabled by now, so the text read on the worker thread is
						// the text shown when the button was pressed.
						if (internetService.sendMail(content.getText()
								.toString(), isNoName)) {
							handler.obtainMessage(
									isNoName ? NoNameSendSuccess
											: HasNameSendSuccess)
									.sendToTarget();
						} else {
							// A false return here and an exception below both lead to the same
							// failure code.
							handler.obtainMessage(
									isNoName ? NoNameSendFailed
											: HasNameSendFailed).sendToTarget();
						}
					} catch (Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
						handler.obtainMessage(
								isNoName ? NoNameSendFailed
										: HasNameSendFailed).sendToTarget();
					}
				}
			});
		}

	}
}
