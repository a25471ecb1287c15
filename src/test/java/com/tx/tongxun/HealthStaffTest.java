/*
 * Drives the health screens as a teacher (teacher1) and a head (leader1), and checks what they
 * show against rows in the server's store and what they write back to it. Each test opens health
 * through openHealth and uses waitFor for every asynchronous load, whether it lands in a list
 * adapter, a chart area or a toast. rows reads a list as one pipe-joined string per row. Tests
 * that cross roles call restartApp between sign-ins, and the second account sees the first one's
 * writes because the server store is kept. menu reaches sub-screens through the title popup, and
 * chart waits for a redrawn ChartView.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tx.tongxun.ui.AddSymptomActivity;
import com.tx.tongxun.ui.AllergicHistoryActivity;
import com.tx.tongxun.ui.ChartCompanyActivity;
import com.tx.tongxun.ui.ChartTeacherActivity;
import com.tx.tongxun.ui.GrowthReportActivity;
import com.tx.tongxun.ui.HealthClassMessageActivity;
import com.tx.tongxun.ui.HealthCompanyManageActivity;
import com.tx.tongxun.ui.HealthParentsManageActivity;
import com.tx.tongxun.ui.HealthTeacherManageActivity;
import com.tx.tongxun.ui.HealthTeacherStudentActivity;
import com.tx.tongxun.ui.MorningCheckActivity;
import com.tx.tongxun.view.ChartView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Health for teachers and the head: the day's checks, heights and weights, reviews, charts, symptom types. */
public class HealthStaffTest extends HealthAppTest {

	/** Opens the title menu of a health screen and taps one of its items */
	private static void menu(Activity health, int item) {
		click(health, R.id.title_pics);
		// The popup is read by reflection under the field name pop, so renaming that field in an
		// activity breaks every test that calls menu.
		PopupWindow pop = ReflectionHelpers.getField(health, "pop");
		// Checking that it is showing makes a failed open fail here, not later as a missing item
		// view.
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(item).performClick();
		idle();
	}

	private static String toast() {
		// Null when no toast has been shown yet, which is why each comparison below puts the
		// literal on the left.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theClassMorningCheckOfAChosenDayOpensTheRemindersOfAChildOnMedicine() throws Exception {
		HealthTeacherManageActivity health = openHealth("teacher1");
		ListView list = (ListView) health.findViewById(R.id.list_exception);
		// Today has no abnormal checks, so this toast marks the end of the first load; picking a
		// date before it could let the late today result overwrite the picked day.
		waitFor("today's list", () -> "暂无异常信息".equals(toast()));
		pick(health, R.id.right, "2024-09-04");
		assertEquals("2024-09-04", text(health, R.id.time));
		// Row 0 is the summary header (counts per status, then the column titles) and rows 1 and 2
		// are the two children; waiting on both the size and the header avoids reading a list that
		// is only partly updated.
		waitFor("the day's checks", () -> rows(list).size() == 3 && rows(list).get(0).contains("重点观察|1人"));
		assertEquals("服药中|0人|重点观察|1人|家长带回|1人|名称|异常情况|状态", rows(list).get(0));
		assertEquals(Arrays.asList("陈小明|体温37.6℃、咳嗽|重点观察", "刘小红|体温38.2℃、发热|家长带回"), rows(list).subList(1, 3));

		pick(health, R.id.right, "2024-09-05");
		// On 09-05 only one child is on medicine, so the list shrinks to the header plus that
		// child.
		waitFor("the next day's checks", () -> rows(list).size() == 2 && rows(list).get(0).startsWith("服药中|1人"));
		assertEquals("陈小明|体温36.8℃、咳嗽、服药中|服药中", rows(list).get(1));
		// The talk icon belongs to the row view, so a fresh view is built for position 1 to find
		// and click it.
		View talk = list.getAdapter().getView(1, null, list).findViewById(R.id.talk_image);
		assertEquals(View.VISIBLE, talk.getVisibility());
		talk.performClick();
		Intent reminders = shadowOf(health).getNextStartedActivity();
		// The uid is "m-" plus the parent's account; the reminder screen loads that child's
		// reminders by it.
		assertEquals("m-parent1", reminders.getStringExtra("memberUid"));
		Activity teach = start(reminders);
		ListView given = (ListView) teach.findViewById(R.id.remind_list);
		waitFor("the child's reminders", () -> given.getAdapter() != null);
		assertEquals(Arrays.asList("陈小明家长|感冒药，午饭后一包|2024-09-05 至 2024-09-07"), rows(given));
	}

