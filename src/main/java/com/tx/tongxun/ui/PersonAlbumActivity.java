/*
 * Shows a user's albums in two tabs: class albums and personal albums. Teacher and company roles
 * see class albums in an expandable list grouped by class; students see a flat list. Network calls
 * run on worker threads through doSomethingInWorkThread, and each result comes back as a message
 * code to the static handler, which rebinds or refreshes the adapters and then hides the progress
 * bar and the loading dialog. Most state is static so that other classes can call entry points
 * such as createAlbum, DelAlbum, getAlbumByClassUid and setOpenOrClose. Those calls depend on
 * initData having run in onCreate. The class tab loads in two steps: the class list first, then
 * the albums of the first class.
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
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.AlbumBean;
import com.tx.tongxun.entity.ClassesBean;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;

import java.util.ArrayList;
import java.util.List;

/**
 * FileName : PersonAlbumActivity.java
 * Description : 个人相册
 */
public class PersonAlbumActivity extends BaseActivity {
    private TextView addLinear;
    /**
     * Set in onCreate. Static methods use it for dialogs and toasts, and intentPserson and
     * intentClass cast it to Activity to start screens for a result.
     */
    public static Context context;
    private LayoutInflater inflater;
    private LinearLayout back_btn;
    private DatabaseService dbHandler;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Last tab the user chose, read from the "comeType" preference in initData; tab clicks write
     * either "class" or "person".
     */
    private String comeType = null;
    private LinearLayout tab_classes, tab_person, pager_classes, pager_student;
    /**
     * Flat list that shows the personal albums, or a student's class albums.
     */
    private static ListView listview;
    private TextView title, backTv;
    private ImageLoader imageloader;
    private static List<AlbumBean> list;
    /**
     * Albums of the class most recently requested. getAlbumByClassUid first replaces it with an
     * empty list, then with the server result; for students it backs the flat list.
     */
    private static List<AlbumBean> classlist;
    private static InternetService internetService;
    /**
     * Album id captured by a long press on the flat list; context menu item 0 deletes the album
     * with this id.
     */
    private static String pic_type_uid = null;
    private static LinearLayout layout;
    private static TextView message;
    /**
     * Message codes that the worker threads send to handler. GETMESSAGE_FAIL and EDIT_FAIL have no
     * case of their own, so they only trigger the shared cleanup at the end of handleMessage.
     */
    public static final int GETMESSAGE_FAIL = 0;
    public static final int PERSON_ALBUM_SUCCESS = 1;
    public static final int GET_CLASSES_LIST_SUCCESS = 2;
    public static final int GET_CLASSES_ALBUM_SUCCESS = 3;
    public static final int CREATE_PERSON_ALBUM_SUCCESS = 4;
    public static final int CREATE_ALBUM_FAIL = 5;
    public static final int DELETE_ALBUM_SUCCESS = 6;
    public static final int DELETE_ALBUM_FAIL = 7;
    public static final int CREATE_CLASS_ALBUM_SUCCESS = 8;
    public static final int DELETE_PERSON_ALBUM_SUCCESS = 9;
    public static final int RENAME_ALBUM_SUCCESS = 10;
    public static final int EDIT_FAIL = 11;
    public static final int GET_CLASSES_ALBUM_NONE = 15;
    /**
     * Shared loading dialog: showDialog shows it, and handler dismisses it after every message
     * except the early return on delete.
     */
    private static Dialog dialog;
    private static String roleName = null;
    /**
     * Classes returned by the server; these are the groups of the expandable adapter, and a group
     * is expanded whenever its isCheck flag is set.
     */
    private static List<ClassesBean> clist = null;
    /**
     * For teacher and company roles, holds one album list per class at the same index as clist;
     * getClassList replaces it with a new empty list.
     */
    private static List<List<AlbumBean>> childData = null;
    public static Handler handler;
    private TextView noMsg;
    private boolean classIsClick;
    private boolean personIsClick;
    static BaesExpandableAdapter adapter = null;
    public static ExpandableListView expand_ctv;
    /**
     * With "search", the next class-album success builds a new adapter and switches this to
     * "edit"; with "edit", later results only refresh the existing adapter.
     */
    public static String showType = "search";
    /**
     * Context menu item 11 sets this to "del", so the next class-album success only refreshes the
     * adapter and resets it to null.
     */
    public static String editType = "ss";
    static String temp = null;
    /**
     * Captured in initData; passed to the expandable adapter and used to size the create-album
     * dialog.
     */
    private static int screenWidth, screenHeight;
    /**
     * Stays 1 until the first class-album result for a teacher or company role pads childData with
     * one slot per class, then becomes 2; getClassList resets it to 1.
     */
    public static int fg;
    private static ProgressBar pb;
    /**
     * Tab indicator line; position_one and position_two are the x offsets it slides between.
     */
    ImageView ivBottomLine;
    int position_one;
    int position_two;
    Animation animation = null;
    // 选项卡及标题栏按钮的点击监听
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回按钮
                case R.id.title_back_btn:
                    finish();
                    break;
                case R.id.classes:
                    // The class list is fetched here only when flag is 1 and only on the first
                    // tap. For example, with a stored comeType of "person" the first tap reloads
                    // the list and later taps only switch pages.
                    if (flag == 1 && !classIsClick) {
                        try {
                            getClassList();
                        } catch (Exception e) {
                            if (e != null)
                                e.printStackTrace();
                        }
                        classIsClick = true;
                    }
                    // Disabling the tab that is now active stops it from receiving more clicks
                    // until the other tab is chosen.
                    tab_classes.setEnabled(false);
                    tab_person.setEnabled(true);
                    // Stored so that the next launch sets flag to 2 in initData.
                    editor.putString("comeType", "class");
                    editor.commit();
                    // The title "new" button only creates personal albums (createAlbum with a null
                    // class id), so it is hidden on the class tab.
                    addLinear.setVisibility(View.GONE);
                    pager_classes.setVisibility(View.VISIBLE);
                    pager_student.setVisibility(View.GONE);

