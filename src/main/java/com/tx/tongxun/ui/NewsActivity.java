/*
 * Shows a paged news list that can be filtered by news type. onCreate wires the views and starts
 * fetching the type list; once the spinner gets its adapter, each selection resets paging and
 * fetches page 1. onResume, pull-to-refresh and a successful publish also reload page 1, while
 * pull-up asks for the next page. Requests run through doSomethingInWorkThread and report back
 * through the handler, which updates newslist, the adapter and the empty-state text. Page, load
 * type and the current list object are captured when a request starts, so a result for a list that
 * has since been replaced is dropped.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.NewsListAdapter;
import com.tx.tongxun.adapter.NewsTypeAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.NewsBean;
import com.tx.tongxun.entity.NewsTypeBean;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.view.SlidingDeleteListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新闻列表
 *
 */
public class NewsActivity extends BaseActivity implements SlidingDeleteListView.IXListViewListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Set to this in onCreate and used by the publish button's click listener as the Intent's
     * source context.
     */
    NewsActivity context;
    private TextView title, message, no_message, backTv, news_publish;
    private SlidingDeleteListView mListView;
    private LinearLayout layout, back;

    /**
     * Always replaced with a new list on a fresh load instead of cleared, so getNewsList can tell
     * a stale result by comparing list identity.
     */
    private List<NewsBean> newslist = new ArrayList<NewsBean>();

    private Dialog dialog;
    private LayoutInflater inflater;
    /**
     * page is 1-based; setData resets it to 1 and pageSize to 10, so page 3 asks for items 21 to
     * 30.
     */
    private int page, pageSize;
    /**
     * Only used to delay refresh and load-more work by 1000 ms.
     */
    private Handler mHandler;
    private NewsListAdapter newsAdapter;

    /**
     * Message codes handled by handler; Get_Message_None shows the empty-state text.
     */
    private final int Get_Message_None = 0;
    // 获取新闻类型列表成功
    private final int Get_NewsType_Succes = 1;
    // 获取新闻列表成功
    private final int Get_NewsList_Success = 2;
    // 新闻数据已全部加载完毕
    private final int Get_NewsList_All = 3;

    /**
     * Built in the constructor, so it is bound to the looper of the thread that constructs the
     * activity; workers post UI work through it.
     */
    private Handler handler;
    // 新闻列表的加载类型 （初次加载 or 上拉加载下一页）有两种取值：one more
    private String loadType;
    // 网络请求服务
    private static InternetService internetService;
    private static DatabaseService dbHandler;
    private ProgressBar pb;
    // 新闻类型下拉框
    private Spinner typeList;
    /**
     * Static, so it is shared by all instances and can carry over from an earlier one. It stays
     * null until a spinner item is selected and is passed unchanged to getNewsList.
     */
    private static String newsTypeUid = null;
    // 存放新闻类型列表
    private List<NewsTypeBean> newsTypeList;// 新闻分类
    /**
     * Read from getUser_2 in findview; the value "student" hides the publish button.
     */
    private static String roleName;

    public NewsActivity() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent when a first-page load returns no items or the type list comes back
                    // null.
                    case Get_Message_None:// 标志作用
                        //如果无信息，则显示
                        no_message.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        no_message.setText("暂无新闻信息");
                        break;
                    case Get_NewsType_Succes:// 标志作用
                        // 获取新闻类型列表成功时接收的信息，将list列表对象显示
                        // 判断集合中的数据是否为0，若为0，则显示暂无新闻信息
                        if (newsTypeList.size() == 0) {
                            no_message.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            no_message.setText("暂无新闻信息");
                        } else {
                            // Once the spinner has an adapter, its initial selection normally
                            // calls getNewsTypeUid.onItemSelected, which starts the page-1 load
                            // for the first type.
                            typeList.setAdapter(new NewsTypeAdapter(NewsActivity.this, newsTypeList));
                        }
                        break;
                    // 获取新闻列表成功时接收的信息
                    case Get_NewsList_Success:
                        if (newslist.size() > 0) {
                            no_message.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            // msg.obj is the load type captured when the request was made, not the
                            // current loadType field.
                            if ("one".equals(msg.obj)) {
                                // 初次加载

                                newsAdapter = new NewsListAdapter(newslist, NewsActivity.this, "news");
                                //将消息显示
                                mListView.setAdapter(newsAdapter);
                            } else if ("more".equals(msg.obj)) {
                                // 上拉加载更多
                                newsAdapter.notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        } else {
                            no_message.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            no_message.setText("暂无新闻信息");
                            dialog.dismiss();
                        }
                        break;
                    // 新闻数据全部加载完毕
                    case Get_NewsList_All:
                        // Reached when a "more" request returns zero items.
                        Toast.makeText(NewsActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // Runs after every message, including the default case, hiding the progress bar
                // that getNewsList and getTypeList show.
                pb.setVisibility(View.GONE);
            }
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_news);
        context = this;
        findview();
        initData();
        MyApplication.getInstance().addActivity(this);

    }

    @Override
    protected void onResume() {
        // 每次进新闻列表时都要重新加载数据
        newslist = new ArrayList<NewsBean>();
        setData();
        getNewsList();
        super.onResume();
    }

    /**
     * 查询组件
     */
    private void findview() {
        // Both services are static and are recreated each time an instance runs findview.
        internetService = new InternetService(this);
        dbHandler = new DatabaseService(this);
        pb = (ProgressBar) findViewById(R.id.loading_title);
        // 新闻的类型
        typeList = (Spinner) findViewById(R.id.NewsTypeList);
        // 发布
        news_publish = (TextView) findViewById(R.id.title_complete_btn);
        news_publish.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title_name);
        back = (LinearLayout) findViewById(R.id.title_back_btn);
        back.setOnClickListener(this);
        no_message = (TextView) findViewById(R.id.no_notice);
        inflater = LayoutInflater.from(this);
        // 左上角显示的上一个界面的标题
        backTv = (TextView) findViewById(R.id.back_tv);
        backTv.setText(getLastPageTitle(this));
        // 获取用户的角色名称
        roleName = getUser_2().getRoleName();
        // Students get no publish button; initData shows it again for every other role.
        if (roleName.equals("student")) {
            news_publish.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化数据
     */
    private void initData() {
        setData();
        dialog = new AlertDialog.Builder(this).create();
        inflater = LayoutInflater.from(this);
        layout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
        message = (TextView) layout.findViewById(R.id.message_progress);
        title.setText("新闻动态");
        loadType = "one";
        news_publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("type", "receptionNews");
                intent.setClass(context, PublishNewsActivity.class);
                Bundle b = new Bundle();
                b.putString("lastPageTitle", "新闻列表");
                intent.putExtras(b);
                // Request code 1000 is the one onActivityResult checks for a successful publish.
                startActivityForResult(intent, 1000);
            }
        });

        if (!roleName.equals("student")) {
            news_publish.setVisibility(View.VISIBLE);
        }
        // Registered before the type list loads, so the selection that follows setting the adapter
        // is caught.
        typeList.setOnItemSelectedListener(new getNewsTypeUid());
        // Failures inside the worker are reported through postLoadError; this catch only sees
        // exceptions thrown while scheduling the work.
        try {
            getTypeList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler = new Handler();
        // mListView is found only here, so the handler branches that use it depend on initData
        // having returned before any message is processed.
        mListView = (SlidingDeleteListView) findViewById(R.id.news_list);

        // 设置是否能上拉加载更多
        mListView.setPullLoadEnable(true);
        // 设置是否能向左滑动
        mListView.setEnableSlidingDelete(true);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setXListViewListener(this);
    }

    /**
     * 设置数据
     */
    private void setData() {
        page = 1;
        pageSize = 10;
        loadType = "one";
    }

    /**
     * Appends the returned page in order; used for "more" results.
     */
    private void setNews(List<NewsBean> list) {
        for (int i = 0; i < list.size(); i++) {
            newslist.add(list.get(i));
        }
    }

    /**
     * Posted through handler so the progress bar and the toast are touched on the handler's
     * thread.
     */
    private void postLoadError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pb.setVisibility(View.GONE);
                Toast.makeText(NewsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取新闻列表
     */
    private void getNewsList() {
        pb.setVisibility(View.VISIBLE);
        // Captured now because onLoadMore, onRefresh or a new selection can change these fields
        // before the worker finishes. Example: a page-2 "more" request is pending when the user
        // pulls to refresh; newslist is replaced, so the page-2 result finds target != newslist
        // and is dropped.
        final int reqPage = page;
        final String reqType = loadType;
        final List<NewsBean> target = newslist;
        try {
            doSomethingInWorkThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // page and load type are taken when the load is requested.
                        final List<NewsBean> list = internetService.getNewsList(newsTypeUid, reqPage + "", pageSize + "");
                        // A null list throws here, lands in the catch below and shows the
                        // load-failure toast.
                        if (list.size() != 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A newer load has replaced the list, so this result is dropped.
                                    if (target != newslist) {
                                        return;
                                    }
                                    if (reqType.equals("one")) {
                                        // A first load replaces the whole list with the returned
                                        // page.
                                        newslist = list;
                                    } else {
                                        setNews(list);
                                    }
                                    // Sent only after newslist has been updated, so the handler
                                    // sees the new data.
                                    handler.obtainMessage(Get_NewsList_Success, reqType).sendToTarget();
                                }
                            });
                        } else {
                            // 如果类型为第一加载，则显示暂无相关信息
                            if (reqType.equals("one")) {
                                handler.obtainMessage(Get_Message_None).sendToTarget();
                            } else {
                                handler.obtainMessage(Get_NewsList_All).sendToTarget();
                            }

                        }
                    } catch (Exception e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        postLoadError();
                    }
                }
            });
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    public void getTypeList() throws Exception {
        pb.setVisibility(View.VISIBLE);
        // A placeholder until the worker assigns the fetched list; a null result then produces the
        // empty-state message.
        newsTypeList = new ArrayList<NewsTypeBean>();
        doSomethingInWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    newsTypeList = internetService.getNewsType();
                    if (newsTypeList != null) {
                        handler.obtainMessage(Get_NewsType_Succes).sendToTarget();
                    } else {
                        handler.obtainMessage(Get_Message_None).sendToTarget();
                    }
                } catch (Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    postLoadError();
                }
            }
        });
    }

    /*
     * 对数据进行监听，实现对数据的不同加载
     */
    class getNewsTypeUid implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
            typeList = (Spinner) adapter;
            // 得到新闻类型的id
            newsTypeUid = newsTypeList.get(position).getId();
            setData();
            newslist = new ArrayList<NewsBean>();
            getNewsList();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            Log.i("mesage", arg0.getClass().getName());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 1000 carrying flag "success" reloads from page 1; any other
        // result leaves the list as it is.
        if (requestCode == 1000 && data != null && data.getExtras() != null) {
            String flag = data.getExtras().getString("flag");
            if (flag != null && flag.equals("success")) {
                newslist = new ArrayList<NewsBean>();
                setData();
                getNewsList();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /*
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // After 1000 ms the list reloads from page 1. onLoad stops the header at once, without
        // waiting for the fetch to finish.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setData();
                newslist = new ArrayList<NewsBean>();
                getNewsList();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // loadType stays "more" until setData resets it. Example: page 1 becomes 2, and
                // the result is appended.
                loadType = "more";
                page = page + 1;
                getNewsList();
                onLoad();
            }
        }, 1000);
    }

    private void onLoad() {
        // Formats the current time as the list's last-refresh label.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(str);
    }

    @Override
    public void onScrollListener(int flag) {

    }

    @Override
    public void onScrollListenerBottom() {

    }

    @Override
    public void onClick(View v) {
        // Clicks on the back button, registered in findview, are handed to BaseActivity's onClick.
        super.onClick(v);
    }
}
