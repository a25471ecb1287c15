/*
 * Exercises the launch screen with the three accounts: which home entries each role gets,
 * per-account local data, field checks, the remembered password, auto-login and the exit
 * confirmation. Tests begin with launch or logIn and follow the started screens with next.
 * restartApp separates launches, so what the app stored on the device is read again by a fresh
 * start.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.tx.tongxun.entity.RecordEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.ui.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign in, remember / auto-login and exit, from the launcher. */
public class LoginTest extends AppTest {

	@Test
	public void eachRoleSignsInToItsOwnHomeGrid() throws Exception {
		MainActivity main = signIn("parent1", "123456");
		List<String> parent = homeTitles(main, "联系老师");
		// A parent has the album and diary but neither the contact-parents entry nor the teachers'
		// page.
		assertTrue(parent.toString(), parent.contains("宝贝相册") && parent.contains("成长日记"));
		assertFalse(parent.toString(), parent.contains("联系家长") || parent.contains("老师天地"));
		// The bottom buttons switch tabs within MainActivity, with no new screen.
		click(main, R.id.bottom_setting_btn);
		assertTrue(texts(main.findViewById(android.R.id.content)).contains("设置"));
		click(main, R.id.bottom_messageList_btn);
		assertTrue(texts(main.findViewById(android.R.id.content)).contains("班级空间"));

		restartApp();
		List<String> teacher = homeTitles(signIn("teacher1", "123456"), "群发短信");
		assertTrue(teacher.toString(), teacher.contains("老师天地") && teacher.contains("联系家长"));
		assertFalse(teacher.toString(), teacher.contains("宝贝相册") || teacher.contains("园长天地"));

		restartApp();
		List<String> head = homeTitles(signIn("leader1", "123456"), "群发短信");
		assertTrue(head.toString(), head.contains("园长天地") && head.contains("群发短信"));
		assertFalse(head.toString(), head.contains("老师天地") || head.contains("成长日记"));
	}

	@Test
	public void anotherAccountOnTheSameDeviceHasItsOwnLocalData() throws Exception {
		signIn("parent1", "123456");
		// A record saved locally during parent1's session.
		new DatabaseService(app()).saveRecord(new RecordEntity("m-parent1", "m-teacher1", "孩子今天有点咳嗽", 1, 1, "2024-10-01 09:00"));
		restartApp();
		signIn("teacher1", "123456");
		assertEquals("teacher1", new DatabaseService(app()).getUserInfo().getUserName());
		// teacher1 sees none of it while parent1 sees it again afterwards, so local records are
		// kept apart per account.
		assertTrue(new DatabaseService(app()).getRecordById("m-teacher1").isEmpty());
		restartApp();
		signIn("parent1", "123456");
		assertEquals(1, new DatabaseService(app()).getRecordById("m-teacher1").size());
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		Activity login = logIn("parent1", "wrong-pw");
		toast("登录失败,请检查用户名或密码");
		// A failed sign-in starts no screen and leaves the button usable.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(login.findViewById(R.id.login_btn).isEnabled());
	}

	@Test
	public void emptyFieldsShowTheErrorAndSendNothing() {
		Activity login = launch();
		type(login, R.id.login_pwd_et, "123456");
		click(login, R.id.login_btn);
		// The checks run in order: an empty user name, then an empty password, then a
		// four-character password that fails the length rule.
		assertEquals("用户名不能为空", ((EditText) login.findViewById(R.id.login_user_et)).getError().toString());
		type(login, R.id.login_user_et, "parent1");
		type(login, R.id.login_pwd_et, "");
		click(login, R.id.login_btn);
		assertEquals("密码不能为空", ((EditText) login.findViewById(R.id.login_pwd_et)).getError().toString());
		type(login, R.id.login_pwd_et, "1234");
		click(login, R.id.login_btn);
		assertEquals("长度不符合规则", ((EditText) login.findViewById(R.id.login_pwd_et)).getError().toString());
		// None of the three tries reached the login request.
		assertEquals(0, server.requests("login.aspx"));
	}

	@Test
	public void rememberedPasswordFillsTheNextStart() throws Exception {
		// The extra argument ticks that checkbox before signing in.
		next(logIn("teacher1", "123456", R.id.login_rememberPwd_cb));
		restartApp();
		Activity again = launch();
		assertEquals("teacher1", ((EditText) again.findViewById(R.id.login_user_et)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_pwd_et)).getText().toString());
		// A remembered password only fills the fields; no sign-in starts by itself.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void autoLoginSignsInByItself() throws Exception {
		next(logIn("leader1", "123456", R.id.login_autoLogin_cb));
		restartApp();
		Activity again = launch();
		// With auto-login the launch screen moves straight on to MainActivity.
		assertTrue(next(again) instanceof MainActivity);
	}

	@Test
	public void backAsksThenClosesEveryScreen() {
		Activity login = logIn("teacher1", "123456");
		MainActivity main = next(login);
		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认退出?", shadowOf(dialog).getMessage().toString());
		// In this dialog the negative button is the one that confirms the exit.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("every screen closed", () -> main.isFinishing() && login.isFinishing());
		// The exit also sends a logout request to the server.
		assertTrue(server.requests("LoginOut") > 0);
	}
}
