/*
 * Lets the user edit two symptom texts and sends them to the server as one comma-joined string.
 * onCreate finds the views and starts a background load, and the loaded values fill both fields.
 * The save button and the two clear buttons each build a new joined string and send it through
 * addSymptom on a worker thread. Workers report back only through handler messages: 0 for failure,
 * 1 for success, 2 for an exception and 3 for loaded data. The clearType field is set before each
 * send and tells the handler which toast to show and which field to empty.
 */
package com.tx.tongxun.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.service.InternetService;

/**
 * 增加一项健康记录
 */
public class AddSymptomActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText symptom1,symptom2;
	private TextView title,commit,backTv;
	private LinearLayout back;
	private InternetService internetService;
	/**
	 * Symptom pair returned by getSymptom, written on the worker thread and read by handler case
	 * 3.
	 */
	String[] request;
	private Button btn1,btn2;
	/**
	 * Last action taken: "symptom1", "symptom2" or "save". It stays empty until a button is
	 * pressed.
	 */
	String clearType="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_symptom);
		MyApplication.getInstance().addActivity(this);
		 
			initView();
		 
		try {
			// Must come after initView, because the worker uses internetService and the handler
			// writes to the symptom fields, and both are set there.
			getSymptom();
		} catch (Exception e) {
			 
			e.printStackTrace();
		}
		 
	}
	private void initView(){
		
		internetService = new InternetService(this);
		
		symptom1 = (EditText) findViewById(R.id.symptom1);
		symptom2 = (EditText) findViewById(R.id.symptom2);
		title = (TextView) findViewById(R.id.title_name);
		commit = (TextView) findViewById(R.id.title_complete_btn);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		backTv = (TextView)findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		btn1 = (Button) findViewById(R.id.clean1);
		btn2 = (Button) findViewById(R.id.clean2);
		
		commit.setVisibility(View.VISIBLE);
		
		title.setText("添加症状");
		commit.setText("保存");
		
	
		
		commit.setOnClickListener(this);
		back.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
	
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.clean1:
			clearType = "symptom1";
			clean();
			break;
		
		case R.id.clean2:
			clearType = "symptom2";
			clean();
			break;
		
		case R.id.title_complete_btn:
			clearType = "save";
			save();
			break;

		default:
			break;
		}
		
	}
	private void save(){
		if(checkValues()){
			
			String typeName = "";
			String typeName1 = symptom1.getText().toString().trim();
			String typeName2 = symptom2.getText().toString().trim();
			
		
			
			
			

			// An empty side keeps its comma so each value stays in its position; for example ""
			// and "rash" give ",rash", and "cough" and "" give "cough,". checkValues has already
			// rejected the case where both are empty.
			if(typeName1.equals("")){ typeName = ","+typeName2 ; }
			else if(typeName2.equals("")){ typeName = typeName1+",";}
			else{
				typeName = typeName1+","+typeName2;
			}
			
			addSymptom(typeName);	
			
		}
	}
	private void clean(){
		String typeName = "";
		String typeName1 = symptom1.getText().toString().trim();
		String typeName2 = symptom2.getText().toString().trim();
		
		// Only the outgoing string drops the chosen field; the EditText itself is emptied in
		// handler case 1 once the server returns 1. For example, clearing symptom1 when the fields
		// hold "fever" and "rash" sends ",rash", and if both end up empty the string is ",".
		if(clearType.equals("symptom1")){
			typeName1 ="";
		}else if(clearType.equals("symptom2")){
			typeName2 ="";
		}
		

		if(typeName1.equals("")){ typeName = ","+typeName2 ; }
		else if(typeName2.equals("")){ typeName = typeName1+",";}
		else{
			typeName = typeName1+","+typeName2;
		}
		
		addSymptom(typeName);
	}
	
	/**
	 * Rejects input when both fields are empty after trimming, or when both are at most one
	 * character long. One field of two or more characters passes even if the other holds a single
	 * character.
	 */
	private boolean checkValues(){
		boolean ischeck = false;
		if(symptom1.getText().toString().trim().equals("")&&symptom2.getText().toString().trim().equals("")){
			showMsgShort("请填写症状类型");
		}
		else if(symptom1.getText().toString().trim().length() <= 1 &&symptom2.getText().toString().trim().length() <= 1){
			showMsgShort("请填正确写症状类型");
		}
		else{
			ischeck = true;
		}
		return ischeck;
}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// getSymptom also posts this message for an empty array, and the text shown then
			// depends only on whatever clearType currently holds.
			case 0:
				if(clearType.equals("save")){
					showMsgShort("保存失败");
				}else{
					showMsgShort("清除失败");
				}
			
				 break;
			 
			case 1:
				if(clearType.equals("symptom1")){
					symptom1.setText("");
					showMsgShort("清除成功");
				}
				else if(clearType.equals("symptom2")){
					symptom2.setText("");
					showMsgShort("清除成功");
				}
				else{
					showMsgShort("保存成功");
				}
				break;
			 
			case 2:
				showMsgShort("网络或服务器出现异常");
				 break;
			 
			// The string "null" marks a missing value and leaves that field unchanged. An array
			// shorter than two throws at the index, and the exception is only printed.
			case 3 :
				 try{
					 if(!request[0].equals("null")){
						 symptom1.setText(request[0]);
					 }
					 if(!request[1].equals("null")){
						 symptom2.setText(request[1]);
					 }

				 }catch(Exception e){
					 e.printStackTrace();
					 
				 }
				break;
				
			 default:
				 break;
			}
		};
	};
	 
	
	/**
	 * Posts 1 when the server returns 1, 0 for any other code, and 2 when the call throws.
	 */
	private void addSymptom(final String typeName){
		doSomethingInWorkThread1(new Runnable() {
			public void run() {
				try {
					int request =internetService.addSymptom(typeName);
					if(request  == 1){
						handler.obtainMessage(1).sendToTarget();
					}else{
						handler.obtainMessage(0).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(2).sendToTarget();
				}
			}
		});		
	}
	private void getSymptom()throws Exception{
		doSomethingInWorkThread("get",new Runnable() {
			public void run() {
				try {
					request = internetService.getSymptom();
					// A null result throws here and is reported as message 2.
					if(request.length !=0){
						handler.obtainMessage(3).sendToTarget();
					}else{
						handler.obtainMessage(0).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(2).sendToTarget();
				}
			}
		});	
	}

}