                    // Slides the indicator from 0 to position_two; setFillAfter keeps it there
                    // once the 300 ms animation ends.
                    animation = new TranslateAnimation(0, position_two, 0, 0);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(300);
                    ivBottomLine.startAnimation(animation);


                    break;
                case R.id.person:
                    // Mirrors the class tab: the personal load runs only when flag is 2 and only
                    // on the first tap.
                    if (flag == 2 && !personIsClick) {
                        getAlbum();
                        personIsClick = true;
                    }
                    tab_classes.setEnabled(true);
                    tab_person.setEnabled(false);
                    editor.putString("comeType", "person");
                    editor.commit();
                    addLinear.setVisibility(View.VISIBLE);
                    pager_classes.setVisibility(View.GONE);
                    pager_student.setVisibility(View.VISIBLE);
                    // Slides the indicator back from position_one to 0.
                    animation = new TranslateAnimation(position_one, 0, 0, 0);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(300);
                    ivBottomLine.startAnimation(animation);
                    break;
                // Opens the name dialog; confirming it creates a personal album.
                case R.id.title_new:
                    try {
                        showCreateAlbumDialog();
                    } catch (Exception e) {

                    }

                    break;
            }
        }
    };
    /**
     * Either 1 or 2 depending on the stored comeType; stays 1 when the preference holds neither
     * value.
     */
    private int flag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData sets the views, the services, pb and handler that listener and
        // getClassList use right after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_album);
        context = PersonAlbumActivity.this;
        initData();
        MyApplication.getInstance().addActivity(this);
        listener();
        fg = 1;
        try {
            getClassList();
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
    }

    private void initData() {
        // Reset because the static value outlives the previous instance of this screen.
        showType = "search";
        try {
            internetService = new InternetService(PersonAlbumActivity.this);
            dbHandler = new DatabaseService(PersonAlbumActivity.this);
            // The role decides the layout: "student" uses the flat list, while "teacher" and
            // "company" use the expandable list.
            roleName = getUser_2().getRoleName();

            classIsClick = false;
            personIsClick = false;
            pb = (ProgressBar) findViewById(R.id.loading_title);
            // Clears the adapter's static uid list for this instance.
            BaesExpandableAdapter.classUidList = new ArrayList<String>();
            screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

            noMsg = (TextView) findViewById(R.id.noMsg);
            // 对话框
            dialog = new AlertDialog.Builder(context).create();
            inflater = LayoutInflater.from(context);
            layout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
            message = (TextView) layout.findViewById(R.id.message_progress);
            sp = getSharedPreferences("info", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 偏好设置编辑器
        editor = sp.edit();
        // 上一页面标题
        backTv = (TextView) findViewById(R.id.back_tv);
        backTv.setText(getLastPageTitle(this));
        imageloader = ImageLoader.getInstance();
        listview = (ListView) findViewById(R.id.listView11);

        // 标题
        title = (TextView) findViewById(R.id.title_name);
        title.setText("班级相册");

        addLinear = (TextView) findViewById(R.id.title_new);
        // 返回按钮
        back_btn = (LinearLayout) findViewById(R.id.title_back_btn);

        // 个人相册选项卡
        tab_person = (LinearLayout) findViewById(R.id.person);
        // 班级相册选项卡
        tab_classes = (LinearLayout) findViewById(R.id.classes);
        // 班级相册页面
        pager_classes = (LinearLayout) findViewById(R.id.tab_class_album);
        // 个人相册页面
        pager_student = (LinearLayout) findViewById(R.id.tab_album_for_stu);
        expand_ctv = (ExpandableListView) findViewById(R.id.expand_ctv);
        expand_ctv.setClickable(false);
        expand_ctv.setClipChildren(false);
        // Opens the picture screen for the tapped album and returns true to consume the click.
        expand_ctv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                AlbumBean album = childData.get(groupPosition).get(childPosition);
                Toast.makeText(PersonAlbumActivity.this, childData.get(groupPosition).get(childPosition).getPic_type_name(), 1000).show();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("album", album);
                intent.putExtras(bundle);
                // The two bundles are merged by putExtras, so the intent carries both "album" and
                // "lastPageTitle".
                intent.setAction("cn.nobel.picture");
                Bundle b = new Bundle();
                b.putString("lastPageTitle", "相册");
                intent.putExtras(b);
                startActivity(intent);
                return true;
            }
        });
        // 获得相应的flag
        comeType = sp.getString("comeType", "");
        // An empty or missing preference matches neither branch and leaves flag at 1.
        if (comeType.equals("class")) {
            flag = 2;
        } else if (comeType.equals("person")) {
            flag = 1;
        }
        // Students only see the class album page.
        if (roleName.equals("student")) {
            pager_classes.setVisibility(View.GONE);
            pager_student.setVisibility(View.VISIBLE);
        }

        // Created on the main thread, so every case runs on the UI thread even though the workers
        // send the messages. After the switch, each message dismisses the dialog and hides pb,
        // except the early return in the "del" branch.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 个人相册获取成功
                    case PERSON_ALBUM_SUCCESS:
                        // Empty results show the no-message view instead of the list.
                        if (list.size() != 0) {
                            listview.setVisibility(View.VISIBLE);
                            noMsg.setVisibility(View.GONE);
                            listview.setAdapter(new ClassAlbumAdapter(PersonAlbumActivity.this, list, imageloader, "class"));
                        } else {
                            listview.setVisibility(View.GONE);
                            noMsg.setVisibility(View.VISIBLE);
                        }
                        break;
                    // getClassList only sends this when clist is non-empty, so clist.get(0) exists
                    // here. Teacher and company roles bind an adapter to the still-empty childData
                    // so the class groups appear before their albums arrive.
                    case GET_CLASSES_LIST_SUCCESS:
                        if (roleName.equals("student")) {
                            getAlbumByClassUid(clist.get(0).getClass_uid());
                        } else if (roleName.equals("teacher") || roleName.equals("company")) {
                            adapter = new BaesExpandableAdapter(context, childData, clist, screenWidth);
                            expand_ctv.setAdapter(adapter);
                            getAlbumByClassUid(clist.get(0).getClass_uid());
                        }
                        break;
                    case GET_CLASSES_ALBUM_SUCCESS:
                        try {
                            // Returning here also skips the dialog dismissal at the end of
                            // this method, so the progress bar is hidden first.
                            if (editType != null && editType.equals("del")) {
                                // After a delete through the adapter, the adapter already holds
                                // the data, so a refresh is enough.
                                adapter.notifyDataSetChanged();
                                editType = null;
                                pb.setVisibility(View.GONE);
                                return;
                            } else {
                                // Students see the albums in the flat list.
                                if (roleName.equals("student")) {
                                    if (classlist.size() != 0) {
                                        listview.setVisibility(View.VISIBLE);
                                        noMsg.setVisibility(View.GONE);
                                        listview.setAdapter(new ClassAlbumAdapter(PersonAlbumActivity.this, classlist, imageloader, "class"));
                                    } else {
                                        listview.setVisibility(View.GONE);
                                        noMsg.setVisibility(View.VISIBLE);
                                    }
                                } else if (roleName.equals("teacher") || roleName.equals("company")) {
                                    // Expands every checked group after binding. On the first
                                    // load, getAlbumByClassUid checks class 0, so group 0 opens.
                                    if (showType.equals("search")) {
                                        adapter = new BaesExpandableAdapter(context, childData, clist, screenWidth);
                                        showType = "edit";
                                        expand_ctv.setAdapter(adapter);
                                    } else if (showType.equals("edit")) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    int groupCount = clist.size();
                                    for (int i = 0; i < groupCount; i++) {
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
                    // Reloads the personal list after a personal album is created.
                    case CREATE_PERSON_ALBUM_SUCCESS:
                        Toast.makeText(PersonAlbumActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
                        getAlbum();
                        break;
                    case CREATE_CLASS_ALBUM_SUCCESS:
                        Toast.makeText(PersonAlbumActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
                        // Reloads the class that the adapter last acted on, which is kept in its
                        // static classUid.
                        getAlbumByClassUid(BaesExpandableAdapter.classUid);
                        break;
                    case CREATE_ALBUM_FAIL:
                        Toast.makeText(context, "获取网络数据失败", Toast.LENGTH_SHORT).show();
                        break;
                    case DELETE_ALBUM_SUCCESS:
                        showMsgShort("删除成功！");
                        // Removes the deleted entry at the adapter's delPosition from classlist
                        // before refreshing.
                        classlist.remove(BaesExpandableAdapter.delPosition);
                        adapter.notifyDataSetChanged();
                        break;
                    case DELETE_PERSON_ALBUM_SUCCESS:
                        showMsgShort("删除成功！");
                        getAlbum();
                        break;
                    case DELETE_ALBUM_FAIL:
                        showMsgShort("删除失败！");
                        break;
                    case RENAME_ALBUM_SUCCESS:
                        showMsgShort("编辑成功");
                        getAlbumByClassUid(BaesExpandableAdapter.classUid);
                        break;
                    case EDIT_FAIL:
                        break;
                    case GET_CLASSES_ALBUM_NONE:
                        showMsgShort("该班级暂无相册");
                        break;
                }
                // 关闭对话框
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }
                // Runs for every code, including unknown ones.
                pb.setVisibility(View.GONE);
            }
        };
    }

    private void listener() {
        back_btn.setOnClickListener(onClick);
        tab_classes.setOnClickListener(onClick);
        tab_person.setOnClickListener(onClick);
        addLinear.setOnClickListener(onClick);
        listview.setOnItemClickListener(new SelectOnItemListener());
        listview.setOnItemLongClickListener(new SelectOnLongTimeListener());
    }

    /**
     * Builds a confirm/cancel dialog that asks for an album name; confirming calls createAlbum
     * with no class id.
     */
    private static void showCreateAlbumDialog() {
        try {
            final Dialog dialog = new Dialog(context, R.style.dialog);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_show, null);
            dialog.setContentView(view);

            final EditText edit = (EditText) view.findViewById(R.id.editText1);

            // 确定、取消按钮
            View btn1 = view.findViewById(R.id.btn_ok);
            View btn2 = view.findViewById(R.id.btn_cancel);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name shows a toast and keeps the dialog open.
                    if (!TextUtils.isEmpty(edit.getText().toString())) {
                        // The limit is 24 as counted by String.length(), which counts UTF-16
                        // chars, so a name of exactly 24 passes.
                        if (edit.getText().toString().length() <= 24) {
                            createAlbum(edit.getText().toString(), null);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(context, "名称不能超过24个字节", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "请输入名称", Toast.LENGTH_LONG).show();
                    }
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            // Not cancelable, so only the two buttons close it.
            dialog.setCancelable(false);
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Size is a fraction of the screen: for example, 1080 by 1920 gives a window of 756 by
            // 672 at 80% opacity.
            lp.width = (int) (screenWidth * 0.7);
            lp.height = (int) (screenHeight * 0.35);
            lp.alpha = 0.8f;
            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null classID creates a personal album; a non-null one creates an album in that class. Only
     * a result of 1 sends a success message, and an exception sends CREATE_ALBUM_FAIL.
     */
    public static void createAlbum(final String name, final String classID) {
        pb.setVisibility(View.VISIBLE);
        try {
            doSomethingInWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int result = internetService.createAlbum(name, classID);
                        if (result == 1) {
                            // The null class id chooses which success code is sent and which list
                            // handler reloads.
                            if (classID == null) {
                                handler.obtainMessage(CREATE_PERSON_ALBUM_SUCCESS).sendToTarget();
                            } else {
                                // Forces the reload that follows to refresh the existing adapter
                                // rather than build a new one.
                                showType= "edit";
                                handler.obtainMessage(CREATE_CLASS_ALBUM_SUCCESS).sendToTarget();
                                for (int i = 0; i < clist.size(); i++) {
                                    if (classID.equals(clist.get(i).getClass_uid()))
                                        clist.get(i).setCheck(true);
                                }
                            }

                        }
                    } catch (Exception e) {
                        handler.obtainMessage(CREATE_ALBUM_FAIL).sendToTarget();
                        if (e != null)
                            e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
    }

    /**
     * Shows the shared loading dialog with the "fetching data" text; outside touches do not close
     * it.
     */
    static void showDialog() {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // The content is set after show() because an AlertDialog installs its own layout when it
        // is first shown; setting it afterwards replaces that layout.
        dialog.getWindow().setContentView(layout);
        message.setText("正在获取数据...");
    }

    private void getAlbum() {
    }

    /**
     * Rebinds the shared adapter, then re-expands every checked class group. Any exception is
     * swallowed, for example when no class list has loaded yet.
     */
    public static void setOpenOrClose() {
        try {
            expand_ctv.setAdapter(adapter);
            int groupCount = clist.size();
            for (int i = 0; i < groupCount; i++) {
                if (clist.get(i).isCheck()) {
                    expand_ctv.expandGroup(i);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Menu item ids: 0 deletes the long-pressed personal album, 1 opens the adapter's rename
     * dialog, and 11 deletes through the adapter in "del" mode. Any other id goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            // Resetting showType means the next class-album success builds a fresh adapter.
            case 0:
                showType = "search";
                try {
                    DelAlbum(pic_type_uid);
                } catch (Exception e) {
                    if (e != null)
                        e.printStackTrace();
                }
                break;
            case 1:
                BaesExpandableAdapter.showDialog("rename");
                break;
            case 11:
                editType = "del";
                pb.setVisibility(View.VISIBLE);
                BaesExpandableAdapter.DelAlbum();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    // 删除相册
    public static void DelAlbum(final String albumID) throws Exception {
        // Deletes the album on a worker thread. A result of 1 sends DELETE_PERSON_ALBUM_SUCCESS
        // and an exception sends DELETE_ALBUM_FAIL.
        pb.setVisibility(View.VISIBLE);
        doSomethingInWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This local flag shadows the activity's tab flag.
                    int flag = internetService.deleteAlbumn(albumID);
                    if (flag == 1) {
                        handler.obtainMessage(DELETE_PERSON_ALBUM_SUCCESS).sendToTarget();
                    }
                } catch (Exception e) {
                    if (e != null)
                        e.printStackTrace();
                    handler.obtainMessage(DELETE_ALBUM_FAIL).sendToTarget();
                }
            }
        });
    }


    /**
     * Opens the picture screen for a tapped flat-list item with request code 1001, which
     * onActivityResult handles on return.
     */
    class SelectOnItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // Students' flat list shows classlist; every other role's flat list shows list, so the
            // position indexes whichever list is on screen.
            AlbumBean album = (roleName.equals("student") ? classlist : list).get(position);
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            bundle.putSerializable("album", album);
            intent.putExtras(bundle);
            intent.setAction("cn.nobel.picture");
            PersonAlbumActivity.this.startActivityForResult(intent, 1001);
        }
    }

    /**
     * Records the pressed album's id for the context menu.
     */
    class SelectOnLongTimeListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
            pic_type_uid = list.get(position).getPic_type_uid().trim();
            // Returns false so the long click is not consumed and can continue to the context
            // menu.
            return false;
        }
    }

    /**
     * Lets handler1 force group 1 open only the first time.
     */
    boolean first = true;

    /**
     * A second handler with its own codes: 1 draws albums, 2 reports a network failure, and 3
     * handles a loaded class list. Every case closes the loading dialog, and all of them hide pb.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A new adapter is built before the switch, so "edit" and code 3 bind fresh data while
            // "search" refreshes an adapter that is not yet bound.
            adapter = new BaesExpandableAdapter(context, childData, clist, screenWidth);
            try {
                switch (msg.what) {
                    // 相册获取成功
                    case 1:
                        if (roleName.equals("student")) {
                            expand_ctv.setAdapter(adapter);
                            // 遍历所有group,将所有项设置成默认展开
                            int groupCount = expand_ctv.getCount();
                            for (int i = 0; i < groupCount; i++) {
                                expand_ctv.expandGroup(i);
                            }
                        } else if (roleName.equals("teacher") || roleName.equals("company")) {
                            if (showType.equals("search")) {
                                adapter.notifyDataSetChanged();
                            } else if (showType.equals("edit")) {
                                expand_ctv.setAdapter(adapter);
                            }
                            int groupCount = clist.size();
                            for (int i = 0; i < groupCount; i++) {
                                if (clist.get(i).isCheck()) {
                                    expand_ctv.expandGroup(i);
                                }
                            }
                            // Expanding group 1 needs at least two classes; with fewer, the
                            // exception is caught below.
                            if (first) {
                                expand_ctv.expandGroup(1);
                                first = false;
                            }
                        }
                        // 关闭对话框
                        dialog.dismiss();
                        break;
                    case 2:
                        Toast.makeText(context, "获取网络数据失败", Toast.LENGTH_SHORT).show();
                        // 关闭对话框
                        dialog.dismiss();
                        break;
                    case 3:
                        if (roleName.equals("student")) {
                            getAlbumByClassUid(clist.get(0).getClass_uid());
                        } else if (roleName.equals("teacher") || roleName.equals("company")) {
                            expand_ctv.setAdapter(adapter);
                        }
                        // 关闭对话框
                        dialog.dismiss();
                        break;
                }
                pb.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    // 获取班级列表
    public void getClassList() throws Exception {
        // Starts the class-tab load. It clears childData and fg first, so the album callback for
        // the first class pads childData again.
        pb.setVisibility(View.VISIBLE);
        childData = new ArrayList<List<AlbumBean>>();
        fg = 1;
        doSomethingInWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-empty list sends GET_CLASSES_LIST_SUCCESS, which then loads the first
                    // class's albums.
                    clist = internetService.getClassList();
                    if (clist.size() != 0) {
                        handler.obtainMessage(GET_CLASSES_LIST_SUCCESS).sendToTarget();
                    } else {
                        pb.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    if (e != null)
                        e.printStackTrace();
                    handler.obtainMessage(GETMESSAGE_FAIL).sendToTarget();
                }
            }
        });
    }

    // 根据班级ID获取相册
    public static void getAlbumByClassUid(final String classID) {
        // Fetches one class's albums (page 1, up to 1000 items) on a worker thread. It then sends
        // GET_CLASSES_ALBUM_SUCCESS for a non-empty result, GET_CLASSES_ALBUM_NONE for an empty
        // one, and GETMESSAGE_FAIL on an exception.
        pb.setVisibility(View.VISIBLE);
        // Replaced before the fetch so that handlers reading classlist meanwhile see an empty
        // list.
        classlist = new ArrayList<AlbumBean>();
        try {
            doSomethingInWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        classlist = internetService.getClassAlbumByID(classID, 1, 1000);
                        if (classlist.size() != 0) {

                            // Students append each result as another child list.
                            if (roleName.equals("student")) {
                                childData.add(classlist);
                            } else if (roleName.equals("teacher") || roleName.equals("company")) {
                                final List<AlbumBean> albums = classlist;
                                // childData is changed inside a runnable posted to handler. That
                                // runnable is queued before the success message on the same
                                // looper, so childData is updated before the message redraws the
                                // list.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The first result pads childData with one null slot
                                            // per class so that its indexes line up with clist,
                                            // and checks class 0. For example, with 3 classes it
                                            // becomes [null, null, null], and a result for the
                                            // class at index 1 then fills slot 1.
                                            if (fg == 1) {
                                                fg = 2;
                                                for (int j = 0; j < clist.size(); j++) {
                                                    childData.add(null);
                                                }
                                                clist.get(0).setCheck(true);
                                            }
                                            // Every class whose uid matches classID gets this
                                            // album list.
                                            for (int i = 0; i < clist.size(); i++) {
                                                if (classID.equals(clist.get(i).getClass_uid())) {
                                                    // The remove followed by add at the same index
                                                    // replaces the slot and keeps the size equal to
                                                    // clist's.
                                                    childData.remove(i);
                                                    childData.add(i, albums);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        // Only a non-empty result sends the success code; an empty one sends the
                        // "no albums" code, which shows a toast.
                        if (classlist != null) {
                            if (classlist.size() != 0)
                                handler.obtainMessage(GET_CLASSES_ALBUM_SUCCESS).sendToTarget();
                            else
                                handler.obtainMessage(GET_CLASSES_ALBUM_NONE).sendToTarget();
                        }
                    } catch (Exception e) {
                        if (e != null)
                            e.printStackTrace();
                        handler.obtainMessage(GETMESSAGE_FAIL).sendToTarget();
                    }
                }
            });
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        }
    }

    class SelectOnLongTimeListener1 implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
            pic_type_uid = list.get(position).getPic_type_uid().trim();
            return false;
        }
    }

    /**
     * Starts a screen from static code with request code 1001, so onActivityResult reloads the
     * personal albums on return.
     */
    public static void intentPserson(Intent intent) {
        ((Activity) context).startActivityForResult(intent, 1001);
    }

    /**
     * Uses request code 1002, so the result's "classID" extra decides which class is reloaded.
     */
    public static void intentClass(Intent intent) {
        ((Activity) context).startActivityForResult(intent, 1002);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 个人相册发回
        if (requestCode == 1001) {
            // Returning from the personal album screen triggers a personal reload.
            getAlbum();
        }
        // 班级相册发回
        if (requestCode == 1002) {
            // A missing result intent skips the reload; otherwise the returned class is refetched
            // in "edit" mode so the current adapter is refreshed in place.
            if (data != null) {
                String classID = data.getStringExtra("classID");
                showType = "edit";
                getAlbumByClassUid(classID);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static delete mode so that it does not carry over to the next instance.
        editType = "";
        super.onDestroy();
    }
}
