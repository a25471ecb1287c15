/*
 * Collects a parent's name, role and password on a registration screen, submits them to the server
 * and stores the returned user locally. onCreate builds a reusable progress dialog, wires the
 * views through findView and starts getRoleList on a worker thread, which fills the shared list
 * field that RoleListAdapter reads. onClick toggles the role popup from either the role label or
 * the arrow button, and tapping a row sets fosterRoleUid and the label. The next button runs
 * checkData, then commit posts the form off the UI thread and reports back through handler, which
 * opens MainActivity on success.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.dao.impl.DatabaseImpl;
import com.tx.tongxun.entity.Grade;
import com.tx.tongxun.entity.RoleParentsEntity;
import com.tx.tongxun.entity.UserEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.service.UserDataService;
import com.tx.tongxun.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParentsRegisterActivity extends BaseActivity {
	// 控件初始化
	private LinearLayout title_back_btn;//返回
	private EditText userName;//姓名
	private TextView roleName;
	private ImageView select_btn;//选择身份按钮
	private EditText pwd;//密码
	private EditText rePwd;//确认密码
	private TextView commit;//下一步按钮
	private TextView title;//标题
	/**
	 * Replaced wholesale by getRoleList; the adapter reads this field directly rather than keeping
	 * its own copy.
	 */
	private List<RoleParentsEntity> list;//存放家长身份信息集合
	private SharedpreferencesService spService;
	private LinearLayout select_Layout;
	private UserDataService dbService;
	private InternetService internetService;
	/**
	 * Stays null until a popup row is tapped, even though the label starts as 妈妈, so checkData
	 * rejects the form until a role is explicitly picked.
	 */
	private String fosterRoleUid;
	private LayoutInflater inflater;
    /**
     * One progress dialog serves both loading and submitting; showDialog puts dialogLayout into it
     * each time it is shown.
     */
    private Dialog dialog;
    private LinearLayout dialogLayout;
	
	private static MyGridView classView;
	private List<Grade> glist;
	private MyGridView gradeView;

	public static Context context;
	
	/**
	 * Width of the name field from its first layout pass, used as the popup width so the role list
	 * matches the form column.
	 */
	public int viewWidth;
	private RoleListAdapter Adapter;
	
	/**
	 * Created lazily on the first tap and reused afterwards, so later taps only toggle its
	 * visibility.
	 */
	private PopupWindow rolePop = null;
	
    public int screenWidth;
    public int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parents_register);
		context = this;
		internetService  =new InternetService(this);
		inflater = LayoutInflater.from(this);
        // Built before findView and getRoleList because showDialog and the worker thread both use
        // it.
        dialog = new AlertDialog.Builder(this).create();
        dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
		MyApplication.getInstance().addActivity(this);
		list = new ArrayList<RoleParentsEntity>();
		spService = new SharedpreferencesService(this);
		dbService = new UserDataService(this);
		findView();
		// Shown before the request starts; the worker dismisses it once the list arrives, or
		// GETINFOFAILED does on error.
		showDialog("数据加载中...");
		getRoleList();
	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	private final int GETINFOFAILED = 1;

	private final int SHOWDIALOG = 2;

	private final int SUBMITSUCCESS = 3;
    private final int SUBMITFAILED = 4;


	/**
	 * Created on the UI thread, so worker threads report their outcome here by message code and
	 * the toasts and navigation run on the main thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETINFOFAILED:
				dialog.dismiss();
				showMsgShort("获取数据失败");
				break;
			case SHOWDIALOG:
				showDialog("数据加载中...");
				break;
			// Opens MainActivity with flag "true", the current user's class name and create "4",
			// then finishes so back does not return to this form.
			case SUBMITSUCCESS:
	            Intent intent = new Intent();
	            intent.setClass(ParentsRegisterActivity.this, MainActivity.class);
	            intent.putExtra("flag", "true");
	            intent.putExtra("name", getUser().getClassName());
	            intent.putExtra("create", "4");
	            startActivity(intent);
	            finish();				
				break;
			case SUBMITFAILED:
				dialog.dismiss();
				showMsgShort("获取数据失败");
				break;
			}
		};
	};

	/**
	 * If the request throws, list keeps the empty list set in onCreate and GETINFOFAILED shows a
	 * toast; a null result also lands there, because the size print throws.
	 */
	private void getRoleList() {
		try {
			doSomethingInWorkThread(new Runnable() {

				@Override
				public void run() {
					try {
						list = internetService.getRoleList();
						dialog.dismiss();
						System.out.println("list的长度"+list.size());
					} catch (Exception e) {
						handler.obtainMessage(GETINFOFAILED).sendToTarget();
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Outside touches are ignored, but cancelling by other means calls shutdownByName with
     * "submitRegister". The content view is swapped after show() because the dialog builds its own
     * default layout when first shown.
     */
    public void showDialog(String msg){
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                shutdownByName("submitRegister");
            }
        });
        dialog.getWindow().setContentView(dialogLayout);
        TextView message = (TextView)dialogLayout.findViewById(R.id.message_progress);
        message.setText(msg);
    }
	/*
	 * 功能:初始化整个页面
	 */
	void findView() {
		//头部
		title_back_btn = (LinearLayout) this.findViewById(R.id.title_back_btn);
		title_back_btn.setOnClickListener(this);
		userName = (EditText)this.findViewById(R.id.userName);
		roleName=(TextView) this.findViewById(R.id.roleName);
		roleName.setText("妈妈");
		roleName.setOnClickListener(this);
		select_btn=(ImageView) this.findViewById(R.id.select_btn);
		select_btn.setOnClickListener(this);
		pwd=(EditText) this.findViewById(R.id.pwd);
		rePwd=(EditText) this.findViewById(R.id.rePwd);
		commit=(TextView)this.findViewById(R.id.title_complete_btn);
		commit.setVisibility(View.VISIBLE);
		commit.setText("下一步");
		commit.setOnClickListener(this);
		title=(TextView)this.findViewById(R.id.title_name);
		title.setText("填写账号信息");
		//监听
		userName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			boolean isFirst = true;
			@Override
			public void onGlobalLayout() {
				if(isFirst){
					isFirst = false;
					 viewWidth = userName.getMeasuredWidth();
				}
			}
		});
		System.out.println("view的宽度"+viewWidth);
	}
	/**
	 * Each row shows one role name; tapping a row closes rolePop and stores that role's uid and
	 * name in the activity.
	 */
	public class RoleListAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater inflater;

		public RoleListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public List<RoleParentsEntity> getListAd(){
			return list;
		}

		@Override
		public int getCount() {
			// Zero when loading failed, so the popup then opens empty.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates item_string only for a new row and caches its TextView in the tag, so
			// recycled rows skip findViewById.
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_string, null);
				holder = new ViewHolder();
				holder.role = (TextView) convertView.findViewById(R.id.text_role);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// 每次绑定都更新点击监听，使复用的行对应当前位置
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rolePop.dismiss();
					fosterRoleUid = list.get(position).getFoster_Role_Uid();
					roleName.setText(list.get(position).getFoster_Role_Name());
				}
			});
			holder.role.setText(list.get(position).getFoster_Role_Name());
			return convertView;
		}

		/**
		 * Returns the upper-cased first character of the trimmed string if it is an ASCII letter,
		 * otherwise "#"; for example " mom" gives "M", "妈妈" gives "#", and null or blank gives
		 * "#".
		 */
		private String getAlpha(String str) {
			String  sortStr = null;
			if (str == null) {
				sortStr= "#";
			}else{
				if (str.trim().length() == 0) {
					sortStr= "#";
				}else{
					sortStr = str.trim().substring(0, 1);
					char c = sortStr.charAt(0);
					Pattern pat = Pattern.compile("^[A-Za-z]+$");
					Matcher mat = pat.matcher(c + "");
					boolean boo = mat.matches();
					if(boo){
						sortStr = sortStr.toUpperCase();
					}else{
						sortStr = "#";
					}
				}
			}
			return sortStr;
		}
		
		private class ViewHolder{
			TextView role;
		}
	}
	
	/*
	 * 功能:获取身份选择列表的popupWindow
	 */
	public PopupWindow getPopuptWindow() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);
        //获取自定义布局文件popup_w.xml的视图
        View music_popunwindwow  =layoutInflater.inflate(R.layout.popup_w, null, false);
        ListView portal_select_listView = (ListView) music_popunwindwow.findViewById(R.id.pop_list);//listView
        this.Adapter = new RoleListAdapter(this);
        portal_select_listView.setAdapter(this.Adapter);
        // 创建一个PopuWidow对象
        PopupWindow mPopupWindow = new PopupWindow(music_popunwindwow, viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        return mPopupWindow;
    }
	
	/*
	 * 功能:检查填写数据的合理性
	 */
	boolean checkData(){
		// Checks run in order and show only the first failure: blank name, no role, blank
		// password, fewer than 6 characters after trimming, then a mismatch with the untrimmed
		// confirmation. For example "12345 " fails the length check, while "123456" against
		// "123456 " fails the match.
		boolean result = false;
		if(userName.getText().toString().trim().equals("")){
			showMsgShort("请填写姓名");
		}else if(fosterRoleUid == null){
			showMsgShort("请选择身份");
		}
		else if(pwd.getText().toString().trim().equals("")){
			showMsgShort("请重置新密码");
		}else if (pwd.getText().toString().trim().length() < 6) {
			showMsgShort("新密码位数不符合");
		}
		else if(!pwd.getText().toString().equals(rePwd.getText().toString())){
			showMsgShort("两次密码不一致");
		}
		else{
			result = true;
		}
		return result;
	}
	
	/*
	 * 功能:提交注册信息至服务器并更新本地数据库，初始化登录信息
	 */
	private void commit(){
		// Runs off the UI thread and sends the stored user's ID from DatabaseImpl with the name,
		// password and fosterRoleUid; any exception along the way posts SUBMITFAILED instead of
		// SUBMITSUCCESS.
		doSomethingInWorkThread1(new Runnable() {
			@Override
			public void run() {
				try {
					UserEntity user = internetService.SubmitParentsInfo(DatabaseImpl.getInstance(ParentsRegisterActivity.this).getUser().getUserID(), userName.getText().toString(), pwd.getText().toString(),fosterRoleUid);
					try {
						// When the returned account differs from the current user, or the
						// comparison throws because there is no current user, the first-open flag
						// is set again.
						if (!getUser().getUserName().equals(user.getUserName())) {
							spService.setFirstOpen(true);
						}
					} catch (Exception e) {
						spService.setFirstOpen(true);
						if(e != null){
							e.printStackTrace();
						}
					}
					System.out.println("user role"+user.getRoleName()+user.getRealName());
					spService.setUserHead(user.getUserName(), user.getMemberHeadPath());
					// Both local stores are initialised with the returned user; a -1 result is
					// only printed as failed and does not stop the success path.
					System.out.println("init user info result :"+(dbService.initUserInfo(user)!= -1?"success":"failed"));
					System.out.println("init user:"+(new DatabaseService(ParentsRegisterActivity.this).initUserInfo(user) != -1?"success":"failed"));
					dialog.dismiss();
					// Navigation is left to the handler so that it runs on the UI thread after
					// this worker finishes.
					handler.obtainMessage(SUBMITSUCCESS).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(SUBMITFAILED).sendToTarget();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The base class handles the click first, then this switch handles the ids of this screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		// Anchors the popup on the tapped label itself, which places it where the select_btn
		// branch puts it.
		case R.id.roleName:
			if(rolePop != null){
				if(rolePop.isShowing()){
					rolePop.dismiss();
				}else{
					rolePop.showAsDropDown(v, 0, 0);
				}
			}else{
				rolePop = getPopuptWindow();
				rolePop.showAsDropDown(v, 0, 0);
			}
			break;
		// This branch shows or hides the popup below the role label.
		case R.id.select_btn:
			if(rolePop != null){
				if(rolePop.isShowing()){
					rolePop.dismiss();
				}else{
					rolePop.showAsDropDown(roleName, 0, 0);
				}
			}else{
				rolePop = getPopuptWindow();
				rolePop.showAsDropDown(roleName, 0, 0);
			}
			break;
		case R.id.title_complete_btn:
			// The submit dialog and request start only when every field passes checkData.
			if(checkData()){
				showDialog("提交中...");
				commit();
			}
			break;
		}
	}
}
