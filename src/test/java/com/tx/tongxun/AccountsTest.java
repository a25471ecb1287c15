/*
 * Robolectric tests that walk the account screens by taps and typing. They check both what the
 * screens show and what the server's store holds, read through member and code. Helpers above the
 * tests read field errors, SMS codes, grid cells and the welcome dialog, and build the sign-up
 * form, the invitation and the first login. Several flows end by restarting the app and logging in
 * again, so saved credentials and the next screen are checked too. Some tests depend on accounts
 * that exist before they run, such as parent1, teacher2 and parent3.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.tx.tongxun.ui.AccountInfoFilloutCompanyActivity;
import com.tx.tongxun.ui.EditPwdActivity;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.ParentsRegisterActivity;
import com.tx.tongxun.ui.TeacherRegisterActivity;
import com.tx.tongxun.ui.TurnNewActivity;
import com.tx.tongxun.util.GetWebService;

import java.util.Arrays;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Members;

/** Sign up, register a school, finish a first login, reset and change a password. */
public class AccountsTest extends AppTest {

	/**
	 * The tests read a null result as no account with that login.
	 */
	private Map<String, String> member(String login) {
		return Members.byLogin(server.store, login);
	}

	private static String error(Activity a, int id) {
		// Turned into a String so assertEquals against a String literal compares text rather than
		// a CharSequence object.
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** The SMS code the stand-in sent to the phone */
	private String code(String phone) {
		// Read from the store, so the test knows the real code without it reaching the screen.
		return server.store.first("smsCodes", "memberMp", phone).get("code");
	}

	/** Taps the cell of a grid (grades, classes) that shows the text */
	private static void pick(Activity a, int gridId, String label) {
		GridView grid = (GridView) a.findViewById(gridId);
		// Cells can appear after the screen opens, so the tap waits for the label; idle then lets
		// the tap's effects run.
		waitFor("the grid to show " + label, () -> cell(grid, label) != null);
		cell(grid, label).performClick();
		idle();
	}

	private static View cell(ViewGroup g, String label) {
		// Only the grid's current child views are searched, so a cell scrolled out of view is not
		// found; the text view itself is returned and tapped.
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i).findViewById(R.id.show_tv);
			if (v != null && label.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/** The greeting the main screen shows after a first login */
	private static String welcome() {
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.welcome_content)).getText().toString();
	}

	/** An account made by an invitation (a web service call of another screen); its password is the phone's last 6 digits */
	private static void invite(String method, String inviter, String phone) {
		// Calls the service directly rather than through a screen.
		GetWebService.getResponse(method, Arrays.asList(new BasicNameValuePair("memberUid", inviter),
				new BasicNameValuePair("memberMp", phone)), GetWebService.WSUrlR);
	}

	/** Signs in from the launcher, remembering the password, and shows the screen the login opens */
	private Activity firstLogin(String account, String pwd) {
		return next(logIn(account, pwd, R.id.login_rememberPwd_cb));
	}

	private static void fillSignUp(Activity r, String name, String realName, String phone) {
		// The same password goes in both fields and the agreement box is ticked, so a test breaks
		// one rule by overwriting a single field afterwards.
		type(r, R.id.regist_username, name);
		type(r, R.id.regist_pwd, "abc123");
		type(r, R.id.regist_pwd_confirm, "abc123");
		type(r, R.id.regist_real_name, realName);
		type(r, R.id.regist_email, "zhou@example.com");
		type(r, R.id.regist_phone, phone);
		click(r, R.id.regist_sex_women);
		((CheckBox) r.findViewById(R.id.regist_check)).setChecked(true);
	}

	@Test
	public void signUpCreatesAnAccountAndHandsItToTheLogin() {
		Activity login = launch();
		click(login, R.id.login_regist_tv);
		// The login asks the registration screen for a result, and result hands it back so the
		// login fields can be checked.
		Intent request = started(login);
		Activity regist = start(request);
		assertEquals("登录", text(regist, R.id.back_tv));
		fillSignUp(regist, "zhouyu", "周雨", "13700000021");
		click(regist, R.id.registBtn);
		toast("注册成功:\n用户名:zhouyu\n密码:abc123\n请牢记");
		result(login, request, regist);
		assertEquals("zhouyu", text(login, R.id.login_user_et));
		assertEquals("abc123", text(login, R.id.login_pwd_et));
		// The stored account holds the form's values, with the female choice stored as 女 and the
		// role as student.
		Map<String, String> m = member("zhouyu");
		assertEquals(Arrays.asList("abc123", "周雨", "zhou@example.com", "13700000021", "女", "student"),
				Arrays.asList(m.get("passWord"), m.get("realName"), m.get("email"), m.get("memberMp"), m.get("sex"),
						m.get("roleName")));
		click(login, R.id.login_btn);
		// A fresh student account goes to the parent details form first.
		assertTrue(next(login) instanceof ParentsRegisterActivity);
	}

