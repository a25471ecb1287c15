/*
 * Drives the message tab end to end under Robolectric against the server's store: signing in,
 * chatting from contacts, notifications and the recent-chat list, and answering system requests.
 * Incoming pushes are simulated by push(String), which broadcasts a payload the way the push SDK
 * delivers it. push(type, message) builds the JSON array that payload carries. anotherPhone
 * restarts the app and wipes its databases and preferences, so a second member signs in with no
 * local data and only the server links the two sides. Tab rows are compared as "title count"
 * strings built by tab and rows.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.ui.ChatActivity;
import com.tx.tongxun.ui.ContactParentsActivity;
import com.tx.tongxun.ui.ChatNoReadActivity;
import com.tx.tongxun.ui.ContactNoReadParentsActivity;
import com.tx.tongxun.ui.LoginActivity;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.NoticeDetail;
import com.tx.tongxun.ui.NoticeActivity;
import com.tx.tongxun.ui.PickPhotoDetialActivity;
import com.tx.tongxun.ui.RecentChatActivity;
import com.tx.tongxun.ui.SystemMessageActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.server.Chat;
import standin.server.Store;

/** The message tab, one-to-one chat, pushes, system messages and chasing unread parents. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageTabTest extends AppTest {

	/** Delivers a payload to the app as the push SDK does: a broadcast with action 10001. */
	private static void push(String payload) {
		// setPackage limits the broadcast to this app's receivers. The extras give the receiver an
		// action code, the payload as UTF-8 bytes and task and message ids.
		Intent i = new Intent(PushManager.ACTION).setPackage(app().getPackageName());
		i.putExtra("action", 10001);
		i.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		i.putExtra("taskid", "task-1");
		i.putExtra("messageid", "msg-1");
		app().sendBroadcast(i);
		// Runs the main looper so the receiver and any UI it updates have finished before the
		// caller asserts.
		idle();
	}

	/**
	 * push("zan", "{}") gives [{"pushType":"zan","message":[{}]}]. The message text goes between
	 * the brackets unquoted, so it must already be JSON.
	 */
	private static String push(String type, String message) {
		return "[{\"pushType\":\"" + type + "\",\"message\":[" + message + "]}]";
	}

	/** The rows of the message tab, "title" or "title count", top first */
	private static List<String> tab(MainActivity main) {
		return rows((ListView) main.findViewById(R.id.message_list));
	}

	/** The texts of a list's rows, each joined by spaces */
	private static List<String> rows(ListView list) {
		// Each row's texts are joined, so a counted row reads like "公告 1" and an uncounted one is
		// its title alone.
		return rowTexts(list).stream().map(row -> String.join(" ", row)).toList();
	}

	/** The next start is on another phone: the app begins with none of its own data. */
	private void anotherPhone() throws Exception {
		// The restart comes before the wipe, so the next sign-in starts from empty storage.
		restartApp();
		for (String db : app().databaseList()) {
			app().deleteDatabase(db);
		}
		// Assumes the shared_prefs directory exists, which holds once the app has signed in;
		// listFiles returns null otherwise.
		for (File f : new File(app().getDataDir(), "shared_prefs").listFiles()) {
			// The preference name is the file name without .xml. Clearing through an editor with
			// commit writes synchronously and also empties any instance the process already holds.
			app().getSharedPreferences(f.getName().replace(".xml", ""), 0).edit().clear().commit();
		}
	}

	private static Notification notification(int id) {
		// Reads the notification posted under this id from Robolectric's shadow
		// NotificationManager.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static void openTitle(MainActivity main, String title) {
		ListView list = (ListView) main.findViewById(R.id.message_list);
		// Matches on the first word of each row, so a trailing count does not matter. A missing
		// title gives index -1 to row.
		row(list, tab(main).stream().map(r -> r.split(" ")[0]).toList().indexOf(title)).performClick();
		idle();
	}

	@Test
	public void chatWithTextAndPictureReachesTheTeacherByPush() throws Exception {
		// Puts one red picture in the gallery, so the picker's first cell is that picture.
		gallery(file("DCIM/Camera/red.png", png(Color.RED, 60)));

		MainActivity main = signIn("parent1", "123456");
		// the teacher is signed in on their phone, so the messages go by push, not to the offline list
		server.store.get("members", "m-teacher1").put("online", "1");
		// 联系老师 lists the class's teachers; a teacher's row opens the chat
		ContactParentsActivity contacts = fromHome(main, "联系老师");
		ViewGroup teachers = (ViewGroup) contacts.findViewById(R.id.parents_list);
		// The contact list loads asynchronously, so the test waits for the teacher's row before
		// tapping its chat button.
		waitFor("the teachers", () -> rowShowing(teachers, "李老师") != null);
		rowShowing(teachers, "李老师").findViewById(R.id.item_contact_online).performClick();
		ChatActivity chat = next(contacts);
		assertEquals("李老师", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.chat_content_list);
		type(chat, R.id.input_content, "明天孩子请假一天");
		click(chat, R.id.input_send);
		List<Map<String, String>> books = server.store.rows("books");
		waitFor("the text stored", () -> books.size() == 1);
		assertEquals("m-parent1", books.get(0).get("fromUid"));
		assertEquals("m-teacher1", books.get(0).get("toUid"));
		assertEquals("明天孩子请假一天", books.get(0).get("content"));

		click(chat, R.id.input_pic);
		Activity picker = next(chat);
		row((android.widget.GridView) picker.findViewById(R.id.photo_grid), 0).performClick();
		click(picker, R.id.title_complete_btn);
		// Robolectric does not deliver the picker's result by itself, so the test passes the
		// picker's result code and intent to the chat screen.
		shadowOf(chat).receiveResult(new Intent(chat, PickPhotoDetialActivity.class), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		waitFor("the picture stored", () -> books.size() == 2);
		// A picture message is stored as an img tag; the replacement keeps only its src URL.
		String url = books.get(1).get("content").replaceAll("<img src=\"(.*)\"/>", "$1");
		assertTrue(url, url.startsWith("http://files.schoolchat.example/files/") && url.endsWith(".png"));
		// Row 1 is the picture. Its sending marker gone means the upload and store have finished.
		waitFor("both shown as sent", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& row(list, 1).findViewById(R.id.chat_sending).getVisibility() == View.GONE);
		assertEquals("明天孩子请假一天", texts(row(list, 0)).get(1));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.chat_user_img).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.chat_send_failed).getVisibility());

		// The teacher starts with no local data, so the two messages can only arrive through the
		// pushes below.
		anotherPhone();
		main = signIn("teacher1", "123456");
		DatabaseService db = new DatabaseService(main);
		waitFor("the contacts stored", () -> db.getContactById("m-parent1") != null);
		// The push client id is read from the SDK's preferences. The test waits until the server
		// has bound it to the teacher, so pushes are addressed to this device.
		String cid = app().getSharedPreferences("igexin_sdk", 0).getString("clientid", null);
		waitFor("the push client id bound", () -> cid.equals(server.store.get("members", "m-teacher1").get("clientId")));
		// With nothing unread, the tab shows its seven titles in this fixed order and no counts.
		assertEquals(List.of("聊天记录", "班级空间", "系统消息", "班级相册", "公告", "园长信箱", "打卡记录"), tab(main));
		// Each book addressed to the teacher is turned into a chat push payload and delivered one
		// at a time.
		for (Map<String, String> book : server.store.where("books", "toUid", "m-teacher1")) {
			push(Chat.chatPush(server.store, book));
		}
		// Two chat pushes give the chat record row a count of 2, and the badge shows the same
		// total.
		assertEquals("聊天记录 2", tab(main).get(0));
		assertEquals("2", ((TextView) main.findViewById(R.id.new_count)).getText().toString());
		// Notification 1 shows the sender and the latest message, here the picture rendered as
		// [图片].
		Notification n = notification(1);
		assertEquals("陈小明妈妈", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("[图片]", n.extras.getString(Notification.EXTRA_TEXT));

		openTitle(main, "聊天记录");
		RecentChatActivity recent = next(main);
		// Opening the chat record clears its count and hides the badge.
		assertEquals("聊天记录", tab(main).get(0));
		assertEquals(View.GONE, main.findViewById(R.id.new_count).getVisibility());
		ListView chats = (ListView) recent.findViewById(R.id.chatrecord_list);
		waitFor("the conversation", () -> chats.getAdapter() != null && chats.getAdapter().getCount() == 1);
		List<String> shown = texts(row(chats, 0));
		assertEquals("2", shown.get(0));
		assertTrue(shown.toString(), shown.contains("陈小明妈妈") && shown.contains("[图片]"));
		row(chats, 0).performClick();
		ChatActivity conversation = next(recent);
		ListView messages = (ListView) conversation.findViewById(R.id.chat_content_list);
		// Both messages are loaded from the local database, which the pushes filled.
		waitFor("the messages", () -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
		assertEquals("明天孩子请假一天", texts(row(messages, 0)).get(1));
		assertEquals(View.VISIBLE, row(messages, 1).findViewById(R.id.chat_friend_img).getVisibility());
		// Opening the conversation resets the stored unread count for that contact to 0.
		assertEquals(0, db.getRecentChatNewMessageCountById("m-parent1"));
	}

	@Test
	public void whatCameWhileSignedOutIsFetchedOnceAtSignIn() throws Exception {
		MainActivity main = signIn("parent1", "123456");
		// Opens the chat by its implicit action with the extras the contact list would pass.
		main.startActivity(new Intent("youzi.activity.ChatActivity").putExtra("chatId", "m-teacher1")
				.putExtra("chatName", "李老师").putExtra("lastPageTitle", "联系老师"));
		ChatActivity chat = next(main);
		for (String text : List.of("明天孩子请假一天", "谢谢老师")) {
			type(chat, R.id.input_content, text);
			click(chat, R.id.input_send);
		}
		// Status "0" marks books not yet delivered to the recipient.
		waitFor("both stored", () -> server.store.where("books", "status", "0").size() == 2);
		// a notice push (type 4, 公告's index in the tab) the backend kept for the signed-out teacher
		Map<String, String> queued = Store.row();
		queued.put("memberUid", "m-teacher1");
		queued.put("type", "4");
		server.store.add("pushMessages", queued);

		anotherPhone();
		MainActivity teacher = signIn("teacher1", "123456");
		waitFor("the counts", () -> tab(teacher).contains("聊天记录 2"));
		// Rows with counts come first: the queued notice push gives 公告 1, and the two fetched chat
		// messages give 聊天记录 2.
		assertEquals(List.of("公告 1", "聊天记录 2", "班级空间", "系统消息", "班级相册", "园长信箱", "打卡记录"), tab(teacher));
		// The badge total is 1 + 2 = 3.
		assertEquals("3", ((TextView) teacher.findViewById(R.id.new_count)).getText().toString());
		TextView title = (TextView) teacher.findViewById(R.id.title_name);
		assertEquals("消息", title.getText().toString());
		// The title back at 消息 and the hidden loading marker show the sign-in fetch has finished.
		assertEquals(View.GONE, teacher.findViewById(R.id.loading_title).getVisibility());
		DatabaseService db = new DatabaseService(teacher);
		assertEquals(2, db.getRecentChatNewMessageCountById("m-parent1"));
		assertEquals(List.of("明天孩子请假一天", "谢谢老师"),
				db.getRecordById("m-parent1").stream().map(r -> r.getContent()).toList());
		// Fetching marks both books as delivered (status "1") and removes the queued push, so a
		// later fetch finds nothing to repeat.
		assertEquals(2, server.store.where("books", "toUid", "m-teacher1", "status", "1").size());
		assertTrue(server.store.rows("pushMessages").isEmpty());

		// not fetched again when the main screen comes back
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(teacher);
		// A pause and resume must not fetch again. The title stays 消息 and the notice count stays
		// at 1 instead of doubling.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(teacher);
		assertEquals("消息", title.getText().toString());
		assertEquals(1, new DatabaseService(teacher).getNewMessageCountByTitle("公告"));
	}

	@Test
	public void chatFromOneNotInContactsOpensFromTheNotificationAndAFailedSendSaysSo() throws Exception {
		MainActivity main = signIn("parent1", "123456");
		DatabaseService db = new DatabaseService(main);
		// Waits for contacts to be stored, so the incoming chat is handled after the contact list
		// exists and the sender is not among the contacts.
		waitFor("the contacts stored", () -> db.getContactById("m-teacher1") != null);
		Map<String, String> book = Store.row();
		book.put("fromUid", "m-teacher2");
		book.put("toUid", "m-parent1");
		book.put("content", "请带孩子来参加亲子活动");
		push(Chat.chatPush(server.store, server.store.add("books", book)));
		// The push alone records one unread message for the sender.
		assertEquals(1, db.getRecentChatNewMessageCountById("m-teacher2"));
		// The notification's PendingIntent is unwrapped to the intent it would start, and that
		// intent is started directly.
		Intent open = shadowOf(notification(1).contentIntent).getSavedIntent();
		assertEquals("youzi.activity.ChatActivity", open.getAction());
		ChatActivity chat = start(open);
		assertEquals("王老师", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.chat_content_list);
		waitFor("the message", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("请带孩子来参加亲子活动", texts(row(list, 0)).get(1));
		// Opening the chat from the notification clears the sender's unread count.
		assertEquals(0, db.getRecentChatNewMessageCountById("m-teacher2"));

		// With the server stopped, sending fails and the chat screen reports it with a
		// network-error toast.
		server.stop();
		type(chat, R.id.input_content, "好的");
		click(chat, R.id.input_send);
		toast("网络异常，请检查网络连接");
	}

	/** Answers the system message row with this text by the button given; returns the row's texts after */
	private static List<String> answer(ListView list, String content, int button) {
		// Scans every adapter row and clicks the button on the first row containing the text. It
		// then reads the same row view again, so the returned texts show the state the click set,
		// such as 已同意.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (texts(row).contains(content)) {
				row.findViewById(button).performClick();
				idle();
				return texts(row);
			}
		}
		// The error message lists every row's text to show what was there instead.
		throw new AssertionError("no row " + content + " in " + rows(list));
	}

	private SystemMessageActivity systemMessages(MainActivity main) {
		openTitle(main, "系统消息");
		SystemMessageActivity sm = next(main);
		ListView list = (ListView) sm.findViewById(R.id.systemMessage_list);
		// Waits until the adapter is set, so callers can count and read rows right away.
		waitFor("the messages", () -> list.getAdapter() != null);
		return sm;
	}

	/**
	 * Stores an unanswered request (status "0") for class c-1. The tests use type "0" for friend
	 * requests and "2" for requests to join a class.
	 */
	private Map<String, String> request(String type, String from, String to, String content) {
		Map<String, String> m = Store.row();
		m.put("fromUid", from);
		m.put("toUid", to);
		m.put("type", type);
		m.put("status", "0");
		m.put("classUid", "c-1");
		m.put("content", content);
		return server.store.add("systemMessages", m);
	}

	@Test
	public void friendAndClassRequestsAreAgreedOrRefused() throws Exception {
		request("0", "m-parent4", "m-parent1", "孙小美爸爸请求添加您为好友");
		MainActivity main = signIn("parent1", "123456");
		ListView list = (ListView) systemMessages(main).findViewById(R.id.systemMessage_list);
		// The list holds the added request and one more from the seed data, at row 1.
		assertEquals(2, list.getAdapter().getCount());
		// An unanswered row shows its kind, time, text and the two answer buttons.
		assertEquals(List.of("系统消息", "2024-09-06 18:30:00", "赵小刚妈妈请求添加您为好友", "同意", "拒绝"), texts(row(list, 1)));
		assertTrue(answer(list, "赵小刚妈妈请求添加您为好友", R.id.systemmessage_accept).contains("已同意"));
		assertTrue(answer(list, "孙小美爸爸请求添加您为好友", R.id.systemmessage_define).contains("已拒绝"));
		// Agreeing sets the request's status to "1" and refusing sets it to "2", both on the
		// server.
		waitFor("both answers stored", () -> "1".equals(server.store.get("systemMessages", "sm-1").get("status"))
				&& server.store.where("systemMessages", "fromUid", "m-parent4", "status", "2").size() == 1);
		// Only the agreed friend request creates a friends row.
		assertEquals(1, server.store.where("friends", "memberUid", "m-parent1", "friendUid", "m-parent3").size());
		assertEquals(0, server.store.where("friends", "memberUid", "m-parent1", "friendUid", "m-parent4").size());
		restartApp();

		request("2", "m-parent3", "m-teacher1", "赵小刚妈妈申请加入小一班");
		main = signIn("teacher1", "123456");
		list = (ListView) systemMessages(main).findViewById(R.id.systemMessage_list);
		assertTrue(answer(list, "孙小美爸爸申请加入小一班", R.id.systemmessage_accept).contains("已同意"));
		assertTrue(answer(list, "赵小刚妈妈申请加入小一班", R.id.systemmessage_define).contains("已拒绝"));
		// Agreeing to a join request moves the member into the request's class c-1. The refused
		// member keeps class c-2.
		waitFor("parent4 in the class", () -> "c-1".equals(server.store.get("members", "m-parent4").get("classUid")));
		waitFor("the refusal stored", () -> server.store.where("systemMessages", "fromUid", "m-parent3", "status", "2").size() == 1);
		assertEquals("c-2", server.store.get("members", "m-parent3").get("classUid"));

		// the list as the stand-in now holds it
		ListView again = (ListView) systemMessages(main).findViewById(R.id.systemMessage_list);
		List<String> states = rows(again);
		assertTrue(states.toString(), states.get(0).endsWith("已拒绝") && states.get(1).endsWith("已同意"));
	}

	@Test
	public void eachPushTypeRaisesItsCountAndLoginAgainSignsOut() throws Exception {
		MainActivity main = signIn("teacher1", "123456");
		// the receiver counts once however often the main screen pauses and resumes
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		String[] types = { "publish", "zan", "reply", "friend", "picType", "class_news", "all_news", "mailbox",
				"mailbox_reply", "card" };
		for (String type : types) {
			// Each type is pushed once with an empty message object.
			push(push(type, "{}"));
		}
		// The ten pushes group as publish, zan and reply into 班级空间 3; friend into 系统消息 1; picType
		// into 班级相册 1; class_news and all_news into 公告 2; mailbox and mailbox_reply into 园长信箱 2;
		// and card into 打卡记录 1. Rows run from the most recently raised, card, down to the first,
		// with the untouched chat record last.
		assertEquals(List.of("打卡记录 1", "园长信箱 2", "公告 2", "班级相册 1", "系统消息 1", "班级空间 3", "聊天记录"), tab(main));
		// The badge is the sum of the counts: 3 + 1 + 1 + 2 + 2 + 1 = 10.
		assertEquals("10", ((TextView) main.findViewById(R.id.new_count)).getText().toString());
		// The card push posts notification 2, whose intent opens the sign record screen.
		Intent card = shadowOf(notification(2).contentIntent).getSavedIntent();
		assertEquals("youzi.activity.SignRecordVersion2", card.getAction());
		assertEquals("收到打卡", notification(2).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("2", new SharedpreferencesService(main).getClassMsg());
		restartApp();

		// with the main screen closed the receiver itself counts the class space and friend pushes
		push(push("friend", "{}"));
		push(push("zan", "{}"));
		main = signIn("teacher1", "123456");
		// After the restart, the counts saved earlier are still there, and the two pushes received
		// while closed each add one: 系统消息 goes from 1 to 2 and 班级空间 from 3 to 4.
		assertEquals("系统消息 2", tab(main).get(4));
		assertEquals("班级空间 4", tab(main).get(5));

		// Auto-login is switched on first, so the test can see the loginAgain push turn it off.
		new SharedpreferencesService(main).setAutoLoginStatus(true);
		push(push("loginAgain", "{}"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("您的账号在另一地点登录,如果不是您本人操作,请尽快修改密码。"));
		// Confirming the dialog finishes the main screen, clears auto-login and starts the login
		// screen.
		dialog.findViewById(R.id.confirm_btn).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertFalse(new SharedpreferencesService(app()).isAutoLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aParentWhoHasNotReadIsMessaged() throws Exception {
		// parent2 has opened teacher1's class notice, parent1 has not
		Map<String, String> visit = Store.row();
		// A visit record marks the class notice as read by that parent, which leaves the other
		// parent as the only one unread.
		visit.put("recordMemberUid", "m-parent2");
		visit.put("recordNewsUid", "nt-class1");
		server.store.add("newsRecords", visit);
		NoticeActivity board = fromMessages(signIn("teacher1", "123456"), "公告");
		ListView notices = (ListView) board.findViewById(R.id.class_notice);
		waitFor("the class notice", () -> rowTexts(notices).stream().anyMatch(r -> r.contains("小一班周五秋游")));
		// The loop taps every row showing the notice title, not only the first.
		for (int i = 0; i < notices.getAdapter().getCount(); i++) {
			if (texts(row(notices, i)).contains("小一班周五秋游")) {
				row(notices, i).findViewById(R.id.news_linear).performClick();
			}
		}
		NoticeDetail notice = next(board);
		click(notice, R.id.notice_no_read);
		ContactNoReadParentsActivity noRead = next(notice);
		ListView list = (ListView) noRead.findViewById(R.id.noread_list);
		// Only the parent who has not opened the notice is listed, with the offline state and call
		// and text buttons.
		assertEquals(List.of("陈小明 离线 打电话 发短信"), rows(list));

		View row = row(list, 0);
		row.findViewById(R.id.item_contact_call).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将拨打13900000001,是否确认?", shadowOf(call).getMessage().toString());
		// The call is placed only after the confirmation dialog's positive button; the started
		// intent carries a tel: URI.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("tel:13900000001", shadowOf(noRead).getNextStartedActivity().getDataString());

		row.findViewById(R.id.item_contact_online).performClick();
		ChatNoReadActivity chat = next(noRead);
		assertEquals("陈小明", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
		// The back label names the screen that opened the chat.
		assertEquals("未阅列表", ((TextView) chat.findViewById(R.id.back_tv)).getText().toString());
		type(chat, R.id.input_content, "请查看今天的公告");
		click(chat, R.id.input_send);
		// The message goes to the server as a book addressed to the unread parent.
		waitFor("the message stored", () -> server.store.rows("books").size() == 1);
		assertEquals("m-parent1", server.store.rows("books").get(0).get("toUid"));
		assertEquals("请查看今天的公告", server.store.rows("books").get(0).get("content"));
		ListView messages = (ListView) chat.findViewById(R.id.chat_content_list);
		waitFor("shown as sent", () -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1
				&& row(messages, 0).findViewById(R.id.chat_sending).getVisibility() == View.GONE);
	}
}
