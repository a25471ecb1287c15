/*
 * Checks a parent's health pages against the server store: seeded morning checks on the health
 * home and on a month calendar with a day's detail, the allergy and illness history form, and
 * medicine reminders. Each test seeds or reads store rows directly, drives the screens with
 * HealthAppTest's helpers and waits for asynchronous loads before asserting. Dates that must be
 * current come from the run day, while the history the tests expect sits on fixed days.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tx.tongxun.ui.AfterRemindActivity;
import com.tx.tongxun.ui.AllergicHistoryActivity;
import com.tx.tongxun.ui.HealthParentsManageActivity;
import com.tx.tongxun.ui.MorningCheckActivity;
import com.tx.tongxun.ui.RemindMedicineActivity;

import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** A parent's health pages: morning checks, the child's health history, medicine reminders. */
public class HealthParentsTest extends HealthAppTest {

	/**
	 * Shifts the current time by whole days and formats it as yyyy-MM-dd; the long literal makes
	 * the product long, so 30 days gives 2,592,000,000 ms without int overflow.
	 */
	private static String day(int fromToday) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
	}

	/** A day as the calendar keys it */
	private static DateTime day(String day) {
		// Goes through Date so the key matches those in the calendar's background map.
		return CalendarHelper.convertDateToDateTime(date(day));
	}

	@Test
	public void theMonthsCalendarMarksEachCheckedDayAndADayOpensItsDetail() {
		// Today's check is added so the health home shows its status and remark.
		Map<String, String> today = Store.row();
		today.putAll(Map.of("memberUid", "m-parent1", "day", day(0), "healthStatus", "1", "remark", "早上有点咳嗽",
				"temperature", "37.1", "symptoms", "咳嗽"));
		server.store.add("morningChecks", today);
		HealthParentsManageActivity health = openHealth("parent1");
		waitFor("today's check", () -> text(health, R.id.status).equals("您的孩子有点不舒服.."));
		assertEquals("早上有点咳嗽", text(health, R.id.remindContent));
		assertEquals(View.VISIBLE, health.findViewById(R.id.moringcheck).getVisibility());

		// Turns to September 2024, where two days are abnormal.
		MorningCheckActivity checks = calendar(health, "2024-09-01", "本月异常次数 2 次");
		Map<DateTime, android.graphics.drawable.Drawable> marks = calendarOf(checks).getBackgroundForDateTimeMap();
		int late = checks.getResources().getColor(R.color.info_late), well = checks.getResources().getColor(R.color.info_nor);
		// Abnormal days (the 4th and 5th) carry the late colour, a normal day the normal colour.
		assertEquals(late, ((ColorDrawable) marks.get(day("2024-09-04"))).getColor());
		assertEquals(late, ((ColorDrawable) marks.get(day("2024-09-05"))).getColor());
		assertEquals(well, ((ColorDrawable) marks.get(day("2024-09-02"))).getColor());

		// Calls the listener directly, as a tap on that day would.
		calendarOf(checks).getCaldroidListener().onSelectDate(date("2024-09-04"), null);
		Activity detail = next(checks);
		// More than one row means the check's items have loaded.
		waitFor("the day's check", () -> checkRows(detail).size() > 1);
		assertEquals("09月04日晨检", text(detail, R.id.title_name));
		assertEquals("08:05", text(detail, R.id.inSchoolTime));
		assertEquals("16:40", text(detail, R.id.leaveSchoolTime));
		// Temperature shows its measured value, cough is ticked and the other items are blank.
		assertEquals(Arrays.asList("是否带回", "体温37.6℃", "发热", "咳嗽✓", "流涕", "腹泻", "手足口病", "服药中"), checkRows(detail));
	}

	@Test
	public void healthHistoryIsSavedInItsOwnFieldsAndReadBack() {
		HealthParentsManageActivity health = openHealth("parent1");
		click(health, R.id.title_complete_btn);
		AllergicHistoryActivity history = next(health);
		// The status text shows once the saved history has loaded.
		waitFor("the history", () -> text(history, R.id.status).equals("状态：未审核"));
		click(history, R.id.title_complete_btn);
		// Allergy is checked before illness, so an empty form reports the allergy first.
		assertEquals("请填写过敏史信息", ShadowToast.getTextOfLatestToast());
		type(history, R.id.allergy_history_edt, "青霉素过敏");
		click(history, R.id.title_complete_btn);
		assertEquals("请填写疾病史、家族遗传病信息", ShadowToast.getTextOfLatestToast());
		type(history, R.id.illness_edt, "哮喘");
		click(history, R.id.title_complete_btn);
		toast("保存成功");
		// Each answer is stored in its own field of the member's diseases row.
		Map<String, String> saved = server.store.first("diseases", "memberUid", "m-parent1");
		assertEquals("青霉素过敏", saved.get("allergy"));
		assertEquals("哮喘", saved.get("illness"));

		click(history, R.id.title_back_btn);
		click(health, R.id.title_complete_btn);
		AllergicHistoryActivity again = next(health);
		// Reopened from the health home, the fields fill from the server.
		waitFor("the history read back", () -> text(again, R.id.allergy_history_edt).length() > 0);
		assertEquals("青霉素过敏", text(again, R.id.allergy_history_edt));
		assertEquals("哮喘", text(again, R.id.illness_edt));
		assertEquals("状态：未审核", text(again, R.id.status));
	}

	@Test
	public void aMedicineReminderIsCheckedSentAndListed() {
		HealthParentsManageActivity health = openHealth("parent1");
		click(health, R.id.remind);
		RemindMedicineActivity remind = next(health);
		click(remind, R.id.commit);
		assertEquals("请填写提醒内容", ShadowToast.getTextOfLatestToast());
		type(remind, R.id.content, "退烧药，睡前一次");
		// Start becomes tomorrow while the end still defaults to today, so the next commit is
		// refused.
		pick(remind, R.id.getStartDay, day(1));
		assertEquals(day(1), text(remind, R.id.startday));
		assertEquals(day(0), text(remind, R.id.day));
		click(remind, R.id.commit);
		assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		pick(remind, R.id.getDay, day(3));
		click(remind, R.id.commit);
		// The screen finishes only after the server accepts the reminder.
		waitFor("the reminder sent", () -> remind.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> sent = server.store.first("medicines", "content", "退烧药，睡前一次");
		assertEquals(Arrays.asList("m-parent1", day(1), day(3)),
				Arrays.asList(sent.get("memberUid"), sent.get("startTime"), sent.get("endTime")));

		click(health, R.id.remind);
		RemindMedicineActivity again = next(health);
		click(again, R.id.title_complete_btn);
		// The reminder screen's title button opens the list of sent reminders.
		AfterRemindActivity list = next(again);
		ListView reminders = (ListView) list.findViewById(R.id.remind_list);
		waitFor("the reminders", () -> reminders.getAdapter() != null);
		List<String> shown = rows(reminders);
		// The reminder just sent lists first, then the one already stored.
		assertEquals("陈小明家长|退烧药，睡前一次|" + day(1) + " 至 " + day(3), shown.get(0));
		assertEquals("陈小明家长|感冒药，午饭后一包|2024-09-05 至 2024-09-07", shown.get(1));
		// a reminder still running is coral, one that has ended grey
		assertEquals(list.getResources().getColor(R.color.coral), rangeColor(reminders, 0));
		assertEquals(list.getResources().getColor(R.color.lightgrey), rangeColor(reminders, 1));
	}

	/**
	 * Reads the first foreground colour span on a row's date-range text; with no span the array
	 * access throws.
	 */
	private static int rangeColor(ListView list, int row) {
		TextView range = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.endTime);
		SpannableString text = new SpannableString(range.getText());
		return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}
}
