/*
 * Drives the growth diary through the parent's home grid against the test server, then checks both
 * what the screens show and what the server stored. diary() opens the list with the Choreographer
 * paused and steps frames by hand, so the pull-to-refresh animation finishes before any assertion;
 * rows() and shown() then read the list through its header wrapper. One test publishes, opens,
 * edits twice and deletes in sequence, so each step depends on the store left by the step before.
 * The growth report tests set or blank the member's birthday before opening the report, then read
 * the chart's labels and data.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tx.tongxun.adapter.DiaryAdapter;
import com.tx.tongxun.entity.DiaryEntity;
import com.tx.tongxun.ui.DiaryActivity;
import com.tx.tongxun.ui.DiaryDetailActivity;
import com.tx.tongxun.ui.EditDiaryActivity;
import com.tx.tongxun.ui.GrowthReportActivity;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.PublishDiaryActivity;
import com.tx.tongxun.view.ChartViewright;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The growth diary: write, read, edit, delete, its background; the growth report. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryTest extends AppTest {

	/**
	 * Null until the list has an adapter; the cast assumes the list wraps its adapter for header
	 * views, so the DiaryAdapter is unwrapped from that wrapper.
	 */
	private static DiaryAdapter rows(DiaryActivity diary) {
		ListView list = (ListView) diary.findViewById(R.id.diary_list);
		return list.getAdapter() == null ? null : (DiaryAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The texts of each row of the diary list, once they are the expected number */
	private static List<List<String>> shown(DiaryActivity diary, int count) {
		// Waits until the adapter exists and holds exactly count rows, so a list still loading or
		// refreshing is not read early; any other final count times out.
		waitFor(count + " entries", () -> rows(diary) != null && rows(diary).getCount() == count);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < count; i++) {
			// Each row view is built fresh from the adapter with no recycled view or parent, so
			// the texts reflect the adapter's data rather than what is drawn on screen.
			out.add(texts(rows(diary).getView(i, null, null)));
		}
		return out;
	}

	/**
	 * The diary from the home grid, after the refresh it starts by pulling its list down 100 ms
	 * after it opens. That pull is an animation re-posting itself until its time is up, so here
	 * the frames run one task at a time with the clock a frame on after each.
	 */
	private DiaryActivity diary() {
		MainActivity main = signIn("parent1", "123456");
		click(main, R.id.bottom_serviceList_btn);
		tapEntry(main, "成长日记");
		Intent open = started(main);
		// Counted before start so the refresh condition below can tell the fetch made by this
		// opening from earlier ones.
		int asked = server.requests("ModePreschoolStudentGrowrecord");
		// Frame callbacks then run only as frames() steps the looper and clock; resuming before
		// returning gives later code normal frames.
		ShadowChoreographer.setPaused(true);
		DiaryActivity diary = start(open);
		PtrFrameLayout frame = (PtrFrameLayout) diary.findViewById(R.id.store_house_ptr_frame_diary);
		// Done once a new list request has gone out and the frame has stopped refreshing.
		frames("the refresh", () -> server.requests("ModePreschoolStudentGrowrecord") > asked && !frame.isRefreshing());
		// A further 1.5 s of simulated time lets the header slide back; at 16 ms per pass that is
		// about 94 passes.
		long back = SystemClock.uptimeMillis() + 1500;
		frames("the list back in place", () -> SystemClock.uptimeMillis() > back);
		ShadowChoreographer.setPaused(false);
		return diary;
	}

	private static void frames(String what, BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The deadline uses the real clock, because the loop itself moves the simulated one.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			// With nothing queued, a short real sleep lets background threads post their results;
			// otherwise only one task runs, so an animation that re-posts itself cannot run ahead
			// in a single pass.
			if (looper.isIdle()) {
				sleep(5);
			} else {
				looper.runOneTask();
			}
			// Every pass moves the simulated clock one 16 ms frame, whether or not a task ran, so
			// delayed posts become due.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked so callers need not declare InterruptedException.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aNewEntryWithPicturesIsPublishedAndListsFirst() throws Exception {
		// Put in the gallery before the diary opens so pickPicture can choose it; its solid colour
		// identifies it in the list later.
		String photo = galleryPicture("green.png", Color.GREEN);
		DiaryActivity diary = diary();
		// Two entries exist at first, and the newer date comes first.
		assertEquals(List.of("2024-09-28", "周末去公园放风筝，玩得很开心。"), shown(diary, 2).get(0));

		click(diary, R.id.title_publish_btn);
		Intent request = started(diary);
		PublishDiaryActivity publish = start(request);
		// Whitespace-only content is refused with a toast, and no add request reaches the server.
		type(publish, R.id.publish_classCircle_content, "  ");
		click(publish, R.id.title_complete_btn);
		assertEquals("请填写日记内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requests("AddModePreschoolStudentGrowrecord"));
		type(publish, R.id.publish_classCircle_content, "今天学会了唱《小星星》");
		click(publish, R.id.publish_classCircle_add_pic);
		pickPicture(publish);
		click(publish, R.id.title_complete_btn);
		// Hands the publish screen's result back to the diary, which then reloads.
		result(diary, request, publish);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// The third stored record is the new one; its content is the text followed by one img tag
		// for the uploaded file.
		List<Map<String, String>> stored = server.store.where("growRecords", "memberUid", "m-parent1");
		assertEquals(3, stored.size());
		String content = stored.get(2).get("content");
		assertTrue(content, content.matches("今天学会了唱《小星星》<img src=\"http://files.schoolchat.example/files/[-0-9a-f]+\\.png\"/>"));
		// The URL is cut out between src=" (5 characters) and the closing "/>; the bytes served
		// there must equal the gallery file's.
		String url = content.substring(content.indexOf("src=\"") + 5, content.indexOf("\"/>"));
		assertTrue(Arrays.equals(Files.readAllBytes(new File(photo).toPath()), fetch(url)));

		// After the reload the new entry lists first, above the two older ones.
		List<String> first = shown(diary, 3).get(0);
		assertEquals("今天学会了唱《小星星》", first.get(1));
		DiaryEntity entry = rows(diary).getItem(0);
		assertEquals(List.of(url), entry.getImgPath());
		View row = rows(diary).getView(0, null, null);
		// The row picture loads asynchronously, so it is polled until it shows green.
		waitFor("its picture in the list", () -> shows(row.findViewById(R.id.diary_img), Color.GREEN));
	}

	/** Opens the entry of a row in DiaryDetailActivity; returns the intent that opened it */
	private Intent open(DiaryActivity diary, int row) {
		// The click goes to the row's inner view on a freshly built row, not to the ListView item.
		rows(diary).getView(row, null, null).findViewById(R.id.diary_all).performClick();
		return started(diary);
	}

	/** 编辑 and a choice of its menu (0 编辑日记, 1 删除日记) */
	private static void menu(DiaryDetailActivity detail, int choice) {
		// The title button opens a popup menu, and choice is the index picked in it.
		click(detail, R.id.title_complete_btn);
		pickFromPopup(choice);
	}

	@Test
	public void anEntryOpensAndIsEditedThenDeleted() throws Exception {
		String photo = galleryPicture("green.png", Color.GREEN);
		DiaryActivity diary = diary();
		shown(diary, 2);
		Intent opened = open(diary, 0);
		DiaryDetailActivity detail = start(opened);
		List<String> screen = texts(detail.findViewById(android.R.id.content));
		// The entry body is shown with two leading tabs.
		assertTrue(screen.toString(), screen.containsAll(List.of("日记详情", "成长日记", "2024-09-28", "\t\t周末去公园放风筝，玩得很开心。")));
		View img1 = detail.findViewById(R.id.diaryDetail_img1);
		assertEquals(View.GONE, detail.findViewById(R.id.diaryDetail_img2).getVisibility());
		// The entry has one picture, so the second image view stays gone while the first loads its
		// colour.
		waitFor("its picture", () -> shows(img1, 0x3366cc));

		// edit: the old picture out, one from the device in, new text
		menu(detail, 0);
		Intent editing = started(detail);
		EditDiaryActivity edit = start(editing);
		// The latest dialog is no longer showing once the edit screen has started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		GridView grid = (GridView) edit.findViewById(R.id.publish_classCircle_pic_grid);
		// Two cells at first; deleting the picture leaves one cell, whose image tap then picks the
		// device picture.
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_pic_delete).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_pic_img).performClick();
		pickPicture(edit);
		type(edit, R.id.publish_classCircle_content, "周末去公园放风筝，还捡到了一片红叶。");
		click(edit, R.id.title_complete_btn);
		// Results pass back in order: edit to detail, then detail to the list.
		result(detail, editing, edit);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		result(diary, opened, detail);
		String content = server.store.get("growRecords", "gr-2").get("content");
		assertTrue(content, content.startsWith("周末去公园放风筝，还捡到了一片红叶。<img src=\""));
		// Splitting on "<img" and subtracting one counts the tags: exactly one, so the removed
		// picture was not sent.
		assertEquals(1, content.split("<img").length - 1);
		String url = content.substring(content.indexOf("src=\"") + 5, content.indexOf("\"/>"));
		assertTrue(Arrays.equals(Files.readAllBytes(new File(photo).toPath()), fetch(url)));
		waitFor("the list to show the change", () -> texts(rows(diary).getView(0, null, null)).contains("周末去公园放风筝，还捡到了一片红叶。"));
		assertEquals(List.of(url), rows(diary).getItem(0).getImgPath());

		// edited again with the picture kept: it is copied from the server and sent again
		opened = open(diary, 0);
		detail = start(opened);
		menu(detail, 0);
		editing = started(detail);
		edit = start(editing);
		GridView kept = (GridView) edit.findViewById(R.id.publish_classCircle_pic_grid);
		// A kept picture starts as a server URL; saving waits until the edit screen has replaced
		// it with a local path.
		waitFor("the picture copied", () -> !((String) kept.getAdapter().getItem(0)).startsWith("http"));
		type(edit, R.id.publish_classCircle_content, "放风筝");
		click(edit, R.id.title_complete_btn);
		result(detail, editing, edit);
		result(diary, opened, detail);
		content = server.store.get("growRecords", "gr-2").get("content");
		assertEquals(1, content.split("<img").length - 1);
		byte[] sent = fetch(content.substring(content.indexOf("src=\"") + 5, content.indexOf("\"/>")));
		// The re-uploaded file still decodes to green, the picture chosen in the first edit.
		assertEquals(Color.GREEN, BitmapFactory.decodeByteArray(sent, 0, sent.length).getPixel(0, 0));

		// delete: the screen closes once the stand-in has deleted it
		opened = open(diary, 0);
		detail = start(opened);
		menu(detail, 1);
		// Confirming in the dialog sends the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		result(diary, opened, detail);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.store.get("growRecords", "gr-2"));
		// Only the older entry remains in the list.
		assertEquals(List.of("2024-09-20", "今天小明第一次自己穿好了鞋子。"), shown(diary, 1).get(0));

		// an entry already gone from the stand-in: the delete fails and the screen stays
		detail = start(open(diary, 0));
		// Removed on the server after the detail opened, so the delete request finds no record.
		server.store.del("growRecords", "gr-1");
		menu(detail, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		toast("删除失败");
		// On a failed delete the detail screen does not finish.
		assertFalse(detail.isFinishing());
	}

	@Test
	public void theChosenBackgroundShowsAndIsKept() throws Exception {
		galleryPicture("green.png", Color.GREEN);
		DiaryActivity diary = diary();
		click(diary, R.id.setting_bg);
		pickPicture(diary);
		View bg = diary.findViewById(R.id.diary_bg);
		// The picked picture becomes the background at once.
		assertTrue(shows(bg, Color.GREEN));
		// After a restart the diary is reached again from sign-in, so the background must have
		// been persisted outside the activity.
		restartApp();
		assertTrue(shows(diary().findViewById(R.id.diary_bg), Color.GREEN));
	}

	/** The growth report as the parent's health screen opens it */
	/** 健康管理 -> the parent's health page -> 成长报告 */
	private GrowthReportActivity report() {
		Activity health = next(fromHome(signIn("parent1", "123456"), "健康管理"));
		click(health, R.id.growth_report);
		return next(health);
	}

	private static String info(Activity a) {
		return ((TextView) a.findViewById(R.id.child_info)).getText().toString();
	}

	private static void assertCurve(ChartViewright chart, String[] months, double... values) {
		// XLabel and Data are read straight from the chart; the data are strings, parsed and
		// compared within 0.01.
		assertEquals(List.of(months), List.of(chart.XLabel));
		assertEquals(values.length, chart.Data.length);
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], Double.parseDouble(chart.Data[i]), 0.01);
		}
	}

	@Test
	public void theGrowthReportDrawsTheChildsWeightAndHeight() throws Exception {
		// Four years and three months before today, so the age in the text is the same whatever
		// the run date.
		server.store.get("members", "m-parent1").put("birthday", LocalDate.now().minusYears(4).minusMonths(3).toString());
		GrowthReportActivity report = report();
		View chart = report.findViewById(R.id.chart);
		// The chart becomes visible once the report's data has loaded.
		waitFor("the chart", () -> chart.getVisibility() == View.VISIBLE);
		String[] months = { "2024-09", "2024-10", "2024-11" };
		ChartViewright curve = (ChartViewright) report.findViewById(R.id.chartviewright);
		// weights 15.5, 16.2, 17.0 kg drawn as kg - 10.5
		assertCurve(curve, months, 5.0, 5.7, 6.5);
		assertEquals("陈小明小朋友已经4岁零3月了，该年龄段的标准体重在15.0-19.4kg之间，目前标准", info(report));
		// The same chart view switches from weight to height.
		click(report, R.id.check_height);
		// heights 1.01, 1.03, 1.05 m drawn as cm - 85
		assertCurve(curve, months, 16, 18, 20);
		assertEquals("陈小明小朋友已经4岁零3月了，该年龄段的标准身高在100.9-109.3cm之间，标准", info(report));
	}

	@Test
	public void withoutABirthdayOrAnAnswerTheReportSaysSo() throws Exception {
		// An empty birthday gives a note instead of an age, yet the chart still shows.
		server.store.get("members", "m-parent1").put("birthday", "");
		GrowthReportActivity report = report();
		waitFor("the note", () -> info(report).equals("(未录入出生年月)"));
		assertEquals(View.VISIBLE, report.findViewById(R.id.chart).getVisibility());
		// Restarted so the next sign-in begins from a fresh app.
		restartApp();

		MainActivity main = signIn("parent1", "123456");
		// With the server stopped, the report opened directly shows a failure toast and hides the
		// info text.
		server.stop();
		GrowthReportActivity failed = start(new Intent(main, GrowthReportActivity.class));
		toast("幼儿数据不存在!");
		assertEquals(View.INVISIBLE, failed.findViewById(R.id.child_info).getVisibility());
	}
}
