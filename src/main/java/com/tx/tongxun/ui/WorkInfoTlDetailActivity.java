/*
 * Shows one class's attendance for a single day as three lists (not yet in, in, and left) and lets
 * the user move a child from one list to another. onCreate reads the day and class id from the
 * intent; getData then fetches records on a background pool, sorts them by status into three maps,
 * and posts them to the UI thread, where the handler calls refreshView to rebuild every row. Each
 * row's button calls in, out or back on InternetService off the UI thread. On success a posted
 * runnable moves that entry between maps before the same handler redraws. Pull-to-refresh and
 * picking a date in the calendar dialog both rerun getData for the shared selected day d.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.CardEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.NetWorkUtil;
import com.tx.tongxun.util.ThreadManager;
import com.tx.tongxun.view.CaldroidFragment;
import com.tx.tongxun.view.CaldroidListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤详情页
 */
@SuppressLint("SimpleDateFormat")
public class WorkInfoTlDetailActivity extends FragmentActivity implements OnClickListener {

    private LinearLayout back;
    private TextView backTv, title;
    private TextView dateTv;
    private TextView inCountTv, leaveCountTv, notInCountTv;
    /**
     * Selected day. Every server call formats it through DateToString, and onSelectDate replaces
     * it.
     */
    private Date d;
    /**
     * Created once in initView and given its listener in setupListener; showDateDialog shows this
     * same instance each time.
     */
    private CaldroidFragment dialogCaldroidFragment;
    private LinearLayout notIn, in_2, leave;
    /**
     * Keyed by member uid, and LinkedHashMap keeps the server's order. All three are null until
     * the first successful getData posts replacements, and they are only read or changed on the UI
     * thread.
     */
    private Map<String, CardEntity> leaveContact, inContact, notInContact;
    /**
     * getData writes these from the worker thread, but refreshView overwrites them with the map
     * sizes before anything is shown.
     */
    private int inCount, leaveCount, noInCount;
    private InternetService internetService;// 服务
    private DatabaseService dbService;
    private PtrClassicFrameLayout frame;
    private MaterialHeader header;
    /**
     * Class id from the intent extra "id", sent with every getWorkinfoTlDetail request.
     */
    private String classUid;
    private LayoutInflater inflater;
    private ImageLoader loader;
    private DisplayImageOptions option;
    /**
     * Built in initView on the main thread, so posted runnables and what-messages all run on the
     * main looper in the order they were sent.
     */
    private Handler handler;
    private ProgressBar loading;
    private final int dataloadcomplete = 1, dataloadfail = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before setContentView, otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_workinfo_tl_detail);
        // Must come first: it creates dialogCaldroidFragment for setupListener, and sets d,
        // classUid, loading and handler, which getData needs.
        initView();
        MyApplication.getInstance().addActivity(this);
        setupListener();
        // First load is for the intent's date, or for today when that extra is absent.
        getData(DateToString(d));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu page statistics; each onResume call is paired with StatService.onPause below.
        StatService.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @SuppressWarnings("deprecation")
    public void initView() {
        inflater = LayoutInflater.from(this);
        loader = ImageLoader.getInstance();
        // A stub image shows while loading, error_pic shows for an empty URL or a failed load, and
        // images are cached in memory and on disk.
        option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic)
                .showImageForEmptyUri(R.drawable.error_pic)
                .showImageOnFail(R.drawable.error_pic)
                .cacheInMemory(true).cacheOnDisk(true).build();
        title = (TextView) findViewById(R.id.title_name);
        backTv = (TextView) findViewById(R.id.back_tv);
        back = (LinearLayout) findViewById(R.id.title_back_btn);
        dateTv = (TextView) findViewById(R.id.workinfo_tl_detail_date);
        frame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame_statistics_workinfo_tl_detail);
        loading = (ProgressBar) findViewById(R.id.loading_title);
        notIn = (LinearLayout) findViewById(R.id.workinfo_tl_detail_notin);
        in_2 = (LinearLayout) findViewById(R.id.workinfo_tl_detail_in);
        leave = (LinearLayout) findViewById(R.id.workinfo_tl_detail_leave);
        inCountTv = (TextView) findViewById(R.id.workinfo_tl_detail_in_title);
        notInCountTv = (TextView) findViewById(R.id.workinfo_tl_detail_notin_title);
        leaveCountTv = (TextView) findViewById(R.id.workinfo_tl_detail_leave_title);
        internetService = new InternetService(this);
        dbService = new DatabaseService(this);
        dialogCaldroidFragment = new CaldroidFragment();
        // When the "date" extra is missing, the page falls back to the current day.
        d = (Date) getIntent().getExtras().getSerializable("date");
        if (d == null) d = new Date();
        classUid = getIntent().getExtras().getString("id");
        dateTv.setText("日期 : " + DateToString(d));
        title.setText("考勤统计");
        backTv.setText(BaseActivity.getLastPageTitle(this));
        back.setOnClickListener(this);
        dateTv.setOnClickListener(this);

        int[] colors = getResources().getIntArray(R.array.google_colors);
        header = new MaterialHeader(this);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, 10, 0, 20);
        header.setPtrFrameLayout(frame);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        // The header does not stay open while loading; the title-bar ProgressBar shown by getData
        // marks progress instead.
        frame.setKeepHeaderWhenRefresh(false);
        frame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reloads the currently selected day; the handler calls refreshComplete once the
                // load ends.
                getData(DateToString(d));
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // Allows a pull only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                        header);
            }
        });
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // 8 is View.GONE. Every message, success or failure, hides the spinner and ends
                // any pull-refresh state.
                loading.setVisibility(8);
                frame.refreshComplete();
                switch (msg.what) {
                    case dataloadcomplete:
                        try {
                            // The maps stay null until a load succeeds, so refreshView can throw
                            // here; the exception is logged and the screen is left as it was.
                            refreshView();
                        } catch (Exception e) {
                            if (e != null)
                                e.printStackTrace();
                            System.out.println("考勤详情刷新View出错");
                        }
                        break;
                    case dataloadfail:
                        // Shows the settings dialog only when there is no connection. The redraw
                        // then rebuilds every row, so a button still showing its spinner comes
                        // back with its label.
                        checkNetWork();
                        try {
                            refreshView();
                        } catch (Exception e) {
                            if (e != null)
                                e.printStackTrace();
                            System.out.println("考勤详情刷新View出错");
                        }
                        Toast.makeText(WorkInfoTlDetailActivity.this, "服务忙", Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        };
    }

    /**
     * Rebuilds all three lists from the maps and must run on the UI thread. Titles use map sizes:
     * with 2, 5 and 1 entries in the in, not-in and left maps they read 在园(2), 未入园(5) and 已出园(1).
     */
    public void refreshView() throws Exception {
        noInCount = notInContact.size();
        inCount = inContact.size();
        leaveCount = leaveContact.size();
        // Iterating is safe here because the maps change only on the UI thread, and this method is
        // running on it.
        Iterator<String> ii = inContact.keySet().iterator();
        Iterator<String> nii = notInContact.keySet().iterator();
        Iterator<String> li = leaveContact.keySet().iterator();

        inCountTv.setText("在园(" + inCount + ")");
        notInCountTv.setText("未入园(" + noInCount + ")");
        leaveCountTv.setText("已出园(" + leaveCount + ")");
        // Clears the old rows first so that repeated redraws do not stack duplicates.
        in_2.removeAllViews();
        notIn.removeAllViews();
        leave.removeAllViews();

        // Rows for children who are in; the "出园" button calls out and, on success, moves the entry
        // to the left map.
        while (ii.hasNext()) {// 在园
            View v = inflater.inflate(R.layout.item_workinfo_tl_detail, null);
            ImageView head = (ImageView) v.findViewById(R.id.item_workinfo_tl_detail_head);
            TextView name = (TextView) v.findViewById(R.id.item_workinfo_tl_detail_name);
            // These are final so the click listener below can capture them; key ties the row to
            // its map entry.
            final RelativeLayout optionButton = (RelativeLayout) v.findViewById(R.id.item_workinfo_tl_detail_option);
            final TextView optionTitle = (TextView) v.findViewById(R.id.item_workinfo_tl_detail_option_title);
            final ProgressBar optionloading = (ProgressBar) v.findViewById(R.id.item_workinfo_tl_detail_option_loading);
            final String key = ii.next();
            loader.displayImage(inContact.get(key).getMemberHeadImgUrl(),
                    head, option, new AnimateFirstDisplayListener());
            name.setText(inContact.get(key).getMemberName());
            optionTitle.setText("出园");
            optionButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Swaps the label for a spinner. Nothing resets it directly; the next handler
                    // message rebuilds every row.
                    optionTitle.setVisibility(View.INVISIBLE);
                    optionloading.setVisibility(View.VISIBLE);
                    // The network call runs off the UI thread, on the pool ThreadManager returns
                    // for "option".
                    ThreadManager.getSinglePool("option").execute(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // A false result and an exception both lead to dataloadfail.
                                if (internetService.out(key, DateToString(d))) {
                                    // Posted before the message and queued on the same looper, so
                                    // the move runs before refreshView. In the opposite order the
                                    // redraw would still show the old lists.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CardEntity c = inContact.remove(key);
                                            // The null check covers a key that is already gone,
                                            // for example when a reload replaced the maps after
                                            // the click.
                                            if (c != null)
                                                leaveContact.put(key, c);
                                        }
                                    });
                                    handler.obtainMessage(dataloadcomplete)
                                            .sendToTarget();
                                } else {
                                    handler.obtainMessage(dataloadfail)
                                            .sendToTarget();
                                }
                            } catch (Exception e) {
                                handler.obtainMessage(dataloadfail)
                                        .sendToTarget();
                                if (e != null)
                                    e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // The row is added only after its button listener is in place.
            addView(in_2, v);
        }


        // Rows for children not yet in; the "入园" button calls in and, on success, moves the entry
        // to the in map.
        while (nii.hasNext()) {// 未入园
            View v = inflater.inflate(R.layout.item_workinfo_tl_detail, null);
            ImageView head = (ImageView) v.findViewById(R.id.item_workinfo_tl_detail_head);
            TextView name = (TextView) v.findViewById(R.id.item_workinfo_tl_detail_name);
            final RelativeLayout optionButton = (RelativeLayout) v.findViewById(R.id.item_workinfo_tl_detail_option);
            final TextView optionTitle = (TextView) v.findViewById(R.id.item_workinfo_tl_detail_option_title);
            final ProgressBar optionloading = (ProgressBar) v.findViewById(R.id.item_workinfo_tl_detail_option_loading);
            final String key = nii.next();
            loader.displayImage(notInContact.get(key).getMemberHeadImgUrl(),
                    head, option, new AnimateFirstDisplayListener());
            name.setText(notInContact.get(key).getMemberName());
            optionTitle.setText("入园");
            optionButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    optionTitle.setVisibility(View.INVISIBLE);
                    optionloading.setVisibility(View.VISIBLE);
                    ThreadManager.getSinglePool("option").execute(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (internetService.in(key, DateToString(d))) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Same post-then-message order as above, so the move
                                            // is done before the redraw.
                                            CardEntity c = notInContact.remove(key);
                                            if (c != null)
                                                inContact.put(key, c);
                                        }
                                    });
                                    handler.obtainMessage(dataloadcomplete)
                                            .sendToTarget();
                                } else {
                                    handler.obtainMessage(dataloadfail)
                                            .sendToTarget();
                                }
                            } catch (Exception e) {
                                handler.obtainMessage(dataloadfail)
                                        .sendToTarget();
                                if (e != null)
                                    e.printStackTrace();
                            }
                        }
                    });
                }
            });
            addView(notIn, v);
        }

        // Rows for children who have left; this "入园" button calls back and, on success, moves the
        // entry from the left map to the in map.
        while (li.hasNext()) {// 已出园
            View v = inflater.inflate(R.layout.item_workinfo_tl_detail, null);
            ImageView head = (ImageView) v.findViewById(R.id.item_workinfo_tl_detail_head);
            TextView name = (TextView) v.findViewById(R.id.item_workinfo_tl_detail_name);
            final RelativeLayout optionButton = (RelativeLayout) v.findViewById(R.id.item_workinfo_tl_detail_option);
            final TextView optionTitle = (TextView) v.findViewById(R.id.item_workinfo_tl_detail_option_title);
            final ProgressBar optionloading = (ProgressBar) v.findViewById(R.id.item_workinfo_tl_detail_option_loading);
            final String key = li.next();
            loader.displayImage(leaveContact.get(key).getMemberHeadImgUrl(),
                    head, option, new AnimateFirstDisplayListener());
            name.setText(leaveContact.get(key).getMemberName());
            optionTitle.setText("入园");
            optionButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    optionTitle.setVisibility(View.INVISIBLE);
                    optionloading.setVisibility(View.VISIBLE);
                    ThreadManager.getSinglePool("option").execute(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (internetService.back(key, DateToString(d))) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The null check again guards against a key already
                                            // removed by an earlier move or a reload.
                                            CardEntity c = leaveContact.remove(key);
                                            if (c != null)
                                                inContact.put(key, c);
                                        }
                                    });
                                    handler.obtainMessage(dataloadcomplete)
                                            .sendToTarget();
                                } else {
                                    handler.obtainMessage(dataloadfail)
                                            .sendToTarget();
                                }
                            } catch (Exception e) {
                                handler.obtainMessage(dataloadfail)
                                        .sendToTarget();
                                if (e != null)
                                    e.printStackTrace();
                            }
                        }
                    });
                }
            });
            addView(leave, v);
        }
    }

    public void remove(Map<String, CardEntity> data, String id) {

    }

    /**
     * Silently skips a null parent or view, and logs any exception from addView, such as
     * IllegalStateException when the view already has a parent.
     */
    public void addView(LinearLayout parent, View v) {
        if (parent == null || v == null)
            return;
        try {
            parent.addView(v);
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
    }

    /**
     * Shows the spinner, then fetches on the "get" pool. The response array holds three counts
     * followed by the member list.
     */
    public void getData(final String date) {
        loading.setVisibility(View.VISIBLE);
        ThreadManager.getSinglePool("get").execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // A blocking network call; any exception, including a bad cast or a null list
                    // below, ends in dataloadfail.
                    Object[] o = internetService.getWorkinfoTlDetail(classUid, date);
                    noInCount = (Integer) o[0];
                    inCount = (Integer) o[1];
                    leaveCount = (Integer) o[2];
                    List<CardEntity> contacts = (List<CardEntity>) o[3];

                    // New maps are filled on the worker thread, so the maps the UI is reading are
                    // never changed off the UI thread; they are swapped in by the posted runnable.
                    final Map<String, CardEntity> newNotIn = new LinkedHashMap<>();
                    final Map<String, CardEntity> newIn = new LinkedHashMap<>();
                    final Map<String, CardEntity> newLeave = new LinkedHashMap<>();

                    // Sorting uses exact status strings, and a member with any other status is
                    // left out. A repeated uid replaces the earlier value but keeps its first
                    // position.
                    for (CardEntity contact : contacts) {
                        if (contact.getMemberStatus().equals("未入园")) {
                            newNotIn.put(contact.getMemberUid(), contact);
                        } else if (contact.getMemberStatus().equals("在园")) {
                            newIn.put(contact.getMemberUid(), contact);
                        } else if (contact.getMemberStatus().equals("出园")) {
                            newLeave.put(contact.getMemberUid(), contact);
                        }
                    }
                    // Posted ahead of dataloadcomplete on the same queue, so the swap happens
                    // before refreshView reads the fields.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notInContact = newNotIn;
                            inContact = newIn;
                            leaveContact = newLeave;
                        }
                    });
                    handler.obtainMessage(dataloadcomplete).sendToTarget();
                } catch (Exception e) {
                    if (e != null)
                        e.printStackTrace();
                    // On failure the old maps stay, so the redraw shows the last loaded lists.
                    handler.obtainMessage(dataloadfail).sendToTarget();
                }
            }
        });
    }

    /**
     * Connects calendar selection to reloading; only onSelectDate does anything.
     */
    public void setupListener() {
        CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // The dialog closes before the label and d are updated.
                dialogCaldroidFragment.dismiss();
                dateTv.setText("日期 : "
                        + DateToString(date));
                d = date;
                // Emptying the maps right away means that if this load fails, the redraw shows
                // empty lists instead of the previous day's children.
                notInContact = new LinkedHashMap<>();
                inContact = new LinkedHashMap<>();
                leaveContact = new LinkedHashMap<>();
                getData(DateToString(date));
            }

            @Override
            public void onChangeMonth(int month, int year) {
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {
            }

        };
        // Setup Caldroid
        dialogCaldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Does nothing when NetWorkUtil reports a connection; otherwise it offers the system settings
     * screen.
     */
    public void checkNetWork() {
        if (!NetWorkUtil.isNetworkConnected(this)) {
            new AlertDialog.Builder(this).setTitle("网络错误")
                    .setMessage("无可用网络连接")
                    .setIcon(android.R.drawable.ic_delete)
                    .setNegativeButton("设置", new DialogInterface.OnClickListener() {
                        // "设置" opens the general system settings; "取消" has a null listener and
                        // only closes the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            // 跳转到系统设置界面
                            Intent wifiSettingsIntent = new Intent(
                                    Settings.ACTION_SETTINGS);
                            startActivity(wifiSettingsIntent);
                        }
                    })
                    .setPositiveButton("取消", null)
                    .show();
        }
    }

    /**
     * Passes the dialog title through arguments and shows the dialog under a fixed fragment tag.
     */
    public void showDateDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", "选择日期");
        dialogCaldroidFragment.setArguments(bundle);
        dialogCaldroidFragment.show(getSupportFragmentManager(),
                "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Parses yyyy-MM-dd in the default time zone; on a ParseException it logs the error and
     * returns null.
     */
    public Date StringToDate(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            if (e != null)
                e.printStackTrace();
        }
        return date;
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe, and this
     * method runs on both the UI thread and worker threads. The output is a four-digit year, then
     * a two-digit month and day joined by hyphens.
     */
    public String DateToString(Date time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(time);
        return dateString;
    }

    /**
     * The back button closes the page and the date label opens the calendar; row buttons have
     * their own listeners and never reach here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.workinfo_tl_detail_date:
                showDateDialog();
                break;
            default:
                break;
        }
    }
}