	@Test
	public void signUpRefusesEmptyFieldsATakenNameAndAPhoneInUse() {
		Activity login = launch();
		click(login, R.id.login_regist_tv);
		Activity regist = next(login);
		// An empty real name, then a mismatched repeat, are refused on the screen; the count of 0
		// shows neither reached the server.
		fillSignUp(regist, "zhouyu", "", "13700000021");
		click(regist, R.id.registBtn);
		assertEquals("不能为空", error(regist, R.id.regist_real_name));
		type(regist, R.id.regist_real_name, "周雨");
		type(regist, R.id.regist_pwd_confirm, "abc124");
		click(regist, R.id.registBtn);
		assertEquals("两次输入密码不相同", error(regist, R.id.regist_pwd_confirm));
		assertEquals(0, server.requests("AddModeMember"));

		CircularProgressButton btn = (CircularProgressButton) regist.findViewById(R.id.registBtn);
		// parent1 is an existing login, so the server refuses this attempt and the button comes
		// back enabled.
		fillSignUp(regist, "parent1", "周雨", "13700000021");
		click(regist, R.id.registBtn);
		waitFor("the name refused", () -> "用户名已存在".equals(error(regist, R.id.regist_username)));
		assertTrue(btn.isEnabled());
		// a phone another account uses: the request fails and the button shows it, not spinning on
		fillSignUp(regist, "zhouyu", "周雨", "13900000001");
		click(regist, R.id.registBtn);
		waitFor("the refusal", () -> btn.isEnabled());
		// Progress -1 is the button's error state; with no account created, the count of 2 shows
		// both later attempts were sent.
		assertEquals(-1, btn.getProgress());
		assertNull(member("zhouyu"));
		assertEquals(2, server.requests("AddModeMember"));
	}

	@Test
	public void aSchoolRegistersAndItsHeadSignsIn() throws Exception {
		Activity login = launch();
		((CheckBox) login.findViewById(R.id.login_rememberPwd_cb)).setChecked(true);
		click(login, R.id.regist_btn);
		Activity reg = next(login);
		type(reg, R.id.et_phone, "13800000001");
		click(reg, R.id.btn_gain_smscode);
		toast("该手机号已注册,请尝试其他号码");
		String phone = "13700000031";
		type(reg, R.id.et_phone, phone);
		click(reg, R.id.btn_gain_smscode);
		waitFor("the code", () -> text(reg, R.id.test_id).length() > 0);
		// The code shown on screen must not contain the real one.
		assertFalse(text(reg, R.id.test_id).contains(code(phone)));
		// Picks a code sure to be wrong: 1111 if the real code is 0000, otherwise 0000.
		type(reg, R.id.et_phone_code, code(phone).equals("0000") ? "1111" : "0000");
		type(reg, R.id.et_password, "xyz789");
		click(reg, R.id.title_next_btn);
		toast("请输入正确的验证码");
		// A wrong code stops the flow before the registration request.
		assertEquals(0, server.requests("ws:RegistCompanyMember"));
		type(reg, R.id.et_phone_code, code(phone));
		// The correct code is accepted as it is typed, with no tap.
		assertEquals("验证成功", text(reg, R.id.btn_gain_smscode));
		type(reg, R.id.et_password_repeat, "xyz798");
		click(reg, R.id.title_next_btn);
		toast("两次输入的密码不一致");
		type(reg, R.id.et_password_repeat, "xyz789");
		click(reg, R.id.title_next_btn);
		Activity fill = next(reg);
		assertTrue(fill instanceof AccountInfoFilloutCompanyActivity);
		type(fill, R.id.director_name, "王芳");
		type(fill, R.id.company_name, "星星幼儿园");
		click(fill, R.id.title_next_btn);
		// The greeting dialog belongs to the screen opened next.
		next(fill);
		assertEquals("王芳园长，欢迎您加入童讯！星星幼儿园已创建成功", welcome());
		Map<String, String> m = member(phone);
		assertEquals(Arrays.asList("company", "星星幼儿园", "王芳", "xyz789"),
				Arrays.asList(m.get("roleName"), m.get("companyName"), m.get("realName"), m.get("passWord")));

		// the remembered password is the one the school registered with
		restartApp();
		Activity again = launch();
		assertEquals(Arrays.asList(phone, "xyz789"), Arrays.asList(text(again, R.id.login_user_et), text(again, R.id.login_pwd_et)));
		click(again, R.id.login_btn);
		MainActivity main = (MainActivity) next(again);
		click(main, R.id.bottom_setting_btn);
		// The settings tab shows the head's name.
		assertTrue(texts(main.findViewById(android.R.id.content)).contains("王芳"));
	}

