/*
 * Shows a weekly menu page for a chosen school week inside a WebView, and lets the user step
 * between weeks or open an upload screen to add or change a menu. Startup fetches a dated week
 * list on a worker thread. When that list is non-empty, the week containing today is chosen;
 * otherwise a plain list of week numbers is fetched and its first entry is used. For the chosen
 * week, one request fetches the page URL and another fetches an upload status, and both reply
 * through the shared handler, the one place that touches views. The arrows move thisWeek within
 * the bounds of whichever list was loaded, and a successful return from the upload screen reloads
 * the current week.
 */
package com.tx.tongxun.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.WeekNumberEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.NetWorkUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 每周食谱界面 Activity
 */
public class WeekCooksActivity extends BaseActivity {
    private Spinner spinner_week;
    private LinearLayout backBtn;
    private TextView title; // 标题
    private TextView backTv; // 返回上一个题头
    private TextView msgShow;
    /**
     * Dated weeks from the server, each holding a number string plus start and end strings in
     * year-month-day form; whenever it is non-empty, the arrows use its first and last entries as
     * bounds.
     */
    private List<WeekNumberEntity> weekList;
    /**
     * Plain week numbers, loaded only when weekList comes back empty; it then supplies the
     * starting week and the right arrow's upper bound, and it is also passed to the upload screen.
     */
    private List<Integer> weekListNumber = null;
    /**
     * Week 1 is the starting value, and the lower bound used by the left arrow when weekList is empty.
     */
    private int thisWeek = 1;
    private ProgressBar pb;
    private ProgressBar loading;
    private InternetService internetService;
    private TextView modify, add;
    private TextView time;// 本周
    private ImageView left;
    private ImageView right;
    private WebView webView;
    /**
     * Set from message 4 with the status string, where an empty value means no menu exists yet for
     * the week; it is handed to the upload screen when modifying.
     */
    private String cooksUid = null;

