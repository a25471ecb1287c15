/*
 * Runs the login screen: a splash overlay is shown at start and hidden after a delay, saved
 * credentials and check-box states are restored, and the network login runs off the main thread.
 * initView must run first, because it creates the static Timer and Handler and the dialog that the
 * later steps use. The worker thread calls requestlogin, which stores the user locally and sets
 * isSetInfo from the server's roleUser value, then posts login_success or login_failed. The
 * handler runs on the main thread, re-enables the login button, closes the waiting dialog and
 * opens the next screen based on isSetInfo. Both threads share isSetInfo and the static handler.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.entity.UserEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.service.UserDataService;
import com.tx.tongxun.util.HttpUtil;
import com.tx.tongxun.util.NetWorkUtil;
import com.tx.tongxun.util.NotifycationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    
    /**
     * requestlogin passes the literal 2 as the method, which has the same value as METHOD_POST.
     */
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;
    private Button loginBtn;
    private EditText accountEt, pwdEt;
    private TextView registTv,registr_btn,forget_regist;
    private CheckBox rememberPwdCb, autoLoginCb;
    private SharedpreferencesService spService;
    private UserDataService dbService;
    private UserEntity user;
    private ImageView head;
    private ImageLoader loader;
    private DisplayImageOptions option;
    private ImageLoadingListener animateFirstListener;
    /**
     * Filled by versionUp during onCreate and left null if the package lookup fails; being public
     * static, it can be read without an instance.
     */
    public static String  version ;
    /**
     * Created in initView and read by the static removeSplash, so initView must run before any
     * removeSplash call.
     */
    private static Timer  t;
    private int i ;
    /**
     * Shares the handler's switch with login_success (1) and login_failed (2), so the three values
     * must stay distinct.
     */
    private static final int remove_splash = 3;
    private RelativeLayout splashIv ;
    
    private DatabaseService service;
    private List<ServiceEntity> services;
    /**
     * 等待对话框
     */
    private Dialog dialog;
    private LayoutInflater inflater;
    private LinearLayout dialogLayout;
    /**
     * 0 means no extra setup screen; requestlogin sets 1, 2 or 3 from roleUser, and the handler
     * maps each value to a screen.
     */
    private int isSetInfo = 0;
    /**
     * 处理登录结果及欢迎页移除
     */
    private static Handler handler;
    private final int login_success = 1;
    private final int login_failed = 2;
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView builds the views, timer, handler and dialog that showSplash,
        // removeSplash and setParams use, and setParams may start an auto-login that needs the
        // dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Clears the notification with id 1.
        NotifycationUtil.cancleNotification(this, 1);
        initView();
        MyApplication.getInstance().addActivity(this);
        showSplash();
        removeSplash(1500);
        setParams();
        versionUp();
    }

    private void versionUp() {
        try {
            // Looks the package up by its explicit name; on NameNotFoundException the stack trace
            // is printed and version keeps its previous value.
            version = getPackageManager().getPackageInfo("com.tx.tongxun", PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (e != null) {
                e.printStackTrace();
            }
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
    }
    
    public void showDialog() {
        // The window content is replaced after show() so the inflated dialog layout is shown
        // instead of the default alert body.
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                /**
                 * 监听对话框关闭事件
                 */
                loginBtn.setEnabled(true);
                // Cancelling the dialog re-enables the button and asks BaseActivity to shut down
                // the pool with this name, so the user can retry.
                shutdownByName("DEFAULT_SINGLE_POOL_NAME");
            }
        });
        dialog.getWindow().setContentView(dialogLayout);
        TextView msg = (TextView)dialogLayout.findViewById(R.id.message_progress);
        msg.setText("登录中");
    }
    
    /** 初始化控件 */
    public void initView() {
        accountEt = (EditText)findViewById(R.id.login_user_et);
        pwdEt = (EditText)findViewById(R.id.login_pwd_et);
        loginBtn = (Button)findViewById(R.id.login_btn);
        registr_btn = (TextView)findViewById(R.id.regist_btn);
        registr_btn.setOnClickListener(this);
        rememberPwdCb = (CheckBox)findViewById(R.id.login_rememberPwd_cb);
        autoLoginCb = (CheckBox)findViewById(R.id.login_autoLogin_cb);
        registTv = (TextView)findViewById(R.id.login_regist_tv);
        forget_regist = (TextView)findViewById(R.id.forget_regist);
        forget_regist.setOnClickListener(this);
        splashIv = (RelativeLayout)findViewById(R.id.login_splash_img); 
        head = (ImageView)findViewById(R.id.imageView3);
        service = new DatabaseService(this);
        loader =ImageLoader.getInstance();
        // The login logo is shown as stub, for an empty URI and on failure, so a login name with
        // no saved head still shows a picture.
        option = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.login_logo)
        .showImageForEmptyUri(R.drawable.login_logo).showImageOnFail(R.drawable.login_logo).build();
        animateFirstListener = new AnimateFirstDisplayListener();
        t = new Timer();
        inflater = LayoutInflater.from(this);
        dialog = new AlertDialog.Builder(this).create();
        dialogLayout = (LinearLayout)inflater.inflate(R.layout.dialog, null);
        rememberPwdCb.setOnCheckedChangeListener(this);
        autoLoginCb.setOnCheckedChangeListener(this);
        loginBtn.setOnClickListener(this);
        registTv.setOnClickListener(this);
        spService = new SharedpreferencesService(this);
        dbService = new UserDataService(this);
        accountEt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText calls in setParams and
                // onActivityResult, and reloads the head image saved for the login name now typed.
                loader.displayImage(spService.getUserHeadByLoginName(accountEt.getText().toString()), head, option, animateFirstListener); 
            }
        });
        handler = new Handler() {
            
            @Override
            public void handleMessage(Message msg) {
                // Runs for every message, the splash message included, so the button is enabled
                // again after success or failure.
                loginBtn.setEnabled(true);
                switch (msg.what) {
                    case login_success:
                        dialog.dismiss();
                        // For example, roleUser "companyUser" gives isSetInfo 2 and opens
                        // AccountInfoFilloutCompanyActivity; any value outside 0 to 3 opens
                        // nothing.
                        switch (isSetInfo) {
                        case 1:
                            startActivity(new Intent(LoginActivity.this, ParentsRegisterActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(LoginActivity.this, AccountInfoFilloutCompanyActivity.class));
                            break;
                        case 3:
                            startActivity(new Intent(LoginActivity.this, TeacherRegisterActivity.class));
                            break;
                        case 0:
                            // With no setup screen to show, the role name from getUser() picks the
                            // next screen: "student" opens TurnNewActivity and any other role
                            // opens MainActivity.
                            if (getUser().getRoleName().equals("student")) {
                                startActivity(new Intent(LoginActivity.this, TurnNewActivity.class));
                            } else {
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            }
                        }
                        break;
                    case login_failed:
                        dialog.dismiss();
                        // A failed login is reported as a network problem only when no connection
                        // exists; otherwise the credentials are blamed.
                        checkNetWork();
                        break;
                    case remove_splash :
                        splashIv.setVisibility(View.GONE);
                    default:
                        break;
                }
            }
        };
    }
    
    @Override
    public void checkNetWork() {
        
        // With no connection, a dialog offers the system settings screen through the negative
        // button and closes through the positive one.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("网络错误").setMessage("无可用网络连接")
                    .setIcon(android.R.drawable.ic_delete);
            builder.setNegativeButton("设置", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent wifiSettingsIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(wifiSettingsIntent);
                }
            });
            builder.setPositiveButton("取消", null).show();
            
        } else {
            
            showMsgShort("登录失败,请检查用户名或密码");
        }
    }
    
    /**
     * 显示欢迎
     */
    public void showSplash() {
        splashIv.setVisibility(View.VISIBLE);
    }
    /**
     * 移除欢迎
     * @param time 欢迎滞留时间
     */
    public static void removeSplash( long time){
        // The static timer is captured in a final local so the anonymous task can cancel it after
        // its single run; a cancelled Timer refuses new tasks, so each removeSplash call needs the
        // fresh Timer that initView creates.
        final Timer timer = t;
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                // The task runs on the Timer thread, so the view is hidden through the handler on
                // the main thread instead of directly.
                handler.obtainMessage(remove_splash).sendToTarget();
                timer.cancel();
            }
        }, time);
    }
    
    /** 加载已存储的参数 */
    public void setParams() {
        boolean isRememberPwd = spService.isRememberPwd();
        boolean isAutoLogin = spService.isAutoLogin();
        if (isRememberPwd) {
            rememberPwdCb.setChecked(true);
            // Account and password come from the locally stored user; if none is stored, the
            // fields stay as they were.
            user = dbService.getUserInfo();
            if (null != user) {
                accountEt.setText(user.getUserName());
                pwdEt.setText(user.getUserPwd());
            }
            
        }
        
        if (isAutoLogin) {
            autoLoginCb.setChecked(true);
            try {
                // Auto-login uses whatever the fields hold; if no user was restored, it sends
                // empty strings, because checkInfo is not called on this path.
                login(accountEt.getText().toString(), pwdEt.getText().toString());
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        }
        // Loads the head for the restored account once more after the fields are filled.
        loader.displayImage(spService.getUserHeadByLoginName(accountEt.getText().toString()), head, option, animateFirstListener); 
    }
    
    /** 加载已存储的参数（仅供调试） */
    public void setParamsDebug() {
        // Fills fixed values, ticks both boxes (which also writes both flags to preferences
        // through onCheckedChanged) and logs in at once, without checkInfo.
        rememberPwdCb.setChecked(true);
        accountEt.setText("testuser");
        pwdEt.setText("YOUR_PASSWORD");
        autoLoginCb.setChecked(true);
        try {
            login(accountEt.getText().toString(), pwdEt.getText().toString());
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        loader.displayImage(spService.getUserHeadByLoginName(accountEt.getText().toString()), head, option, animateFirstListener); 
    }
    
    /**
     * 在工作线程中登录
     */
    public void login(final String account, final String pwd) throws Exception {
        // The button stays disabled until the handler gets a result or the dialog is cancelled,
        // which blocks a second login while one is running.
        loginBtn.setEnabled(false);
        showDialog();
        doSomethingInWorkThread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    requestlogin(account, pwd);
                    // Success means only that requestlogin finished without throwing; its boolean
                    // result is ignored.
                    handler.obtainMessage(login_success).sendToTarget();
                } catch (Exception e) {
                    System.out.println("login() throw a exception/n" + e);
                    handler.obtainMessage(login_failed).sendToTarget();
                    e.printStackTrace();
                }

            }
        });
    }
    
        public HttpEntity getEntity(String uri, List<NameValuePair> params, int method) throws Exception{
            return HttpUtil.getEntity(uri, params, method);
        }
        
        public JSONArray getJSONData(String uri, List<NameValuePair> params, int method) throws Exception{
            // The response body is decoded as UTF-8 and must be a JSON array; any other body
            // throws, and login() turns that into login_failed.
            String result = EntityUtils.toString(getEntity(uri, params, method), HTTP.UTF_8);
            return new JSONArray(result);
            
        }
        
        public boolean requestlogin(String userName, String pwd) throws Exception {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The credentials are sent as the form fields LoginName and pwd.
            params.add(new BasicNameValuePair("LoginName", userName));
            params.add(new BasicNameValuePair("pwd", pwd));
            JSONArray result = getJSONData("http://app.school-login.example/login.aspx",params,2);
            JSONObject jo = null ;
            UserEntity user = null;
            try {
                // Only the first array element is read; an empty array or any missing key throws,
                // and the rethrow makes the whole login fail.
                jo = result.getJSONObject(0);
                System.out.println(jo.toString() + "登录返回的用户信息!!");
                // The password stored in the entity is the one typed, not a value from the
                // response.
                user = new UserEntity(jo.getString("sex"),jo.getString("Member_Uid"),jo.getString("Member_Login_Name"),jo.getString("Member_Email"),
                        jo.getString("Member_CreatDate"),jo.getString("Member_Mp"),
                        pwd,
                        jo.getString("roleName"),jo.getString("CompanyMemberUid"),jo.getString("ClassUid"),jo.getString("ClassName"),jo.getString("realName"), jo.getString("MemberHeadPath"),jo.getString("CompanyName"),jo.getString("CardStatus"));
            } catch (Exception e) {
                // 获取失败
                throw e;
            }
            // 角色登录标识符
            try {

                // If roleUser is missing, the catch below runs and isSetInfo keeps the value from
                // the previous login, 0 at first.
                if(jo.getString("roleUser").equals("studentUser")){
                    isSetInfo = 1;
                }else if(jo.getString("roleUser").equals("companyUser")){
                    isSetInfo = 2;
                }else if(jo.getString("roleUser").equals("teacherUser")){
                    isSetInfo = 3;
                }else {
                    isSetInfo = 0;
                }
                
                // 不同用户登录时清除本地服务及消息分类
                if (!dbService.getUserInfo().getUserName().equals(jo.getString("Member_Login_Name"))) {
                    spService.setFirstOpen(true);
                    System.out.println(service.deleteService());
                    System.out.println(service.deleteAllMessageSortInfo());
                    List<String> names = service.getSortList();
                    System.out.println(names);
                }
            } catch (Exception e) {
                // Any failure while reading roleUser or the stored user also sets the first-open
                // flag, but no local data is deleted.
                spService.setFirstOpen(true);
                
                if (e != null) {
                    e.printStackTrace();
                }
            }
            
            // 初始化userInfo
            spService.setUserHead(user.getUserName(), user.getMemberHeadPath());
            System.out.println("init user info result :"
                    + (dbService.initUserInfo(user) == -1 ? "failed" : "success"));
            // 本地数据库按用户名分开：重新打开刚登录用户的数据库
            com.tx.tongxun.base.DatabaseHelper.setNull();
            System.out.println("init user:"
                    + (new DatabaseService(this).initUserInfo(user) == -1 ? "failed" : "success"));
            // Runs only when every step above has succeeded; an exception from initUserInfo or
            // setUserHead skips it and reports failure.
            spService.saveUsertInfo(user);
            return false;
        }
    
    /**
     * 检查输入框内容
     */
    public boolean checkInfo() {
        boolean flag = false;
        String account = accountEt.getText().toString();
        String pwd = pwdEt.getText().toString();
        // Checks run in order and only the first failing field gets an error and focus; for
        // example, account "a" with password "abcd" fails the length check, while "abcde" passes.
        if (!TextUtils.isEmpty(account)) {
            
            if (!TextUtils.isEmpty(pwd)) {
                if (pwd.length() >= 5) {
                    flag = true;
                } else {
                    pwdEt.requestFocus();
                    pwdEt.setError("长度不符合规则");
                }
            } else {
                pwdEt.requestFocus();
                pwdEt.setError("密码不能为空");
            }
            
        } else {
            accountEt.requestFocus();
            accountEt.setError("用户名不能为空");
        }
        
        return flag;
        
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        /** 记住密码 */
            case R.id.login_rememberPwd_cb:
                // Only the preference is written; the field contents are saved elsewhere.
                spService.setRememberPwdStatus(isChecked);
                break;
            /** 自动登录 */
            case R.id.login_autoLogin_cb:
                spService.setAutoLoginStatus(isChecked);
                // Changing auto-login writes the same value to the remember-password flag, so
                // unticking auto-login also clears that flag, even though the remember box itself
                // stays ticked.
                spService.setRememberPwdStatus(isChecked);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                // Request code 1 comes from the register link; an OK result fills both fields from
                // the extras "account" and "pwd", and data must then be non-null.
                if (requestCode == 1) {
                    accountEt.setText(data.getExtras().getString("account"));
                    pwdEt.setText(data.getExtras().getString("pwd"));
                }
                break;
            
            default:
                break;
        }
        // Request 1000 is the forgot-password screen; result 1001 fills the account from the extra
        // "num" and clears the password so a new one must be typed.
        if (requestCode == 1000 && resultCode == 1001) {
            accountEt.setText(data.getExtras().getString("num"));
            pwdEt.setText("");
        }
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /** 注册 */
            case R.id.login_regist_tv:
                Intent intent = new Intent();
                // The register screen is opened through an action string, not a class, and is told
                // to label its back control with this page's title; request code 1 matches the
                // check in onActivityResult.
                intent.setAction("youzi.activity.RegistActivity");
                Bundle b = new Bundle();
                b.putString("lastPageTitle", "登录");
                intent.putExtras(b);
                startActivityForResult(intent, 1);
                
                break;
            /** 注册单位 */
            case R.id.regist_btn:
                startActivity(new Intent(this, RegistCompanyActivity.class));
                break;
            /** 登录 */    
            case R.id.login_btn:
                // Manual login runs only after checkInfo passes; checkInfo has already shown any
                // error on the field.
                if (checkInfo()) {
                    try {
                        login(accountEt.getText().toString(), pwdEt.getText().toString());
                        
                    } catch (Exception e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.forget_regist:
                // Request code 1000 links this screen to the handling of result 1001 in
                // onActivityResult.
                startActivityForResult(new Intent(this, ForgetPasswordActivity.class), 1000);
                break;
            default:
                break;
        }
    }
    
}
