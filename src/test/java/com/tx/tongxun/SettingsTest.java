/*
 * Exercises the settings tab of the main screen under Robolectric, signing in as seeded accounts
 * and driving the real activities by clicks and typed text. Results are checked three ways: the
 * screens and toasts the app shows, the rows and request counts the test server keeps, and local
 * state read back through the app's own database and preference services. Several tests call
 * restartApp between steps, so what they check afterwards must have been kept on the server or in
 * the app's stored data.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tx.tongxun.entity.RecordEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.ui.CropHeadActivity;
import com.tx.tongxun.ui.FeedBackActivity;
import com.tx.tongxun.ui.LoginActivity;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.WebActivity;
import com.tx.tongxun.ui.WipeChatRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The settings tab: profile picture, feedback, card push, pages, chat records, log out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {

	/**
	 * Signs in and switches to the settings tab; the returned activity is the main screen with
	 * that tab showing.
	 */
	private MainActivity settings(String account) {
		MainActivity main = signIn(account, "123456");
		click(main, R.id.bottom_setting_btn);
		return main;
	}

	@Test
	public void newProfilePictureIsCroppedUploadedAndShown() throws Exception {
		// Puts exactly one green PNG in the gallery before sign-in, so the picker later lists a
		// single image and the new head can be told apart from the account's first one.
		gallery(file("DCIM/Camera/green.png", png(Color.GREEN, 240)));

		MainActivity main = settings("teacher1");
		ImageView head = (ImageView) main.findViewById(R.id.setting_head_iv);
		// The head first shows the colour the account starts with; the later checks wait for
		// green, so the change is visible.
		waitFor("the seed's head", () -> shows(head, 0xfadcc8));
		click(main, R.id.setting_head_ll);
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.view_sheet_items);
		// The second sheet row (index 1) must be the upload entry; tapping it starts the photo
		// picker.
		assertEquals("上传头像", ((TextView) sheet.getChildAt(1)).getText().toString());
		sheet.getChildAt(1).performClick();
		Activity picker = next(main);
		// Completing with nothing selected is refused with a toast.
		click(picker, R.id.title_complete_btn);
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
		assertEquals(1, grid.getAdapter().getCount());
		// Building the grid's first cell through the adapter and clicking it selects the photo as
		// a tap would.
		grid.getAdapter().getView(0, null, grid).performClick();
		click(picker, R.id.title_complete_btn);
		CropHeadActivity crop = next(picker);
		// The picker finishes itself once the crop screen is started.
		assertTrue(picker.isFinishing());
		click(crop, R.id.title_complete_btn);
		// Completing the crop uploads the picture; the crop screen finishes only after the upload
		// answers, so the toast is read after waiting.
		waitFor("the upload", () -> crop.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// The head path is stored on the teacher's member row, which shows the upload reached the
		// member record.
		String url = server.store.get("members", "m-teacher1").get("headPath");
		assertEquals("http://files.schoolchat.example/files/head-teacher1.png", url);
		// back on the main screen
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		waitFor("the new head in settings", () -> shows(head, Color.GREEN));

		// After the restart only stored data remains; typing the account on the login screen must
		// bring up the new green head.
		restartApp();
		Activity login = launch();
		type(login, R.id.login_user_et, "teacher1");
		ImageView loginHead = (ImageView) login.findViewById(R.id.imageView3);
		waitFor("the new head at the next login", () -> shows(loginHead, Color.GREEN));
	}

	@Test
	public void feedbackIsSentAndBlankTextIsRefused() {
		MainActivity main = settings("parent1");
		click(main, R.id.setting_yijian_ll);
		FeedBackActivity feedback = next(main);
		// Text of spaces only counts as blank: a toast refuses it and no AddFeedBack request is
		// sent.
		type(feedback, R.id.feedback_content, "   ");
		click(feedback, R.id.submit);
		assertEquals("请填写意见内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requests("AddFeedBack"));

		// The surrounding spaces are trimmed before sending, as the stored feedbackContent shows.
		type(feedback, R.id.feedback_content, " 希望能看到午睡记录 ");
		click(feedback, R.id.submit);
		waitFor("the screen to close", () -> feedback.isFinishing());
		assertEquals("感谢您的珍贵意见", ShadowToast.getTextOfLatestToast());
		// A single row proves the blank attempt sent nothing and the second submit sent once,
		// tagged with the sender's member id.
		List<Map<String, String>> sent = server.store.rows("feedback");
		assertEquals(1, sent.size());
		assertEquals("希望能看到午睡记录", sent.get(0).get("feedbackContent"));
		assertEquals("m-parent1", sent.get(0).get("feedbackMemberuid"));
	}

	@Test
	public void cardPushIsForTeachersAndKeptOnTheServer() throws Exception {
		MainActivity main = settings("parent1");
		// The card-push row is hidden for a parent and shown for a teacher.
		assertEquals(View.GONE, main.findViewById(R.id.setting_cartpush_ll).getVisibility());
		restartApp();

		main = settings("teacher1");
		assertEquals(View.VISIBLE, main.findViewById(R.id.setting_cartpush_ll).getVisibility());
		// The teacher starts with push on; tapping the row turns it off, which the server stores
		// as cardStatus "0".
		assertTrue(((CheckBox) main.findViewById(R.id.setting_push)).isChecked());
		click(main, R.id.setting_cartpush_ll);
		waitFor("the switch stored", () -> "0".equals(server.store.get("members", "m-teacher1").get("cardStatus")));
		restartApp();

		// After the restart the box comes back unchecked, matching the stored value.
		main = settings("teacher1");
		assertFalse(((CheckBox) main.findViewById(R.id.setting_push)).isChecked());
	}

	@Test
	public void aboutAndHelpOpenTheirPages() throws Exception {
		MainActivity main = settings("parent1");
		// rows and expected run in parallel: each expected entry holds the page title, the URL the
		// web view must load and a word the served page must contain.
		int[] rows = { R.id.setting_aboutus_ll, R.id.setting_help_ll };
		String[][] expected = { { "关于我们", "http://app.example/About.htm", "沟通平台" },
				{ "帮助", "http://app.example/help.htm", "忘记密码" } };
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			WebActivity page = next(main);
			WebView web = (WebView) page.findViewById(R.id.web_wv);
			TextView title = (TextView) page.findViewById(R.id.title_name);
			// The web view loads nothing under Robolectric, so the title keeps the loading text
			// until onPageFinished is called by hand on the view's client; then it shows the
			// page's name.
			assertEquals("正在加载...", title.getText().toString());
			assertEquals(expected[i][1], shadowOf(web).getLastLoadedUrl());
			// Fetching the URL directly checks that the server serves a page containing the
			// expected word.
			assertTrue(fetchText(expected[i][1]).contains(expected[i][2]));
			shadowOf(web).getWebViewClient().onPageFinished(web, expected[i][1]);
			assertEquals(expected[i][0], title.getText().toString());
			// The back button is labelled with the settings tab's name.
			assertEquals("设置", ((TextView) page.findViewById(R.id.back_tv)).getText().toString());
		}
	}

	@Test
	public void wipingAContactClearsThatConversationOnly() throws Exception {
		MainActivity main = settings("parent1");
		DatabaseService db = new DatabaseService(main);
		// The contacts arrive after sign-in, so records are saved only once both friends exist
		// locally.
		waitFor("the friends stored", () -> db.getContactById("m-parent2") != null && db.getContactById("m-teacher1") != null);
		// Two messages and a recent-chat entry with parent2, plus one message with teacher1, give
		// the wipe something to clear and something to keep.
		db.saveRecord(new RecordEntity("m-parent1", "m-parent2", "明天一起去公园吗", 1, 1, "2024-10-01 08:00"));
		db.saveRecord(new RecordEntity("m-parent1", "m-parent2", "好的", 2, 1, "2024-10-01 08:05"));
		db.saveRecentChat("m-parent2", "好的", 1, "2024-10-01 08:05");
		db.saveRecord(new RecordEntity("m-parent1", "m-teacher1", "孩子今天有点咳嗽", 1, 1, "2024-10-01 09:00"));

		click(main, R.id.setting_wipe_ll);
		WipeChatRecord wipe = next(main);
		ListView list = (ListView) wipe.findViewById(R.id.wipe_recent_contact);
		waitFor("the contacts", () -> list.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The first text of each row is the contact's name; two rows means both contacts are
			// listed.
			names.add(texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		assertEquals(2, names.size());
		// The row is looked up by its shown name instead of by position.
		View row = list.getAdapter().getView(names.indexOf("刘小红爸爸"), null, list);
		// After the delete tap and idling, parent2 has no records and no new-message count,
		// teacher1 keeps its one record, and the list drops to the remaining contact.
		row.findViewById(R.id.delete_holder).performClick();
		idle();
		assertTrue(db.getRecordById("m-parent2").isEmpty());
		assertEquals(0, db.getRecentChatNewMessageCountById("m-parent2"));
		assertEquals(1, db.getRecordById("m-teacher1").size());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李老师", texts(list.getAdapter().getView(0, null, list)).get(0));
	}

	@Test
	public void logOutTellsTheServerAndTurnsAutoLoginOff() throws Exception {
		// Logs in through the login screen with auto-login ticked, so that screen is still at hand
		// to check that logging out does not finish it.
		Activity login = logIn("teacher1", "123456", R.id.login_autoLogin_cb);
		MainActivity main = next(login);
		click(main, R.id.bottom_setting_btn);
		// The settings box mirrors the auto-login choice made at login.
		assertTrue(((CheckBox) main.findViewById(R.id.setting_autologin_cb)).isChecked());
		click(main, R.id.setting_exit);
		assertTrue(main.isFinishing());
		assertFalse(login.isFinishing());
		// The LoginOut request is awaited; the server then marks the member offline and the stored
		// auto-login flag is off.
		waitFor("LoginOut", () -> server.requests("LoginOut") == 1);
		assertEquals("0", server.store.get("members", "m-teacher1").get("online"));
		assertFalse(new SharedpreferencesService(app()).isAutoLogin());

		restartApp();
		// After the restart the launcher shows the login screen and starts nothing, and login.aspx
		// has still been called once, so no automatic sign-in happened.
		Activity again = launch();
		assertEquals(LoginActivity.class, again.getClass());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(1, server.requests("login.aspx"));
	}

	@Test
	public void autoLoginSwitchDecidesTheNextStart() throws Exception {
		// leader1 starts with auto-login off; tapping the row ticks the box.
		MainActivity main = settings("leader1");
		CheckBox auto = (CheckBox) main.findViewById(R.id.setting_autologin_cb);
		assertFalse(auto.isChecked());
		click(main, R.id.setting_autoLogin_ll);
		assertTrue(auto.isChecked());
		restartApp();

		// With auto-login on, launching leads straight to the main screen without typing.
		main = next(launch());
		click(main, R.id.bottom_setting_btn);
		click(main, R.id.setting_autoLogin_ll);
		assertFalse(((CheckBox) main.findViewById(R.id.setting_autologin_cb)).isChecked());
		restartApp();

		Activity login = launch();
		// After idling, the login screen has started nothing; the two login.aspx calls are the
		// first sign-in and the automatic one.
		idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(2, server.requests("login.aspx"));
	}
}
