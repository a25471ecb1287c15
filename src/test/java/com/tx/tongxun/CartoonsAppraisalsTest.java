/*
 * Covers cartoon playback and the weekly appraisal, signing in as different accounts against the
 * server the tests run against. home reaches an entry either straight from the home grid or, when
 * the server serves it, by first adding it in 管理; items waits until an appraisal screen has its
 * three items and an enabled submit button. One test carries a single week's appraisal through
 * three sign-ins: the teacher writes the school part, the parent adds the home part and the head
 * reads both. The app is restarted between sign-ins, and the store's studentComments rows are
 * checked after each save. Another test empties the weeks table to show the fallback to week 1, a
 * multi-child appraisal, and a save with the server stopped.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.ServiceManageActivity;
import com.tx.tongxun.ui.StudentListActivity;
import com.tx.tongxun.ui.VideoListActivity;
import com.tx.tongxun.ui.VideoPlayActivity;
import com.tx.tongxun.ui.WatchAppraiseActivity;
import com.tx.tongxun.view.FloatButtonService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** Cartoons, and the weekly appraisal written by the teacher and the parents and read by the head. */
public class CartoonsAppraisalsTest extends AppTest {

	/** Taps the home entry, adding it first from 管理 when the server serves it, and shows what it opens */
	private <T extends Activity> T home(MainActivity main, String title, boolean served) {
		// Unserved entries are already on the home screen and are tapped there directly.
		if (!served) {
			return fromHome(main, title);
		}
		click(main, R.id.bottom_serviceList_btn);
		GridView grid = (GridView) main.findViewById(R.id.fragment_service_list);
		// The 管理 screen is opened only after the service grid has items, then the entry is added
		// and tapped from home.
		waitFor("the home grid", () -> grid.getAdapter() != null && grid.getCount() > 0);
		ServiceManageActivity manage = manage(main);
		option(manage, title).performClick();
		backTo(main, manage);
		tapEntry(main, title);
		return next(main);
	}

	/** The appraisal screen once its items show; each item: name, content, school stars, home stars */
	private static ListView items(WatchAppraiseActivity a) {
		ListView l = (ListView) a.findViewById(R.id.appraise_list);
		// Three rows plus an enabled submit button are taken as the end of loading; the rows are
		// name, content, school stars and home stars.
		waitFor("the items", () -> l.getChildCount() == 3 && a.findViewById(R.id.title_edit).isEnabled());
		return l;
	}

	private static RatingBar stars(ListView items, int i, int id) {
		// id chooses the school or the home rating bar of row i.
		return (RatingBar) items.getChildAt(i).findViewById(id);
	}

