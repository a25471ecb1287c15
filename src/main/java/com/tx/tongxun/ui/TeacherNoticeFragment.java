/*
 * Lists notices in a fragment and fetches them again each time the fragment resumes. onAttach
 * keeps the context and creates the service, onCreateView inflates the layout, and
 * onActivityCreated finds the list view, so all three are ready by onResume. The fetch runs on a
 * single-thread pool, stores the list in noticeList and posts a code to the Handler. The Handler
 * then sets a new adapter or shows a short failure toast.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.NoticeListAdapter;
import com.tx.tongxun.entity.NewsBean;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.ThreadManager;

import java.util.List;

public class TeacherNoticeFragment extends Fragment {
    private Context context;
    private ListView listview;
    private View view;
    private List<NewsBean> noticeList = null;
    private InternetService internetService;
    /**
     * Always the first page of ten notices; nothing in this class changes either value.
     */
    private int page = 1;
    private int pagesize = 10;

    private final int Get_Notice_Success = 1;
    private final int Get_Notice_Fail = 2;
    /**
     * Built when the fragment is constructed, so it binds to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Get_Notice_Success:
                    listview.setAdapter(new NoticeListAdapter(noticeList, context));
                    break;
                case Get_Notice_Fail:
                    Toast.makeText(context, "获取通知失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        initData();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_teacher_notice, container, false);
        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    public void initData() {
        internetService = new InternetService(context);
    }

    public void initView() {
        listview = ((ListView) view.findViewById(R.id.class_notice));
    }

    public void onResume() {
        super.onResume();
        getNotices();
    }

    public void getNotices() {
        ThreadManager.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Requests a fixed notice source by its identifier string; the list is written
                    // on the pool thread and read by the Handler after the message arrives.
                    noticeList = internetService.getNoticeList("ad38cfa0-46b0-4407-bbdc-f46ba8d7340f", page, pagesize);
                    handler.obtainMessage(Get_Notice_Success).sendToTarget();
                } catch (Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(Get_Notice_Fail).sendToTarget();
                }
            }
        });
    }
}
