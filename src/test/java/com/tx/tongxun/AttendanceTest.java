/*
 * Drives the attendance screens against the server the tests run against. The screens covered are
 * the card-swipe record with its paged footer, a parent's month calendar and a day's swipes, the
 * per-class counts with their rate report, and a teacher marking a child in or out. Each test
 * signs in as an account, opens a screen from messages or home, and polls with waitFor until the
 * asynchronously loaded views show the wanted text before it asserts. The private helpers read
 * views back as plain strings, colours or lists, so assertions compare values instead of views.
 * Marks are checked both on screen and in the store's cardEvents rows.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.roomorama.caldroid.DateGridFragment;
import com.tx.tongxun.ui.CheckWorkDetailActivity;
import com.tx.tongxun.ui.CheckWorkInfoTlActivity;
import com.tx.tongxun.ui.CheckworkActivity;
import com.tx.tongxun.ui.ImgDetail;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.SignRecordVersion2;
import com.tx.tongxun.ui.StatisticsActivity;
import com.tx.tongxun.ui.WorkInfoTlDetailActivity;
import com.tx.tongxun.view.CaldroidFragment;

import hirondelle.date4j.DateTime;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** Attendance: card swipes, a child's month and day, the classes' counts and marking children. */
public class AttendanceTest extends AppTest {

	/**
	 * An ISO yyyy-MM-dd string, the form compared against both the screens' dates and the store's
	 * "date" column; both constants follow the current date so expectations move with it.
	 */
	private static final String TODAY = LocalDate.now().toString();
	/**
	 * Only its year and month matter: days are picked with withDayOfMonth, so a shorter previous
	 * month does no harm.
	 */
	private static final LocalDate LAST_MONTH = LocalDate.now().minusMonths(1);

