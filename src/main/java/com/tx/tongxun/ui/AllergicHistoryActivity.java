/*
 * Shows and edits a child's allergy history and illness or family history, along with a review
 * status. onCreate finds the views and starts getChildInfo, whose worker passes the server's
 * string array to the handler as message 3 to fill the fields. The save button runs checkData and,
 * if it passes, saveChildInfo sends both texts from a worker thread. Results come back as handler
 * messages: 0 for failure, 1 for success, 2 for an exception and 3 for loaded data.
 */
package com.tx.tongxun.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.service.InternetService;

public class AllergicHistoryActivity extends BaseActivity implements View.OnClickListener {

	private InternetService internetService;
	private EditText  allergy_edt ,illness_edt ;
	private TextView title , save ,backTv,statu;
	private LinearLayout back;
	
	
	/**
	 * Kept so the handler can read the highlight color from resources.
	 */
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allergic_history);
		context=this;
		MyApplication.getInstance().addActivity(this);
		findview();
		getChildInfo();
		
	}
	/**查找视图*/
	void findview(){
		internetService = new InternetService(this);
		allergy_edt = (EditText) findViewById(R.id.allergy_history_edt);
		illness_edt = (EditText) findViewById(R.id.illness_edt); 
		save = (TextView)findViewById(R.id.title_complete_btn);
		statu = (TextView)findViewById(R.id.status);
		
		backTv=(TextView)findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		save.setVisibility(View.VISIBLE);
		save.setText("保存");
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		
		title = (TextView)findViewById(R.id.title_name);
		
		title.setText("幼儿资料");
		
		save.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if(checkData()){
					saveChildInfo();
				}
			}
		});
	}
	
	

	/**
	 * Both fields are required. The allergy field is checked first, so when both are empty only
	 * its message appears.
	 */
	private boolean checkData() {

		boolean ischecked = false;
		if(allergy_edt.getText().toString().trim().equals("")){
			showMsgShort("请填写过敏史信息");
		}else if(illness_edt.getText().toString().trim().equals("")){
			showMsgShort("请填写疾病史、家族遗传病信息");
		}else{
			ischecked = true;
		}
		return ischecked;
	}
	
	//个人信息保存  返回数据参数 0失败 1成功
	private void saveChildInfo(){
		doSomethingInWorkThread1(new Runnable() {
			public void run() {
				try {
					// The texts are read from the EditTexts on the worker thread, with illness
					// passed first and allergy second.
					int respones = internetService.saveChildInfo(
							illness_edt.getText().toString().trim(), 
							allergy_edt.getText().toString().trim());
					if(respones == 1){
						handler.obtainMessage(1).sendToTarget();
					}else if(respones == 0){
						handler.obtainMessage(0).sendToTarget();
					}
				} catch (Exception e) {
					handler.obtainMessage(2).sendToTarget();
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 获取幼儿信息
	 * respones[0] 过敏史
	 * respones[1] 疾病史
	 * respones[2] 审核状态
	 */
	private void getChildInfo(){
		doSomethingInWorkThread1(new Runnable() {
			public void run() {
				try {
					final String[] respones = internetService.getChildInfo();
					// A null array posts nothing, and the fields keep the layout's initial
					// content.
					if(respones != null){
						handler.obtainMessage(3,respones).sendToTarget();
					}
				} catch (Exception e) {
					handler.obtainMessage(2).sendToTarget();
					e.printStackTrace();
				}
			}
		});
	}
	

	 private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showMsgShort("保存成功");
				break;
			case 0:
				showMsgShort("保存失败");
				break;
			case 2:
				showMsgShort("网络或服务器异常");
				break;
				
			case 3:
				String[] s=(String[])msg.obj;
			 
					allergy_edt.setText(s[0]);
					illness_edt.setText(s[1]);	
					if(s[2]!=null){

						
						
						
						// Only "1" counts as reviewed; any other non-null value shows as
						// unreviewed.
						String str=s[2].equals("1")? "已审核":"未审核";
						SpannableStringBuilder style=new SpannableStringBuilder("状态："+str);   
						// The span covers indexes 0 to 6, which is the whole text: three label
						// characters plus three status characters.
						style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.coral)),0,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
						
						statu.setText(style);
					}
			}
		};
	};

}
