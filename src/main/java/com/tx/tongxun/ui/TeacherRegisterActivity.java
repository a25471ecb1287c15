/*
 * Collects a teacher's name, grade, class and password, loads the grade list on a worker thread
 * and fills the grade grid from a main-thread Handler. Selection state lives in static fields of
 * SetGradeAdapter and ClassAdapter (gradeUid, classUid, className). The static setClassData and
 * checkClassName let those adapters update the class grid and the custom class field on this
 * screen. On the next-step button, checkData validates the input and commit submits it on a worker
 * thread, then stores the returned user in preferences and two local databases. Message 2 then
 * opens MainActivity with the class name and a creation flag, while login and requestlogin post a
 * login form and save the user the same way.
 */
package com.tx.tongxun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.ClassAdapter;
import com.tx.tongxun.adapter.SetGradeAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassesBean;
import com.tx.tongxun.entity.Grade;
import com.tx.tongxun.entity.UserEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.service.UserDataService;
import com.tx.tongxun.util.HttpUtil;
import com.tx.tongxun.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//老师注册

public class TeacherRegisterActivity extends BaseActivity {
	private TextView title, commit;//右侧完成按钮  TextView主要是用来显示文本文字
	private LinearLayout back;//左返回键
	private MyGridView gradeView;//年级列表
	/**
	 * Static so the static setClassData can reach it; it holds the grid found by the most recently
	 * created instance.
	 */
	private static MyGridView classView;//班级列表
	private EditText  userName, pwd;//姓名 pwd密码 
	private static EditText className;//班级名称
	private  List<Grade> glist;//年级列表
	/**
	 * Set in onCreate; the static methods and the Handler use it to build adapters and intents.
	 */
	public static Context context;
	private SharedpreferencesService spService;//SharedPreferences 
	private UserDataService dbService;//用户数据操作
	private InternetService service;//网络访问

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_register);
		// Clears any grade chosen on an earlier visit, since the selection is static and checkData
		// treats null as no grade chosen.
		SetGradeAdapter.gradeUid = null;
		context = this;
		MyApplication.getInstance().addActivity(this);
		findView();
		getData();
	}

	/**
	 * Resets every class's check flag before binding so the new grid starts with nothing ticked;
	 * findView must already have run, because classView is only assigned there.
	 */
	public static void setClassData(List<ClassesBean> list) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setCheck(false);
		}
		classView.setAdapter(new ClassAdapter(context, list));
	}

	
	//初始化控件和服务，设置标题栏
	void findView() {
		findViewById(R.id.back_tv).setVisibility(View.GONE);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		spService = new SharedpreferencesService(this);
		dbService=new UserDataService(this);
		service=new InternetService(this);
		gradeView = (MyGridView) findViewById(R.id.grade_show);
		classView = (MyGridView) findViewById(R.id.class_show);
		userName = (EditText) findViewById(R.id.userName);
		className = (EditText) findViewById(R.id.className);
		pwd = (EditText) findViewById(R.id.pwd);
		commit = (TextView) findViewById(R.id.title_complete_btn);
		title = (TextView) findViewById(R.id.title_name);
		commit.setVisibility(View.VISIBLE);
		commit.setText("\u4e0b\u4e00\u6b65");//点击完成按钮，会验证教师各项信息的填写
		title.setText("\u586b\u5199\u8d26\u53f7\u4fe1\u606f");
		commit.setOnClickListener(this);//完成按钮监听
		back.setOnClickListener(this);//返回按钮监听
	}

	//每次点击完成按钮，都会对老师输入的姓名、班级以及密码进行各种判断
	boolean checkData() {
		// Checks run in a fixed order and only the first failing one shows a message. A class
		// counts as given when ClassAdapter has a picked class or a custom name was typed. A
		// password of five characters after trimming fails the length check, while six passes.
		if (userName.getText().toString().trim().equals("")) {
			showMsgShort("\u8bf7\u586b\u5199\u59d3\u540d");
			return false;
		} else if (SetGradeAdapter.gradeUid == null) {
			showMsgShort("\u8bf7\u9009\u62e9\u5e74\u7ea7");
			return false;
		} else if (ClassAdapter.classUid == null
				&& className.getText().toString().trim().equals("")) {
			showMsgShort("\u8bf7\u9009\u62e9\u6216\u81ea\u5b9a\u4e49\u73ed\u7ea7");
			return false;
		} else if (pwd.getText().toString().trim().equals("")) {
			showMsgShort("\u8bf7\u91cd\u7f6e\u65b0\u5bc6\u7801");
			return false;
		} else if (pwd.getText().toString().trim().length() < 6) {
			showMsgShort("\u65b0\u5bc6\u7801\u4f4d\u6570\u4e0d\u7b26\u5408");
			return false;
		} else
			return true;
	}

	/**
	 * True is passed when a listed class is chosen, so the custom name field is cleared and hidden
	 * and only one class source is sent; false shows it again for typing.
	 */
	public static void checkClassName(boolean flag) {
		if (flag) {
			className.setEnabled(false);
			className.setText("");
			className.setVisibility(View.GONE);
		} else {
			className.setEnabled(true);
			className.setVisibility(View.VISIBLE);
		}
	}

	//提交各种信息，完成注册
	void commit() {
		if (checkData()) {
			// Disabled to block double submits; the Handler re-enables it after whichever message
			// the worker posts.
			commit.setEnabled(false);
			doSomethingInWorkThread1(new Runnable() {
				@Override
				public void run() {
                 
					try {
						UserEntity user=service.commitRegistInfo(userName.getText().toString().trim(),
								pwd.getText().toString().trim(), className.getText().toString().trim(),
								SetGradeAdapter.gradeUid, ClassAdapter.classUid);
						try{
							// Marks a first open when the stored user differs from the new one; if
							// no user is stored yet the lookup throws, and the catch sets the same
							// flag.
							if(!getUser_2().getUserName().equals(user.getUserName())){
								spService.setFirstOpen(true);
							}
						}catch(Exception e){
							spService.setFirstOpen(true);
							if(e!=null){
								e.printStackTrace();
							}
						}
						System.out.println("user role"+user.getRoleName());
						spService.setUserHead(user.getUserName(), user.getMemberHeadPath());
						// The user is written through both UserDataService and DatabaseService; a
						// result of -1 is only printed as failed and does not stop the flow to
						// message 2.
						System.out.println("init user info result :"+(dbService.initUserInfo(user)==-1?"failed":"success"));
						System.out.println("init user:"+(new DatabaseService(TeacherRegisterActivity.this).initUserInfo(user)==-1?"failed":"success"));
						System.out.println("get000000ame"+getUser_2().getRoleName()+getUser_2().getUserName());
						handler.obtainMessage(2).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
							handler.obtainMessage(3).sendToTarget();
					}
				}
			});
		}
	}
	
	//获取注册时选择的年级列表和班级列表
	void getData() {
		doSomethingInWorkThread1(new Runnable() {

			@Override
			public void run() {
				try {
				   // A null list and an exception both end in message 0, the load-failure toast.
				   glist=service.getGradeClass();
					if (glist!= null) {
						handler.obtainMessage(1).sendToTarget();
					} else
						handler.obtainMessage(0).sendToTarget();
				} catch (Exception e2) {
					e2.printStackTrace();
					handler.obtainMessage(0).sendToTarget();
				}
			}
		});
	}
	
	//返回以及完成按钮监听处理
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.title_complete_btn:
			commit();
			break;
		}
	}

	//处理handler消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				   	// Reads glist, which the worker thread in getData wrote before posting this
				   	// message.
				   	gradeView.setAdapter(new SetGradeAdapter(context, glist));				
				break;
			case 0:
				showMsgShort("\u83b7\u53d6\u6570\u636e\u5931\u8d25");
				break;
			case 2:
			    // A typed class name wins over the one picked in ClassAdapter. The create extra is
			    // "1" when a name was typed and "2" when a listed class was used, so typing a name
			    // sends name as that text with create=1.
			    String className_1= !TeacherRegisterActivity.className.getText()
						.toString().trim().equals("") ? TeacherRegisterActivity.className
						.getText().toString().trim() : ClassAdapter.className;
				String complete="1";
				if( !TeacherRegisterActivity.className.getText()
				    		.toString().trim().equals("")){}else{complete="2";}
			
				Intent mainIntent = new Intent();
				mainIntent.setClass(TeacherRegisterActivity.this,
						MainActivity.class);
				mainIntent.putExtra("flag", "true");
				mainIntent.putExtra("name",className_1);
				mainIntent.putExtra("create", complete);
				startActivity(mainIntent);
				finish();
				break;
			case 3:
				showMsgShort("\u6570\u636e\u63d0\u4ea4\u5931\u8d25");
				break;
			case 5:
				
				Intent loginIntent=new Intent();
				loginIntent.setClass(context, LoginActivity.class);
				loginIntent.putExtra("flag", "true");
			    startActivity(loginIntent);
				break;
			}
			// Runs after every message, including the grade-list ones, so the button is usable
			// again after a failed submit.
			commit.setEnabled(true);
		}
	};
	
	/**
	 * Runs requestlogin on a worker thread; if it throws, message 5 opens LoginActivity with flag
	 * set to true.
	 */
	public void login(final String account,final String pwd) throws Exception{
		
		doSomethingInWorkThread(new Runnable(){
			
			@Override
			public void run(){
				try {
					requestlogin(account, pwd);
					handler.obtainMessage(4).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(5).sendToTarget();
				}	
			}
		});
		
	}
	
	//登录并保存返回的用户信息
	public void requestlogin(String userName,String pwd) throws Exception{
	
			// The fields LoginName and pwd are posted with method 1, and the reply is read as a
			// JSON array whose first object describes the user. getString throws if any key is
			// missing, which login turns into message 5.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("LoginName", userName));
			params.add(new BasicNameValuePair("pwd", pwd));
	
			JSONArray jsonObjs = getJSONData("http://app.schoolapp.example/login.aspx", params,
					1);
			JSONObject jo = jsonObjs.getJSONObject(0);
			System.out.println(jo.toString()+"\u767b\u5f55\u8fd4\u56de\u7684\u7528\u6237\u4fe1\u606f!!");
			// The password stored in the entity is the one passed in, not a value from the reply.
			UserEntity user=new UserEntity(jo.getString("sex"),jo.getString("Member_Uid"),jo.getString("Member_Login_Name"),jo.getString("Member_Email"),
					jo.getString("Member_CreatDate"),jo.getString("Member_Mp"),pwd,jo.getString("roleName"),
					jo.getString("CompanyMemberUid"),jo.getString("ClassUid"),jo.getString("ClassName"),jo.getString("realName"),jo.getString("MemberHeadPath"),jo.getString("CompanyName"),jo.getString("CardStatus"));
			
			try{  
				if(!getUser_2().getUserName().equals(jo.getString("Member_Login_Name"))){
					spService.setFirstOpen(true);
				}
			}catch(Exception e){
				spService.setFirstOpen(true);
				if(e!=null){
					e.printStackTrace();
				}
			}
			spService.setUserHead(user.getUserName(), user.getMemberHeadPath());
			System.out.println("init user info result :"+(dbService.initUserInfo(user)==-1?"failed":"success"));
			System.out.println("init user:"+(new DatabaseService(this).initUserInfo(user)==-1?"failed":"success"));
				
	}
	
	public HttpEntity getEntity(String uri, List<NameValuePair> params,
			int method) throws Exception {
		return HttpUtil.getEntity(uri, params, method);
	}

	public JSONArray getJSONData(String uri, List<NameValuePair> params,
			int method) throws Exception {
		// Reads the whole response body as UTF-8 text and parses it as a JSON array, so an empty
		// body or a JSON object throws.
		String json = EntityUtils.toString(getEntity(uri, params, method),
				"UTF-8");
		return new JSONArray(json);
	}
	
	//按返回键时清除已选择的年级
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the hardware back key clears the static grade choice; the title back button calls
		// finish without clearing it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SetGradeAdapter.gradeUid = null;
		}
		return super.onKeyDown(keyCode, event);
	}
}