	@Test
	public void aParentFinishesTheFirstLoginWithChildAndRole() throws Exception {
		// The invited parent's first password is the phone's last six digits, 000009.
		invite("RegistStudentMember", "m-teacher1", "13900000009");
		Activity reg = firstLogin("13900000009", "000009");
		assertTrue(reg instanceof ParentsRegisterActivity);
		// Waits until the role list has loaded and its dialog has closed.
		waitFor("the roles", () -> !ShadowDialog.getLatestDialog().isShowing());
		type(reg, R.id.userName, "周小雨");
		// the label's first 妈妈 is no choice made
		type(reg, R.id.pwd, "654321");
		type(reg, R.id.rePwd, "654321");
		click(reg, R.id.title_complete_btn);
		toast("请选择身份");
		click(reg, R.id.roleName);
		ListView roles = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_list);
		// Taps the popup row whose label is 爸爸, checking every row on screen.
		for (int i = 0; i < roles.getChildCount(); i++) {
			View row = roles.getChildAt(i);
			if (((TextView) row.findViewById(R.id.text_role)).getText().toString().equals("爸爸")) {
				row.performClick();
			}
		}
		idle();
		assertEquals("爸爸", text(reg, R.id.roleName));
		click(reg, R.id.title_complete_btn);
		Activity main = next(reg);
		assertTrue(main instanceof MainActivity);
		assertEquals("周小雨爸爸家长，欢迎您加入童讯！快去阳光幼儿园小一班看看吧~", welcome());
		// the start is on the home tab; a push before the message tab is opened is counted there
		app().sendBroadcast(new Intent("youzi.activity.ChatActivity").putExtra("pushType", "publish"));
		idle();
		click(main, R.id.bottom_messageList_btn);
		// The first message row is the class space, with a count of 1 from the broadcast.
		assertEquals(Arrays.asList("班级空间", "1"), rowTexts((ListView) main.findViewById(R.id.message_list)).get(0));
		Map<String, String> m = member("13900000009");
		// The stored account links the child's name, the father role and the new password.
		assertEquals(Arrays.asList("周小雨", "fr-father", "654321"),
				Arrays.asList(m.get("studentName"), m.get("fosterRoleUid"), m.get("passWord")));

