/*
 * Shows recent chat contacts as slide-to-reveal rows, and a row's delete button wipes the stored
 * chat records with that contact. The contact list loads on a worker thread through
 * doSomethingInWorkThread and is handed back through a Handler, which installs the adapter and
 * toggles the empty-state text. Deletion runs on the calling thread, sets lastDeleteSucceeded, and
 * the click handler reads that flag right away to decide whether to remove the row. mList is
 * shared by the loader, the adapter and the delete path, and when a row starts sliding, the row
 * last reported fully open is shrunk.
 */
package com.tx.tongxun.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ContactEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.view.ListViewCompat;
import com.tx.tongxun.view.SlideView;

import java.util.ArrayList;
import java.util.List;

public class WipeChatRecord extends BaseActivity implements SlideView.OnSlideListener {
    private LinearLayout back;
    private DatabaseService dbService;
    private ListViewCompat list;
    private List<ContactEntity> mList;
    private LayoutInflater inflater;
    private TextView title, noData;
    private ProgressBar pb;
    private Handler handler;
    /**
     * Message codes sent to handler; each one hides the progress bar before its case runs.
     */
    private final int recentContactLoadComplete = 1, recentContactLoadFailed = 2, deleteRecordSuccess = 3, deleteRecordFailed = 4;
    /**
     * Row last reported fully open (status 2); kept so that another row starting to slide can
     * close it.
     */
    private SlideView mLastSlideViewWithStatusOn;
    private ImageLoader loader;
    private DisplayImageOptions option;
    private TextView backTv;
    private ContactAdapter adapter;
    /**
     * Written by deleteRecord and read straight after it in the delete click handler; this only
     * works because deleteRecord runs on the same thread without posting any work.
     */
    private boolean lastDeleteSucceeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wipe_record);
        initView();
        try {
            // A load failure here is only logged, and the activity is still registered with the
            // application.
            getRecentContact();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.getInstance().addActivity(this);
    }

    public void initView() {
        loader = ImageLoader.getInstance();
        option = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic)
                .showImageForEmptyUri(R.drawable.error_pic).showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
                .cacheOnDisk(true).build();
        inflater = LayoutInflater.from(this);
        list = (ListViewCompat) findViewById(R.id.wipe_recent_contact);
        mList = new ArrayList<>();
        dbService = new DatabaseService(this);
        backTv = (TextView) findViewById(R.id.back_tv);
        backTv.setText(getLastPageTitle(WipeChatRecord.this));
        back = (LinearLayout) findViewById(R.id.title_back_btn);
        title = (TextView) findViewById(R.id.title_name);
        title.setText("清除聊天记录");
        pb = (ProgressBar) findViewById(R.id.loading_title);
        noData = (TextView) findViewById(R.id.recentcontact_nodata);
        back.setOnClickListener(this);
        // A Handler built without a Looper argument binds to the current thread's Looper, here the
        // main thread, so handleMessage can update views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pb.setVisibility(View.GONE);
                switch (msg.what) {
                    case recentContactLoadComplete:
                        // The adapter exists only once loading succeeds, so rows and their delete
                        // buttons appear only after this point.
                        adapter = new ContactAdapter();
                        list.setAdapter(adapter);
                        if (mList.size() != 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                        break;
                    case recentContactLoadFailed:
                        showMsgShort("内部错误");
                        break;
                    // Only the empty-state text is refreshed here. Because the message is queued,
                    // this check runs after the click handler that called deleteRecord has
                    // returned.
                    case deleteRecordSuccess:
                        if (mList.size() != 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                        break;
                    case deleteRecordFailed:
                        if (mList.size() != 0) {
                            noData.setVisibility(View.GONE);
                        } else {
                            noData.setVisibility(View.VISIBLE);
                        }
                        break;
                }

            }

        };
    }

    public void getRecentContact() throws Exception {
        // The progress bar stays visible until handler receives either the success or the failure
        // message.
        pb.setVisibility(View.VISIBLE);
        doSomethingInWorkThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // mList is replaced on the worker thread before the message is posted, so the
                    // adapter created in handleMessage reads the new list.
                    mList = dbService.getRecentContact();
                    handler.obtainMessage(recentContactLoadComplete).sendToTarget();
                } catch (Exception e) {
                    if (e != null)
                        e.printStackTrace();
                    handler.obtainMessage(recentContactLoadFailed).sendToTarget();
                }

            }
        });
    }

    public void deleteRecord(String toId) {
        lastDeleteSucceeded = false;
        try {
            // A result of -1 counts as failure; any other value is treated as success.
            int result = dbService.deleteRecordById(getUser_2().getUserID(), toId);
            lastDeleteSucceeded = result != -1;
            if (result != -1) {
                // On success, the "聊天记录" new-message marker is cleared and the contact's
                // recent-chat entry is updated with null.
                MessageListFragment.cleanNewMessageByTitle("聊天记录");
                dbService.updateRecentChatById(toId, null);
                handler.obtainMessage(deleteRecordSuccess).sendToTarget();
            } else
                handler.obtainMessage(deleteRecordFailed).sendToTarget();
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
            handler.obtainMessage(deleteRecordFailed).sendToTarget();
        }

    }

    @Override
    public void onSlide(View view, int status) {
        // A row other than the tracked open one has started sliding, so the tracked row is shrunk.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // status 2: the slide view is fully opened
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }

    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public ContactEntity getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parents) {
            // A new SlideView is built on every call and convertView is ignored, so item.slideView
            // always points at the most recently bound view for that position.
            final SlideView slideView = new SlideView(WipeChatRecord.this);
            slideView.setContentView(inflater.inflate(R.layout.item_child_parents, null));
            slideView.setOnSlideListener(new SlideView.OnSlideListener() {

                @Override
                public void onSlide(View view, int status) {
                    if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                        mLastSlideViewWithStatusOn.shrink();
                    }

                    if (status == 2) {
                        mLastSlideViewWithStatusOn = (SlideView) view;
                    }
                }
            });
            ContactEntity item = mList.get(position);
            item.slideView = slideView;
            // Each freshly bound row starts closed, whatever state the entity's previous view was
            // in.
            item.slideView.shrink();
            TextView name = (TextView) slideView.findViewById(R.id.contact_name_parents);
            ImageView head = (ImageView) slideView.findViewById(R.id.contact_head_parents);
            ViewGroup holder = (ViewGroup) slideView.findViewById(R.id.holder);
            // The delete button sits in the slide view's hidden holder, which is reached by
            // sliding the row open.
            final TextView delete = (TextView) holder.findViewById(R.id.delete_holder);
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is the one captured when the row was bound, and it selects the
                    // contact whose teacher id is passed to deleteRecord.
                    deleteRecord(getItem(position).getTeacherId());
                    if (lastDeleteSucceeded) {
                        // The row is removed only when deleteRecord reported success, so a failed
                        // delete leaves the list unchanged.
                        SlideView.deleteCell(adapter, mList, slideView, position);
                    }
                }
            });
            slideView.findViewById(R.id.child_parent_divider).setVisibility(View.GONE);
            // With these options, defaultpic shows while loading, and error_pic shows for an empty
            // URI or a failed load. The image is cached in memory and on disk.
            loader.displayImage(getItem(position).getHeadPath(), head, option, new AnimateFirstDisplayListener());
            name.setText(item.getRealName());
            return slideView;
        }

    }
}
