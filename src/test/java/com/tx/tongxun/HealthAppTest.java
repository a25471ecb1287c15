package com.tx.tongxun;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.MorningCheckActivity;
import com.tx.tongxun.view.CaldroidFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The ways into the health screens that the health tests share (issues 13 and 14). */
public abstract class HealthAppTest extends AppTest {

	/** Signs in, taps 健康管理 on the home grid and returns the screen opened for the role */
	protected <T extends Activity> T openHealth(String account) {
		MainActivity main = signIn(account, "123456");
		click(main, R.id.bottom_serviceList_btn);
		GridView grid = (GridView) main.findViewById(R.id.fragment_service_list);
		waitFor("健康管理 on the home grid", () -> entry(grid) >= 0);
		int i = entry(grid);
		grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
		idle();
		return next(next(main));
	}

	private static int entry(GridView grid) {
		for (int i = 0; grid.getAdapter() != null && i < grid.getCount(); i++) {
			if (((ServiceEntity) grid.getItemAtPosition(i)).getTitle().equals("健康管理")) {
				return i;
			}
		}
		return -1;
	}

	protected static Date date(String day) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(day);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Opens a screen's date dialog with the button and taps the day in it */
	protected static void pick(FragmentActivity a, int button, String day) {
		click(a, button);
		CaldroidFragment dialog = (CaldroidFragment) a.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
		dialog.getCaldroidListener().onSelectDate(date(day), null);
		idle();
	}

	/** The parent's morning check calendar, turned to the month of the day once its checks are in */
	protected MorningCheckActivity calendar(Activity parentsHealth, String day, String count) {
		click(parentsHealth, R.id.moringcheck);
		MorningCheckActivity checks = next(parentsHealth);
		waitFor("this month's checks", () -> checks.findViewById(R.id.loading_title).getVisibility() == View.GONE);
		calendarOf(checks).moveToDate(date(day));
		waitFor("the month's checks", () -> text(checks, R.id.workinfo_leaveearlycount).equals(count));
		return checks;
	}

	protected static CaldroidFragment calendarOf(MorningCheckActivity checks) {
		return (CaldroidFragment) checks.getSupportFragmentManager().findFragmentById(R.id.calendar1);
	}

	/** The rows of a day's check as shown: title, then ✓ or the measured value when there is one */
	protected static List<String> checkRows(Activity detail) {
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.checkLinear);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			TextView value = (TextView) row.findViewById(R.id.cc);
			String shown = value.getVisibility() == View.VISIBLE ? value.getText().toString()
					: ((CheckBox) row.findViewById(R.id.exception_checkbox)).isChecked() ? "✓" : "";
			out.add(((TextView) row.findViewById(R.id.title)).getText() + shown);
		}
		return out;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The texts of a list's rows (header rows included), one string per row */
	protected static List<String> rows(android.widget.AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(String.join("|", texts(((android.widget.Adapter) list.getAdapter()).getView(i, null, (ViewGroup) list))));
		}
		return out;
	}
}