	private Map<String, String> comment(String member, String week) {
		// A comment is keyed by member and week number, both as strings; the first match is
		// returned, or null when none is stored.
		List<Map<String, String>> rows = server.store.where("studentComments", "memberUid", member, "weekNumber", week);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Test
	public void aParentWatchesACartoonAndItsFloatingButtonClosesIt() throws Exception {
		VideoListActivity videos = home(signIn("parent1", "123456"), "儿童动画", false);
		ExpandableListView list = (ExpandableListView) videos.findViewById(R.id.videoList);
		// The texts come out in display order with both kinds expanded: each kind's name followed
		// by its cartoons.
		waitFor("the cartoons", () -> texts(list).equals(List.of("儿歌", "小星星", "两只老虎", "动画故事", "小蝌蚪找妈妈")));
		assertEquals("儿童动画", text(videos, R.id.title_name));
		assertEquals(View.GONE, videos.findViewById(R.id.loading_title).getVisibility());
		ViewPager adverts = (ViewPager) videos.findViewById(R.id.videoTopPager);
		waitFor("the adverts", () -> adverts.getAdapter() != null && adverts.getAdapter().getCount() == 2);
		waitFor("the first advert", () -> texts(adverts).contains("本周推荐：小蝌蚪找妈妈"));
		// the kinds stay open: a tap on one is taken and changes nothing
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

		// Child 1 of the list is the first kind's grid row, and its child 1 is the second song.
		GridView songs = (GridView) list.getChildAt(1).findViewById(R.id.video_grid);
		songs.getChildAt(1).performClick();
		VideoPlayActivity play = next(videos);
		VideoView video = (VideoView) play.findViewById(R.id.videoView);
		String url = shadowOf(video).getVideoURIString();
		assertEquals("http://files.schoolchat.example/files/cartoon-2.mp4", url);
		// The played URL must serve the same bytes as the stub file.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/cartoon-2.mp4")), fetch(url));
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertEquals("正在连接", ((TextView) connecting.findViewById(R.id.message_progress)).getText().toString());
		// The screen registers its buffering listener on the player passed to onPrepared, so a
		// fresh MediaPlayer is handed in and the listener is read back from its private field.
		MediaPlayer player = new MediaPlayer();
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		assertFalse(connecting.isShowing());
		// buffering shows its percentage until it is full
		MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
		buffering.onBufferingUpdate(player, 10);
		// Below 100 percent the dialog reopens and shows the percentage; at 100 it closes.
		assertTrue(connecting.isShowing());
		assertEquals("正在缓冲 10%", ((TextView) connecting.findViewById(R.id.message_progress)).getText().toString());
		buffering.onBufferingUpdate(player, 100);
		assertFalse(connecting.isShowing());

		// the player starts the floating button over it; a tap on the button closes the player
		Intent started = shadowOf(play).getNextStartedService();
		assertEquals(FloatButtonService.class.getName(), started.getComponent().getClassName());
		// The service is built from the very intent the player started, so it adds its own window.
		Robolectric.buildService(FloatButtonService.class, started).create();
		View button = null;
		ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		for (View v : windows.getViews()) {
			// Every added window is searched and the last one holding the button wins.
			button = v.findViewById(R.id.alert_window_imagebtn) != null ? v.findViewById(R.id.alert_window_imagebtn) : button;
		}
		assertEquals("关闭", ((TextView) button).getText().toString());
		button.performClick();
		assertTrue(play.isFinishing());
	}

	@Test
	public void aTeacherAppraisesAChildTheParentAddsTheHomePartAndTheHeadReadsBoth() throws Exception {
		StudentListActivity students = home(signIn("teacher1", "123456"), "每周评价", true);
		ListView list = (ListView) students.findViewById(R.id.st_lsitview);
		// Each child gives two texts, the member name and whether that week is appraised.
		waitFor("the class's children", () -> texts(list).equals(List.of("陈小明妈妈", "未点评", "刘小红爸爸", "未点评")));
		assertEquals("小一班", text(students, R.id.show_student_for_class));
		assertEquals("第1周", text(students, R.id.week_number));
		// The old adapter is kept so the wait below can tell the week-2 list has replaced it;
		// popup item 1 is the second week.
		Object week1 = list.getAdapter();
		click(students, R.id.week_number);
		pickFromPopup(1);
		assertEquals("第2周", text(students, R.id.week_number));
		waitFor("week 2's list", () -> list.getAdapter() != week1 && list.getChildCount() == 2);

		list.getChildAt(0).performClick();
		WatchAppraiseActivity teacher = next(students);
		ListView items = items(teacher);
		List<String> shown = texts(teacher.findViewById(android.R.id.content));
		assertTrue(shown.toString(), shown.containsAll(List.of("学生列表", "每周评价", "陈小明妈妈", "第2周", "生活习惯",
				"自己吃饭，按时午睡", "学习表现", "与人相处", "在园表现", "在家表现")));
		// The teacher can rate only the school part; the home stars are read-only and the home
		// text is disabled.
		assertFalse(stars(items, 0, R.id.appraise_school_star).isIndicator());
		assertTrue("the home's stars are the parents'", stars(items, 0, R.id.appraise_home_star).isIndicator());
		assertFalse(teacher.findViewById(R.id.appraise_home_content).isEnabled());
		for (int i = 0; i < 3; i++) {
			// Items 0, 1 and 2 get 5, 4 and 3 stars, stored as school.pt-1 to school.pt-3.
			stars(items, i, R.id.appraise_school_star).setRating(5 - i);
		}
		type(teacher, R.id.appraise_school_content, "这周自己吃饭了");
		click(teacher, R.id.title_edit);
		waitFor("the appraisal sent", () -> teacher.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// This map is read again after the parent's save, which expects the same stored row to be
		// updated.
		Map<String, String> stored = comment("m-parent1", "2");
		assertEquals("这周自己吃饭了", stored.get("schoolContent"));
		assertEquals(List.of("5", "4", "3"), List.of(stored.get("school.pt-1"), stored.get("school.pt-2"), stored.get("school.pt-3")));
		returnTo(students, teacher);
		waitFor("the list again", () -> texts(list).equals(List.of("陈小明妈妈", "已点评", "刘小红爸爸", "未点评")));

		// the parent: the same entry shows the own child's appraisal; the parent adds the home's part
		restartApp();
		StudentListActivity redirect = home(signIn("parent1", "123456"), "每周评价", true);
		// For a parent the list screen closes itself and opens the own child's appraisal.
		assertTrue(redirect.isFinishing());
		WatchAppraiseActivity parent = next(redirect);
		items(parent);
		assertEquals("第1周", text(parent, R.id.appraise_week));
		click(parent, R.id.appraise_week);
		// The parent picks the week from an AlertDialog list, where item 1 is 第2周.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("第2周", text(parent, R.id.appraise_week));
		items = items(parent);
		// Item 1 shows the teacher's 4 stars, and the school part is read-only for the parent.
		assertEquals(4f, stars(items, 1, R.id.appraise_school_star).getRating(), 0);
		assertTrue(stars(items, 1, R.id.appraise_school_star).isIndicator());
		assertFalse(parent.findViewById(R.id.appraise_school_content).isEnabled());
		assertEquals("这周自己吃饭了", text(parent, R.id.appraise_school_content));
		stars(items, 0, R.id.appraise_home_star).setRating(3);
		type(parent, R.id.appraise_home_content, "在家也自己吃饭");
		click(parent, R.id.title_edit);
		waitFor("the home's part sent", () -> parent.isFinishing());
		assertEquals("在家也自己吃饭", stored.get("homeContent"));
		assertEquals("3", stored.get("home.pt-1"));
		assertEquals("the school's part stays", "5", stored.get("school.pt-1"));

		// the head: every class, and a child's appraisal with both parts
		restartApp();
		StudentListActivity school = home(signIn("leader1", "123456"), "每周评价", true);
		ListView all = (ListView) school.findViewById(R.id.st_lsitview);
		// The head first sees one class: two children, four texts.
		waitFor("the first class", () -> texts(all).size() == 4);
		Object first = all.getAdapter();
		click(school, R.id.week_number);
		pickFromPopup(1);
		waitFor("week 2's list", () -> all.getAdapter() != first && texts(all).equals(List.of("陈小明妈妈", "已点评", "刘小红爸爸", "未点评")));
		all.getChildAt(0).performClick();
		WatchAppraiseActivity head = next(school);
		items = items(head);
		assertEquals("这周自己吃饭了", text(head, R.id.appraise_school_content));
		assertEquals("在家也自己吃饭", text(head, R.id.appraise_home_content));
		assertEquals(5f, stars(items, 0, R.id.appraise_school_star).getRating(), 0);
		assertEquals(3f, stars(items, 0, R.id.appraise_home_star).getRating(), 0);
		click(school, R.id.show_student_for_class);
		// Popup item 1 on the class title switches to the other class, which holds only 赵小刚妈妈.
		pickFromPopup(1);
		waitFor("the other class", () -> texts(all).equals(List.of("赵小刚妈妈", "未点评")));
	}

	@Test
	public void withoutTermWeeksSeveralChildrenAreAppraisedAtOnceAndNoAnswerIsShown() throws Exception {
		// With no weeks stored there are no term dates; the list asks for them and falls back to
		// 第1周.
		server.store.rows("weeks").clear();
		StudentListActivity students = home(signIn("teacher1", "123456"), "每周评价", true);
		// the loading dialog is an AlertDialog too, shown first
		waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "请在网页上先填写完本学期开始和结束日期".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("第1周", text(students, R.id.week_number));
		ListView list = (ListView) students.findViewById(R.id.st_lsitview);
		waitFor("the class's children", () -> list.getChildCount() == 2);
		click(students, R.id.title_edit);
		// Submitting with nobody selected only shows a toast and starts no screen.
		assertEquals("请先选择要点评的学生", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(students).peekNextStartedActivity());

		// select_all ticks every child and its label turns to 反选.
		click(students, R.id.select_all);
		assertEquals("反选", text(students, R.id.select_all));
		waitFor("both ticked", () -> list.getChildCount() == 2 && ((CheckBox) list.getChildAt(1).findViewById(R.id.st_check)).isChecked());
		click(students, R.id.title_edit);
		WatchAppraiseActivity both = next(students);
		ListView items = items(both);
		// The selected names are joined with 、 and the appraisal goes to all of them at once.
		assertEquals("陈小明妈妈、刘小红爸爸", text(both, R.id.appraise_students));
		assertEquals("第1周", text(both, R.id.appraise_week));
		// Stars start at zero; only item 2 is rated 2, so each child's row stores pt-3 as "2" and
		// pt-1 as "0".
		assertEquals(0f, stars(items, 0, R.id.appraise_school_star).getRating(), 0);
		stars(items, 2, R.id.appraise_school_star).setRating(2);
		type(both, R.id.appraise_school_content, "一起去了秋游");
		click(both, R.id.title_edit);
		waitFor("the appraisals sent", () -> both.isFinishing());
		for (String child : new String[] { "m-parent1", "m-parent2" }) {
			assertEquals("一起去了秋游", comment(child, "1").get("schoolContent"));
			assertEquals("2", comment(child, "1").get("school.pt-3"));
			assertEquals("0", comment(child, "1").get("school.pt-1"));
		}
		returnTo(students, both);
		waitFor("the list again", () -> texts(list).equals(List.of("陈小明妈妈", "已点评", "刘小红爸爸", "已点评")));

		// no answer from the server: the screen says so and stays
		list.getChildAt(1).performClick();
		WatchAppraiseActivity one = next(students);
		items(one);
		assertEquals("一起去了秋游", text(one, R.id.appraise_school_content));
		// With the server stopped the save fails: a toast reports the network, the screen stays
		// open and the submit button is enabled again for a retry.
		server.stop();
		click(one, R.id.title_edit);
		toast("网络异常，请检查网络连接");
		assertFalse(one.isFinishing());
		assertTrue(one.findViewById(R.id.title_edit).isEnabled());
	}
}
