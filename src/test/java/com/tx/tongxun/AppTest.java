package com.tx.tongxun;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.DatabaseHelper;
import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.ui.AddPicSingleActivity;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.ServiceManageActivity;
import com.tx.tongxun.ui.TurnNewActivity;
import com.tx.tongxun.util.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * Runs the app in Robolectric from the manifest's launcher against a fresh stand-in server
 * (stubs/seed.json), reached through the JVM's HTTP proxy setting as README describes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	protected StandInServer server;
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
	/** The intent each screen shown was started by, for returnTo() */
	private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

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
		for (ActivityController<? extends Activity> c : controllers) {
			if (!c.get().isDestroyed()) {
				try {
					c.pause().stop();
				} catch (RuntimeException notResumed) {
					// a screen that finished itself is already paused
				}
				c.destroy();
			}
		}
		controllers.clear();
		idle();
		Map<?, ?> pools = (Map<?, ?>) staticField(ThreadManager.class, "mMap").get(null);
		List<Object> proxies = new ArrayList<Object>(pools.values());
		proxies.add(ThreadManager.getLongPool());
		Field executor = ThreadManager.ThreadPoolProxy.class.getDeclaredField("mPool");
		executor.setAccessible(true);
		for (Object pool : proxies) {
			ExecutorService running = (ExecutorService) executor.get(pool);
			((ThreadManager.ThreadPoolProxy) pool).shutdown();
			if (running != null) {
				running.awaitTermination(5, TimeUnit.SECONDS);
			}
		}
		pools.clear();
		// what the stopped work posted last runs now, not in the next test
		idle();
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
		Intent request = intent;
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
			controllers.add(controller);
			T activity = (T) controller.get();
			requests.put(activity, request);
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the activity starts another screen, then shows that screen. */
	protected <T extends Activity> T next(Activity from) {
		return start(started(from));
	}

	/** Waits until the activity starts another screen; returns the intent (taken: next() will not show it). */
	protected static Intent started(Activity from) {
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the screen to finish, then hands its result back to the one that started it by the request. */
	protected static void result(Activity to, Intent request, Activity from) {
		waitFor("the screen to close", () -> from.isFinishing());
		handBack(to, request, from);
	}

	/** The screen (shown by start() or next()) has finished: hands its result back to the one that started it. */
	protected void returnTo(Activity to, Activity screen) {
		handBack(to, requests.get(screen), screen);
	}

	private static void handBack(Activity to, Intent request, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** Brings a screen back to the front after the one it started closed. */
	protected static void resume(Activity a) {
		ReflectionHelpers.callInstanceMethod(a, "onPause");
		ReflectionHelpers.callInstanceMethod(a, "onResume");
		idle();
	}

	/** Launches the app, ticks the login screen's boxes given, types the account and password and taps 登录; returns the login screen. */
	protected Activity logIn(String account, String pwd, int... ticked) {
		Activity login = launch();
		for (int box : ticked) {
			((CheckBox) login.findViewById(box)).setChecked(true);
		}
		type(login, R.id.login_user_et, account);
		type(login, R.id.login_pwd_et, pwd);
		click(login, R.id.login_btn);
		return login;
	}

	/** Signs in from the launcher and returns the main screen, passing a parent's turn page. */
	protected MainActivity signIn(String account, String pwd) {
		Activity next = next(logIn(account, pwd));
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

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the screen's loading sign is gone. */
	protected static void waitLoaded(Activity a) {
		waitFor("the load", () -> a.findViewById(R.id.loading_title).getVisibility() == View.GONE);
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

	/** The row the list's adapter makes for a position. */
	protected static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The texts of each row the list's adapter makes, row by row. */
	protected static List<List<String>> rowTexts(AdapterView<?> list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(texts(row(list, i)));
		}
		return rows;
	}

	/** The child of a list (or grid) that shows the text, or null. */
	protected static View rowShowing(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Picks the item of the list dialog shown last. */
	protected static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** Taps a line of the drop-down shown last (the line's text is its only child). */
	protected static void pickFromPopup(int position) {
		ListView l = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		((ViewGroup) l.getAdapter().getView(position, null, l)).getChildAt(0).performClick();
		idle();
	}

	/** The titles of the home grid's entries. */
	private static List<String> homeTitles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			titles.add(((ServiceEntity) grid.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** Shows the home tab and returns its titles once they include the given one (null: at once); the grid fills in the background. */
	protected static List<String> homeTitles(Activity main, String shown) {
		click(main, R.id.bottom_serviceList_btn);
		GridView grid = (GridView) main.findViewById(R.id.fragment_service_list);
		waitFor("the home grid to show " + shown, () -> shown == null || homeTitles(grid).contains(shown));
		return homeTitles(grid);
	}

	/** Taps the entry of the home grid shown, once the grid has it. */
	protected static void tapEntry(MainActivity main, String title) {
		GridView grid = (GridView) main.findViewById(R.id.fragment_service_list);
		waitFor("the home entry " + title, () -> homeTitles(grid).contains(title));
		int i = homeTitles(grid).indexOf(title);
		grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
		idle();
	}

	/** Taps an entry of the home tab and returns the screen it opens. */
	protected <T extends Activity> T fromHome(MainActivity main, String title) {
		click(main, R.id.bottom_serviceList_btn);
		tapEntry(main, title);
		return next(main);
	}

	/** Taps an entry of the message tab and returns the screen it opens. */
	protected <T extends Activity> T fromMessages(MainActivity main, String title) {
		click(main, R.id.bottom_messageList_btn);
		ListView list = (ListView) main.findViewById(R.id.message_list);
		waitFor("the message list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (((TextView) row.findViewById(R.id.message_title)).getText().toString().equals(title)) {
				row.performClick();
				return next(main);
			}
		}
		throw new AssertionError("no entry " + title);
	}

	/** 管理 on the home tab: the management screen once it shows the served menus. */
	protected ServiceManageActivity manage(MainActivity main) {
		click(main, R.id.title_manage);
		ServiceManageActivity manage = next(main);
		waitLoaded(manage);
		return manage;
	}

	/** The add/remove button of a management row, as the row shows it. */
	protected static TextView option(ServiceManageActivity manage, String title) {
		GridView list = (GridView) manage.findViewById(R.id.manage_service_list);
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			if (((TextView) row.findViewById(R.id.manage_service_title)).getText().toString().equals(title)) {
				return (TextView) row.findViewById(R.id.manage_service_option);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Closes a screen by its back button; the main screen comes back to the front. */
	protected static void backTo(MainActivity main, Activity from) {
		click(from, R.id.title_back_btn);
		assertTrue(from.isFinishing());
		resume(main);
	}

	/** Whether the view shows a picture (its background, if not an ImageView) of about this colour in its middle. */
	protected static boolean shows(View v, int rgb) {
		Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : v == null ? null : v.getBackground();
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Math.abs(Color.red(p) - Color.red(rgb)) < 40 && Math.abs(Color.green(p) - Color.green(rgb)) < 40
				&& Math.abs(Color.blue(p) - Color.blue(rgb)) < 40;
	}

	/** What the URL serves (through the stand-in). */
	protected static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	protected static String fetchText(String url) throws Exception {
		return new String(fetch(url), StandardCharsets.UTF_8);
	}

	/** The stand-in's page of a row. */
	protected static String pageUrl(String table, String uid) {
		return "http://files.schoolchat.example/page/" + table + "/" + uid;
	}

	/** A square PNG of one colour. */
	protected static byte[] png(int color, int size) {
		Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A file of the given bytes on the phone's storage (the path under it, unless absolute). */
	protected static File file(String path, byte[] data) throws Exception {
		File f = new File(path.startsWith("/") ? path : Environment.getExternalStorageDirectory() + "/" + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	/** The phone's media as MediaStore shows it: these files. */
	protected static void gallery(File... files) {
		Object[][] rows = new Object[files.length][];
		for (int i = 0; i < files.length; i++) {
			rows[i] = new Object[] { files[i].getAbsolutePath() };
		}
		provide(MediaStore.AUTHORITY, new String[] { MediaStore.MediaColumns.DATA }, rows);
	}

	/** Puts a picture of one colour where the device's picker finds it (storage mounted); returns its path. */
	protected static String galleryPicture(String name, int color) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = file("DCIM/Camera/" + name, png(color, 120));
		gallery(photo);
		return photo.getAbsolutePath();
	}

	/** Picks the device's last picture in the picker a screen started and hands the choice back. */
	protected void pickPicture(Activity from) {
		Intent request = started(from);
		Activity picker = start(request);
		GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		click(picker, picker instanceof AddPicSingleActivity ? R.id.title_isOk : R.id.title_complete_btn);
		result(from, request, picker);
	}

	/** Registers a device content provider under the authority that answers every query with these columns and rows. */
	protected static void provide(String authority, String[] columns, Object[]... rows) {
		Provider p = Robolectric.setupContentProvider(Provider.class, authority);
		p.columns = columns;
		p.rows = rows;
	}

	/** A content provider of the device (media, contacts) as provide() set it up. */
	public static class Provider extends ContentProvider {
		String[] columns;
		Object[][] rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (Object[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
