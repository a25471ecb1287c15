/*
 * Covers the weekly menu and teaching plan screens: parents only read them, while staff add or
 * replace a week's picture through an upload screen. The page shown is identified by the URL the
 * web view last loaded, and its picture is checked by fetching the page, taking its first img src
 * and decoding that image to test the centre colour. uploadScreen and upload keep the opened
 * upload activity in the field up, so a test can change server data between choosing the picture
 * and confirming. After each restartApp the screen is reopened from home under another account.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Weekly menus and teaching plans: reading them, adding and replacing their pictures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeeksTest extends AppTest {

	/**
	 * Robolectric's WebView loads nothing, so the URL passed to it is the only sign of which page
	 * is shown.
	 */
	private static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	/** The picture the page at the URL shows */
	private static String pictureOf(String pageUrl) throws Exception {
		String html = fetchText(pageUrl);
		// Skips the 10 characters of <img src=" and takes the text up to the next quote.
		int at = html.indexOf("<img src=\"") + 10;
		return html.substring(at, html.indexOf('"', at));
	}

	private static boolean green(String pictureUrl) throws Exception {
		byte[] data = fetch(pictureUrl);
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Only the centre pixel is tested: green above 200 with red and blue below 50, so pure
		// green (0, 255, 0) passes and a centre of another colour fails.
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.green(p) > 200 && Color.red(p) < 50 && Color.blue(p) < 50;
	}

	/**
	 * Signs in and opens the home entry with the given title.
	 */
	private Activity open(String account, String title) {
		return fromHome(signIn(account, "123456"), title);
	}

	/** The upload screen the last button opened */
	private Activity up;

	/** Opens the upload screen by the button and chooses the device's picture there; returns the intent that opened it */
	private Intent uploadScreen(Activity from, int button) {
		click(from, button);
		// The intent the click started is kept so its extras can be checked and the result can be
		// delivered back under it.
		Intent request = started(from);
		// The upload screen is started by hand from that intent; add_btn and pickPicture then
		// choose the gallery picture, and confirming is left to the caller.
		up = start(request);
		click(up, R.id.add_btn);
		pickPicture(up);
		return request;
	}

	/** Uploads the device's picture through the screen the button opens and hands its result back */
	private Intent upload(Activity from, int button) {
		Intent request = uploadScreen(from, button);
		click(up, R.id.title_isOk);
		// The upload screen's result goes back to the calling screen under the original request.
		result(from, request, up);
		assertEquals("数据上传成功", ShadowToast.getTextOfLatestToast());
		return request;
	}

	/** Taps the row of the picker pop-up that shows the text */
	private static void choose(String label) {
		// The picker is the application's latest pop-up window, whose content is a list; each
		// row's first child holds the label.
		ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			labels.add(((TextView) row.getChildAt(0)).getText().toString());
			if (labels.get(i).equals(label)) {
				// Clicks the label view and idles so the choice takes effect before the caller
				// waits.
				row.getChildAt(0).performClick();
				idle();
				return;
			}
		}
		// Reached only when no row matches; the message lists every label seen.
		throw new AssertionError(label + " not in " + labels);
	}

	@Test
	public void theWeeksMenuShowsAndStaffAddOrReplaceItsPicture() throws Exception {
		// The one green gallery picture is what every upload in this test sends.
		galleryPicture("green.png", Color.GREEN);
		Activity cooks = open("parent1", "每周食谱");
		// A parent sees week 1 first and no modify button; the right arrow moves to week 2, whose
		// page shows its own picture.
		waitFor("week 1's menu", () -> pageUrl("cookbooks", "cb-1").equals(loaded(cooks)));
		assertEquals("第1周", text(cooks, R.id.time));
		assertEquals(View.GONE, cooks.findViewById(R.id.title_modify).getVisibility());
		click(cooks, R.id.right);
		waitFor("week 2's menu", () -> pageUrl("cookbooks", "cb-2").equals(loaded(cooks)));
		assertEquals("第2周", text(cooks, R.id.time));
		assertTrue(pictureOf(loaded(cooks)).endsWith("/cookbook-2.png"));
		restartApp();

		// a teacher replaces week 1's picture
		Activity menu = open("teacher1", "每周食谱");
		// cooksUid, read by reflection, holds week 1's id once its data has arrived, so the upload
		// starts only after that.
		waitFor("week 1's state", () -> "cb-1".equals(ReflectionHelpers.getField(menu, "cooksUid")));
		assertEquals("修改", text(menu, R.id.title_modify));
		// The request count taken before the upload lets the test wait for the load that follows
		// it.
		int loads = server.requests("ModePreschoolCookbook");
		Intent request = upload(menu, R.id.title_modify);
		// The upload screen receives the week as a string extra.
		assertEquals("1", request.getStringExtra("thisWeek"));
		waitFor("the page again", () -> server.requests("ModePreschoolCookbook") > loads);
		assertEquals(pageUrl("cookbooks", "cb-1"), loaded(menu));
		assertTrue(green(pictureOf(loaded(menu))));

		// and adds one for week 3, which has none
		click(menu, R.id.right);
		click(menu, R.id.right);
		waitFor("添加", () -> "添加".equals(text(menu, R.id.title_modify)));
		assertEquals("第3周", text(menu, R.id.time));
		upload(menu, R.id.title_modify);
		// The new row is found by its week number and is filed under m-leader1 although teacher1
		// uploaded it; once it loads, the button turns back to 修改.
		Map<String, String> added = server.store.first("cookbooks", "weekNumber", "3");
		assertEquals("m-leader1", added.get("companyMemberUid"));
		waitFor("week 3's menu", () -> pageUrl("cookbooks", added.get("uid")).equals(loaded(menu)));
		assertTrue(green(pictureOf(loaded(menu))));
		waitFor("修改", () -> "修改".equals(text(menu, R.id.title_modify)));
	}

	@Test
	public void aClassesTeachingPlanShowsAndStaffAddOrReplaceItsPicture() throws Exception {
		galleryPicture("green.png", Color.GREEN);
		Activity plan = open("parent1", "教学计划");
		waitFor("week 1's plan", () -> pageUrl("enducations", "ed-1").equals(loaded(plan)));
		// For a parent the class field is disabled and only the week can be changed, through the
		// pop-up picker.
		assertEquals("小一班", text(plan, R.id.show_class));
		assertEquals("第1周", text(plan, R.id.week_number));
		assertEquals(View.GONE, plan.findViewById(R.id.title_modify).getVisibility());
		assertFalse(plan.findViewById(R.id.show_class).isEnabled());
		click(plan, R.id.week_number);
		choose("第2周");
		waitFor("week 2's plan", () -> pageUrl("enducations", "ed-2").equals(loaded(plan)));
		assertTrue(pictureOf(loaded(plan)).endsWith("/plan-2.png"));
		restartApp();

		// the head picks another class, which has no plan yet, and adds one
		Activity head = open("leader1", "教学计划");
		TextView modify = (TextView) head.findViewById(R.id.title_modify);
		// The modify button becomes enabled only once the screen has its data, so the class is
		// picked after that.
		waitFor("the state", () -> modify.isEnabled());
		click(head, R.id.show_class);
		// The second class has no plan yet, so the button turns to 添加.
		choose("中一班");
		waitFor("添加", () -> "添加".equals(modify.getText().toString()));
		Intent request = upload(head, R.id.title_modify);
		// The upload screen gets classUid "1", while the server stores the new plan under c-2 for
		// week 1.
		assertEquals("1", request.getStringExtra("classUid"));
		Map<String, String> added = server.store.first("enducations", "classUid", "c-2");
		assertEquals("1", added.get("weekNumber"));
		waitFor("its plan", () -> pageUrl("enducations", added.get("uid")).equals(loaded(head)));
		assertTrue(green(pictureOf(loaded(head))));
		restartApp();

		// a teacher replaces the picture of the class's plan
		Activity teacher = open("teacher1", "教学计划");
		TextView change = (TextView) teacher.findViewById(R.id.title_modify);
		// The teacher's class already has plan ed-1, so the button reads 修改 and the upload
		// replaces that plan's picture while its URL stays the same.
		waitFor("修改", () -> change.isEnabled() && "修改".equals(change.getText().toString()));
		upload(teacher, R.id.title_modify);
		assertEquals(pageUrl("enducations", "ed-1"), loaded(teacher));
		assertTrue(green(pictureOf(loaded(teacher))));
	}

	@Test
	public void anUploadTheStandInRefusesSaysSoAndStays() throws Exception {
		galleryPicture("green.png", Color.GREEN);
		Activity menu = open("teacher1", "每周食谱");
		waitFor("week 1's state", () -> "cb-1".equals(ReflectionHelpers.getField(menu, "cooksUid")));
		uploadScreen(menu, R.id.title_modify);
		// Deleting the week's row between choosing the picture and confirming makes the server
		// refuse the upload.
		server.store.del("cookbooks", "cb-1");
		click(up, R.id.title_isOk);
		// On failure a toast is shown, the latest dialog is closed, and the upload screen stays
		// open.
		toast("数据上传失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(up.isFinishing());
		restartApp();
		// Clearing toasts after the restart keeps the first failure's toast from satisfying the
		// second check.
		ShadowToast.reset();

		Activity plan = open("teacher1", "教学计划");
		TextView modify = (TextView) plan.findViewById(R.id.title_modify);
		waitFor("修改", () -> modify.isEnabled() && "修改".equals(modify.getText().toString()));
		uploadScreen(plan, R.id.title_modify);
		// The same refusal is repeated for the teaching plan by deleting its row.
		server.store.del("enducations", "ed-1");
		click(up, R.id.title_isOk);
		toast("数据上传失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(up.isFinishing());
	}
}
