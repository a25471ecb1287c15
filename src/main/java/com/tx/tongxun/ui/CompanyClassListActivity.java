/*
 * Shows the class photo albums. Teachers and company users get an expandable list of classes with
 * their albums, and students get a flat list of one class's albums. Network calls run in runnables
 * passed to doSomethingInWorkThread, and each one posts a result code to the static handler, which
 * updates the views on the main thread. The worker code and the handler share static state: clist,
 * classlist, childData, fg, showType and editType. BaesExpandableAdapter also reads classUid and
 * delPosition. initData must run before any load, because it creates the handler, the progress bar
 * reference and internetService.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.BaesExpandableAdapter;
import com.tx.tongxun.adapter.ClassAlbumAdapter;
import com.tx.tongxun.adapter.CompanyClassAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.AlbumBean;
import com.tx.tongxun.entity.ClassesBean;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册 页面
 */
public class CompanyClassListActivity extends BaseActivity {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private TextView title;
	private TextView backTv;
	private TextView addLinear;	//右上角的新增按钮
	private static InternetService internetService;
	public static ExpandableListView expand_ctv;
	private LinearLayout pager_student,pager_classes,tab_person,tab_classes,back_btn;
	private static ListView listview;
	private String comeType = null;
	/**
	 * classlist holds the album list from the most recent getAlbumByClassUid call; each call
	 * replaces it. The handler reads it for the student list and for class-album deletes.
	 */
	private static List<AlbumBean> list,classlist;
	private LayoutInflater inflater;
	private static LinearLayout layout;
	private static TextView message;
	private static ProgressBar pb;
	/**
	 * These flags make each tab start its network load at most once per activity instance.
	 */
	private boolean personIsClick,classIsClick;
	private TextView noMsg;
	/**
	 * When fg is 1, childData has not yet been padded for the current class list;
	 * getAlbumByClassUid pads it and sets fg to 2.
	 */
	public static int fg;
	private static String pic_type_uid = null;
	public static final int GETMESSAGE_FAIL=0;		//获取列表失败
	public static final int PERSON_ALBUM_SUCCESS=1;		//获取个人相册列表成功
	public static final int GET_CLASSES_LIST_SUCCESS=2;	//获取班级列表成功
	public static final int GET_CLASSES_ALBUM_SUCCESS=3;	//获取班级相册列表成功
	public static final int CREATE_PERSON_ALBUM_SUCCESS=4;	//新建个人相册成功
	public static final int CREATE_ALBUM_FAIL=5;	//新建相册失败
	public static final int DELETE_ALBUM_SUCCESS=6;	//删除相册成功
	public static final int DELETE_ALBUM_FAIL=7;	//删除相册失败
	public static final int CREATE_CLASS_ALBUM_SUCCESS=8;	//新建班级相册成功
	public static final int DELETE_PERSON_ALBUM_SUCCESS=9;	//删除个人相册成功
	public static final int RENAME_ALBUM_SUCCESS=10;	//重命名相册成功
	public static final int EDIT_FAIL=11;
	public static final int GET_CLASSES_ALBUM_NONE=15;
	private static String roleName=null;
	private static int screenWidth,screenHeight;
	private DatabaseService dbHandler;
	public static Handler handler;
	/**
	 * The classes returned by internetService.getClassList. Index i here matches group i in the
	 * expandable list and slot i in childData, and isCheck marks the groups to expand.
	 */
	private static List<ClassesBean> clist=null;
	/**
	 * Runs parallel to clist. Slot i holds the albums of class i, or null until that class's
	 * albums load with at least one entry.
	 */
	private static  List<List<AlbumBean>> childData = null;
	static BaesExpandableAdapter adapter=null;
	private static Dialog dialog;
	private ImageLoader imageloader;
	ImageView ivBottomLine;
	int position_one, position_two;

