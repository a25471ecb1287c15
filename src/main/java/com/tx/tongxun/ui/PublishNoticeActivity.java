/*
 * Lets a user write a notice with a title, a body, an optional single picture and a notice type,
 * then sends it to the server. onCreate runs findView, initData and setListener in that order.
 * initData picks a default type from the role name and fetches the class list in the background,
 * which the handler turns into the class grid. onClick changes the type fields newsTypeUid and
 * publishTypeStatic, which publishNotice reads on a worker thread along with picPath from
 * onActivityResult. Every worker result goes through the handler, which then always hides the
 * progress dialog and re-enables the publish button.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.SetClassAdapter;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassesBean;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布公告 老师公告：ad38cfa0-46b0-4407-bbdc-f46ba8d7340f
 * 前台接待：46d478ff-5a73-40a5-983c-7fea3274df7e 班级公告：81679775-9605-4a59-b7c7-52c6bd53cd7a
 */
public class PublishNoticeActivity extends BaseActivity implements View.OnClickListener{
private MyGridView gridView;
private SetClassAdapter adapter;
private List<ClassesBean> clist;
private LinearLayout layout;
private TextView class_tv;
private TextView teacher_tx;
private TextView reception_tv;
/**
 * Static, so shared by every instance; it is passed to SetClassAdapter when the class grid is
 * built.
 */
public static int screenWidth;
private TextView top_title;
private TextView backTv;//回退按钮
/**
 * Handler message codes; publishNotice also posts 0 to mean failure, so these must stay distinct
 * from 0.
 */
private final int Get_Class_Success=1;
private final int Publish_Notice_Success=2;
private String newsTypeUid;
private TextView publish_tv;//发表按钮
private static DatabaseService dbHandler;
private LayoutInflater inflater;
/**
 * These must match the 1, 2 and 3 that initData and onClick write into publishTypeStatic, because
 * the publish switch compares against them.
 */
private final int reception=1;
private final int classes=2;
private final int teacher=3;
private int publishTypeStatic=0;//1前台接待公告 2班级公告 3老师公告
private LinearLayout dialogLayout;
private Dialog dialog;
/**
 * Stays null until a picture is picked, and is sent to the server as it is.
 */
private String picPath=null;//上传的图片路径
private String classID=null;//班级ID
private String roleName;
private static InternetService internetService;
private EditText content;
private EditText title;
private ImageButton addBtn;
private ImageView picData;
private ImageLoader imageloader;
private DisplayImageOptions option;
private ImageLoadingListener animateFirstListener;


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_publish_notice);
	// Keeps the keyboard hidden on entry, and resizes the window when the keyboard opens.
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	// findView must run first, because initData reads roleName and the views that it sets.
	findView();
	initData();
	setListener();
	MyApplication.getInstance().addActivity(this);
}
void findView(){
	imageloader=ImageLoader.getInstance();
	option = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.fcu)
	.showImageForEmptyUri(R.drawable.error_pic)
	.showImageOnFail(R.drawable.error_pic)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	animateFirstListener=new AnimateFirstDisplayListener();
	dbHandler = new DatabaseService(this);
	internetService=new InternetService(this);
	title=(EditText) findViewById(R.id.title);
	backTv=(TextView) findViewById(R.id.back_tv);
	content=(EditText) findViewById(R.id.content);
	picData=(ImageView) findViewById(R.id.picData);
	addBtn=(ImageButton) findViewById(R.id.add_btn);
	gridView = (MyGridView) findViewById(R.id.class_show);
	class_tv=(TextView) findViewById(R.id.class_notice);
	layout = (LinearLayout) findViewById(R.id.show_linear);
	teacher_tx=(TextView) findViewById(R.id.teacher_notice);
	reception_tv=(TextView) findViewById(R.id.reception_notice);
	publish_tv=(TextView) findViewById(R.id.title_complete_btn);
	top_title=(TextView) findViewById(R.id.title_name);
	findViewById(R.id.title_back_btn).setOnClickListener(this);
	inflater = LayoutInflater.from(this);
	// The dialog is created here but gets its content only in showDialog.
	dialog = new AlertDialog.Builder(this).create();
	dialogLayout=(LinearLayout) inflater.inflate(R.layout.dialog, null);
	top_title.setText("发布公告");
	publish_tv.setVisibility(View.VISIBLE);//发布按钮
	publish_tv.setText("发布");
	backTv.setText(this.getLastPageTitle(this));
	// initData calls equals on this value, so a null role name would throw there.
	roleName=this.getUser_2().getRoleName();
}
void setListener(){
	reception_tv.setOnClickListener(this);
	class_tv.setOnClickListener(this);
	teacher_tx.setOnClickListener(this);
	publish_tv.setOnClickListener(this);
	addBtn.setOnClickListener(this);
}
/**
 * Shows the progress dialog with dialogLayout as its content. The layout is set after show()
 * because an AlertDialog builds its own content when first shown and would replace a layout set
 * earlier.
 */
