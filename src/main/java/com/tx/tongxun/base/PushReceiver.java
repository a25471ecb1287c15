/*
 * Receives push-SDK broadcasts and turns them into app actions. A payload broadcast is
 * acknowledged through PushManager, parsed as a JSON array, and dispatched on the first element's
 * pushType. Chat messages are stored locally, rebroadcast to the chat screen and shown as a
 * notification. Class-circle, friend and mailbox pushes rebroadcast and flag a service title in
 * the database, refreshing HomeFragment when MainActivity is running. A login-again push shows a
 * system-alert dialog that exits to LoginActivity, and a client-id broadcast binds the id with the
 * server only on first bind.
 */
package com.tx.tongxun.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.tx.tongxun.R;
import com.tx.tongxun.entity.RecordEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.ui.HomeFragment;
import com.tx.tongxun.ui.LoginActivity;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.util.EmojiUtil;
import com.tx.tongxun.util.NotifycationUtil;
import com.tx.tongxun.util.ThreadManager;
import com.tx.tongxun.util.TimeTranslateUtil;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Rebuilt at the start of every onReceive, so each broadcast works with fresh service objects
	 * tied to the receiving context.
	 */
	private InternetService internetService;
	private SharedpreferencesService spService;
	private DatabaseService dbService;

	public static final String identification_chat = "chat";
	public static final String identification_card = "card";
	public static final String identification_addFriend = "friend";
	public static final String identification_classCircleReply = "reply";
	public static final String identification_classCircleLike = "zan";
	public static final String identification_classCircle = "publish";
	public static final String identification_mailBox = "mailbox";
	public static final String identification_mailBox_reply = "mailbox_reply";
	public static final String identification_createPicType = "picType";
	public static final String LoginAgain = "loginAgain";
	public static final String identification_classNews = "class_news";
	public static final String identification_allNews = "all_news";

	private final int nChat = 1;
	private final int nCard = 2;

	/**
	 * Dialog parts kept as fields so the click listener can reach the dialog through the receiver
	 * instance.
	 */
	private View view;
	private Button confirmButton;
	private TextView dialogTitle, dialogMessage;
	private AlertDialog d;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Created before the try block, so a missing or malformed bundle still leaves these set
		// for the handlers.
		internetService = new InternetService(context);
		spService = new SharedpreferencesService(context);
		dbService = new DatabaseService(context);
		try {

			// If the intent has no extras, the switch throws a NullPointerException, which the
			// outer catch prints and ignores.
			Bundle bundle = intent.getExtras();

			switch (bundle.getInt("action")) {

			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				// smartPush第三方回执调用接口
				PushManager.getInstance().sendFeedbackMessage(
						context, taskid, messageid, 90001);
				if (payload != null) {
					// The payload is expected as a JSON array whose first element holds pushType
					// and a message array. The first message object supplies every field read
					// below, and any missing key throws into the outer catch, skipping the rest of
					// the handling.
					JSONArray jsonArr = new JSONArray(new String(payload));
					JSONObject jsonObj = jsonArr.getJSONObject(0);
					String pushType = jsonObj.getString("pushType");

					JSONArray jms = jsonObj.getJSONArray("message");
					JSONObject message = jms.getJSONObject(0);
					if (pushType.equals(identification_chat)) {
						Intent tempIntent = new Intent();
						tempIntent.setAction("youzi.activity.ChatActivity");
						// Only the chat broadcast is limited to this app's package; the other
						// pushType branches send the same action without a package.
						tempIntent.setPackage(context.getPackageName());
						Bundle mBundle = new Bundle();
						mBundle.putString("pushType", identification_chat);

						mBundle.putString("chatId",
								message.getString("bookSendMemberUid"));
						mBundle.putString("chatName",
								message.getString("loginName"));
						mBundle.putString("headPath",
								message.getString("memberHeadImg"));
						mBundle.putString("lastPageTitle", "返回");
						tempIntent.putExtras(mBundle);

						// The record pairs the logged-in user's id with the sender's uid and
						// stores the emoji-decoded content stamped with the current time.
						RecordEntity record = new RecordEntity(BaseActivity.getUser_2()
								.getUserID(), message
								.getString("bookSendMemberUid"), EmojiUtil
								.decodeEmoji(message.getString("content")), 2,
								1, TimeTranslateUtil.DateToString(new Date()));
						// A message whose decoded content equals this marker string is neither
						// saved, rebroadcast nor notified.
						if (!record.getContent().equals("&&$$getNewMsg")) {
							dbService.saveRecord(record);
							// The unread count is read before saving so the recent-chat row gets
							// one more than before; with oldCount 3 the row is written with 4.
							int oldCount = dbService
									.getRecentChatNewMessageCountById(message
											.getString("bookSendMemberUid"));

							dbService.saveRecentChat(
									message.getString("bookSendMemberUid"),
									record.getContent(), oldCount + 1,
									TimeTranslateUtil.DateToString(new Date()));

							tempIntent.putExtra("record", record);
							tempIntent.putExtra("id",
									message.getString("bookSendMemberUid"));
							context.sendBroadcast(tempIntent);
							// The notification body is the decoded text unless checkPath finds an
							// inline image tag, in which case the placeholder label is shown
							// instead of raw markup.
							NotifycationUtil.notifyWithIntent(
									context,
									message.getString("loginName")
											+ " : "
											+ EmojiUtil.decodeEmoji(message
													.getString("content")),
									message.getString("loginName"),
									checkPath(EmojiUtil
											.decodeEmoji(message
													.getString("content"))) == null ? EmojiUtil
											.decodeEmoji(message
													.getString("content"))
											: "[图片]", 0, new long[] { 100, 200,
											100, 200 }, 1, false, true,
									tempIntent);
						}
					} else if (pushType.equals(identification_classCircle)) {
						Intent tempIntent = new Intent();
						tempIntent.setAction("youzi.activity.ChatActivity");
						Bundle mBundle = new Bundle();
						mBundle.putString("pushType", identification_classCircle);
						tempIntent.putExtras(mBundle);
						context.sendBroadcast(tempIntent);
						// Both branches set the same status flag; only a running MainActivity also
						// gets its home list refreshed through the static HomeFragment.setData
						// call.
						if (MainActivity.isRunning==false) {
							 dbService.updateServiceStatus("班级空间",
							 true);
						} else {
							 dbService.updateServiceStatus("班级空间",
							 true); 
							HomeFragment.setData();
						}
					}
					else if (pushType.equals(identification_classCircleLike)) {
						Intent tempIntent = new Intent();
						tempIntent.setAction("youzi.activity.ChatActivity");
						Bundle mBundle = new Bundle();
						mBundle.putString("pushType", identification_classCircleLike);
						tempIntent.putExtras(mBundle);
						context.sendBroadcast(tempIntent);
						// When MainActivity is not running, the stored new-message count for the
						// title is raised by one so the home screen can show it later.
						if (MainActivity.isRunning == false) {
							dbService.updateNewMessageCountByTitle("班级空间",
									dbService.getNewMessageCountByTitle("班级空间") + 1);
							dbService.updateServiceStatus("班级空间", true);
						} else {
							dbService.updateServiceStatus("班级空间", true);
							HomeFragment.setData();
						}
					}
					else if (pushType.equals(identification_classCircleReply)) {
						Intent tempIntent = new Intent();
						tempIntent.setAction("youzi.activity.ChatActivity");
						Bundle mBundle = new Bundle();
						mBundle.putString("pushType", identification_classCircleReply);
						tempIntent.putExtras(mBundle);
						context.sendBroadcast(tempIntent);
						if (MainActivity.isRunning == false) {
							dbService.updateNewMessageCountByTitle("班级空间",
									dbService.getNewMessageCountByTitle("班级空间") + 1);
							dbService.updateServiceStatus("班级空间", true);
						} else {
							dbService.updateServiceStatus("班级空间", true);
							HomeFragment.setData();
						}
					} 
					else if (pushType.equals(identification_addFriend)) {
						Intent tempIntent = new Intent();
						tempIntent.setAction("youzi.activity.ChatActivity");
						Bundle mBundle = new Bundle();
						mBundle.putString("pushType", identification_addFriend);
						tempIntent.putExtras(mBundle);
						context.sendBroadcast(tempIntent);
						if (MainActivity.isRunning == false) {
							dbService.updateNewMessageCountByTitle("系统消息",
									dbService.getNewMessageCountByTitle("系统消息") + 1);
							dbService.updateServiceStatus("班级空间", true);
						} else {
							dbService.updateServiceStatus("班级空间", true);
							HomeFragment.setData();
						}
					}
					else if (pushType.equals(identification_createPicType)) {
						Intent tempIntent = new Intent();
						tempIntent.setAction("youzi.activity.ChatActivity");
						Bundle mBundle = new Bundle();
						mBundle.putString("pushType",identification_createPicType);
						tempIntent.putExtras(mBundle);
						context.sendBroadcast(tempIntent);
					} 
					else if (pushType.equals(identification_classNews)) {
						Intent tempIntent = new Intent();
						tempIntent.setAction("youzi.activity.ChatActivity");
						Bundle mBundle = new Bundle();
						mBundle.putString("pushType", identification_classNews);
						tempIntent.putExtras(mBundle);
						context.sendBroadcast(tempIntent);
					} else if (pushType.equals(identification_allNews)) {
						Intent tempIntent = new Intent();
						tempIntent.setAction("youzi.activity.ChatActivity");
						Bundle mBundle = new Bundle();
						mBundle.putString("pushType", identification_allNews);
						tempIntent.putExtras(mBundle);
						context.sendBroadcast(tempIntent);
					} else if (pushType.equals(identification_mailBox)
							|| pushType.equals(identification_mailBox_reply)) {
						Intent tempIntent = new Intent();
						tempIntent.setAction("youzi.activity.ChatActivity");
						Bundle mBundle = new Bundle();
						// Both mailbox push types are rebroadcast under the single mailbox
						// pushType.
						mBundle.putString("pushType", identification_mailBox);
						tempIntent.putExtras(mBundle);
						context.sendBroadcast(tempIntent);

						if (MainActivity.isRunning == false) {
							dbService.updateServiceStatus("园长信箱", true);
						} else {
							dbService.updateServiceStatus("园长信箱", true);
							HomeFragment.setData();
						}

					} else if (pushType.equals(identification_card)) {
						Intent tempIntent = new Intent();
						tempIntent.setAction("youzi.activity.ChatActivity");
						Bundle mBundle = new Bundle();
						mBundle.putString("pushType", identification_card);
						tempIntent.putExtras(mBundle);
						context.sendBroadcast(tempIntent);
						Intent cardIntent = new Intent();
						// The notification opens the sign-record screen through this action, while
						// the broadcast above goes to the chat action.
						cardIntent.setAction("youzi.activity.SignRecordVersion2");
						NotifycationUtil.notifyWithIntent(context, "收到打卡",
								"收到打卡", "点击查看详情", 0,
								new long[] { 100, 200, 100, 200 }, 2, false,
								true, cardIntent);

					}
					else if (pushType.equals(LoginAgain)) {
						// The dialog is inflated from the receiver's context rather than an
						// activity, so the window type is set to a system alert before showing.
						view = View.inflate(context, R.layout.customdialog, null);
						dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
						dialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
						confirmButton = (Button) view.findViewById(R.id.confirm_btn);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setView(view);
						dialogTitle.setText("童讯助手");
						dialogMessage.setText("您的账号在另一地点登录,如果不是您本人操作,请尽快修改密码。");
						d = builder.create();
						// Not cancelable, so the dialog can only be closed through the exit
						// button.
						d.setCancelable(false);
						d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						confirmButton.setText("退出");
						confirmButton.setOnClickListener(new View.OnClickListener() {
							@SuppressLint("InlinedApi")
							@Override
							public void onClick(View v) {
								d.dismiss();
								// The app is exited and auto-login cleared before LoginActivity
								// starts, so the user has to sign in again by hand.
								MyApplication.getInstance().exit(context);
								spService.setAutoLoginStatus(false);
								Intent intent = new Intent(context,LoginActivity.class); 
								// started from a non-activity context
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent); 
							}
						});
						d.show();
					}
				}

				break;
			case 10002:
				// Declared final because the background task reads it after onReceive returns.
				final String cid = bundle.getString("clientid");
				// Binding runs only while the first-bind flag is set, on a single-thread pool
				// named "bind" so network work stays off the receiver's thread.
				if (spService.isFirstBind()) {
					ThreadManager.getSinglePool("bind").execute(new Runnable() {
						@Override
						public void run() {
							try {
								internetService.bindClientId(cid);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// These run even if bindClientId throws, so a failed bind is not
							// retried on later client-id broadcasts.
							spService.setFirstBind(false);
							spService.saveCid(cid);
						}
					});
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the placeholder label if the text contains at least one image tag, otherwise null.
	 * For example, the text `<img src="a.jpg"/>` matches "a.jpg" and yields the placeholder, while
	 * plain text or an empty string yields null; a null argument throws.
	 */
	public String checkPath(String path) {
		String result = null;
		Pattern p = Pattern.compile("(?<=<img src=\").*?(?=\"/>)");
		Matcher m = p.matcher(path);
		while (m.find()) {
			result = "[图片]";
		}
		return result;
	}

}