    /**
     * Start and end strings of the entry last matched by getWeek.
     */
    private String startTiem;
    private String endTime;
    private TextView line;
    /**
     * dateFormat and ca are used only inside setDate, to format today's date for comparison.
     */
    private SimpleDateFormat dateFormat;
    private Calendar ca;
    private int weekSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views and listeners must exist before getWeekNumberList starts,
        // because its replies arrive on the handler and write to time, modify and the WebView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_cooks);
        MyApplication.getInstance().addActivity(this);
        initView();
        setListener();
        getWeekNumberList();// 获取有几周的菜谱

    }

    private void initView() {
        internetService = new InternetService(this);
        webView = (WebView) findViewById(R.id.web_view);
        title = (TextView) findViewById(R.id.title_name);// 標題欄
        backBtn = (LinearLayout) findViewById(R.id.title_back_btn);

        backTv = (TextView) findViewById(R.id.back_tv);// 返回上一題頭欄
        backTv.setText(getLastPageTitle(this));
        msgShow = (TextView) findViewById(R.id.msgShow);
        pb = (ProgressBar) findViewById(R.id.loading_title);
        pb.setVisibility(View.VISIBLE);
        // pb and loading are looked up by the same id, so they are one view; showing it in
        // getCooksDetail and hiding it in onPageFinished or message 99 act on the same spinner.
        loading = (ProgressBar) findViewById(R.id.loading_title);
        line = (TextView) findViewById(R.id.title_line);
        title.setText("每周食谱");
        modify = (TextView) findViewById(R.id.title_modify);// 修改按鈕
        add = (TextView) findViewById(R.id.title_complete_btn);
        add.setText("添加");

        // Only non-students see the modify button; the handler also hides it for students after
        // every message, so a later message 4 or 5 cannot bring it back for them.
        if(!dbService.getUserInfo().getRoleName().equals("student")){
            modify.setVisibility(View.VISIBLE);// 修改按鈕显示
        }

        // Zoom support combined with a wide viewport and overview mode lets a wide menu page open
        // fitted to the screen width and still be zoomed by the user.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);// 缩放至屏幕的大小

        WebSettings webSettings2 = webView.getSettings();
        webSettings2.setDefaultZoom(WebSettings.ZoomDensity.FAR);// 设置自适应屏幕，用于载入页面初始化

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);// 自适应屏幕

        webSettings.setJavaScriptEnabled(true);// 允许JS交互  图片点击js调用用到   js与java代码相互调用
        // The bridge is registered only from API 17 up, where only methods marked
        // @JavascriptInterface are reachable from the page; below that, window.webtest does not
        // exist and the image clicks injected by MyWebViewClient do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WeekCooksActivity.this.webView.addJavascriptInterface(this, "webtest"); //  在 html 代码中调用这里 java 代码   ，其中 webtest 是调用代码中的方法时 用到
        }

        // The client injects the image-click script after each page load and hides the spinner.
        MyWebViewClient client = new MyWebViewClient(this);


        webView.setWebViewClient(client);


        spinner_week = (Spinner) findViewById(R.id.spinner);
        left = (ImageView) findViewById(R.id.left);
        right = (ImageView) findViewById(R.id.right);
        time = (TextView) findViewById(R.id.time);

    }

    private void setListener() {
        right.setOnClickListener(this);
        left.setOnClickListener(this);
        add.setOnClickListener(this);
        modify.setOnClickListener(this); // 修改按鈕点击
        backBtn.setOnClickListener(this);// 返回按鈕点击
    }

    /**
     *   獲取所有周數
     */
    private void getWeekNumber() {

        doSomethingInWorkThread1(new Runnable() {

            @Override
            public void run() {
                // 获取周列表 例如：  1，2，3，4 周
                try {
                    // Runs off the UI thread; weekListNumber is written here and read later by
                    // message 1 on the UI thread, and a null result sends nothing, so no week is
                    // then loaded.
                    weekListNumber = internetService.getWeekList();
                    if (weekListNumber != null) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    // 获取老师是否上传了该周的食谱

    private void getCooksStatus(final int weekNumber) throws Exception {
        doSomethingInWorkThread("getStatus", new Runnable() {

            @Override
            public void run() {

                try {
                    // A non-null status goes out as message 4; a null status disables the button
                    // through message 5; an exception sends nothing, leaving the button as it was.
                    String status = internetService.getCooksStatus(weekNumber + "");
                    if (status != null) {
                        handler.obtainMessage(4, status).sendToTarget(); // 设置修改或者添加的界面状态
                    } else {
                        handler.obtainMessage(5).sendToTarget(); // 禁用修改按钮
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Created on the activity's thread, so handleMessage runs there. Codes: 1 means week numbers
     * loaded, 3 page URL ready, 4 status known, 5 no status, 6 dated weeks loaded, 7 dated list
     * empty, and 99 means the load failed or there is no menu.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // The first number becomes the starting week; an empty list throws here
                        // and is swallowed, so no week is then loaded.
                        thisWeek = weekListNumber.get(0);
                        time.setText("第" + thisWeek + "周");
                        getCooksStatus(thisWeek);

                        getCooksDetail(thisWeek + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    webView.setVisibility(View.VISIBLE);
                    msgShow.setVisibility(View.GONE);
                    // Loads the menu page; the spinner is cleared later, when onPageFinished runs
                    // for this load.
                    webView.loadUrl((String) msg.obj);// 设置显示本周的食谱
                    break;
                case 4:// 启用修改按钮
                    modify.setEnabled(true);
                    cooksUid = (String) msg.obj;
                    modify.setTextColor(getResources().getColor(R.color.white));
                    // An empty status labels the button 添加 (add); any other value labels it 修改
                    // (modify) and is kept as cooksUid for the modify screen.
                    if (TextUtils.isEmpty(cooksUid)) {
                        modify.setText("添加");
                    } else {
                        modify.setText("修改");
                    }
                    break;
                case 5:// 禁用修改按钮
                    modify.setEnabled(false);
                    modify.setTextColor(getResources().getColor(R.color.ffcc));
                    break;

                case 99:
                    // Replaces the page with msgShow and hides the spinner at once, since no page
                    // load will finish to do it.
                    webView.setVisibility(View.GONE);
                    msgShow.setVisibility(View.VISIBLE);
                    pb.setVisibility(View.GONE);
                    break;
                case 6:// 设置从某一周开始显示并计算星期对应关系
                    try {
                        // setDate picks and loads the week first, so the status request that
                        // follows uses the week it chose.
                        setDate();
                        getCooksStatus(thisWeek);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pb.setVisibility(View.GONE);
                    break;
                case 7:
                    // 设置进度条隐藏
                    pb.setVisibility(View.GONE);
                    // 获取周列表
                    getWeekNumber();
                    break;
                default:
                    break;
            }
            // Runs after every case, including unknown codes.
            if(dbService.getUserInfo().getRoleName().equals("student")){
                modify.setVisibility(View.GONE);// 学生隐藏修改按鈕
            }
        };
    };

    /**
     * 获取应用的版本名
     */
    public String getAPPVersionCodeFromAPP(Context ctx) {
        // Returns the package's versionName, or an empty string when the package lookup fails; the
        // result is sent with each menu request.
        String versionCode = "";
        // 获取packagemanager的实例
        PackageManager packageManager = ctx.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取老师上传的本周食谱
     */
    private void getCooksDetail(final String weekNumber) {
        // Shows the shared spinner before the request; message 3 clears it once the page finishes
        // loading, and message 99 clears it immediately.
        loading.setVisibility(View.VISIBLE);
        try {
            doSomethingInWorkThread("getDetail", new Runnable() {
                @Override
                public void run() {
                    try {

                        // 获取指定周的菜谱，传递的是周数字和版本号
                        String imgUrls = internetService.getCookbookUrl(weekNumber, getAPPVersionCodeFromAPP(WeekCooksActivity.this));

                        // An empty result hides the WebView and shows msgShow. A null result
                        // throws here and is reported as message 99 too.
                        if (!(imgUrls.equals(""))) {
                            handler.obtainMessage(3, imgUrls).sendToTarget();
                        } else {
                            handler.obtainMessage(99).sendToTarget();
                        }

                    } catch (Exception e) {
                        handler.obtainMessage(99).sendToTarget();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换到上一周
     */
    private void getLeft() {
        // Any exception in here, including a week number that does not parse, is swallowed, so the
        // click ends with whatever state was already set.
        try {
            if (weekList.size() != 0) {
                // The first listed week is the lower bound here: the click only swaps the arrow image.
                if (thisWeek <= Integer.parseInt(weekList.get(0).getWeekNumber())) {
                    left.setImageResource(R.drawable.health_time_left2);
                } else {
                    thisWeek -= 1;
                    // getWeek also updates the label, stores the week's start and end strings, and
                    // requests the page when the week is found in weekList.
                    getWeek(thisWeek);
                    getCooksDetail(thisWeek + "");
                    getCooksStatus(thisWeek);
                    if (thisWeek == Integer.parseInt(weekList.get(0).getWeekNumber())) {
                        left.setImageResource(R.drawable.health_time_left2);
                    }
                    // Reads the second-to-last entry only when weekList holds at least two
                    // weeks.
                    if (weekList.size() > 1 && thisWeek < Integer.parseInt(weekList.get(weekList.size() - 2).getWeekNumber())) {
                    } else {
                        // Example with weeks 1 to 5: stepping from 5 to 4 fails 4 < 4 and reaches
                        // this check; because 4 is not 5, the enabled right image is restored.
                        if (thisWeek == Integer.parseInt(weekList.get(weekList.size() - 1).getWeekNumber())) {
                            right.setImageResource(R.drawable.health_time_right2);
                        } else {
                            right.setImageResource(R.drawable.health_time_right);
                        }
                    }
                }

            } else {
                // Without dated weeks, week 1 is the fixed lower bound, and the plain list only
                // has to be non-empty for the step to happen.
                if (weekListNumber != null && weekListNumber.size() != 0) {
                    if (thisWeek == 1) {
                        left.setImageResource(R.drawable.health_time_left2);
                        return;
                    } else {
                        thisWeek -= 1;
                        getCooksDetail(thisWeek + "");
                        getCooksStatus(thisWeek);
                    }

                }

                // Also reached when weekListNumber is null or empty; then only the arrow image and
                // the label are refreshed for the unchanged week.
                if (thisWeek == 1) {
                    left.setImageResource(R.drawable.health_time_left2);
                } else {
                    left.setImageResource(R.drawable.health_time_left);
                }
                time.setText("第" + thisWeek + "周");

            }
        } catch (Exception e) {
        }
    }

    /**
     * 切换到到下一周
     */
    private void getRight() {
        try {
            if (weekList.size() != 0) {
                // The last dated week is the upper bound; at that week the click only swaps in the
                // disabled right image.
                if (thisWeek == Integer.parseInt(weekList.get(weekList.size() - 1).getWeekNumber())) {
                    right.setImageResource(R.drawable.health_time_right2);
                } else {
                    thisWeek += 1;
                    getWeek(thisWeek);
                    getCooksDetail(thisWeek + "");
                    getCooksStatus(thisWeek);
                    if (thisWeek == Integer.parseInt(weekList.get(weekList.size() - 1).getWeekNumber())) {
                        right.setImageResource(R.drawable.health_time_right2);
                    }
                    // Only weeks 1 and 2 touch the left image here: arriving at week 2 from week 1
                    // restores its enabled form.
                    if (thisWeek <= 2) {
                        if (thisWeek == 1) {
                            left.setImageResource(R.drawable.health_time_left2);
                        } else {
                            left.setImageResource(R.drawable.health_time_left);
                        }
                    }
                }

            } else {
                if (weekListNumber != null && weekListNumber.size() != 0) {
                    // The last plain week number is the upper bound, compared by value after
                    // unboxing the Integer.
                    if (thisWeek == weekListNumber.get(weekListNumber.size() - 1)) {
                        right.setImageResource(R.drawable.health_time_right2);
                        return;
                    } else {
                        thisWeek += 1;
                        getCooksDetail(thisWeek + "");
                        getCooksStatus(thisWeek);
                    }

                }

                if (thisWeek == weekListNumber.get(weekListNumber.size() - 1)) {
                    right.setImageResource(R.drawable.health_time_right2);
                }
                if (thisWeek <= 2) {
                    if (thisWeek == 1) {
                        left.setImageResource(R.drawable.health_time_left2);
                    } else {
                        left.setImageResource(R.drawable.health_time_left);
                    }
                }
                time.setText("第" + thisWeek + "周");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 找到开始和结束的时间
     */
    private void getWeek(int num) {
        // Scans every entry, comparing week numbers as strings; num 3 matches "3" but would not
        // match "03".
        for (int i = 0; i < weekList.size(); i++) {
            if (weekList.get(i).getWeekNumber().equals(String.valueOf(num))) {
                startTiem = weekList.get(i).getWeekStartTime();
                endTime = weekList.get(i).getWeekEndTime();
                getCooksDetail(num + "");
                time.setText("第" + thisWeek + "周");
            }
        }
    }

    // 网页中的图片被点击时由 JS 调用，img 为图片地址
    @JavascriptInterface
    public void jsInvokeJava(String img) {

        // A click only logs the image address; nothing else happens.
        Log.i("cookslog", "被点击的图片地址为：" + img);

        System.out.println(img);
    }

    //设置 onclick 事件 ，无论哪个控件点击，都会走这里，根据 R.id.?? 区分
    public void onClick(android.view.View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.left:// 上一周
                try {
                    // Arrow clicks are ignored without showing anything when no network connection
                    // is reported.
                    if (NetWorkUtil.isNetworkConnected(this)) {
                        getLeft();
                    }
                } catch (Exception e) {
                    showMsgShort("获取数据异常");
                }

                break;
            case R.id.right:// 下一周
                try {
                    if (NetWorkUtil.isNetworkConnected(this)) {
                        getRight();
                    }
                } catch (Exception e) {
                    showMsgShort("获取数据异常");
                }

                break;
            case R.id.title_modify:// 修改按钮
                // Both buttons start the same action with request code 999, which onActivityResult
                // checks. Modify also passes cooksUid and weekList, cast to Serializable, and both
                // buttons pass weekListNumber cast to ArrayList.
                Intent intent = new Intent();
                Bundle bundle;
                intent.setAction("nobel.activity.upLoadPicActivity2");
                intent.putExtra("type", "modify");
                intent.putExtra("lastPageTitle", "每周食谱");
                intent.putExtra("thisWeek", thisWeek + "");
                intent.putExtra("cooksUid", cooksUid);
                bundle = new Bundle();
                bundle.putSerializable("weekList", (Serializable) weekList);

                intent.putExtras(bundle);

                intent.putIntegerArrayListExtra("list", (ArrayList<Integer>) weekListNumber);
                startActivityForResult(intent, 999);

                break;
            case R.id.title_complete_btn: // 添加按钮
                Intent intent2 = new Intent();
                intent2.setAction("nobel.activity.upLoadPicActivity2");
                intent2.putExtra("type", "add");
                intent2.putExtra("lastPageTitle", "每周食谱");
                intent2.putExtra("thisWeek", thisWeek + "");
                intent2.putIntegerArrayListExtra("list", (ArrayList<Integer>) weekListNumber);
                startActivityForResult(intent2, 999);
                break;

        }

    }

    ;


    // 在修改食谱时，用来重新显示当前时间周的食谱
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the upload screen returns no intent, data is null and getStringExtra throws; the
        // catch then skips the reload.
        if (requestCode == 999) {
            try {
                if (data.getStringExtra("result").equals("success")) {
                    getCooksDetail(thisWeek + "");
                    getCooksStatus(thisWeek);
                    // Changes the label at once, so the button reads 修改 before message 4 arrives.
                    if (modify.getText().toString().equals("添加")) {
                        modify.setText("修改");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 获取所有的周次
    private void getWeekNumberList() {
        loading.setVisibility(View.VISIBLE);
        try {
            doSomethingInWorkThread("getweek", new Runnable() {

                @Override
                public void run() {
                    try {
                        // weekList is assigned before message 6 is sent, so setDate sees the new
                        // list; a null result throws here and is reported as message 99.
                        weekList = internetService.getWeekNumber();
                        if (weekList.size() > 0) {
                            handler.obtainMessage(6).sendToTarget();
                        } else {
                            handler.obtainMessage(7).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(99).sendToTarget();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDate(){
        Boolean flag =false;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ca = Calendar.getInstance();
        ca.setTime(new Date());
        String day = dateFormat.format(ca.getTime());
        for(int i=0;i<weekList.size();i++){
            String[] str1 = weekList.get(i).getWeekStartTime().split("-");
            String[] str2 = weekList.get(i).getWeekEndTime().split("-");
            String[] str3 = day.split("-");
            // Each date is packed as year*10000 + month*100 + day, so comparing the integers
            // compares calendar days; for example, month 3 and day 7 contribute 307.
            int date1 = Integer.parseInt(str1[0])*10000+ Integer.parseInt(str1[1])*100 +Integer.parseInt(str1[2]);
            int date2 =Integer.parseInt(str2[0])*10000+ Integer.parseInt(str2[1])*100 +Integer.parseInt(str2[2]);
            int date3 = Integer.parseInt(str3[0])*10000+ Integer.parseInt(str3[1])*100 +Integer.parseInt(str3[2]);
            // Each entry whose range includes today, inclusive at both ends, sets thisWeek and
            // requests its page; if ranges overlap, the last match wins.
            if(date1<=date3&&date3<=date2){
                thisWeek = Integer.parseInt(weekList.get(i).getWeekNumber());
                time.setText("第" + thisWeek + "周");
                getCooksDetail(thisWeek+"");
                flag =true;
            }
        }
        // When today falls in no range, the first plain week number is used if that list was
        // loaded; otherwise thisWeek keeps its current value, 1 at start.
        if(!flag){
            if(weekListNumber==null||weekListNumber.size()==0){

            }else{
                thisWeek = weekListNumber.get(0);

            }
            time.setText("第" + thisWeek + "周");
            getCooksDetail(thisWeek+"");
        }
    }

    /**
     * WebviewClient ，页面加载完成后为图片绑定点击事件
     */
    public class MyWebViewClient extends WebViewClient {

        /**
         * Logs page starts, and once a page finishes loading, injects script that sends every img
         * click to jsInvokeJava with the image's src.
         */
        private Context con;

        public MyWebViewClient(Context con) {
            this.con = con;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("cookslog", "webclient :  onPageStarted");

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("cookslog", "webclient : onPageFinished");
            // 这里面就是把网页中的所有图片的点击事件 替换为 java代码  要执行的代码
            view.loadUrl("javascript:(function(){  " +
                    "var objs = document.getElementsByTagName(\"img\");   " +
                    "for(var i=0;i<objs.length;i++){     " +
                    "objs[i].onclick=function(){          window.webtest.jsInvokeJava(this.src);       }  }" +
                    "})()");   // window.webtest  就是 从js代码中调用java代码中的方法只需要调用该语句,参数是你需要传达给java代码的html代码

            // Clears the spinner that getCooksDetail showed before the request.
            pb.setVisibility(View.GONE);
        }

    }

}