public void showDialog() {
	dialog.setCanceledOnTouchOutside(false);
	dialog.show();
	dialog.getWindow().setContentView(dialogLayout);
	dialog.setCanceledOnTouchOutside(false);
	TextView tv=(TextView) dialogLayout.findViewById(R.id.message_progress);
	tv.setText("正在发布中");
}
/**
 * Sets the default type by role. A student gets the class button highlighted but no type, so
 * publishTypeStatic stays 0 and publishing does nothing until a type is tapped. A teacher gets
 * class type 2 with the other two buttons hidden. Any other role gets reception type 1 with the
 * grid hidden. The class list is fetched for every role.
 */
@SuppressLint("NewApi") void initData(){
	if(roleName.equals("student")){
		class_tv.setBackgroundResource(R.drawable.border_btn_style1);
		teacher_tx.setBackgroundResource(R.drawable.border_btn_style2);
		reception_tv.setBackgroundResource(R.drawable.border_btn_style2);
	}else if(roleName.equals("teacher")){//老师
		class_tv.setBackgroundResource(R.drawable.border_btn_style1);
		teacher_tx.setVisibility(View.GONE);
		reception_tv.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		newsTypeUid="81679775-9605-4a59-b7c7-52c6bd53cd7a";
		publishTypeStatic=2;
	}
	else{
		class_tv.setBackgroundResource(R.drawable.border_btn_style2);
		teacher_tx.setBackgroundResource(R.drawable.border_btn_style2);
		reception_tv.setBackgroundResource(R.drawable.border_btn_style1);
		gridView.setVisibility(View.GONE);
		newsTypeUid="46d478ff-5a73-40a5-983c-7fea3274df7e";
		publishTypeStatic=1;
	}
	// getClassBy only hands work to another thread, and network errors are caught inside that
	// work. This catch therefore covers only a failure to start it.
	try{
		getClassBy();
	}catch(Exception e){
		if(e !=null)
			e.printStackTrace();
	}
}
@Override
public void onClick(View v) {
	super.onClick(v);
	switch(v.getId()){
	case R.id.title_back_btn:
		finish();
		break;
	// Each type button sets the highlight, the grid visibility and the matching type number and
	// uid as one group, and these must change together.
	case R.id.reception_notice:
		class_tv.setBackgroundResource(R.drawable.border_btn_style2);
		teacher_tx.setBackgroundResource(R.drawable.border_btn_style2);
		reception_tv.setBackgroundResource(R.drawable.border_btn_style1);
		gridView.setVisibility(View.GONE);
		publishTypeStatic=1;
		newsTypeUid="46d478ff-5a73-40a5-983c-7fea3274df7e";
		break;
	case R.id.class_notice:
		class_tv.setBackgroundResource(R.drawable.border_btn_style1);
		teacher_tx.setBackgroundResource(R.drawable.border_btn_style2);
		reception_tv.setBackgroundResource(R.drawable.border_btn_style2);
		gridView.setVisibility(View.VISIBLE);
		publishTypeStatic=2;
		newsTypeUid="81679775-9605-4a59-b7c7-52c6bd53cd7a";
		break;
	case R.id.teacher_notice:
		class_tv.setBackgroundResource(R.drawable.border_btn_style2);
		teacher_tx.setBackgroundResource(R.drawable.border_btn_style1);
		reception_tv.setBackgroundResource(R.drawable.border_btn_style2);
		gridView.setVisibility(View.GONE);
		publishTypeStatic=3;
		newsTypeUid="ad38cfa0-46b0-4407-bbdc-f46ba8d7340f";
		break;
	case R.id.add_btn:
		// Disabled so the picker cannot be opened twice; onActivityResult re-enables it whatever
		// the result.
		addBtn.setEnabled(false);
        Intent intent = new Intent(this, PickPhotoDetialActivity.class);
        Bundle b = new Bundle();
        // Limits the picker to one picture, which matches onActivityResult reading only the first
        // entry.
        intent.putExtra("max",1);
        b.putString("lastPageTitle", "发布公告");
        intent.putExtras(b);
        startActivityForResult(intent, 2);
		break;
	case R.id.title_complete_btn:
		// inspect shows a prompt and returns false when the title is missing, and then when the
		// body is missing.
		if (inspect(title.getText().toString().trim(), content.getText()
				.toString().trim())) {//如果已填写完整
			// A publishTypeStatic of 0 falls to the default case, so nothing is sent and no
			// message is shown.
			switch(publishTypeStatic){
			case reception:
				publishNotice("");
				break;
			case classes:
				// The chosen class is held statically by SetClassAdapter, and null means no class
				// has been chosen.
				String classUid=SetClassAdapter.getPublishClassID();
				if(null!=classUid){
					publishNotice(classUid);
				}else{
					showMsgShort("请选择班级");
				}
				break;
			case teacher:
				publishNotice("");
				break;
			default:break;
			}
		}
		break;
		default:break;
	}
}

