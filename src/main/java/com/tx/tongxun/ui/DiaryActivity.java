/*
 * Shows the diary entries for the user from getUser_2 as a pull-to-refresh list, with that user's
 * avatar as the list header, a tap-to-load-more footer and a per-user background picture. A
 * refresh runs automatically 100 ms after setup or when the user pulls. It resets paging and runs
 * saveDiary on a worker thread. The completion message then triggers getDataFromDatabase, whose
 * message 3 rebuilds the adapter from the replaced data list. Load-more fetches the next page from
 * the network and appends it. Worker results reach the UI only through the handler built in
 * initView, and onActivityResult either re-runs the save step or stores and applies a new
 * background.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.adapter.DiaryAdapter;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.DiaryEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.UploadUtil;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的成长日记
 */
@SuppressLint("ResourceAsColor")
public class DiaryActivity extends BaseActivity
{
    private LinearLayout back;
    private PtrClassicFrameLayout frame;
    private StoreHouseHeader header;
    private Handler handler;
    private View footView;
    private TextView loadMore;
    private LinearLayout foot_loadmore;
    private ListView list;
    private TextView publish;
    private DiaryAdapter adapter;

    /**
     * Paging state: setData puts page back to 1 and pageSize to 10, loadNextPage advances page,
     * and the get_loadmore_f message moves it back by one.
     */
    private int page;
    private int pageSize;
    private String loadType;

    /**
     * Adapter's backing list: getDataFromDatabase replaces it wholesale from a worker thread, and
     * the get_loadmore_s message appends to it on the UI thread.
     */
    private List<DiaryEntity> data;
    List<DiaryEntity> loadMoreDiary;
    private InternetService internetService;
    private DatabaseService dbService;

    /**
     * What-codes for handler messages; getDataFromDatabase sends the literal 3, so any new code
     * must avoid 0 through 4.
     */
    private final int save_complete = 1, save_exception = 2, get_loadmore_s = 4, get_loadmore_f = 0;

