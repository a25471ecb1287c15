/*
 * Loads and shows the detail of one reply passed in through the intent. onCreate reads the reply,
 * wires the pull-to-refresh header and the list, then starts a load, and each pull starts the same
 * load. The worker thread fetches the list and posts message 1 or 2 to the handler, which switches
 * between the list and the no-data view and releases the refresh header. A static reference to the
 * live instance lets setResult close it from outside.
 */
package com.tx.tongxun.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.adapter.AboutMeAdapter;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassCircleEntity;
import com.tx.tongxun.entity.ClassCircleReplyAboutMeEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.util.InputUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.List;

/**
 * Shows the detail of the reply passed in the "replay" extra. The detail is loaded in onCreate
 * and again on pull-to-refresh through getCircleDetail, using the reply's getReply_replyUid().
 */
public class ReplayDetailActivity extends BaseActivity
{

	private ListView list;

	public int screenWidth;

	private LinearLayout back_btn;

	private TextView title;

	/**
	 * Static, so each new instance's initData replaces the service that the workers of all
	 * instances use.
	 */
	private static InternetService internetService;

	/**
	 * Holds the most recently created instance until it is destroyed. The static setResult()
	 * finishes whichever instance this points to.
	 */
	private static Context context;

	private PtrClassicFrameLayout frame;

	private MaterialHeader header;

	private ClassCircleReplyAboutMeEntity replay;

	/**
	 * Written by the worker thread and read by the handler on the UI thread after message 1; null
	 * until the first successful load.
	 */
	private List<ClassCircleEntity> replayList = null;

	private LinearLayout input;

	private TextView backTv;

	private AboutMeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replay_detail);
		// Set here, so a later instance replaces an earlier one as the target of setResult.
		context = this;
		MyApplication.getInstance().addActivity(this);
		initData();
		// Initial load; it comes after initData because the worker needs replay and
		// internetService, which are set there.
		getReplayDetail();
	}

	@Override
	protected void onDestroy()
	{
		// Clears the reference only if it still points to this instance, so destroying an older
		// instance leaves a newer one reachable.
		if (context == this)
		{
			context = null;
		}
		super.onDestroy();
	}

	private void initData()
	{
		internetService = new InternetService(this);
		backTv = (TextView) findViewById(R.id.back_tv);
		input = (LinearLayout) findViewById(R.id.replyBox);
		backTv.setText(getLastPageTitle(this));
		title = (TextView) findViewById(R.id.title_name);
		back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		frame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);
		title.setText("动态详情");
		list = (ListView) findViewById(R.id.classcircle_list);
		back_btn.setOnClickListener(this);
		// Null when the extra is missing; then the load does nothing and each pull ends at once.
		replay = (ClassCircleReplyAboutMeEntity) getIntent().getSerializableExtra("replay");
		int colors[] = getResources().getIntArray(R.array.google_colors);
		header = new MaterialHeader(this);
		header.setColorSchemeColors(colors);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header is full width and as tall as
		// its own content.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPtrFrameLayout(frame);
		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);
		frame.setPtrHandler(new PtrHandler()
		{

			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				// With no reply there is nothing to fetch and no message will arrive, so the
				// header has to be released here.
				if (replay == null)
				{
					frame.refreshComplete();
					return;
				}
				getReplayDetail();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
			{
				// Lets the library's default check decide whether the list is at a position where
				// a pull may start.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		// Touching the list hides the reply box and its keyboard
		list.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				if (event.getAction() == MotionEvent.ACTION_UP && input.getVisibility() == View.VISIBLE)
				{
					InputUtil.HideKeyboard(input.findViewById(R.id.input_content));
					input.setVisibility(View.GONE);
				}
				// Returning false passes the touch on to the list, so scrolling and item clicks
				// still work.
				return false;
			}
		});
	}

	private void getReplayDetail()
	{

		try
		{
			// The work is submitted under the name "get"; if submitting throws, the error is only
			// logged and no message is sent.
			doSomethingInWorkThread("get", new Runnable()
			{

				@Override
				public void run()
				{
					if (replay != null)
					{
						try
						{
							// This runs on the worker thread, and message 1 hands the result to
							// the UI thread. On an exception message 2 is sent instead.
							replayList = internetService.getCircleDetail(replay.getReply_replyUid());
							handler.obtainMessage(1).sendToTarget();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							handler.obtainMessage(2).sendToTarget();
						}
					}
				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	Handler handler = new Handler()
	{

		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 1:
				if (replay != null)
				{
					// An empty result shows the no-data view in place of the list.
					if (replayList.size() == 0)
					{
						list.setVisibility(View.GONE);
						findViewById(R.id.classCircle_noData).setVisibility(View.VISIBLE);
					}
					else
					{
						list.setVisibility(View.VISIBLE);
						findViewById(R.id.classCircle_noData).setVisibility(View.GONE);
						// A new adapter is built on each load from the fresh list, the reply box
						// and the display width in pixels.
						adapter = new AboutMeAdapter(ReplayDetailActivity.this, replayList, input, getWindow()
								.getWindowManager().getDefaultDisplay().getWidth());
						list.setAdapter(adapter);
					}
				}
				// Runs for every message 1, whether it came from the first load or from a pull.
				frame.refreshComplete();

				break;
			case 2:
				// On failure the list is hidden even if an earlier load filled it, and a short
				// failure toast is shown.
				list.setVisibility(View.GONE);
				findViewById(R.id.classCircle_noData).setVisibility(View.VISIBLE);
				Toast.makeText(ReplayDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				frame.refreshComplete();
				break;
			}
		};
	};

	/**
	 * Static, so code with no reference to this activity can close it; with no live instance it
	 * returns without effect.
	 */
	public static void setResult()
	{

		if (context == null)
		{
			return;
		}
		Intent intent = new Intent();
		// The result carries del set to "true" with RESULT_OK and is delivered when the screen
		// finishes.
		intent.putExtra("del", "true");
		((Activity) context).setResult(Activity.RESULT_OK, intent);
		((Activity) context).finish();
	}
}
