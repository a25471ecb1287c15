/*
 * Shows a list of health-profile change notices sent by parents and lets the viewer mark each one
 * as reviewed. onResume shows a progress dialog and passes a loading job to
 * doSomethingInWorkThread; the result comes back as a handler message, which swaps the shared info
 * list and either shows the list or the empty-state text. Each row's review button posts the
 * review request the same way, and the handler redraws the rows and shows a toast on each outcome.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tx.tongxun.R;
import com.tx.tongxun.base.AnimateFirstDisplayListener;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ClassMessageEntity;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HealthClassMessageActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;

	private InternetService internetSerevice;

	private LayoutInflater inflater;

	private LinearLayout back_btn;

	private TextView backTv;

	private TextView txt_time;

	private TextView noMessage;

	private ListView message_listview;

	private ClassMessageAdapter adapter;

	private Dialog dialog;

	private LinearLayout dialogLayout;

	/**
	 * Shared by the handler, which replaces the reference, and the adapter, which reads it on
	 * every call, so the rows always show whatever list was installed last.
	 */
	private List<ClassMessageEntity> info = new ArrayList<ClassMessageEntity>();

	private ImageLoader imageloader;

	private DisplayImageOptions option;

	private ImageLoadingListener animateFirstListener;

	private Calendar ca;

	private SimpleDateFormat dateFormat;

	/**
	 * Message codes for the handler; the worker runnables post these so that dialog and view
	 * changes happen on the main thread.
	 */
	private final int getInfo_success = 1;

	private final int checked_success = 2;

	private final int checked_failed = 3;
	
	private final int submiting=4;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getInfo_success:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Swapping the reference is enough for the adapter, because it reads this field
				// rather than keeping its own copy.
				info = (List<ClassMessageEntity>) msg.obj;
				if (info.size() != 0) {
					message_listview.setVisibility(View.VISIBLE);
					noMessage.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					message_listview.setVisibility(View.GONE);
					noMessage.setVisibility(View.VISIBLE);
				}
				break;

			case checked_success:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The status was already set to "1" before this message was posted, so this redraw
				// turns the row's button to the reviewed state.
				adapter.notifyDataSetChanged();
				Toast.makeText(context, "审核成功!", Toast.LENGTH_LONG).show();
				break;
				
			case checked_failed:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				checkNetWork();
				Toast.makeText(context, "提交失败请重试!", Toast.LENGTH_LONG).show();
				break;
			
			case submiting:
				// The review runnable posts this code instead of calling showDialog itself, so the
				// dialog is shown on the main thread.
				showDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_message);
		MyApplication.getInstance().addActivity(this);
		// initView must run first, because initTime writes to txt_time, which initView looks up.
		initView();
		initTime();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		context = this;
		internetSerevice = new InternetService(this);

		back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		noMessage = (TextView) findViewById(R.id.noMessage);
		back_btn.setOnClickListener(this);
		backTv = (TextView) findViewById(R.id.back_tv);
		backTv.setText("健康管理");
		txt_time = (TextView) findViewById(R.id.txt_time);
		message_listview = (ListView) findViewById(R.id.class_message_list);
		inflater = LayoutInflater.from(this);
		dialog = new AlertDialog.Builder(this).create();
		dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		adapter = new ClassMessageAdapter(this);
		message_listview.setAdapter(adapter);
		animateFirstListener = new AnimateFirstDisplayListener();
		imageloader = ImageLoader.getInstance();
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.error_pic)
				.showImageOnFail(R.drawable.error_pic).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@SuppressLint("SimpleDateFormat")
	private void initTime() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ca = Calendar.getInstance();
		ca.setTime(new Date());
		// Built once at creation, so the shown time does not advance while the screen stays open.
		txt_time.setText(dateFormat.format(ca.getTime()) + "\t\t"
				+ getWeekOfDate(new Date()));
	}

	public static String getWeekOfDate(Date date)// 获取星期
	{
		String[] weekOfDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };

		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives an index
		// from 0 to 6. For example, Wednesday is 4, which gives index 3 and "星期三". A null date
		// uses the current time.
		int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}

		return weekOfDays[w];
	}

	@Override
	protected void onResume() {
		super.onResume();
		showDialog();
		try {
			doSomethingInWorkThread(new Runnable() {
				@Override
				public void run() {
					// Starts from the current list, so an exception still posts a message, which
					// closes the dialog and keeps the old rows. A null result from the service
					// posts nothing.
					List<ClassMessageEntity> result = info;
					try {
						// Loads the list on the worker thread; the handler installs it on the main
						// thread. If the call throws, the previous list is kept.
						result = internetSerevice.getClassMessage();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (result != null) {
						handler.obtainMessage(getInfo_success, result).sendToTarget();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDialog() {
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog stops the pool under this name.
				shutdownByName("DEFAULT_SINGLE_POOL_NAME");
			}
		});
		dialog.setCancelable(false);
		// The content view is replaced after show(), because AlertDialog builds its own window
		// content when it is first shown.
		dialog.getWindow().setContentView(dialogLayout);
		((TextView) dialogLayout.findViewById(R.id.message_progress))
				.setText("...");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	public class ClassMessageAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater layoutInflater;

		public ClassMessageAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return info.size();
		}

		@Override
		public Object getItem(int position) {
			return info.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position, so it changes whenever the list is replaced.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_class_message, null);
				holder = new ViewHolder();
				holder.message_content1 = (TextView) convertView
						.findViewById(R.id.message_content1);
				holder.message_content = (TextView) convertView
						.findViewById(R.id.message_content);
				holder.message_check = (TextView) convertView
						.findViewById(R.id.message_check);
				holder.headImg = (CircleImageView) convertView
						.findViewById(R.id.message_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// allergy history and genetic history are joined by "&&&&"
			String[] content = info.get(position).getDisease_Content1()
					.split("&&&&");
			String genetic = content.length > 1 ? content[1] : "";
			holder.message_content1.setText("过敏史:" + content[0] + "\n"
					+ "遗传史:" + genetic);
			SpannableStringBuilder style = new SpannableStringBuilder(info.get(
					position).getMemberRealName()
					+ "家长修改了健康管理幼儿资料,内容为:");
			// Colours only the parent's name, from index 0 to its length. For example, a
			// two-character name colours the first two characters.
			style.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.replyName)),
					0,
					info.get(position).getMemberRealName().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.message_content.setText(style);

			imageloader.displayImage(
					info.get(position).getMemberHeadImgPath(), holder.headImg,
					option, animateFirstListener);

			if (info.get(position).getDisease_Status().equals("1")) {
				holder.message_check.setText("已审核");
				// The click listener must be cleared here, because a recycled view may still carry
				// the submit listener from an unreviewed row.
				holder.message_check.setOnClickListener(null);
				holder.message_check.setBackgroundColor(getResources()
						.getColor(R.color.lightgrey));
			} else {
				holder.message_check.setText("未审核");
				holder.message_check.setBackgroundColor(getResources()
						.getColor(R.color.blue));
				// The listener captures this row's position, and the runnable reads
				// info.get(position) at the time it runs.
				holder.message_check.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							doSomethingInWorkThread(new Runnable() {

								@Override
								public void run() {
									handler.obtainMessage(submiting).sendToTarget();
									try {
										if (internetSerevice.submitChecked(
												info.get(position)
														.getDisease_Uid(), info
														.get(position)
														.getDisease_MemberUid())) {
											// The status is changed in place before the success
											// message is posted, so the redraw it triggers shows
											// this row as reviewed.
											info.get(position)
													.setDisease_Status("1");
											handler.obtainMessage(
													checked_success)
													.sendToTarget();
										} else {
											handler.obtainMessage(
													checked_failed)
													.sendToTarget();
										}
									} catch (Exception e) {
										e.printStackTrace();
										// An exception is reported the same way as a false result,
										// so the dialog closes in both cases.
										handler.obtainMessage(checked_failed).sendToTarget();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Keeps the looked-up child views in the row's tag, so recycled rows skip the findViewById
		 * calls.
		 */
		private class ViewHolder {
			CircleImageView headImg;

			TextView message_content;

			TextView message_content1;

			TextView message_check;
		}
	}
}
