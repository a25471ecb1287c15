/*
 * Form for publishing a notice or a news item, configured by the "type" intent extra.
 * "classNotice" shows a class spinner and "receptionNotice" shows neither spinner. "receptionNews"
 * shows the news-type spinner and loads its categories on a worker thread. Publishing first checks
 * the title and the content, then sends the category, title and content from a worker thread, and
 * the main-thread handler reacts to the result codes. Back actions and a successful publish leave
 * through setResult(), which returns the flag field and finishes; a failed publish finishes
 * without setting a result.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.NewsTypeAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassesBean;
import com.tx.tongxun.entity.NewsTypeBean;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;

import java.util.ArrayList;
import java.util.List;

public class PublishNewsActivity  extends BaseActivity{
	/**
	 * Static, yet reassigned on every initView call.
	 */
	private static InternetService internetService;
	private static DatabaseService dbHandler;
	private LinearLayout layout,backBtn;
	private LayoutInflater inflater;
	private String type,roleName,companyMemberUid,memberUid;
	private TextView title,complete;
	private Dialog dialog;
	private Spinner typeList,classList;
	private EditText newsTitle,newsContent;
	/**
	 * flag stays null unless a publish succeeds; currentClass and currentNewsType hold the latest
	 * spinner selections.
	 */
	private String flag=null,currentClass,currentNewsType;
	PublishNewsActivity context;
	private List<NewsTypeBean> newsTypeList;
	private Handler handler;
	private TextView backTv;
	/**
	 * Handler message codes; the failure code is 0.
	 */
	private final int Get_NewsType_Success=1;
	private final int Publish_News_Success=2;
	private final int Publish_News_Fail=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_news);
		initView();
		MyApplication.getInstance().addActivity(this);
		context=this;
	}
	public void initView(){
		internetService=new InternetService(this);
		dbHandler=new DatabaseService(this);
		backTv=(TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		typeList=(Spinner) findViewById(R.id.publishNewsTypeList);
		classList=(Spinner) findViewById(R.id.publishNewsClassList);
		dialog = new AlertDialog.Builder(this).create();
		inflater=LayoutInflater.from(this);
		layout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		title = (TextView) findViewById(R.id.title_name);
		backBtn = (LinearLayout) findViewById(R.id.title_back_btn);
		complete = (TextView) findViewById(R.id.title_complete_btn);
		complete.setVisibility(View.VISIBLE);
		complete.setText("发布");
		newsTitle=(EditText) findViewById(R.id.publishNewsTitle);
		newsTitle.requestFocus();
		newsContent=(EditText) findViewById(R.id.publishNewsContent);
		roleName = getUser_2().getRoleName();
		companyMemberUid = getUser_2().getCompanyMemberUid();
		type=this.getIntent().getStringExtra("type");
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult();
			}
		});
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				publishNews();
			}
		});
		// Every message re-enables complete. On failure it shows a busy toast and finishes without
		// calling setResult, so the caller receives the default cancelled result. On success it
		// returns flag "success".
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case Get_NewsType_Success:
						//设置分类
						typeList.setAdapter(new NewsTypeAdapter(PublishNewsActivity.this, newsTypeList));
						break;
					case Publish_News_Fail:  //发布失败
						dialog.dismiss();
						Toast.makeText(PublishNewsActivity.this, "系统繁忙,请稍后再试",Toast.LENGTH_SHORT).show();
						finish();
						break;
					case Publish_News_Success :
						dialog.dismiss();
						Toast.makeText(PublishNewsActivity.this, "发布成功",Toast.LENGTH_SHORT).show();
						flag="success";
						setResult();
						break;
				}
				complete.setEnabled(true);
			}
		};
		// equals is called on type, so the launching intent must carry the "type" extra.
		if(type.equals("classNotice")){
			title.setText("发布公告");
			classList.setVisibility(View.VISIBLE);
			typeList.setVisibility(View.GONE);
			classList.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Stores the uid of the ClassesBean at the selected position.
					currentClass=((ClassesBean)parent.getItemAtPosition(position)).getClass_uid();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		}else if(type.equals("receptionNotice")){//接待公告
			title.setText("发布公告");
			classList.setVisibility(View.GONE);
			typeList.setVisibility(View.GONE);
		}else if(type.equals("receptionNews")){//接待新闻
			title.setText("发布新闻");
			classList.setVisibility(View.GONE);
			typeList.setVisibility(View.VISIBLE);
			try {
				// Returns at once; the spinner gets its adapter only when Get_NewsType_Success
				// arrives.
				getTypeList();
			}catch (Exception e) {
				if (e != null)
					e.printStackTrace();
			}
			typeList.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int position, long id) {
					// Until a category is chosen, currentNewsType stays null, and publishNews
					// sends that null.
					currentNewsType=((NewsTypeBean)parent.getItemAtPosition(position)).getId();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});

		}
	}

	/**
	 * Shared exit for the back button, the back key and a successful publish; flag is null on
	 * every path except success.
	 */
	private void setResult(){
		Intent intent=new Intent();
		intent.putExtra("flag", flag);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void showDialog(String s) {// 显示对话框
		dialog.show();
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		TextView message = (TextView) layout.findViewById(R.id.message_progress);
		message.setText(s);
	}

	//获取新闻分类
	public void getTypeList() throws Exception{
		// Non-null placeholder until the worker replaces it with the fetched categories.
		newsTypeList = new ArrayList<NewsTypeBean>();
		doSomethingInWorkThread(
				new Runnable() {
					public void run() {
						try {
							newsTypeList = internetService.getNewsType();
							handler.obtainMessage(Get_NewsType_Success).sendToTarget();
						} catch (Exception e) {
							if (e != null)
								e.printStackTrace();
						}
					}
				}
		);
	}

	//发布新闻
	public void publishNews(){
		final String title=newsTitle.getText().toString();
		final String content=newsContent.getText().toString();
		// The title is checked first, and only the first empty field gets an error;
		// whitespace-only input counts as empty.
		if (TextUtils.isEmpty(title .trim())) {
			newsTitle.requestFocus();
			newsTitle.setError("标题不能为空");
		}else if(TextUtils.isEmpty(content.trim())){
			newsContent.requestFocus();
			newsContent.setError("内容不能为空");
		}else{
			showDialog("正在发表");
			complete.setEnabled(false);
			try {
				doSomethingInWorkThread(
								new Runnable() {
									@Override
									public void run() {
										try {
											System.out.println("currentNewsType-"+currentNewsType+"title"+title+"content"+content);
											// 1 means success and 0 means failure; any other value
											// sends no message, leaving the dialog open and
											// complete disabled.
											int request=internetService.publishNews(currentNewsType,title, content);
											if(request==1){
												handler.obtainMessage(Publish_News_Success).sendToTarget();
											}else if(request==0){
												handler.obtainMessage(Publish_News_Fail).sendToTarget();
											}
										} catch (Exception e) {
											if (e != null)
												e.printStackTrace();
											// Exceptions are also reported as failure, which
											// closes the screen.
											handler.obtainMessage(Publish_News_Fail).sendToTarget();
										}
									}
								}
				);
			} catch (Exception e) {
				if (e != null)
					e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the current flag and finishes, then still passes the key on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			setResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
