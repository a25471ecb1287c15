/*
 * Covers the main screen's service grid for each role: which entries show, how management adds and
 * removes them, drag reordering, banners, role article pages, school web pages and the update
 * offer. Tests sign in with signIn, work the real views and compare the results with the server's
 * store, its request counters and the local DatabaseService. PENDING names the activity expected
 * to declare each entry action, so assertResolves passes for screens whose class does not exist
 * yet and fails once it does. restartApp separates phases that must begin from a fresh launch.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.ServiceManageActivity;
import com.tx.tongxun.ui.ServiceTopFragment;
import com.tx.tongxun.ui.WebActivity;
import com.tx.tongxun.view.DynamicGridView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** The home grid, its management, banners, 天地 articles, the school's pages and the app update. */
public class HomeGridTest extends AppTest {

	/** The class that is to declare each action, also while that screen is not built yet */
	private static final Map<String, String> PENDING = new HashMap<String, String>();
	static {
		// Action and simple class name pairs, read two at a time below; two contact actions share
		// one class.
		String[] pairs = { "youzi.activity.babyAlbumActivity", "BabyAlbumActivity", "youzi.activity.DiaryActivity",
				"DiaryActivity", "youzi.activity.VideoListActivity", "VideoListActivity", "youzi.activity.classcircle",
				"ClassCircleActivity", "nobel.activity.companyclass", "CompanyClassListActivity",
				"nobel.activity.newsActivity", "NewsActivity", "youzi.activity.CheckworkActivity", "CheckworkActivity",
				"youzi.activity.CheckWorkInfoTlActivity", "CheckWorkInfoTlActivity", "youzi.activity.HealthManageActivity",
				"HealthManageActivity", "nobel.activity.weekCooksActivity", "WeekCooksActivity",
				"nobel.activity.eduPlanActivity", "EduPlanActivity", "youzi.activity.ContactParentsActivity",
				"ContactParentsActivity", "youzi.activity.ContactTeacherActivity", "ContactParentsActivity",
				"nobel.activity.SendMessageActivity", "SendMessageActivity", "youzi.activity.LeaderMailboxActivity",
				"LeaderMailboxActivity", "youzi.activity.TeacherCommentParentActivity", "TeacherCommentParentActivity",
				"youzi.activity.TeacherCommentLeaderActivity", "TeacherCommentLeaderActivity" };
		for (int i = 0; i < pairs.length; i += 2) {
			// The array must have an even length, or pairs[i + 1] throws on the last entry.
			PENDING.put(pairs[i], "com.tx.tongxun.ui." + pairs[i + 1]);
		}
	}