	/** The rows of the swipe record, as texts */
	private static List<String> swipeRows(SignRecordVersion2 sign) {
		// Once a footer is added the ListView wraps its adapter in a HeaderViewListAdapter.
		// Reading the wrapped adapter leaves the footer out of the count. An unwrapped adapter
		// leaves rows null, so the result is empty and a waitFor on it keeps polling.
		ListAdapter a = ((ListView) sign.findViewById(R.id.sign_list)).getAdapter();
		ListAdapter rows = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : null;
		List<String> texts = new ArrayList<String>();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			// getView with no convertView builds a fresh row for each index, so rows not laid out
			// on screen are read too.
			texts.addAll(texts(rows.getView(i, null, null)));
		}
		return texts;
	}

	/** Taps the footer of the swipe record and waits until its page is in */
	private static void more(SignRecordVersion2 sign) {
		click(sign, R.id.foot);
		// The footer reading 加载更多 again is taken as the end of the load, whether a page came or
		// the no-more answer did.
		waitFor("the next page", () -> text(sign, R.id.load_more_text).equals("加载更多"));
	}

	/** The colour the calendar paints a day with (0: none) */
	private static int colourOf(CaldroidFragment calendar, LocalDate day) {
		// The calendar keys its backgrounds by date4j DateTime at midnight with zero nanoseconds,
		// so the key must carry exactly those fields to match. A day with no entry yields 0, which
		// callers treat as unpainted.
		Object d = calendar.getBackgroundForDateTimeMap().get(new DateTime(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 0, 0, 0, 0));
		return d == null ? 0 : ((ColorDrawable) d).getColor();
	}

	private static int colour(int res) {
		// Resolves a colour resource to its ARGB int, the form ColorDrawable.getColor gives back.
		return app().getResources().getColor(res);
	}

	/** Taps a day of the month the calendar shows */
	private static void tapDay(CaldroidFragment calendar, LocalDate day) {
		DateTime target = new DateTime(day.getYear(), day.getMonthValue(), day.getDayOfMonth(), 0, 0, 0, 0);
		for (DateGridFragment page : calendar.getFragments()) {
			List<DateTime> dates = page.getGridAdapter().getDatetimeList();
			// The calendar keeps several month pages, and each grid also holds trailing and
			// leading days of neighbouring months. Cell 15 falls in the grid's second or third
			// week and so belongs to the page's own month. That picks the page showing
			// calendar.getMonth() rather than a neighbour that merely contains the date.
			if (dates.get(15).getMonth() == calendar.getMonth() && dates.contains(target)) {
				GridView grid = page.getGridView();
				// The position is the date's index in that page's list; the click listener is
				// driven by position, so no item view is passed.
				grid.performItemClick(null, dates.indexOf(target), 0);
				idle();
				return;
			}
		}
		// Reached when no page of the shown month holds the day, for example a date in a month the
		// calendar has not moved to.
		throw new AssertionError("no page shows " + day);
	}

	/** The row of a child in one section (在园, 未入园, 已出园) of the class's day */
	private static View child(WorkInfoTlDetailActivity detail, int section, String name) {
		// section is the id of one of the three row containers; rowShowing looks for the row whose
		// texts include the name, and the failure message lists what the section did show.
		ViewGroup rows = (ViewGroup) detail.findViewById(section);
		View child = rowShowing(rows, name);
		if (child == null) {
			throw new AssertionError(name + " is not in " + texts(rows));
		}
		return child;
	}

	private static List<String> counts(WorkInfoTlDetailActivity detail) {
		// Always in the order in, not in, left, matching the lists passed to mark, for example
		// 在园(1), 未入园(1), 已出园(0).
		return List.of(text(detail, R.id.workinfo_tl_detail_in_title), text(detail, R.id.workinfo_tl_detail_notin_title),
				text(detail, R.id.workinfo_tl_detail_leave_title));
	}

	/** Taps a child's button and waits until the screen shows the counts */
	private static void mark(WorkInfoTlDetailActivity detail, int section, String name, String button, List<String> after) {
		View option = child(detail, section, name).findViewById(R.id.item_workinfo_tl_detail_option);
		// The label differs by section (入园 under not in and left, 出园 under in), so checking it
		// first ensures the tap performs the intended move.
		assertEquals(button, ((TextView) option.findViewById(R.id.item_workinfo_tl_detail_option_title)).getText().toString());
		option.performClick();
		// The mark goes through the server before the screen changes, so the counts are polled
		// rather than read right after the click.
		waitFor(name + " marked", () -> counts(detail).equals(after));
	}

	/** The staff marks stored for a child today */
	private List<String> marks(String memberUid) {
		List<String> list = new ArrayList<String>();
		// One status per cardEvents row for this member dated today, in the order the store
		// returns them.
		for (Map<String, String> e : server.store.where("cardEvents", "memberUid", memberUid, "date", TODAY)) {
			list.add(e.get("status"));
		}
		return list;
	}

	@Test
	public void theSwipeRecordListsTheChildsSwipesPageByPageAndAPhotoOpensFullScreen() throws Exception {
		MainActivity main = signIn("parent1", "123456");
		SignRecordVersion2 sign = fromMessages(main, "打卡记录");
		// The first page holds ten rows; later pages are appended below them by the footer.
		waitFor("the swipes", () -> swipeRows(sign).size() == 10);
		assertEquals("打卡记录", text(sign, R.id.title_name));
		assertEquals("消息", text(sign, R.id.back_tv));
		List<String> rows = swipeRows(sign);
		assertEquals("陈小明 " + TODAY + " 08:05 刷卡入园", rows.get(0));
		// Rows run newest first, so on the 12th the 16:40 leaving comes before the 08:10 arrival.
		assertEquals("陈小明 " + LAST_MONTH.withDayOfMonth(12) + " 16:40 刷卡离园", rows.get(1));
		assertEquals("陈小明 " + LAST_MONTH.withDayOfMonth(12) + " 08:10 刷卡入园", rows.get(2));

		// the footer loads the next page, then says there is no more
		more(sign);
		// The second page adds two rows, 10 + 2 = 12, the last being the 5th's morning swipe.
		assertEquals(12, swipeRows(sign).size());
		assertEquals("陈小明 " + LAST_MONTH.withDayOfMonth(5) + " 08:15 刷卡入园", swipeRows(sign).get(11));
		more(sign);
		// A third tap brings nothing: a toast says so and the list keeps its twelve rows.
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, swipeRows(sign).size());

		// a photo opens full screen
		ListView list = (ListView) sign.findViewById(R.id.sign_list);
		// Row 1 carries a photo; its click hands the viewer a one-path list, hence the counter
		// 1/1.
		list.getChildAt(1).findViewById(R.id.sign_img).performClick();
		Intent opened = shadowOf(sign).peekNextStartedActivity();
		assertEquals(List.of("http://files.schoolchat.example/files/card-1.png"), opened.getStringArrayListExtra("ImgPaths"));
		ImgDetail photo = next(sign);
		assertEquals("1/1", text(photo, R.id.jishuqi));
	}

	@Test
	public void aTeacherSeesTheSwipesOfTheClassChildren() throws Exception {
		SignRecordVersion2 sign = fromMessages(signIn("teacher1", "123456"), "打卡记录");
		waitFor("the swipes", () -> swipeRows(sign).size() == 10);
		more(sign);
		List<String> rows = swipeRows(sign);
		// Two pages for the teacher give 14 rows and mix the class's children, here 刘小红's swipes
		// on the 5th.
		assertTrue(rows.toString(), rows.contains("刘小红 " + LAST_MONTH.withDayOfMonth(5) + " 17:00 刷卡离园"));
		assertTrue(rows.toString(), rows.contains("刘小红 " + LAST_MONTH.withDayOfMonth(5) + " 08:25 刷卡入园"));
		assertEquals(14, rows.size());
		assertFalse("another class's child", rows.toString().contains("赵小刚"));
		// Zero ModeCardMessage requests shows the teacher's rows came through another call than
		// the parent's.
		assertEquals("the parent's call is not used", 0, server.requests("ModeCardMessage"));
	}

	@Test
	public void theMonthCalendarMarksEachDayAndADayOpensItsSwipes() throws Exception {
		CheckworkActivity month = fromHome(signIn("parent1", "123456"), "考勤统计");
		CaldroidFragment calendar = (CaldroidFragment) month.getSupportFragmentManager().findFragmentById(R.id.calendar1);
		// Today gets its colour only after the month's data arrives, so a non-zero colour marks
		// the first load.
		waitFor("this month", () -> colourOf(calendar, LocalDate.now()) != 0);
		waitLoaded(month);
		assertEquals(colour(R.color.info_nor), colourOf(calendar, LocalDate.now()));
		assertEquals("本月迟到次数 0 次", text(month, R.id.workinfo_latecount));
		assertEquals("考勤统计", text(month, R.id.title_name));

		// The left arrow moves the calendar back one month, which loads that month's days and
		// counts.
		calendar.getLeftArrowButton().performClick();
		waitFor("last month", () -> text(month, R.id.workinfo_latecount).equals("本月迟到次数 2 次"));
		assertEquals("本月早退次数 1 次", text(month, R.id.workinfo_leaveearlycount));
		// Pairs of day and expected colour resource, 0 meaning no background. The two late days (6
		// and 9) and the one early leaving (7) match the counts 2 and 1 above; day 10 has no swipe
		// and stays unpainted.
		int[][] expected = { { 5, R.color.info_nor }, { 6, R.color.info_late }, { 7, R.color.info_leace_early },
				{ 8, R.color.exception }, { 9, R.color.info_late }, { 12, R.color.info_nor }, { 10, 0 } };
		for (int[] day : expected) {
			assertEquals("day " + day[0], day[1] == 0 ? 0 : colour(day[1]), colourOf(calendar, LAST_MONTH.withDayOfMonth(day[0])));
		}

		tapDay(calendar, LAST_MONTH.withDayOfMonth(7));
		CheckWorkDetailActivity detail = next(month);
		waitLoaded(detail);
		assertEquals("陈小明", text(detail, R.id.info_name));
		assertEquals(LAST_MONTH.withDayOfMonth(7) + " 08:20:00", text(detail, R.id.info_intime));
		assertEquals(LAST_MONTH.withDayOfMonth(7) + " 15:10:00", text(detail, R.id.info_outtime));
		// With both swipes on the 7th, neither picture caption shows a no-data text, so their
		// concatenation is empty.
		assertEquals("", text(detail, R.id.info_inpictext) + text(detail, R.id.info_outpictext));
		assertEquals("考勤统计", text(detail, R.id.back_tv));
	}

	@Test
	public void aDayWithOneSwipeShowsItAsInOrOutByItsHour() throws Exception {
		Map<String, String> late = Store.row();
		late.put("memberUid", "m-parent1");
		late.put("img", "http://files.schoolchat.example/files/card-2.png");
		// The created time is put on the row add returns, dating this single swipe at 17:30 on the
		// 20th of last month.
		server.store.add("cardEvents", late).put("created", LAST_MONTH.withDayOfMonth(20) + "T17:30:00");
		CheckworkActivity month = fromHome(signIn("parent1", "123456"), "考勤统计");
		CaldroidFragment calendar = (CaldroidFragment) month.getSupportFragmentManager().findFragmentById(R.id.calendar1);
		waitLoaded(month);
		calendar.getLeftArrowButton().performClick();
		waitFor("last month", () -> colourOf(calendar, LAST_MONTH.withDayOfMonth(20)) != 0);
		// A past day with only one swipe is painted as an exception rather than normal.
		assertEquals("a past day with one swipe", colour(R.color.exception), colourOf(calendar, LAST_MONTH.withDayOfMonth(20)));

		tapDay(calendar, LAST_MONTH.withDayOfMonth(8));
		CheckWorkDetailActivity morning = next(month);
		waitLoaded(morning);
		assertEquals(LAST_MONTH.withDayOfMonth(8) + " 08:12:00", text(morning, R.id.info_intime));
		// The 8th has only an 08:12 swipe, so it is shown as the arrival and the leaving side says
		// there is no data.
		assertEquals("暂无打卡数据", text(morning, R.id.info_outpictext));
		assertEquals("a parent then sees the own name", "陈小明妈妈", text(morning, R.id.info_name));

		tapDay(calendar, LAST_MONTH.withDayOfMonth(20));
		CheckWorkDetailActivity evening = next(month);
		waitLoaded(evening);
		// The lone 17:30 swipe is shown on the leaving side instead, so its arrival side is the
		// one with no data.
		assertEquals(LAST_MONTH.withDayOfMonth(20) + " 17:30:00", text(evening, R.id.info_outtime));
		assertEquals("暂无打卡数据", text(evening, R.id.info_inpictext));
		assertEquals("陈小明", text(evening, R.id.info_name));
	}

	@Test
	public void theClassCountsOfTheDayAndTheReportOfTheirRates() throws Exception {
		CheckWorkInfoTlActivity counts = fromHome(signIn("leader1", "123456"), "考勤统计");
		ListView list = (ListView) counts.findViewById(R.id.workinfo_tl_list);
		// The head sees two classes; each row reads name, not in, in, left.
		waitFor("the classes", () -> rowTexts(list).size() == 2);
		assertEquals("日期 : " + TODAY, text(counts, R.id.workinfo_tl_date));
		assertEquals(List.of("小一班", "未入园 1", "在园 1", "已出园 0"), rowTexts(list).get(0));
		assertEquals(List.of("中一班", "未入园 0", "在园 0", "已出园 1"), rowTexts(list).get(1));

		click(counts, R.id.title_tongjibaobiao);
		StatisticsActivity report = next(counts);
		ListView rates = (ListView) report.findViewById(R.id.statistics_list);
		waitFor("the rates", () -> rowTexts(rates).size() == 2);
		assertEquals("统计报表", text(report, R.id.title_name));
		assertEquals("日期 : " + TODAY, text(report, R.id.statistics_date));
		// Rates follow the counts above: 小一班 has 1 of 2 children arrived (in 1, not in 1), so 50%;
		// 中一班 has its one child already left, so 100%.
		assertEquals(List.of("小一班", "出勤率50%"), rowTexts(rates).get(0));
		assertEquals(List.of("中一班", "出勤率100%"), rowTexts(rates).get(1));
	}

	@Test
	public void anotherDayPickedShowsThatDaysCounts() throws Exception {
		CheckWorkInfoTlActivity counts = fromHome(signIn("teacher1", "123456"), "考勤统计");
		ListView list = (ListView) counts.findViewById(R.id.workinfo_tl_list);
		waitFor("the class", () -> rowTexts(list).size() == 1);
		// A teacher's list holds only that teacher's class.
		assertEquals("a teacher sees the own class", "小一班", rowTexts(list).get(0).get(0));
		click(counts, R.id.workinfo_tl_date);
		// Tapping the date opens the calendar as a dialog fragment, found by the tag it is shown
		// under.
		CaldroidFragment picker = (CaldroidFragment) counts.getSupportFragmentManager()
				.findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
		picker.getLeftArrowButton().performClick();
		tapDay(picker, LAST_MONTH.withDayOfMonth(5));
		// On the 5th of last month both children of 小一班 swiped in and out, so all are counted as
		// left.
		waitFor("that day", () -> rowTexts(list).get(0).equals(List.of("小一班", "未入园 0", "在园 0", "已出园 2")));
		assertEquals("日期 : " + LAST_MONTH.withDayOfMonth(5), text(counts, R.id.workinfo_tl_date));
	}

	@Test
	public void aChildIsMarkedInThenOutThenBack() throws Exception {
		MainActivity main = signIn("teacher1", "123456");
		CheckWorkInfoTlActivity counts = fromHome(main, "考勤统计");
		ListView list = (ListView) counts.findViewById(R.id.workinfo_tl_list);
		waitFor("the class", () -> rowTexts(list).size() == 1);
		list.getChildAt(0).performClick();
		WorkInfoTlDetailActivity detail = next(counts);
		// The class's day screen writes its counts as 在园(n), unlike the list's 在园 n.
		waitFor("the children", () -> counts(detail).equals(List.of("在园(1)", "未入园(1)", "已出园(0)")));
		assertEquals("日期 : " + TODAY, text(detail, R.id.workinfo_tl_detail_date));
		child(detail, R.id.workinfo_tl_detail_in, "陈小明");

		// Each mark moves 刘小红 one section on: not in to in, in to left, then left back to in, and
		// each step shifts one count.
		mark(detail, R.id.workinfo_tl_detail_notin, "刘小红", "入园", List.of("在园(2)", "未入园(0)", "已出园(0)"));
		mark(detail, R.id.workinfo_tl_detail_in, "刘小红", "出园", List.of("在园(1)", "未入园(0)", "已出园(1)"));
		mark(detail, R.id.workinfo_tl_detail_leave, "刘小红", "入园", List.of("在园(2)", "未入园(0)", "已出园(0)"));
		// One stored status per mark, in the order the marks were made.
		assertEquals(List.of("1", "2", "0"), marks("m-parent2"));

		// the stand-in counts them: the class list, opened again, shows them
		detail.finish();
		counts.finish();
		ListView again = (ListView) fromHome(main, "考勤统计").findViewById(R.id.workinfo_tl_list);
		waitFor("the new counts", () -> rowTexts(again).size() == 1);
		// The reopened list is loaded afresh from the server and now reads two children in.
		assertEquals(List.of("小一班", "未入园 0", "在园 2", "已出园 0"), rowTexts(again).get(0));
	}

	@Test
	public void aMarkTheChildsStateNoLongerAllowsIsRefused() throws Exception {
		CheckWorkInfoTlActivity counts = fromHome(signIn("teacher1", "123456"), "考勤统计");
		ListView list = (ListView) counts.findViewById(R.id.workinfo_tl_list);
		waitFor("the class", () -> rowTexts(list).size() == 1);
		list.getChildAt(0).performClick();
		WorkInfoTlDetailActivity detail = next(counts);
		waitFor("the children", () -> counts(detail).equals(List.of("在园(1)", "未入园(1)", "已出园(0)")));

		// 刘小红 swipes her card while the screen still shows her not in
		Map<String, String> swipe = Store.row();
		swipe.put("memberUid", "m-parent2");
		swipe.put("img", "http://files.schoolchat.example/files/card-1.png");
		// The swipe is stored behind the open screen, so the screen still offers to mark her in.
		server.store.add("cardEvents", swipe);
		View option = child(detail, R.id.workinfo_tl_detail_notin, "刘小红").findViewById(R.id.item_workinfo_tl_detail_option);
		option.performClick();
		toast("服务忙");
		// After the refusal, the counts, the button label (text 1 of her row) and the stored marks
		// are all unchanged.
		assertEquals(List.of("在园(1)", "未入园(1)", "已出园(0)"), counts(detail));
		assertEquals("入园", texts(child(detail, R.id.workinfo_tl_detail_notin, "刘小红")).get(1));
		assertEquals(List.of(), marks("m-parent2"));

		// the class opened again shows her in
		detail.finish();
		list.getChildAt(0).performClick();
		WorkInfoTlDetailActivity again = next(counts);
		// Reopening the class reloads it from the server, where her swipe now places her in.
		waitFor("her swipe", () -> counts(again).equals(List.of("在园(2)", "未入园(0)", "已出园(0)")));
		child(again, R.id.workinfo_tl_detail_in, "刘小红");
	}
}