	@Test
	public void heightsAndWeightsAreCheckedAndStoredForTheGrowthReport() throws Exception {
		HealthTeacherManageActivity health = openHealth("teacher1");
		menu(health, R.id.recordHeight);
		HealthTeacherStudentActivity children = next(health);
		GridView grid = (GridView) children.findViewById(R.id.ClassGridView);
		waitFor("the class's children", () -> grid.getCount() == 2);
		assertEquals(Arrays.asList("陈小明", "刘小红"), rows(grid));
		grid.performItemClick(null, 0, 0);
		Dialog entry = ShadowDialog.getLatestDialog();
		entry.findViewById(R.id.confirm_btn).performClick();
		// An empty height and weight are rejected by a toast, and the dialog stays open for the
		// next try.
		assertEquals("身高和体重不能为空!", toast());
		((android.widget.EditText) entry.findViewById(R.id.dialog_height)).setText("105");
		((android.widget.EditText) entry.findViewById(R.id.dialog_weight)).setText("18.5");
		entry.findViewById(R.id.confirm_btn).performClick();
		// 105 with 18.5 fails the value check, while 1.05 passes on the next try, so the height is
		// entered in metres.
		assertEquals("身高或体重数据不符合!", toast());
		((android.widget.EditText) entry.findViewById(R.id.dialog_height)).setText("1.05");
		entry.findViewById(R.id.confirm_btn).performClick();
		waitFor("the measurement stored", () -> "提交成功!".equals(toast()));
		// The newest grows row for the child holds both values exactly as they were typed.
		List<Map<String, String>> grows = server.store.where("grows", "memberUid", "m-parent1");
		Map<String, String> grow = grows.get(grows.size() - 1);
		assertEquals(Arrays.asList("1.05", "18.5"), Arrays.asList(grow.get("height"), grow.get("weight")));

		// the parent's page opens the growth report, which reads the stored measurements
		restartApp();
		HealthParentsManageActivity parent = openHealth("parent1");
		click(parent, R.id.growth_report);
		// Only the intent is checked here; the report screen itself is not started.
		Intent report = shadowOf(parent).getNextStartedActivity();
		assertEquals(GrowthReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("健康管理", report.getStringExtra("lastPageTitle"));
	}

	@Test
	public void theTeacherReviewsAParentsNewHealthHistory() throws Exception {
		HealthParentsManageActivity parent = openHealth("parent1");
		click(parent, R.id.title_complete_btn);
		AllergicHistoryActivity history = next(parent);
		// The status text appearing marks that the parent's history has loaded.
		waitFor("the history", () -> text(history, R.id.status).length() > 0);
		type(history, R.id.allergy_history_edt, "青霉素过敏");
		type(history, R.id.illness_edt, "哮喘");
		click(history, R.id.title_complete_btn);
		waitFor("the save", () -> "保存成功".equals(toast()));

		restartApp();
		HealthTeacherManageActivity health = openHealth("teacher1");
		menu(health, R.id.classInfo);
		HealthClassMessageActivity review = next(health);
		ListView list = (ListView) review.findViewById(R.id.class_message_list);
		// Both children of the class are listed; the first is the edit just saved, still
		// unreviewed.
		waitFor("the class's histories", () -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("陈小明家长修改了健康管理幼儿资料,内容为:|过敏史:青霉素过敏\n遗传史:哮喘|未审核",
				"刘小红家长修改了健康管理幼儿资料,内容为:|过敏史:芒果过敏\n遗传史:无|已审核"), rows(list));
		// The check button sits in the row view; clicking it sends the review for the first child.
		list.getAdapter().getView(0, null, list).findViewById(R.id.message_check).performClick();
		waitFor("the review", () -> "审核成功!".equals(toast()));
		assertTrue(rows(list).get(0).endsWith("|已审核"));
		// Status 1 in the diseases row is what the parent's screen later shows as reviewed.
		assertEquals("1", server.store.first("diseases", "memberUid", "m-parent1").get("status"));

		restartApp();
		HealthParentsManageActivity again = openHealth("parent1");
		click(again, R.id.title_complete_btn);
		AllergicHistoryActivity reviewed = next(again);
		waitFor("the review shown", () -> text(reviewed, R.id.status).equals("状态：已审核"));
	}

	@Test
	public void theSchoolsDayShowsEachClassAndTheCasesToWatch() throws Exception {
		HealthCompanyManageActivity health = openHealth("leader1");
		ListView list = (ListView) health.findViewById(R.id.list_exception);
		// The school view groups its rows by class, and its header carries an extra line for
		// special cases.
		waitFor("today", () -> rows(list).size() == 3 && rows(list).get(0).contains("今天沒有特殊病例"));
		pick(health, R.id.right, "2024-09-04");
		waitFor("the day's checks", () -> rows(list).get(0).contains("重点观察|2人") && rows(list).get(0).contains("例疑似")
				&& rows(list).get(1).startsWith("小一班|咳"));
		assertEquals("服药中|0人|重点观察|2人|家长带回|1人|特殊病例提醒|有1例疑似手足口病病例出现，出现在中一班。|名称|异常情况|人数",
				rows(list).get(0));
		// Worked: 小一班 has two children (one coughing, one with fever) and 中一班 has one, giving the
		// header's total of 3 for the day.
		assertEquals(Arrays.asList("小一班|咳嗽1人次、发热1人次|2人", "中一班|手足口病1人次|1人"), rows(list).subList(1, 3));
	}

	/** The line chart drawn once the week's statistics are in, in place of the one shown before (or none) */
	private static ChartView chart(Activity a, ChartView before) {
		ViewGroup area = (ViewGroup) a.findViewById(R.id.gluc_glulay);
		// The screen replaces the chart view when the week changes, so passing the old chart stops
		// the wait from returning it again.
		waitFor("the week's chart", () -> area.getChildCount() == 1 && area.getChildAt(0) != before);
		return (ChartView) area.getChildAt(0);
	}

	@Test
	public void theWeeksHistoryIsChartedForTheClassAndForTheSchool() throws Exception {
		HealthTeacherManageActivity health = openHealth("teacher1");
		menu(health, R.id.history);
		ChartTeacherActivity week = next(health);
		ChartView line = chart(week, null);
		assertEquals("第1周(09-02至09-08)", text(week, R.id.time));
		assertArrayEquals(new String[] { "09-02", "09-03", "09-04", "09-05", "09-06", "09-07", "09-08" }, line.XLabel);
		// One entry per day, null where there is no abnormal check: 2 on 09-04 and 1 on 09-05
		// match the day lists in the first test.
		assertArrayEquals(new String[] { null, null, "2", "1", null, null, null }, line.Data);
		click(week, R.id.right);
		line = chart(week, line);
		assertEquals("第2周(09-09至09-15)", text(week, R.id.time));
		// The second week has no checks, so all seven entries are null.
		assertArrayEquals(new String[7], line.Data);

		restartApp();
		HealthCompanyManageActivity school = openHealth("leader1");
		menu(school, R.id.history);
		ChartCompanyActivity schoolWeek = next(school);
		line = chart(schoolWeek, null);
		// The school's 3 on 09-04 is teacher1's class with 2 plus 中一班 with 1.
		assertArrayEquals(new String[] { null, null, "3", "1", null, null, null }, line.Data);
		assertEquals(Arrays.asList("咳嗽", "2人次", "服药中", "1人次", "发热", "1人次", "手足口病", "1人次"),
				texts(schoolWeek.findViewById(R.id.item_c)));
		assertEquals(Arrays.asList("小一班|异常人数：3", "中一班|异常人数：1"), rows((ListView) schoolWeek.findViewById(R.id.listview)));

		// a school whose term has no weeks is told to set them first
		server.store.rows("weeks").clear();
		// Going back and reopening makes the screen ask for weeks again, now against the emptied
		// table.
		click(schoolWeek, R.id.title_back_btn);
		menu(school, R.id.history);
		next(school);
		waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Dialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("需先填写完整本学期开始和结束日期才能使用此页面功能",
				((android.widget.TextView) prompt.findViewById(R.id.dialogMessage)).getText().toString());
	}

	@Test
	public void theHeadsSymptomTypesListBesideTheBuiltInOnes() throws Exception {
		HealthCompanyManageActivity health = openHealth("leader1");
		menu(health, R.id.addSymptom);
		AddSymptomActivity add = next(health);
		click(add, R.id.title_complete_btn);
		// Saving with both fields empty is refused.
		assertEquals("请填写症状类型", toast());
		type(add, R.id.symptom1, "痘");
		click(add, R.id.title_complete_btn);
		// A one-character type is refused with a different toast.
		assertEquals("请填正确写症状类型", toast());
		type(add, R.id.symptom1, "水痘");
		type(add, R.id.symptom2, "红眼病");
		click(add, R.id.title_complete_btn);
		waitFor("the save", () -> "保存成功".equals(toast()));
		click(add, R.id.title_back_btn);

		menu(health, R.id.addSymptom);
		AddSymptomActivity again = next(health);
		// The second open reloads the school's saved types into the fields.
		waitFor("the school's types", () -> text(again, R.id.symptom2).equals("红眼病"));
		assertEquals("水痘", text(again, R.id.symptom1));
		// clean2 clears the second field on the server as well, which the store query below
		// confirms.
		click(again, R.id.clean2);
		waitFor("the clearing", () -> "清除成功".equals(toast()));
		assertEquals("", text(again, R.id.symptom2));
		List<Map<String, String>> own = server.store.where("morningcheckTypes", "companyMemberUid", "m-leader1");
		// After the clear only one own type is left for leader1.
		assertEquals(1, own.size());
		assertEquals("水痘", own.get(0).get("name"));

		// a parent's day of checks lists the school's type with the built-in ones
		restartApp();
		HealthParentsManageActivity parent = openHealth("parent1");
		MorningCheckActivity checks = calendar(parent, "2024-09-01", "本月异常次数 2 次");
		calendarOf(checks).getCaldroidListener().onSelectDate(date("2024-09-04"), null);
		Activity detail = next(checks);
		waitFor("the day's check", () -> checkRows(detail).size() > 1);
		// The school's type 水痘 sits after the temperature and ahead of the built-in ones; ✓ marks
		// the symptom recorded on that day.
		assertEquals(Arrays.asList("是否带回", "体温37.6℃", "水痘", "发热", "咳嗽✓", "流涕", "腹泻", "手足口病", "服药中"),
				checkRows(detail));
	}
}
