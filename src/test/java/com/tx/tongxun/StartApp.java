package com.tx.tongxun;

import android.app.Activity;

import com.tx.tongxun.ui.TurnNewActivity;

import org.junit.Test;

/**
 * README's start command: boots the app in Robolectric from the manifest's launcher against the
 * stand-in server, signs in with -Daccount / -Dpassword and prints what each tab of the main
 * screen shows. Not a test (surefire runs it only when named with -Dtest=StartApp).
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		String account = System.getProperty("account", "parent1");
		String password = System.getProperty("password", "123456");
		System.out.println("stand-in server on port " + server.getPort());
		Activity screen = launch();
		show(screen);
		type(screen, R.id.login_user_et, account);
		type(screen, R.id.login_pwd_et, password);
		click(screen, R.id.login_btn);
		Activity login = screen;
		waitFor("the sign-in", () -> login.isFinishing()
				|| org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null
				|| org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
		if (org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() == null) {
			System.out.println("sign-in failed: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			return;
		}
		screen = next(login);
		if (screen instanceof TurnNewActivity) {
			show(screen);
			click(screen, R.id.turn_new_enter);
			screen = next(screen);
		}
		show(screen);
		// 联系老师 is near the end of every role's entries
		System.out.println("home grid: " + String.join(" ", homeTitles(screen, "联系老师")));
		click(screen, R.id.bottom_setting_btn);
		show(screen);
	}

	private static void show(Activity a) {
		idle();
		System.out.println("== " + a.getClass().getSimpleName() + ": " + texts(a.findViewById(android.R.id.content)));
	}
}