/**
 * @param title
 *            标题
 * @param body
 *            内容
 * @return true: 通过 false:不通过
 */
private boolean inspect(String title, String body) {
	// For example, a title of "" with a body of "x" shows the title prompt and returns false; a
	// title of "a" with an empty body shows the body prompt.
	boolean flag = false;
	if (title.trim().equals("")) {
		showMsgShort("请输入公告标题");
	} else {
		if (body.trim().equals("")) {
			showMsgShort("请输入公告内容");
		} else {
			flag = true;
		}
	}
	return flag;
}
//==================================网络请求==================================================================

/**
 * 获取班级列表（填充到GridView）
 */
private void getClassBy() throws Exception {
	// If fetching the list fails, no message is posted, so the grid stays empty with no prompt.
	doSomethingInWorkThread(new Runnable() {
		@Override
		public void run() {
			try {
				// clist is written on the worker thread and read in the handler only after this
				// message arrives.
				clist=internetService.getClassList();
				handler.obtainMessage(Get_Class_Success).sendToTarget();
			} catch (Exception e) {
				if(e != null)
					e.printStackTrace();
			}
		}
	});	
}
/**
 * 发布公告
 * @param classID
 * 非班级公告为空字符串
 * 班级公告班级ID
 */
private void publishNotice(final String classID) {
	// The dialog and the disabled button are both undone by the handler once any result comes
	// back.
	showDialog();
	publish_tv.setEnabled(false);
	try {
		doSomethingInWorkThread(new Runnable() {
			@Override
			public void run() {
				try {
					// classID is "" for non-class types, and picPath may be null. A status of 1
					// means success; any other status or an exception posts 0, which shows the
					// failure message.
					int status=internetService.publishNotice(classID, title.getText().toString(), newsTypeUid, content.getText().toString(), picPath);
					if(status==1){
						handler.obtainMessage(Publish_Notice_Success).sendToTarget();
					}else{
						handler.obtainMessage(0).sendToTarget();
					}
				} catch (Exception e) {
					if(e != null)
						e.printStackTrace();
					handler.obtainMessage(0).sendToTarget();
				}
			}
		});	
	} catch (Exception e) {
		if(e != null)
			e.printStackTrace();
	}
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Runs even when the picker is cancelled and data is null.
	addBtn.setEnabled(true);
	if(data != null){
		  ArrayList<String> list = data.getStringArrayListExtra("pics");
          // Only the first path is used, and an empty list would throw here.
          String path=list.get(0);
          picPath=path.replace("file:/", "");
          imageloader.displayImage(path, picData,option,animateFirstListener);
	}
}
/**
 * Created on the main thread, so handleMessage runs there and may touch views.
 */
private Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Get_Class_Success:
			adapter = new SetClassAdapter(PublishNoticeActivity.this,clist,screenWidth);
			gridView.setAdapter(adapter);
			break;
		case Publish_Notice_Success:
			showMsgShort("发布成功");
			finish();
			break;
		case 0:
			showMsgShort("发布失败");
			break;
		default:
			break;
		}
		// Runs after every message, including the class-list one.
		if(dialog.isShowing())dialog.dismiss();
		publish_tv.setEnabled(true);
	}
};	
}