		// the remembered password is the new one, and the next login skips the form
		restartApp();
		Activity again = launch();
		assertEquals("654321", text(again, R.id.login_pwd_et));
		click(again, R.id.login_btn);
		// A completed parent account now skips the form and lands on TurnNewActivity.
		assertTrue(next(again) instanceof TurnNewActivity);
	}

	@Test
	public void aTeacherFinishesTheFirstLoginWithGradeAndClass() throws Exception {
		invite("RegistTeacherMember", "m-leader1", "13800000019");
		// Here the password is 000019, the phone's last six digits.
		Activity reg = firstLogin("13800000019", "000019");
		assertTrue(reg instanceof TeacherRegisterActivity);
		type(reg, R.id.userName, "吴静");
		pick(reg, R.id.grade_show, "小班");
		pick(reg, R.id.class_show, "小一班");
		// After a class is picked from the grid, the typed class name field stays hidden.
		assertEquals(View.GONE, reg.findViewById(R.id.className).getVisibility());
		type(reg, R.id.pwd, "666666");
		click(reg, R.id.title_complete_btn);
		assertTrue(next(reg) instanceof MainActivity);
		assertEquals("吴静老师，欢迎您加入童讯！您已加入阳光幼儿园小一班", welcome());
		Map<String, String> m = member("13800000019");
		// The class is stored by its key, c-1.
		assertEquals(Arrays.asList("吴静", "c-1", "666666"), Arrays.asList(m.get("realName"), m.get("classUid"), m.get("passWord")));

		restartApp();
		Activity again = launch();
		assertEquals("666666", text(again, R.id.login_pwd_et));
		click(again, R.id.login_btn);
		assertTrue(next(again) instanceof MainActivity);
	}

	@Test
	public void aSchoolFinishesTheFirstLoginWithItsNames() throws Exception {
		// a school account whose details were left unfilled at its registration's first step
		GetWebService.getResponse("RegistCompanyMember", Arrays.asList(new BasicNameValuePair("memberMp", "13700000041"),
				new BasicNameValuePair("passWord", "school1")), GetWebService.WSUrlR);
		// Logs in with the password given at that step.
		Activity fill = firstLogin("13700000041", "school1");
		assertTrue(fill instanceof AccountInfoFilloutCompanyActivity);
		type(fill, R.id.director_name, "钱园长");
		type(fill, R.id.company_name, "月亮幼儿园");
		click(fill, R.id.title_next_btn);
		assertTrue(next(fill) instanceof MainActivity);
		// The greeting repeats 园长 because the typed name already ends in it.
		assertEquals("钱园长园长，欢迎您加入童讯！月亮幼儿园已创建成功", welcome());
		assertEquals("月亮幼儿园", member("13700000041").get("companyName"));

		restartApp();
		// After a restart the account goes straight to the main screen.
		assertTrue(signIn("13700000041", "school1") instanceof MainActivity);
	}

	@Test
	public void aForgottenPasswordIsResetByPhone() throws Exception {
		Activity login = launch();
		click(login, R.id.forget_regist);
		// The forgot-password screen is started for a result, and so is the new-password screen it
		// opens.
		Intent forgetRequest = started(login);
		Activity forget = start(forgetRequest);
		type(forget, R.id.et_phone, "13700000099");
		click(forget, R.id.btn_gain_smscode);
		toast("该手机号未注册，请先注册！");
		type(forget, R.id.et_phone, "13900000002");
		click(forget, R.id.btn_gain_smscode);
		waitFor("the code", () -> text(forget, R.id.test_id).length() > 0);
		// As in registration, the screen must not show the real code.
		assertFalse(text(forget, R.id.test_id).contains(code("13900000002")));
		type(forget, R.id.et_phone_code, code("13900000002"));
		click(forget, R.id.title_next_btn);
		Intent setRequest = started(forget);
		Activity set = start(setRequest);
		type(set, R.id.et_password, "newpw1");
		type(set, R.id.et_password_repeat, "newpw2");
		click(set, R.id.submit_btn);
		toast("密码不一致");
		type(set, R.id.et_password_repeat, "newpw1");
		click(set, R.id.submit_btn);
		toast("密码修改成功");
		// Innermost first: the new-password screen reports to the forgot screen, which then
		// reports to the login with the phone filled in.
		result(forget, setRequest, set);
		result(login, forgetRequest, forget);
		assertEquals("13900000002", text(login, R.id.login_user_et));

		// The old password now fails, and the new one logs in.
		type(login, R.id.login_pwd_et, "123456");
		click(login, R.id.login_btn);
		toast("登录失败,请检查用户名或密码");
		type(login, R.id.login_pwd_et, "newpw1");
		click(login, R.id.login_btn);
		assertTrue(next(login) instanceof TurnNewActivity);
	}

	private EditPwdActivity editPwdScreen(String account) {
		// Every account used here has 123456 as its password before the change.
		MainActivity main = signIn(account, "123456");
		click(main, R.id.bottom_setting_btn);
		click(main, R.id.setting_pwd_ll);
		EditPwdActivity edit = next(main);
		// The back label names the settings screen it came from.
		assertEquals("设置", text(edit, R.id.back_tv));
		return edit;
	}

	private static void fillPwd(Activity edit, String old, String pwd, String repeat) {
		type(edit, R.id.editpwd_oldpwd, old);
		type(edit, R.id.editpwd_newpwd, pwd);
		type(edit, R.id.editpwd_confirmpwd, repeat);
		click(edit, R.id.editpwd_btn);
	}

	@Test
	public void thePasswordIsChangedWithTheRightOldOne() throws Exception {
		EditPwdActivity edit = editPwdScreen("teacher2");
		fillPwd(edit, "123456", "t2pass", "t2pass");
		toast("修改成功！请妥善保管您的新密码。");
		// A successful change closes the screen.
		assertTrue(edit.isFinishing());
		assertEquals("t2pass", member("teacher2").get("passWord"));
		restartApp();
		assertTrue(signIn("teacher2", "t2pass") instanceof MainActivity);
	}

	@Test
	public void aWrongOldPasswordOrAMismatchedRepeatChangesNothing() {
		EditPwdActivity edit = editPwdScreen("parent3");
		fillPwd(edit, "123456", "p3pass", "p3pasz");
		// The mismatch is caught on the screen, so no request is sent.
		assertEquals("两次输入不一样", error(edit, R.id.editpwd_confirmpwd));
		assertEquals(0, server.requests("EditMemberPassword"));
		fillPwd(edit, "654321", "p3pass", "p3pass");
		// A wrong old password is refused by the server; the new password field is cleared and the
		// stored password stays 123456.
		waitFor("the refusal", () -> "密码错误".equals(error(edit, R.id.editpwd_oldpwd)));
		assertEquals("", text(edit, R.id.editpwd_newpwd));
		assertEquals("123456", member("parent3").get("passWord"));
	}
}