    private ImageLoader loader;
    private DisplayImageOptions option;
    private ImageLoadingListener animateFirstListener;
    private ImageView head;
    private TextView title;
    private TextView backTv;
    private RelativeLayout diary_bg;
    private TextView setting_bg;
    /**
     * Preferences file "bg" maps a user ID to a saved background file path; onActivityResult
     * writes it and getSettingBg reads it.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * Request code for the picture picker; the publish flow uses 1001, and onActivityResult
     * branches on both codes.
     */
    private static final int code = 1000;
    /**
     * Most recently created instance, set in onCreate; the static intentPserson and settingBg
     * start activities through it, so an instance must exist first.
     */
    static DiaryActivity content;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary);
        content = this;

        // initView must run before getSettingBg and getDataFromDatabase, because it creates sp,
        // diary_bg, internetService and the handler those methods use.
        setData();
        initView();
        getSettingBg();
        try
        {
            // Loads stored diaries at once, so the list can fill before the automatic refresh
            // finishes.
            getDataFromDatabase();
        } catch (Exception e)
        {
            if (e != null)
            {
                e.printStackTrace();
            }
        }
        MyApplication.getInstance().addActivity(this);
    }

    public void initView()
    {
        data = new ArrayList<DiaryEntity>();
        internetService = new InternetService(DiaryActivity.this);
        dbService = new DatabaseService(DiaryActivity.this);
        loader = ImageLoader.getInstance();
        // Shows a placeholder while loading and an error picture for an empty URI or a failed
        // load; images are cached in memory and on disk.
        option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic).showImageForEmptyUri(R.drawable.error_pic).showImageOnFail(R.drawable.error_pic)
                .cacheInMemory(true).cacheOnDisk(true).build();
        animateFirstListener = new AnimateFirstDisplayListener();

        View layout = LayoutInflater.from(DiaryActivity.this).inflate(R.layout.item_diary_head, null);
        head = (ImageView) layout.findViewById(R.id.head);
        list = (ListView) findViewById(R.id.diary_list);
        loader.displayImage(getUser_2().getMemberHeadPath().toString(), head, option, animateFirstListener);
        // Header and footer are added before message 3 calls setAdapter; on older platform
        // versions ListView rejects addHeaderView after setAdapter.
        list.addHeaderView(layout);
        frame = (PtrClassicFrameLayout) this.findViewById(R.id.store_house_ptr_frame_diary);
        diary_bg = (RelativeLayout) findViewById(R.id.diary_bg);

        footView = LayoutInflater.from(DiaryActivity.this).inflate(R.layout.foot_load_more, null);
        setting_bg = (TextView) findViewById(R.id.setting_bg);
        // Raises setting_bg above its siblings in z-order so it stays visible and tappable.
        setting_bg.bringToFront();
        sp = getSharedPreferences("bg", 0);
        edit = sp.edit();
        loadMore = (TextView) footView.findViewById(R.id.load_more_text);
        foot_loadmore = (LinearLayout) footView.findViewById(R.id.foot);
        backTv = (TextView) findViewById(R.id.back_tv);
        backTv.setText(getLastPageTitle(this));
        publish = (TextView) findViewById(R.id.title_publish_btn);
        back = (LinearLayout) findViewById(R.id.title_back_btn);
        title = (TextView) findViewById(R.id.title_name);
        publish.setVisibility(View.VISIBLE);
        publish.setText("写日记");
        title.setText("成长日记");
        back.setOnClickListener(this);
        publish.setOnClickListener(this);
        setting_bg.setOnClickListener(this);
        // header
        header = new StoreHouseHeader(this);
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.yellow));
        header.initWithString("loading");
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);

        frame.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                frame.autoRefresh(false);
            }
        }, 100);

        frame.setPtrHandler(new PtrHandler()
        {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                // Resetting paging first means the save step works with page 1, and the next
                // load-more asks for page 2.
                setData();
                try
                {
                    saveDiary();
                } catch (Exception e)
                {
                    if (e != null)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                // Allows a pull only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        list.addFooterView(footView);
        loadMore.setOnClickListener(this);
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    // Every message ends the refresh animation, including load-more messages sent
                    // while no refresh is running.
                    frame.refreshComplete();
                    switch (msg.what)
                    {
                        case get_loadmore_f:
                            page--;
                            loadMore.setText("点击加载更多");
                            break;
                        case save_complete:
                            getDataFromDatabase();
                            break;
                        case save_exception:
                            showMsgShort("服务忙");
                            checkNetWork();
                            break;
                        case 3:
                            // The new adapter wraps whatever data holds: the list just returned
                            // from the database call, or the earlier list if that call threw.
                            adapter = new DiaryAdapter(DiaryActivity.this, data);
                            list.setAdapter(adapter);
                            break;
                        case get_loadmore_s:
                            // Relies on the adapter created by message 3. The loaded items are
                            // appended to data here on the UI thread.
                            List<DiaryEntity> more = (List<DiaryEntity>) msg.obj;
                            if (more != null && more.size() != 0)
                            {
                                data.addAll(more);
                            }
                            adapter.updateList(data);
                            loadMore.setText("点击加载更多");
                            break;
                    }
                } catch (Exception e)
                {
                    if (e != null)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private void getSettingBg()
    {
        // The default "" means no background has been saved for this user; a stored value is the
        // absolute file path written in onActivityResult.
        String path = sp.getString(getUser_2().getUserID(), "");
        if (path != null && path != "")
        {
            diary_bg.setBackgroundDrawable(Drawable.createFromPath(path));
        }
    }

    private void setData()
    {
        page = 1;
        pageSize = 10;
        loadType = "one";
    }

    // load more
    public void loadNextPage() throws Exception
    {
        loadMore.setText("正在加载...");
        // The page is advanced before the request, and a failure rolls it back. After a
        // failure, the next tap asks for the same page again.
        page++;
        // Captured as a final copy, so the worker requests the page chosen at tap time even if a
        // pull resets page meanwhile; the first tap sends "2" with pageSize "10".
        final int requestPage = page;
        doSomethingInWorkThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    List<DiaryEntity> result = internetService.getDiaryList(requestPage + "", pageSize + "");
                    loadMoreDiary = result;
                    handler.obtainMessage(get_loadmore_s, result).sendToTarget();
                } catch (Exception e)
                {
                    if (e != null)
                    {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(get_loadmore_f).sendToTarget();
                }
            }
        });
    }

    private void getDataFromDatabase() throws Exception
    {
        doSomethingInWorkThread("get", new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Replaces the field from the worker thread; the UI only picks up the new list
                    // when message 3 builds a new adapter.
                    data = internetService.getDiaryFromDatabase();
                } catch (Exception e)
                {
                    if (e != null)
                    {
                        e.printStackTrace();
                    }
                }
                // Sent even when the query throws, so the list is still rebuilt and the refresh
                // animation still ends.
                handler.obtainMessage(3).sendToTarget();
            }
        });
    }

    public static void intentPserson(Intent intent)
    {
        // Uses the same request code as the publish button, so its result also runs saveDiary in
        // onActivityResult.
        content.startActivityForResult(intent, 1001);
    }

    public void saveDiary() throws Exception
    {
        doSomethingInWorkThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // page and pageSize are read when the worker runs, not when saveDiary is
                    // called; after a pull they are 1 and 10.
                    internetService.saveDiary(getUser_2().getUserID(), page, pageSize);
                    handler.obtainMessage(save_complete).sendToTarget();
                } catch (Exception e)
                {
                    System.out.println("save diary exception");
                    // The handler shows a "busy" toast and calls checkNetWork; data keeps its
                    // current list.
                    handler.obtainMessage(save_exception).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.load_more_text:
                try
                {
                    loadNextPage();
                } catch (Exception e)
                {
                }
                break;
            case R.id.title_publish_btn:
                // Disabled so repeated taps cannot open several publish screens; onActivityResult
                // turns it back on for any returned request.
                publish.setEnabled(false);
                Intent intent = new Intent(DiaryActivity.this, PublishDiaryActivity.class);
                intent.putExtra("lastPageTitle", "成长日记");
                startActivityForResult(intent, 1001);
                break;
            case R.id.setting_bg:
                settingBg();
                break;
        }
    }

    public static void settingBg()
    {
        Intent in = new Intent();
        in.putExtra("max", 1);
        in.putExtra("lastPageTitle", "成长日记");
        in.setClass(content, PickPhotoDetialActivity.class);
        content.startActivityForResult(in, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        publish.setEnabled(true);
        if (requestCode == 1001)
        {
            // A result carrying flag "back" means nothing new was published. Any other 1001
            // result, including a null intent, re-runs saveDiary, which reloads the list through
            // save_complete and message 3.
            if (data != null && data.getStringExtra("flag").equals("back"))
            {
                return;
            } else
            {
                try
                {
                    saveDiary();
                } catch (Exception e)
                {
                    if (e != null)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (requestCode == code)
        {
            ArrayList<String> pics = new ArrayList<String>();
            if (data != null)
            {
                pics = data.getStringArrayListExtra("pics");
                if (pics != null)
                {
                    String path = pics.get(0).replace("file:/", "");
                    Bitmap map = null;
                    try
                    {
                        map = UploadUtil.getimage(path);
                    } catch (Exception e1)
                    {
                        if (e1 != null)
                        {
                            e1.printStackTrace();
                        }
                    }
                    // If the picture cannot be decoded, the background and the saved preference
                    // stay unchanged.
                    if (map == null)
                    {
                        return;
                    }
                    // mkdir creates only this one directory level directly under external storage.
                    File filepath = new File(Environment.getExternalStorageDirectory() + "/tx_bg/");
                    if (!filepath.exists())
                    {
                        filepath.mkdir();
                    }
                    // The file is named after the user ID, so each user keeps one background, and
                    // a new pick overwrites the old file.
                    File file = new File(filepath + "/" + getUser_2().getUserID() + ".png");
                    if (file.exists())
                    {
                        file.delete();
                    }
                    String bgpath = file + "";
                    try
                    {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        map.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                        // Applied at once, then saved under the user ID so that getSettingBg
                        // restores it on the next start.
                        diary_bg.setBackgroundDrawable(Drawable.createFromPath(bgpath));
                        edit.putString(getUser_2().getUserID(), bgpath);
                        edit.commit();
                    } catch (IOException e)
                    {
                        if (e != null)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
