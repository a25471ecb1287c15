/*
 * Screen for composing a group text message: the user types up to 65 characters, picks recipients
 * on a second screen, and the message is sent through the internet service on a worker thread. The
 * picker's result comes back in onActivityResult as a type string (All, AllTeacher or AllStudent),
 * a class list and a nested student list, and each choice is shown as a removable tag in the
 * FlowLayout; removing a tag clears that entry's check flag. On send, the checked student member
 * ids and class ids are joined with commas into str and strclass, which sendMessage reads from the
 * worker thread. handler reports the send result on the main thread, while mHandler shows the
 * remaining message count fetched at startup and resizes the layout when the tag layout changes
 * height.
 */
package com.tx.tongxun.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.entity.ClassGroupEntity;
import com.tx.tongxun.entity.CommonResult;
import com.tx.tongxun.entity.MessageCountEntity;
import com.tx.tongxun.entity.MessageCountEntityResult;
import com.tx.tongxun.entity.StudentEntity;
import com.tx.tongxun.util.NetWorkUtil;
import com.tx.tongxun.view.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送消息主页
 */
@SuppressLint("HandlerLeak")
public class SendMessageActivity extends BaseActivity implements
		FlowLayout.OnLineChangeListener {

	// 快速点击
	protected long lastClickTime = 0;
	/**
	 * Minimum gap in milliseconds between two over-limit toasts, compared against lastClickTime in
	 * the text watcher.
	 */
	protected final int TIME_INTERVAL = 1000;
	/**
	 * What codes for handler: REQUEST_FOR carries a CommonResult after a reply, REQUEST_FOR_ERROR
	 * is used when the reply is null or the call threw.
	 */
	private final int REQUEST_FOR = 101;
	private final int REQUEST_FOR_ERROR = 102;

	/**
	 * Task name passed to doSomethingInWorkThread and to shutdownByName when the progress dialog
	 * is cancelled, which ties the cancel to the running send.
	 */
	private final String REQUESTFOR = "REQUESTFOR";
	// 图标
	private ImageView image_add;

	// 返回
	private LinearLayout back;
	private TextView back_tv;
	private TextView titleName;
	// 消息内容
	private EditText edit_txt;
	// 数量
	private TextView num_txt;
	// 剩余短信条数
	private TextView m_num_txt;
	// layout contain添加标签的流布局
	FlowLayout flowLayout;
	// 填充布局
	private LayoutInflater inflater;

	/**
	 * Students grouped as returned by the picker; only entries with isCheck() true are sent, and
	 * the whole structure is passed back to the picker on the next add so earlier choices are
	 * kept.
	 */
	private List<List<StudentEntity>> list = null;
	/**
	 * Static, so it is shared by every instance of this screen; onCreate replaces it with a new
	 * empty list each time a screen is created.
	 */
	private static List<ClassGroupEntity> classList = null;
	// 存储选中联系人id
	private List<String> strlist = null;

	// 存储班级
	private List<String> strclassList = null;
	// 选中联系人id，逗号分隔
	private String str = "";

	/**
	 * Comma-joined class ids built at send time, in the same format as str.
	 */
	private String strclass = "";

	private String typeTxt;

	private Dialog dialog;

	private LinearLayout dialogLayout;

	// 完成
	private TextView titleOk;
	// 布局
	private RelativeLayout relative_layout;
	private TextView notice_txt;
	/**
	 * Recipient group chosen in the picker, or empty; when it equals All, sendMessage passes empty
	 * id strings.
	 */
	private String type = "";
	/**
	 * Runs on the main thread: on success it clears the joined id strings, dismisses the progress
	 * dialog, shows the server's result text and closes the screen; on error it only dismisses the
	 * dialog and asks for a retry, so the screen stays open.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case REQUEST_FOR:
				str = "";
				strclass = "";
				dialog.dismiss();
				CommonResult result = (CommonResult) msg.obj;
				showMsgShort(result.getResult());
				finish();
				break;
			case REQUEST_FOR_ERROR:
				dialog.dismiss();
				showMsgShort("发送失败请重试!");
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * What 0 shows a load failure, 1 sets relative_layout's height to the Integer in obj, 2 shows
	 * the count from the MessageCountEntity in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMsgShort("获取数据失败");
				break;
			case 1: {
				// The cast to LinearLayout params means relative_layout must sit inside a
				// LinearLayout, or a ClassCastException is thrown here.
				LinearLayout.LayoutParams Llp = (LinearLayout.LayoutParams) relative_layout
						.getLayoutParams();
				int height = (Integer) msg.obj;
				Llp.height = height;
				relative_layout.setLayoutParams(Llp);
			}
				break;
			case 2:
				MessageCountEntity entity = (MessageCountEntity) msg.obj;
				m_num_txt.setText("剩余短信条数:" + entity.getCount());

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);

		inflater = LayoutInflater.from(this);
		// The dialog and its content view are built once here and reused by showDialog for every
		// send.
		dialog=new AlertDialog.Builder(this).create();
		dialogLayout=(LinearLayout) inflater.inflate(R.layout.dialog, null);
		strlist = new ArrayList<String>();
		strclassList = new ArrayList<String>();

		list = new ArrayList<List<StudentEntity>>();
		classList = new ArrayList<ClassGroupEntity>();

		relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);

		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		// Registers this activity for OnLineChange callbacks from the tag layout.
		flowLayout.setListener(this);

		num_txt = (TextView) findViewById(R.id.num_txt);

		titleName = (TextView) findViewById(R.id.title_name);
		// 剩余短信条数
		m_num_txt = (TextView) findViewById(R.id.m_num_txt);
		notice_txt = (TextView) findViewById(R.id.notice_txt);
		titleName.setText("群发短信");

		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setText("主页");

		titleOk = (TextView) findViewById(R.id.title_complete_btn);
		titleOk.setVisibility(View.VISIBLE);
		titleOk.setText("发送");
		titleOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only text counts as empty, so it falls to the else branch and the
				// content prompt is shown.
				if (!checkEmpty(edit_txt.getText().toString())) {
					// 清除上一次发送收集的数据
					strlist.clear();
					strclassList.clear();
					str = "";
					strclass = "";
					// 获取联系人选择的id_student
					for (int i = 0; i < list.size(); i++) {
						// Null groups are skipped.
						if (list.get(i) != null) {
							for (int j = 0; j < list.get(i).size(); j++) {
								if (list.get(i).get(j).isCheck()) {
									strlist.add(list.get(i).get(j)
											.getStudent_MemberUid());
								}
							}
						}
					}
					// 获取选中班级id
					for (int i = 0; i < classList.size(); i++) {
						if (classList.get(i).isCheck()) {

							strclassList.add(classList.get(i).getClass_Uid());

						}
					}
					// With neither a student nor a class checked nothing is sent, even when type
					// is All.
					if (strlist.size() == 0 && strclassList.size() == 0) {
						Toast.makeText(SendMessageActivity.this, "请添加收信人",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// 添加选中的联系人字符串收集
						for (int i = 0; i < strlist.size(); i++) {

							// i < size always holds inside the loop, so a comma goes before every
							// id except the first; ids a, b, c give "a,b,c".
							if (i > 0 && i < strlist.size()) {
								str += ",";
							}
							str += strlist.get(i);
							System.out.println(str);
						}
						// 班级id集合
						for (int i = 0; i < strclassList.size(); i++) {

							if (i > 0 && i < strclassList.size()) {
								strclass += ",";
							}
							strclass += strclassList.get(i);

						}

						// sendMessage reads str, strclass and type from the worker thread, so both
						// strings must be complete before this call.
						sendMessage();
					}
				} else {
					Toast.makeText(SendMessageActivity.this, "请输入短信内容",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		image_add = (ImageView) findViewById(R.id.image_add);

		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		image_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳到选择联系人页面
				Bundle bundle = new Bundle();

				// Only non-empty selections are handed to the picker, so it starts with nothing
				// chosen the first time.
				if (list.size() > 0) {
					bundle.putSerializable("choiseList", (Serializable) list);
				}

				if (classList.size() > 0) {
					bundle.putSerializable("classList",
							(Serializable) classList);
				}
				// type is handed to the picker once and then cleared here; it stays set only if
				// the picker returns it again in its result.
				if (type.length() > 0) {
					bundle.putString("type", type);
					type = "";
				}

				str = "";
				strclass = "";
				// Request code 1000 is the one onActivityResult checks, together with result code
				// 1001.
				openActivityForResult(UserGroupActivity.class, bundle, 1000,
						false);
				;
			}
		});
		// 输入框
		edit_txt = (EditText) findViewById(R.id.edit_txt);
		edit_txt.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			private int editStart;

			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = edit_txt.getSelectionStart();
				editEnd = edit_txt.getSelectionEnd();
				// The counter shows the length before trimming, e.g. 70/65 after a paste; the
				// setText below runs this watcher again, which then shows 65/65.
				num_txt.setText(temp.length() + "/" + 65);

				if (temp.length() > 65) {
					// Removes the characters just before the cursor that go past the limit,
					// then puts the cursor at the end of what remains of the input.
					int excess = temp.length() - 65;
					// Example: 70 characters with the cursor at 70 give excess 5, so characters 65
					// to 70 are deleted and the cursor is put at 65.
					s.delete(editStart - excess, editEnd);
					int tempSelection = editStart - excess;
					edit_txt.setText(s);
					edit_txt.setSelection(tempSelection);
					// Typing past the limit calls this on every change, so the warning is limited
					// to one toast per TIME_INTERVAL.
					if (System.currentTimeMillis() - lastClickTime >= TIME_INTERVAL) {
						lastClickTime = System.currentTimeMillis();
						Toast.makeText(SendMessageActivity.this, "你输入的字数已经超过了限制！",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		// 获取短信条数
		getMessageCount();

	}

	// 联系人选择返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the picker's result is handled; all old tags are removed first and then rebuilt
		// from the returned data.
		if (requestCode == 1000 && resultCode == 1001) {
			// 群发选中回来
			// 清除
			flowLayout.removeAllViews();
			// A type result adds one tag labelled with its group name; that tag's delete button
			// clears type so the next send uses the id lists.
			if (data.hasExtra("type")) {
				// 全体，老师,学生

				type = data.getStringExtra("type");

				if (type.equalsIgnoreCase("All")) {
					typeTxt = "全体师生";
				} else if (type.equalsIgnoreCase("AllTeacher")) {
					typeTxt = "老师";
				} else if (type.equalsIgnoreCase("AllStudent")) {
					typeTxt = "全体学生";
				}

				{

					LinearLayout.LayoutParams rpInter = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					final LinearLayout linearView1 = (LinearLayout) LayoutInflater
							.from(this).inflate(R.layout.user_m_layout, null);
					rpInter.setMargins(5, 10, 5, 10);
					linearView1.setLayoutParams(rpInter);
					final TextView txt_name = (TextView) linearView1
							.findViewById(R.id.txt_name);
					txt_name.setText(typeTxt);
					// 删除该标签
					ImageView image = (ImageView) linearView1
							.findViewById(R.id.delete_btn);

					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							flowLayout.removeView((View) v.getParent());
							type = "";
						}
					});
					// 填充数据

					flowLayout.addView(linearView1);
				}

			}
			if (data.hasExtra("classList")) {

				if (classList.size() > 0) {
					classList.clear();
				}
				classList = (List<ClassGroupEntity>) data
						.getSerializableExtra("classList");

				// If the first class entry is checked and type is not All, type becomes AllTeacher
				// and is sent along with the ids.
				if (classList.get(0).isCheck()
						&& !type.equalsIgnoreCase("ALL")) {
					type = "AllTeacher";
				}

				// With type All no class tags are added, though the checked classes stay in
				// classList.
				if (!type.equalsIgnoreCase("ALL")) {
					for (int j = 0; j < classList.size(); j++) {
						if (classList.get(j).isCheck()) {

							LinearLayout.LayoutParams rpInter = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							final LinearLayout linearView1 = (LinearLayout) LayoutInflater
									.from(this).inflate(R.layout.user_m_layout,
											null);
							rpInter.setMargins(5, 10, 5, 10);
							linearView1.setLayoutParams(rpInter);

							final TextView txt_name = (TextView) linearView1
									.findViewById(R.id.txt_name);

							txt_name.setText(classList.get(j).getClass_Name());
							// 删除该标签
							ImageView image = (ImageView) linearView1
									.findViewById(R.id.delete_btn);

							// The tag keeps the class index so the delete handler can clear that
							// entry's check flag and drop it from the next send.
							image.setTag(j);
							image.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									flowLayout.removeView((View) v.getParent());
									classList.get((Integer) v.getTag())
											.setCheck(false);

								}
							});
							// 填充数据

							flowLayout.addView(linearView1);

						}
					}
				}

			}
			if (data.hasExtra("choiseList")) {
				if (list.size() > 0) {
					list.clear();
				}
				@SuppressWarnings("unchecked")
				List<List<StudentEntity>> lists = (List<List<StudentEntity>>) data
						.getSerializableExtra("choiseList");
				list = lists;

				// Student tags are added only when type is not All and the first group is
				// non-empty.
				if (!type.equalsIgnoreCase("ALL") && list.get(0).size() > 0) {
					// 返回学生

					for (int i = 0; i < list.size(); i++) {
						// group is captured for the delete listener and j is kept in the view tag;
						// together they locate the student to uncheck.
						final int group = i;
						if (list.get(i) != null) {
							for (int j = 0; j < list.get(i).size(); j++) {
								if (list.get(i).get(j).isCheck()) {

									LinearLayout.LayoutParams rpInter = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									final LinearLayout linearView1 = (LinearLayout) LayoutInflater
											.from(this).inflate(
													R.layout.user_m_layout,
													null);
									rpInter.setMargins(5, 10, 5, 10);
									linearView1.setLayoutParams(rpInter);

									final TextView txt_name = (TextView) linearView1
											.findViewById(R.id.txt_name);

									txt_name.setText(list.get(i).get(j)
											.getStudent_Name());
									// 删除该标签
									ImageView image = (ImageView) linearView1
											.findViewById(R.id.delete_btn);

									image.setTag(j);
									image.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											flowLayout.removeView((View) v
													.getParent());
											list.get(group)
													.get((Integer) v.getTag())
													.setCheck(false);

										}
									});
									// 填充数据

									flowLayout.addView(linearView1);

								}

							}

						}

					}

				}

			}
			System.out.println("type" + type);
		}

	}

	/*
	 * 发送消息
	 */
	private void sendMessage() {
		// The dialog is shown before the network check and dismissed on both paths.
		showDialog();
		if (NetWorkUtil.isNetworkConnected(this)) {
			doSomethingInWorkThread(REQUESTFOR, new Runnable() {

				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						System.out.println("type" + type);
						CommonResult result = null;
						// For All the two id strings are sent empty, so only the text and type are
						// passed.
						if (type.equalsIgnoreCase("All")) {
							result = SendMessageActivity
									.getInternetService(
											SendMessageActivity.this)
									.sendMessage(
											edit_txt.getText().toString(), "",
											"", type);
						} else {

							result = SendMessageActivity
									.getInternetService(
											SendMessageActivity.this)
									.sendMessage(
											edit_txt.getText().toString(), str,
											strclass, type);
						}

						// no reply (null) is a failure, like an exception
						msg.what = result != null ? REQUEST_FOR : REQUEST_FOR_ERROR;
						msg.obj = result;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = REQUEST_FOR_ERROR;
						msg.obj = e;
					}
					// Posting to handler moves the outcome onto the main thread, where the dialog
					// and toasts are handled.
					handler.sendMessage(msg);

				}
			});
		} else {
			dialog.dismiss();
			showNetwrokException();
		}

	}

	// 获取短信条数
	private void getMessageCount() {

		// Runs once from onCreate; the first entry of the result holds the count, and an empty
		// list or any exception both lead to the failure toast.
		doSomethingInWorkThread1(new Runnable() {

			@Override
			public void run() {
				try {
					MessageCountEntityResult result = getInternetService(
							SendMessageActivity.this).getMessageCount();
					if (result.getMessage().size() != 0) {

						mHandler.obtainMessage(2, result.getMessage().get(0))
								.sendToTarget();
					} else {
						mHandler.obtainMessage(0).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(0).sendToTarget();
				}
			}
		});

	}

	/**
	 * Starts pClass for a result with the optional extras; pFinish closes this screen right after,
	 * and the add button passes false so this screen stays to receive the result.
	 */
	protected void openActivityForResult(Class<?> pClass, Bundle pBundle,
			int requestCode, boolean pFinish) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivityForResult(intent, requestCode);
		if (pFinish) {
			finish();
		}
	}

	public boolean checkEmpty(String pStr) {

		// Trimming first makes a string of only spaces count as empty.
		return TextUtils.isEmpty(pStr.trim());
	}

	@Override
	public void OnLineChange(int flags, int line) {
		if (flags == 1) {
			System.out.println("height" + line);
			Message msg = handler.obtainMessage();

			msg.what = 1;
			msg.obj = line;
			mHandler.sendMessage(msg);
		} else if (flags == 2) {
			if (line == 1) {
				notice_txt.setVisibility(View.VISIBLE);
			} else if (line == 0) {
				notice_txt.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Cancelling the dialog, for example with the back key, stops the REQUESTFOR task; the
	 * window's content is set after show() to replace the default view with dialogLayout.
	 */
	public void showDialog(){
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				shutdownByName(REQUESTFOR);
			}
		});
		dialog.getWindow().setContentView(dialogLayout);
		TextView txt=(TextView) dialogLayout.findViewById(R.id.message_progress);
		txt.setText("请稍后...");
	}
}