	private static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.fragment_service_list);
	}

	/** Taps a home entry and returns the intent it started (null: none) */
	private static Intent tap(MainActivity main, String title) {
		tapEntry(main, title);
		// getNextStartedActivity removes the intent from the queue, so each tap's intent can be
		// read only once.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String loadedUrl(Activity a) {
		// Null until the WebView has been asked to load a URL.
		return shadowOf((WebView) a.findViewById(R.id.web_wv)).getLastLoadedUrl();
	}

	/** Lets a web screen's page finish loading and returns its title */
	private static String pageTitle(Activity a) {
		WebView wv = (WebView) a.findViewById(R.id.web_wv);
		// Page loads are not finished by themselves here, so onPageFinished is called by hand
		// before the title is read.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, loadedUrl(a));
		return ((TextView) a.findViewById(R.id.title_name)).getText().toString();
	}

	/** The message of the alert dialog on the screen, or null */
	private static String dialogShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog stays recorded after it is dismissed, so a hidden one counts as none.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	private static void assertResolves(String action) {
		// Resolves the bare action against the activities the app declares.
		ResolveInfo info = app().getPackageManager().resolveActivity(new Intent(action), 0);
		String screen = PENDING.get(action);
		// Nothing declares the action: it must be listed in PENDING and its class must not load
		// yet, so the day the class is added the test fails and asks for the declaration.
		if (info == null) {
			assertNotNull("no activity declares " + action, screen);
			boolean built = true;
			try {
				Class.forName(screen);
			} catch (ClassNotFoundException e) {
				built = false;
			}
			assertFalse(screen + " is built now: declare " + action + " on it", built);
		} else if (screen != null) {
			// Declared and listed: the declaring activity must be exactly the listed one.
			assertEquals(action, screen, info.activityInfo.name);
		}
	}

	@Test
	public void everyEntryOfEachRoleOpensTheScreenItsActionNames() throws Exception {
		for (String account : new String[] { "parent1", "teacher1", "leader1" }) {
			MainActivity main = signIn(account, "123456");
			homeTitles(main, "联系老师");
			ServiceManageActivity manage = manage(main);
			GridView list = (GridView) manage.findViewById(R.id.manage_service_list);
			for (int i = 0; i < list.getCount(); i++) {
				TextView option = option(manage, ((ServiceEntity) list.getAdapter().getItem(i)).getTitle());
				// Adds every entry still marked 添加 so that home shows all entries the role may
				// have.
				if (option.getText().toString().equals("添加")) {
					option.performClick();
				}
			}
			backTo(main, manage);
			List<String> titles = homeTitles(main, "安全教育");
			// Home and management counts must match, proving that every entry was added.
			assertEquals(account, list.getCount(), titles.size());
			List<String> counted = new ArrayList<String>();
			for (String title : titles) {
				Intent started = tap(main, title);
				// These two open served pages in WebActivity and are not reported as taps.
				if (title.equals("安全教育") || title.equals("育儿百科")) {
					// a served menu of type 2: its page in WebActivity, not counted
					assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
					assertTrue(started.getStringExtra("url"), started.getStringExtra("url").startsWith(pageUrl("pages", "page-")));
				} else {
					assertNotNull(title, started);
					assertResolves(started.getAction());
					assertEquals("主页", started.getStringExtra("lastPageTitle"));
					counted.add(title);
				}
			}
			String uid = "m-" + account;
			// Taps are reported asynchronously, so the wait is for the row count; the loop then
			// checks that no uncounted title was stored.
			waitFor("the taps counted", () -> server.store.where("clicks", "memberUid", uid).size() == counted.size());
			for (Map<String, String> click : server.store.where("clicks", "memberUid", uid)) {
				assertTrue(click.get("title"), counted.contains(click.get("title")));
			}
			// Each role starts from a fresh launch, which keeps one account's home from leaking
			// into the next.
			restartApp();
		}
	}

	@Test
	public void managementAddsAndRemovesHomeEntries() throws Exception {
		MainActivity main = signIn("parent1", "123456");
		assertTrue(homeTitles(main, "联系老师").contains("园所介绍"));
		ServiceManageActivity manage = manage(main);
		assertEquals("移除", option(manage, "园所介绍").getText().toString());
		assertEquals("添加", option(manage, "育儿百科").getText().toString());
		// Each click flips the entry's label, which then decides whether it shows on home.
		option(manage, "园所介绍").performClick();
		option(manage, "育儿百科").performClick();
		assertEquals("添加", option(manage, "园所介绍").getText().toString());
		backTo(main, manage);

		List<String> titles = homeTitles(main, "育儿百科");
		assertFalse(titles.toString(), titles.contains("园所介绍"));
		Activity web = start(tap(main, "育儿百科"));
		assertEquals(pageUrl("pages", "page-parenting"), loadedUrl(web));
		// The loaded page is fetched from the server to prove that it serves the expected content.
		assertTrue(fetchText(loadedUrl(web)).contains("三到六岁的孩子"));
		assertEquals("主页", ((TextView) web.findViewById(R.id.back_tv)).getText().toString());

		// the choice is kept: the next start shows the same entries
		restartApp();
		// The removal is kept on the device, so a fresh sign-in still leaves the entry out.
		titles = homeTitles(signIn("parent1", "123456"), "育儿百科");
		assertFalse(titles.contains("园所介绍"));
	}

	@Test
	public void aDragReordersTheHomeGridAndTheOrderIsKept() throws Exception {
		MainActivity main = signIn("parent1", "123456");
		List<String> before = homeTitles(main, "联系老师");
		DynamicGridView grid = (DynamicGridView) grid(main);
		View first = grid.getChildAt(0), third = grid.getChildAt(2);
		// A long press enters edit mode; the move and up events at the centre of the third cell
		// drop the first item there.
		grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
		assertTrue(grid.isEditMode());
		float x = third.getLeft() + third.getWidth() / 2f, y = third.getTop() + third.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		List<String> expected = new ArrayList<String>(before);
		// Worked: [A, B, C, D] becomes [B, C, A, D], with the first title moved to index 2.
		expected.add(2, expected.remove(0));
		assertEquals(expected, homeTitles(main, null));
		// Finishing a drag must not start the tapped entry's screen.
		assertNull("a drop is no tap", shadowOf(main).getNextStartedActivity());
		// back leaves the edit mode first
		main.onBackPressed();
		assertFalse(grid.isEditMode());
		// Back in edit mode only leaves that mode, and the exit dialog stays closed.
		assertNull(dialogShown());

		DatabaseService db = new DatabaseService(app());
		// The new order is written to the local table asynchronously, so the read is retried, and
		// any exception counts as not stored yet.
		waitFor("the order stored", () -> {
			try {
				List<String> stored = new ArrayList<String>();
				for (ServiceEntity s : db.getService(1)) {
					stored.add(s.getTitle());
				}
				return stored.equals(expected);
			} catch (Exception e) {
				return false;
			}
		});
		restartApp();
		assertEquals(expected, homeTitles(signIn("parent1", "123456"), "联系老师"));
	}

	@Test
	public void bannersShowOnTheHomeTabAndATapOpensTheirPage() throws Exception {
		MainActivity main = signIn("parent1", "123456");
		homeTitles(main, "联系老师");
		ViewPager pager = (ViewPager) main.findViewById(R.id.service_top_pager);
		waitFor("the banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		// Both banner pictures are counted by the requests they make under /files/.
		waitFor("the banner pictures", () -> server.requests("/files/") >= 2);
		ServiceTopFragment banner = (ServiceTopFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		banner.getView().findViewById(R.id.service_top).performClick();
		Activity web = next(main);
		assertEquals(pageUrl("pages", "page-open-day"), loadedUrl(web));
		assertTrue(fetchText(loadedUrl(web)).contains("家长开放日"));
		// behind the page the banners stop turning
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		int shown = pager.getCurrentItem();
		Thread.sleep(5500);
		idle();
		assertEquals(shown, pager.getCurrentItem());
	}

	@Test
	public void roleArticlesListTheRolesKindsAndOpenInWebActivity() throws Exception {
		MainActivity main = signIn("parent1", "123456");
		homeTitles(main, "家长天地");
		Activity td = start(tap(main, "家长天地"));
		View content = td.findViewById(R.id.td_content);
		// The content view shows one item per article of the selected kind; two are expected for
		// the first kind.
		waitFor("the articles", () -> texts(content).size() == 2);
		assertEquals("家长天地", ((TextView) td.findViewById(R.id.title_name)).getText().toString());
		List<String> screen = texts(td.findViewById(android.R.id.content));
		assertTrue(screen.toString(), screen.containsAll(List.of("育儿知识", "家庭教育", "健康护理")));
		assertEquals(List.of("饮食营养（2）", "饮食营养（1）"), texts(content));

		// a tab offers its kinds; a kind lists its articles
		click(td, R.id.td_tab2);
		// The tab's kinds appear in a popup window, whose content view holds one text per kind.
		ViewGroup kinds = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(List.of("亲子游戏"), texts(kinds));
		kinds.getChildAt(0).performClick();
		waitFor("the other kind", () -> texts(content).contains("亲子游戏（2）"));
		((ViewGroup) content).getChildAt(1).performClick();
		Activity web = next(td);
		assertEquals(pageUrl("tdNews", "tn-15"), loadedUrl(web));
		// The back label names the screen the article was opened from.
		assertEquals("家长天地", ((TextView) web.findViewById(R.id.back_tv)).getText().toString());
		assertTrue(fetchText(loadedUrl(web)).contains("亲子游戏的第1篇文章"));

		restartApp();
		main = signIn("leader1", "123456");
		homeTitles(main, "园长天地");
		td = start(tap(main, "园长天地"));
		Activity leader = td;
		waitFor("the articles", () -> texts(leader.findViewById(R.id.td_content)).contains("安全管理（2）"));
		assertEquals("园长天地", ((TextView) td.findViewById(R.id.title_name)).getText().toString());
		// The head's page gives its second tab a different label than the parent's.
		assertEquals("政策法规", ((TextView) td.findViewById(R.id.td_tab2)).getText().toString());
	}

	@Test
	public void schoolPagesLoadTheUrlTheServerReturns() throws Exception {
		MainActivity main = signIn("parent1", "123456");
		homeTitles(main, "园所介绍");
		Activity produce = start(tap(main, "园所介绍"));
		// The URL comes from a server reply, so the wait is for the load to be requested.
		waitFor("the page", () -> loadedUrl(produce) != null);
		assertEquals(pageUrl("pages", "school-about"), loadedUrl(produce));
		assertEquals("园所介绍", pageTitle(produce));

		// the served menus reach 我的幼儿园, the school's home page and its campus page
		ServiceManageActivity manage = manage(main);
		// The three served menus are added before they can be tapped on home.
		for (String title : new String[] { "我的幼儿园", "幼儿园主页", "园景园貌" }) {
			option(manage, title).performClick();
		}
		backTo(main, manage);
		homeTitles(main, "园景园貌");
		Activity reception = start(tap(main, "我的幼儿园"));
		List<String> card = texts(reception.findViewById(android.R.id.content));
		// The card shows the signed-in account, the child's parent name and the school.
		assertTrue(card.toString(), card.containsAll(List.of("我的幼儿园", "陈小明妈妈", "parent1", "阳光幼儿园")));
		click(reception, R.id.reception_introduce);
		Activity about = next(reception);
		waitFor("the page", () -> loadedUrl(about) != null);
		assertEquals(pageUrl("pages", "school-about"), loadedUrl(about));
		click(reception, R.id.cookbook);
		Activity cookbook = next(reception);
		waitFor("the cookbook", () -> loadedUrl(cookbook) != null);
		// Of the cookbooks in the store, the latest week is the one that opens.
		assertEquals("the latest week", pageUrl("cookbooks", "cb-2"), loadedUrl(cookbook));
		assertEquals("每周食谱", pageTitle(cookbook));
		assertTrue(fetchText(loadedUrl(cookbook)).contains("cookbook-2.png"));

		Activity index = start(tap(main, "幼儿园主页"));
		waitFor("the page", () -> loadedUrl(index) != null);
		assertEquals(pageUrl("pages", "school-index"), loadedUrl(index));
		assertEquals("我的幼儿园", pageTitle(index));
		Activity campus = start(tap(main, "园景园貌"));
		waitFor("the page", () -> loadedUrl(campus) != null);
		assertEquals(pageUrl("pages", "school-environment"), loadedUrl(campus));
		assertEquals("园景园貌", pageTitle(campus));

		// no answer from the server: the screen says so and closes
		server.stop();
		// With the server stopped, the screen shows a toast, finishes and loads nothing.
		Activity failed = start(tap(main, "幼儿园主页"));
		waitFor("the failure", () -> failed.isFinishing());
		assertEquals("服务忙", ShadowToast.getTextOfLatestToast());
		assertNull(loadedUrl(failed));
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadedWhereTheInstallerReadsIt() throws Exception {
		// The download path lives on external storage, so that storage is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Map<String, String> apk = Store.row();
		apk.put("version", "1.1");
		apk.put("path", "http://files.schoolchat.example/files/schoolchat-1.1.apk");
		// The new row's uid is kept so the second phase can remove it again.
		String uid = server.store.add("apks", apk).get(Store.UID);
		signIn("parent1", "123456");
		waitFor("the offer", () -> "有新版本可用，是否下载？".equals(dialogShown()));
		// The positive button accepts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the install question", () -> "下载完成,需要安装吗?".equals(dialogShown()));
		assertEquals("已下载完成", ShadowToast.getTextOfLatestToast());
		// The file is saved under DCIM/Camera and must match the served bytes exactly.
		byte[] saved = Files.readAllBytes(Paths.get(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera/schoolchat-1.1.apk"));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/schoolchat-1.1.apk")), saved);

		// the same version as the server's newest: nothing is offered
		restartApp();
		// With the newer row gone, the server's newest version matches the installed one.
		server.store.del("apks", uid);
		signIn("parent1", "123456");
		// Two version checks, one per sign-in in this test, mean the answer has arrived; the sleep
		// and idle then give a late dialog time to appear before none is asserted.
		waitFor("the version check", () -> server.requests("ModeApk") == 2);
		Thread.sleep(500);
		idle();
		assertNull(dialogShown());
	}
}
