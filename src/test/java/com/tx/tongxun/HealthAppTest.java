package com.tx.tongxun;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tx.tongxun.ui.MorningCheckActivity;
import com.tx.tongxun.view.CaldroidFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The ways into the health screens that the health tests share. */
public abstract class HealthAppTest extends AppTest {

	/** Signs in, taps 健康管理 on the home grid and returns the screen opened for the role */
	protected <T extends Activity> T openHealth(String account) {
		return next(fromHome(signIn(account, "123456"), "健康管理"));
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
		waitLoaded(checks);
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

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The texts of a list's rows (header rows included), one string per row */
	protected static List<String> rows(android.widget.AdapterView<?> list) {
		return rowTexts(list).stream().map(row -> String.join("|", row)).toList();
	}
}
