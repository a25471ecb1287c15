/*
 * Collects feedback text and submits it with InternetService.sendFeedbackContent on a worker
 * thread. Text that is empty after trimming is rejected before any request is made. The worker
 * posts one of three codes to a main-thread handler: 1 shows thanks and closes the screen, any
 * other value shows a failure toast, and an exception shows a network error.
 */
package com.tx.tongxun.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.service.InternetService;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

    private EditText content;//用户填写内容
    private TextView top_back, top_title, finish;
    private LinearLayout back_linear;
    private InternetService internetService;//网络连接service
    
    /**
     * Codes the worker posts to the handler: 0 for a non-1 result, 1 for success, 99 when the call
     * throws.
     */
    private final int Send_Feedback_Fail = 0;
    private final int Send_Feedback_Success = 1;
    private final int NetWork_Exception = 99;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        MyApplication.getInstance().addActivity(this);
        findView();
        initData();
    }

    /**
     * 获取界面控件
     */
    void findView(){
        top_back = (TextView) this.findViewById(R.id.back_tv);//返回文字
        top_title = (TextView) this.findViewById(R.id.title_name);//标题
        back_linear = (LinearLayout) this.findViewById(R.id.title_back_btn);//返回线性布局
        finish = (TextView) findViewById(R.id.submit);//完成按钮
        content = (EditText) findViewById(R.id.feedback_content);// 意见反馈内容
        top_title.setText("意见反馈填写");
    }

    /**
     * 初始化界面数据
     */
    void initData(){
        internetService = new InternetService(FeedBackActivity.this);
        finish.setOnClickListener(this);
        top_back.setText(getLastPageTitle(this));//之前一个页面的标题
        back_linear.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
		case R.id.submit:
			// Trimmed, so text made only of spaces is treated as empty and is not sent.
			final String str = content.getText().toString().trim();
			if (!str.equals("")) {
				try {
					sendFeedbackContent(str);
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			} else {
				showMsgShort("请填写意见内容");
			}
			break;

		default:
			break;
		}
    }
    
    /**
     * Built when the activity is constructed on the main thread, so handleMessage runs there and
     * may show toasts and call finish.
     */
    private Handler handler = new Handler(){
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case Send_Feedback_Fail:
				showMsgShort("提交失败");
				break;
			case Send_Feedback_Success:
				showMsgShort("感谢您的珍贵意见");
				finish();
				break;
			case NetWork_Exception:
				showMsgShort("网络异常");
				break;
			default:
				break;
			}
		};
	};
    /**
     * The parameter hides the content field; the worker sends this trimmed string, not the
     * EditText.
     */
    private void sendFeedbackContent(final String content) throws Exception{
    	doSomethingInWorkThread(new Runnable(){
    		public void run() {
    			try {
					int true_or_false = internetService.sendFeedbackContent(content);
					// Only 1 counts as success; every other value posts the failure code.
					if (true_or_false == 1) {//1成功
						handler.obtainMessage(Send_Feedback_Success).sendToTarget();
					}else {
						handler.obtainMessage(Send_Feedback_Fail).sendToTarget();
					}
				} catch (Exception e) {
			    	handler.obtainMessage(NetWork_Exception).sendToTarget();
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
		});
    }
}