	/**
	 * The value depends on who set it last: initData, the class-list result, createAlbum or the
	 * context menu.
	 */
	public static String showType="search";   //设置 ExpandableAdapter显示类型  "search"查看,  "edit"编辑
	public static String  editType="ss";    //编辑自己相册类型    "del"删除,   "rename"重命名  
    public static Context context;
	Animation animation=null;
	static String temp=null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_class_list);
		// The static context lets the static dialog and navigation helpers reach this activity.
		context=this;	
		// Runs before listener() and getClassList(), because both use views, the handler and
		// internetService created in initData.
		initData();
		MyApplication.getInstance().addActivity(this);
		listener();
		// Resets padding so the first album result pads childData again.
		fg=1;
		try {
			getClassList();  //查询有班级时默认获取第一个班级的相册
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Static, so this clears any mode left over from a previous instance.
		showType ="search";	
		try {
		internetService=new InternetService(this);
		dbHandler=new DatabaseService(this);
		// roleName chooses every display branch below: "student" versus "teacher" or "company".
		roleName=getUser_2().getRoleName();
		classIsClick = false;
		personIsClick = false;
		pb=(ProgressBar) findViewById(R.id.loading_title);  //右上角的progressbar
		// Replaces the adapter's static uid list with an empty one for this instance.
		BaesExpandableAdapter.classUidList  =new ArrayList<String>();
		screenWidth=getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight=getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// The tab indicator slides by half the screen width. For example, 1080 px wide gives 540
		// for both positions.
		position_one = position_two = screenWidth / 2;
		noMsg = (TextView) findViewById(R.id.noMsg);
		//载入进度框
		dialog = new AlertDialog.Builder(context).create();
		inflater = LayoutInflater.from(context);
		layout = (LinearLayout)inflater.inflate(R.layout.dialog, null);
		message = (TextView)layout.findViewById(R.id.message_progress);
		sp = getSharedPreferences("info",MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor = sp.edit();
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText(getLastPageTitle(this));
		imageloader=ImageLoader.getInstance();
		listview=(ListView) findViewById(R.id.listView11);
		title=(TextView) findViewById(R.id.title_name);
		title.setText("班级相册");
		addLinear=(TextView) findViewById(R.id.title_new);  //添加网页元素
		back_btn=(LinearLayout) findViewById(R.id.title_back_btn);
		tab_person=(LinearLayout) findViewById(R.id.person);
		tab_classes=(LinearLayout) findViewById(R.id.classes);
		pager_classes=(LinearLayout) findViewById(R.id.tab_class_album);
		pager_student=(LinearLayout) findViewById(R.id.tab_album_for_stu);
		ivBottomLine=(ImageView) findViewById(R.id.iv_bottom_line);
		expand_ctv=(ExpandableListView) findViewById(R.id.expand_ctv);
		expand_ctv.setClickable(false);
		expand_ctv.setClipChildren(false);
		// comeType is the tab recorded by the last tab click. "class" gives flag 2 and "person"
		// gives flag 1; any other value keeps the field default of 1.
		comeType = sp.getString("comeType", "");		
		if(comeType.equals("class")){
			flag = 2;
		}else if(comeType.equals("person")){
			flag = 1;
		}
		// Students see only the student pager, and the class pager is hidden.
		if(roleName.equals("student")){	
			pager_classes.setVisibility(View.GONE);
			pager_student.setVisibility(View.VISIBLE);			
		}	
		
		// The handler is created on the UI thread, so handleMessage runs there. Every case falls
		// through to the cleanup at the end, which dismisses the progress dialog and hides the
		// spinner.
		handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETMESSAGE_FAIL:
				break;
			case GET_CLASSES_LIST_SUCCESS:  //向下继续获取所有的班级及个人相册				
				if(roleName.equals("student")){		
					// Students only load the first class's albums.
					getAlbumByClassUid(clist.get(0).getClass_uid());  //查询有班级时默认获取第一个班级的相册
				}else if(roleName.equals("teacher")||roleName.equals("company")){
					// Teachers and company users see the class list in the ListView and then load
					// the first class's albums into the expandable view.
					listview.setAdapter(new CompanyClassAdapter(context, clist));
					// Reset here, when the new list has come, not when its load starts: an album
					// result of the previous list still on its way is handled before this message,
					// so it cannot use up the reset and build the adapter over the old classes.
					fg = 1;
					showType = "search";
					getAlbumByClassUid(clist.get(0).getClass_uid());
				}
				
				break;
				
			case GET_CLASSES_ALBUM_NONE:
				showMsgShort("该班级暂无相册");
				break;
				
			case PERSON_ALBUM_SUCCESS:  //显示获取个人相册成功的操作
				// An empty list swaps the ListView for the noMsg placeholder.
				if(list.size()!=0){				
					listview.setVisibility(View.VISIBLE);
					noMsg.setVisibility(View.GONE);
					listview.setAdapter(new ClassAlbumAdapter(context, list, imageloader, "class"));
				}else{
					listview.setVisibility(View.GONE);
					noMsg.setVisibility(View.VISIBLE);				
				}
				break;
			
			case CREATE_PERSON_ALBUM_SUCCESS:   //新建个人相册成功
				
					Toast.makeText(context, "添加成功！", Toast.LENGTH_SHORT).show();
					getAlbum();   //重新刷新个人相册界面
				break;
				
			case CREATE_ALBUM_FAIL:  
				Toast.makeText(context, "获取网络数据失败", Toast.LENGTH_SHORT).show();
				break;
				
			case DELETE_ALBUM_SUCCESS:   //删除相册成功
				showMsgShort("删除成功！");
				// Removes the entry at the adapter's recorded delPosition from the last-fetched
				// album list, then redraws.
				classlist.remove(BaesExpandableAdapter.delPosition);
				adapter.notifyDataSetChanged();
				break;
				
			case DELETE_PERSON_ALBUM_SUCCESS:   //删除个人相册成功
				showMsgShort("删除成功！");
				getAlbum();
				break;
				
			case DELETE_ALBUM_FAIL:   //删除个人相册失败
				showMsgShort("删除失败！");
				break;
				
			case CREATE_CLASS_ALBUM_SUCCESS:   //新建班级相册成功
				Toast.makeText(context, "添加成功！", Toast.LENGTH_SHORT).show();
				// Reloads the albums of the class the adapter last acted on. createAlbum has
				// already set showType to "edit", so the existing adapter is only refreshed.
				getAlbumByClassUid(BaesExpandableAdapter.classUid);
				break;
				
			case RENAME_ALBUM_SUCCESS:   //重命名相册成功
				showMsgShort("编辑成功");
				getAlbumByClassUid(BaesExpandableAdapter.classUid);
				break;
				
			case GET_CLASSES_ALBUM_SUCCESS:   //获取或编辑班级相册成功后执行的操作
				try {

					// A "del" result only refreshes the existing adapter and resets editType so
					// the next load renders normally. The break still runs the dialog and
					// progress-bar cleanup at the end of this method.
					if (editType != null && editType.equals("del")) {
						adapter.notifyDataSetChanged();
						editType = null;
						break;

					} else {

						if (roleName.equals("student")) {

							if (classlist.size() != 0) {
								listview.setVisibility(View.VISIBLE);
								noMsg.setVisibility(View.GONE);
								// 列表适配器
								listview.setAdapter(new ClassAlbumAdapter(context, classlist, imageloader,"class"));
							} else {
								listview.setVisibility(View.GONE);
								noMsg.setVisibility(View.VISIBLE);
							}

						} else if (roleName.equals("teacher")
								|| roleName.equals("company")) {
							
							// In "search" mode a new adapter is built over childData and clist,
							// and the mode is switched to "edit". Later album results for other
							// classes then only call notifyDataSetChanged on this adapter until
							// the next class list resets the mode.
							if (showType.equals("search")) {
								adapter = new BaesExpandableAdapter(context,childData, clist, screenWidth);
								showType = "edit";
								expand_ctv.setAdapter(adapter);
							} else if (showType.equals("edit")) {
								adapter.notifyDataSetChanged();
							}
							
							// Re-expands every checked class. The first padding checks class 0, so
							// the first class opens by default.
							for (int i = 0; i < clist.size(); i++) {
								if (clist.get(i).isCheck()) {
									expand_ctv.expandGroup(i);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			if (dialog.isShowing() && dialog != null) {
				dialog.dismiss();
			}
			// The spinner is hidden for every message, including failures and unknown codes.
			pb.setVisibility(View.GONE);
		};
		};
	}
	
	/**
	 * 事件监听器
	 */
	private void listener() {		
		back_btn.setOnClickListener(onClick);
		tab_classes.setOnClickListener(onClick);
		tab_person.setOnClickListener(onClick);
		addLinear.setOnClickListener(onClick);
		// Item clicks open ClassPhotosActivity for the class at that position in clist.
		listview.setOnItemClickListener(new SelectOnItemListener());
		
	}
	
	/**
	 * 弹出展示新建相册的对话框 
	 */
	private static void showCreateAlbumDialog() {
		// Collects a name and creates an album with a null class id, which produces the
		// personal-album success message. The name must be non-empty and at most 24 by
		// String.length(), which counts UTF-16 chars. The dialog is sized to 70% by 35% of the
		// screen; for example, 1080×1920 gives 756×672.
		try {
			final Dialog dialog = new Dialog(context, R.style.dialog);
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_show, null);
			dialog.setContentView(view);
			final EditText edit = (EditText) view.findViewById(R.id.editText1);
			View btn1 = view.findViewById(R.id.btn_ok);
			View btn2 = view.findViewById(R.id.btn_cancel);

			btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The dialog stays open on invalid input, so the user can correct the name.
					if (!TextUtils.isEmpty(edit.getText().toString())) {
						if (edit.getText().toString().length() <= 24) {

							createAlbum(edit.getText().toString(), null);

							dialog.dismiss();

						} else {
							Toast.makeText(context, "名称不能超过24个字节",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(context, "请输入名称", Toast.LENGTH_LONG)
								.show();
					}

				}
			});
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			// Not cancellable, so only the two buttons close it.
			dialog.setCancelable(false);
			dialog.show();
			WindowManager.LayoutParams lp = dialog.getWindow()
					.getAttributes();
			lp.width = (int) (screenWidth * 0.7); // 宽度
			lp.height = (int) (screenHeight * 0.35); // 高度
			lp.alpha = 0.8f; // 透明度
			dialog.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 创建相册
	 */
	public static void createAlbum(final String name,final String classID){
		// The spinner is shown here; the handler hides it when the result message arrives.
		pb.setVisibility(View.VISIBLE);
		try {
			doSomethingInWorkThread(new Runnable() {
				

				@Override
				public void run() {
					try {
						// A result of 1 means success. Any other value, or an exception, posts
						// CREATE_ALBUM_FAIL.
						int result=internetService.createAlbum(name,classID);
						if(result==1){
							if(classID==null){
							handler.obtainMessage(CREATE_PERSON_ALBUM_SUCCESS).sendToTarget();
							}else{
								// A class-album creation puts the screen in "edit" mode and marks
								// the matching class as checked, so the refresh expands that
								// class's group.
								showType = "edit"; //设置展开
								handler.obtainMessage(CREATE_CLASS_ALBUM_SUCCESS).sendToTarget();
								for(int i=0;i<clist.size();i++){
									if(classID.equals(clist.get(i).getClass_uid())){
										clist.get(i).setCheck(true);
									}
								}
							}
						}else{
							handler.obtainMessage(CREATE_ALBUM_FAIL).sendToTarget();
						}
					} catch (Exception e) {
						handler.obtainMessage(CREATE_ALBUM_FAIL).sendToTarget();
						if (e!=null) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
		}

	}
	
	/**  下载进度框 
	 *    
	 */
	static void showDialog() {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		dialog.getWindow().setContentView(layout);
		message.setText("正在获取数据...");
	}
	
	
	private void getAlbum() {
	}

	/**
	 * flag starts at 1 and is overwritten from the saved comeType in initData before any click can
	 * read it.
	 */
	private int flag=1;
	
	/**
	 * Re-attaches the current adapter and re-expands checked classes. Exceptions are swallowed,
	 * for example when no list has loaded yet and clist or adapter is null.
	 */
	public static void setOpenOrClose(){
		try {
			expand_ctv.setAdapter(adapter);
			for(int i=0;i<clist.size();i++){
				if(clist.get(i).isCheck()){
					expand_ctv.expandGroup(i);
				}
			} 
		} catch (Exception e) {
		}
		
	}

	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.classes:
				// The class list loads only when the screen did not open on the class tab (flag
				// 1), and only once. For example, a saved comeType of "class" gives flag 2, so
				// onCreate's load is not repeated here.
				if (flag == 1 && !classIsClick) {
					try {
						getClassList();
					} catch (Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
					}
					classIsClick = true;
				}
				// Disabling the active tab stops a second click on it. The choice is then saved so
				// the next instance opens with the matching flag.
				tab_classes.setEnabled(false);
				tab_person.setEnabled(true);
				editor.putString("comeType", "class");
				editor.commit();
				addLinear.setVisibility(View.GONE );
				pager_classes.setVisibility(View.VISIBLE);
				pager_student.setVisibility(View.GONE);
				// Slides the indicator from 0 to half the screen width; setFillAfter keeps it
				// there after the animation ends.
				animation = new TranslateAnimation(0, position_two, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				ivBottomLine.startAnimation(animation);

				break;
			case R.id.person:
				// The person tab's load runs only when the screen opened on the class tab (flag
				// 2), and only once.
				if (flag == 2 && !personIsClick) {
					getAlbum();
					personIsClick = true;
				}
				tab_classes.setEnabled(true);
				tab_person.setEnabled(false);
				editor.putString("comeType", "person");
				editor.commit();
				// Only the person tab shows the add button, which opens the create-album dialog.
				addLinear.setVisibility(View.VISIBLE);
				pager_classes.setVisibility(View.GONE);
				pager_student.setVisibility(View.VISIBLE);				
				animation = new TranslateAnimation(position_one, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(300);
				ivBottomLine.startAnimation(animation);
				break;
				
			case R.id.title_new://新建
				try {
					showCreateAlbumDialog();
				} catch (Exception e) {
				}				
				break;
			}
		}
	};

	/**
	 * 班级相册列表选择事件监听器(学生)
	 */
	class SelectOnItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// Passes the clicked class as a Serializable extra named "class". Request code 1001
			// makes onActivityResult call getAlbum.
			Bundle bd = new Bundle();
			Intent intent = new Intent();
			bd.putSerializable("class", (Serializable) clist.get(position));
			intent.putExtras(bd);
			intent.setClass(context, ClassPhotosActivity.class);
			startActivityForResult(intent, 1001);
		}
	}

	boolean first=true;
	/**
	 * 班级相册列表长按事件监听器(老师)
	 */
	class SelectOnLongTimeListener1 implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {			
			// Records the album uid that context-menu item 0 deletes. Returning false leaves the
			// long press unconsumed, so the list can still open a context menu.
			pic_type_uid = list.get(position).getPic_type_uid().trim();
			return false;
		}
	}

	/**
	 * 个人相册列表长按事件监听器(学生)
	 */
	class SelectOnLongTimeListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {			
			pic_type_uid = list.get(position).getPic_type_uid().trim();
			return false;
		}
	}

	/**
	 * 班级列表
	 */
	public void getClassList() throws Exception {
		pb.setVisibility(View.VISIBLE);
		// Reset before each class-list load; the first album result of the new list pads it again
		// (fg and showType are reset when the list arrives). getAlbumByClassUid fills it per class.
		childData = new ArrayList<List<AlbumBean>>();  //声明集合,用户保存班级及教师下面的列表
		// clist is assigned on the worker thread. The handler reads it only after the posted
		// message arrives.
		doSomethingInWorkThread(new Runnable() {
			public void run() {
				try {
					clist = internetService.getClassList();
					// An empty list posts GETMESSAGE_FAIL, which only hides the spinner on the main
					// thread, so the handler never indexes an empty clist.
					if (clist.size() != 0) {
						handler.obtainMessage(GET_CLASSES_LIST_SUCCESS).sendToTarget();
					}else{
						handler.obtainMessage(GETMESSAGE_FAIL).sendToTarget();
					}
				} catch (Exception e) {
					if (e!=null) {
						e.printStackTrace();
					}
					handler.obtainMessage(GETMESSAGE_FAIL).sendToTarget();
					
				}
			}
		});
	}
	
	/**
	 * 根据相册id删除相册
	 */
	public static void DelAlbum(final String albumID) throws Exception {
		
		pb.setVisibility(View.VISIBLE);
		doSomethingInWorkThread(new Runnable() {
			public void run() {
				try {
					int result = internetService.deleteAlbumn(albumID);
					if(result==1){
						handler.obtainMessage(DELETE_PERSON_ALBUM_SUCCESS).sendToTarget();
					}else{
						handler.obtainMessage(DELETE_ALBUM_FAIL).sendToTarget();
					}
				} catch (Exception e) {
					if (e!=null) {
						e.printStackTrace();
					}
					handler.obtainMessage(DELETE_ALBUM_FAIL).sendToTarget();
				}
			}
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item 0 deletes the album chosen by the last long click, item 1 opens the adapter's
		// rename dialog and item 11 deletes a class album. Other ids go to the superclass.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();	
		switch (item.getItemId()     ) {
		case 0:
			showType="search";
			try {
				DelAlbum(pic_type_uid);
			} catch (Exception e) {
				if (e!=null) {
					e.printStackTrace();
				}
			}
			break;
			
		case 1:
			BaesExpandableAdapter.showDialog("rename");
			break;
			
		case 11:   //删除班级相册
			// With editType "del", the next GET_CLASSES_ALBUM_SUCCESS only refreshes the adapter
			// and then clears the flag.
			editType="del";
			pb.setVisibility(View.VISIBLE); 
			BaesExpandableAdapter.DelAlbum();
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	/**
	 * 跳转到个人班级相册界面
	 * 
	 * @param intent
	 */
	public static void intentPserson(Intent intent) {
		((Activity) context).startActivityForResult(intent,1001);
	}

	/**
	 * 跳转到班级班级相册界面
	 * 
	 * @param data
	 */
	public static void intentClass(Intent data) {
		((Activity) context).startActivityForResult(data,1002);
	}
	
	
	/**
	 * 根据班级id获取班级相册
	 */
	public static void getAlbumByClassUid(final String classID) {
		pb.setVisibility(View.VISIBLE);
	     // classlist is replaced right away with an empty list, before the worker finishes and
	     // sets the real result.
	     classlist = new ArrayList<AlbumBean>();
		try {
			doSomethingInWorkThread(new Runnable() {
				        
				public void run() {
					try {
						classlist = internetService.getClassAlbumByID(classID,1,1000);
						// An empty result leaves childData untouched and posts
						// GET_CLASSES_ALBUM_NONE instead of success. For students, each non-empty
						// result is appended to childData.
						if(classlist.size()!=0){
							if(roleName.equals("student")){
								childData.add(classlist);
							}else if(roleName.equals("teacher")||roleName.equals("company")){
								if(fg==1){
									fg=2;
									for(int i=0;i<clist.size();i++){
										childData.add(null);   //初始化集合(将集合先添加值null)
									}
									clist.get(0).setCheck(true);
								}
								for (int i=0;i<clist.size();i++){
									// The class is matched by uid, so a result for a class missing
									// from clist changes no slot.
									if(classID.equals(clist.get(i).getClass_uid())){
										childData.remove(i);     //移出当前值
										childData.add(i,classlist);  //将相应班级的相册添加到相应的position值
									}
								}
								
							}
						}
						
						if(classlist!=null){
							if(classlist.size()!=0){
								handler.obtainMessage(GET_CLASSES_ALBUM_SUCCESS).sendToTarget();
							}else{
								handler.obtainMessage(GET_CLASSES_ALBUM_NONE).sendToTarget();
							}
						}
						
					} catch (Exception e) {
						if (e!=null) {
							e.printStackTrace();
						}
						// Failures post GETMESSAGE_FAIL, which only hides the spinner and dialog.
						handler.obtainMessage(GETMESSAGE_FAIL).sendToTarget();
					}

				}
			});
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
		}
	}
	

	
	/**
	 * 当activity结果返回时
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			getAlbum();
		}
		// A result with no data intent causes no reload.
		if(requestCode == 1002&&data!=null){
			String classID = data.getStringExtra("classID");
			getAlbumByClassUid(classID);
		}
	}
	@Override
	protected void onDestroy() {
		// editType is static and would outlive this activity, so a pending "del" is cleared here
		// and not carried into the next instance.
		editType="";
		super.onDestroy();
	}
	
	/**
	 * Builds a new BaesExpandableAdapter from the current childData and clist for every message,
	 * before the switch.
	 */
	Handler handler1=new Handler(){
		public void handleMessage(Message msg) {
			
			 adapter = new BaesExpandableAdapter(context, childData, clist,screenWidth);  		
			try {
				switch (msg.what) {
				case PERSON_ALBUM_SUCCESS:
					if(roleName.equals("student")){    
						
						expand_ctv.setAdapter(adapter);  		  //设置适配器			
						int groupCount=expand_ctv.getCount();
						
						for(int i=0;i<groupCount;i++){
							expand_ctv.expandGroup(i);
						}
					}else if(roleName.equals("teacher")||roleName.equals("company")){
						
						if(showType.equals("search")){       //查看模式(不显示新建，编辑)
							adapter.notifyDataSetChanged();							
						}else if(showType.equals("edit")){	 //编辑模式(显示新建，编辑)
							expand_ctv.setAdapter(adapter);  		  //设置适配器			
						}
						for(int i=0;i<clist.size();i++){
							if(clist.get(i).isCheck()){
								expand_ctv.expandGroup(i);
							}
						} 
						
						// Expands group 1 once, on the first teacher-path result. With fewer than
						// two classes this expandGroup call uses a position with no group.
						if(first){
							expand_ctv.expandGroup(1);  //首次展开位置1的分组
							first = false;
						}

					}
					dialog.dismiss();
					break;
					
				// Code 2 is the same value as GET_CLASSES_LIST_SUCCESS, and here it shows the
				// network-failure toast.
				case 2:	
					Toast.makeText(context, "获取网络数据失败", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
					
				case GET_CLASSES_ALBUM_SUCCESS:
					if(roleName.equals("student")){	
						// For students this starts another album fetch for the first class, which
						// reports to the static handler.
						getAlbumByClassUid(clist.get(0).getClass_uid());  //查询有班级时默认获取第一个班级的相册						
						
					}else if(roleName.equals("teacher")||roleName.equals("company")){
						expand_ctv.setAdapter(adapter);						
					}
					dialog.dismiss();
					break;
					
				}
				pb.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
}
