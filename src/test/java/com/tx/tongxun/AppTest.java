package com.tx.tongxun;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.DatabaseHelper;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.TurnNewActivity;
import com.tx.tongxun.util.ThreadManager;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import standin.server.StandInServer;

/**
 * Runs the app in Robolectric from the manifest's launcher against a fresh stand-in server
 * (stubs/seed.json), reached through the JVM's HTTP proxy setting as README describes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	protected StandInServer server;
	private final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0, Paths.get("stubs/seed.json"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopApp() throws Exception {
		restartApp();
		ImageLoader.getInstance().destroy();
		server.stop();
	}

	/**
	 * Ends the app's process as far as a JVM can: its screens close, its worker threads stop and
	 * the singletons it keeps in statics are gone. What it stored (preferences, databases) stays,
	 * so the next launch() is the app's next start.
	 */
	protected void restartApp() throws Exception {
		for (ActivityController<? extends Activity> c : started) {
			if (!c.get().isDestroyed()) {
				try {
					c.pause().stop();
				} catch (RuntimeException notResumed) {
					// a screen that finished itself is already paused
				}
				c.destroy();
			}
		}
		started.clear();
		idle();
		Map<?, ?> pools = (Map<?, ?>) staticField(ThreadManager.class, "mMap").get(null);
		for (Object pool : pools.values()) {
			((ThreadManager.ThreadPoolProxy) pool).shutdown();
		}
		pools.clear();
		ThreadManager.getLongPool().shutdown();
		DatabaseHelper.setNull();
		staticField(com.tx.tongxun.base.UserDatabaseHelper.class, "mInstance").set(null, null);
		staticField(com.tx.tongxun.ui.MessageListFragment.class, "messages").set(null, new java.util.LinkedHashMap<Object, Object>());
		BaseActivity.user = null;
		com.tx.tongxun.ui.MainActivity.isRunning = false;
	}

	private static Field staticField(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what the main thread has queued. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's worker threads and the main thread run until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 45000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a new toast with this text; the next wait is for a toast shown after it. */
	protected static void toast(String text) {
		waitFor("the toast " + text, () -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		org.robolectric.shadows.ShadowToast.reset();
	}

	/** Starts the app the way the launcher does. */
	protected Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull("the manifest names a launcher", intent);
		return start(intent);
	}

	/** Creates and shows the activity an intent names, resolving an action as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			assertNotNull("no activity for " + intent, info);
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			intent = new Intent(intent).setComponent(component);
		}
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(component.getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			started.add(controller);
			T activity = (T) controller.get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the activity starts another screen, then shows that screen. */
	protected <T extends Activity> T next(Activity from) {
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Signs in from the launcher and returns the main screen, passing a parent's turn page. */
	protected MainActivity signIn(String account, String pwd) {
		Activity login = launch();
		type(login, R.id.login_user_et, account);
		type(login, R.id.login_pwd_et, pwd);
		click(login, R.id.login_btn);
		Activity next = next(login);
		if (next instanceof TurnNewActivity) {
			click(next, R.id.turn_new_enter);
			next = next(next);
		}
		return (MainActivity) next;
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The texts a user sees on the screen, in layout order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
