/*
 * Covers notices, school news and the head's mailbox, each reached from the home or message screen
 * of a signed-in member, with results checked in the server's store. The rows helper polls a list
 * until a text appears and collects each real row's texts, leaving out rows without text or item.
 * titles and row build on it. Publishing screens are driven by typing and tapping, and their
 * results are handed back to the opening screen with result or resume so it reloads. Tests cover
 * what each role sees and may do, the checks a form makes before sending, and paging and replies
 * in the mailbox.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.tx.tongxun.ui.LeaderMailboxActivity;
import com.tx.tongxun.ui.NewsActivity;
import com.tx.tongxun.ui.NoticeActivity;
import com.tx.tongxun.ui.NoticeDetail;
import com.tx.tongxun.ui.PickPhotoDetialActivity;
import com.tx.tongxun.ui.PublishNewsActivity;
import com.tx.tongxun.ui.PublishNoticeActivity;
import com.tx.tongxun.ui.SendMailActivity;
import com.tx.tongxun.ui.WebActivity;
import com.tx.tongxun.view.CustomShareBoard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.Pages;

/** Notices, the school's news and the head's mailbox. */
public class NoticesTest extends AppTest {

	/**
	 * The typeUid values the server stores for class, reception and teacher notices, as the
	 * publishing tests assert.
	 */
	private static final String CLASS = "81679775-9605-4a59-b7c7-52c6bd53cd7a";
	private static final String RECEPTION = "46d478ff-5a73-40a5-983c-7fea3274df7e";
	private static final String TEACHER = "ad38cfa0-46b0-4407-bbdc-f46ba8d7340f";

	/** The rows of a list once it shows the given text (null: once it has rows), each as its texts */
	private static List<List<String>> rows(ListView list, String shown) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// Each poll rebuilds the list from scratch, so rows found on an earlier poll are not
		// counted twice.
		waitFor("the list to show " + shown, () -> {
			rows.clear();
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				List<String> texts = texts(adapter.getView(i, null, list));
				// Rows without text or without an item, such as the mailbox's load-more footer,
				// are left out. Ten letters plus the footer give 10 rows.
				if (!texts.isEmpty() && adapter.getItem(i) != null) {
					rows.add(texts);
				}
			}
			// With a null text, the wait ends as soon as any row exists.
			return shown == null ? !rows.isEmpty() : rows.stream().anyMatch(r -> r.contains(shown));
		});
		return rows;
	}

	private static List<String> titles(ListView list, String shown) {
		List<String> titles = new ArrayList<String>();
		for (List<String> row : rows(list, shown)) {
			// The first text of each row is taken as its title.
			titles.add(row.get(0));
		}
		return titles;
	}

	/** The row view of a list that shows the text */
	private static View row(ListView list, String text) {
		// Called only to wait until the text shows. The row views are then built again, so the one
		// returned has the listeners getView sets and can be clicked.
		rows(list, text);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError(text);
	}

	private static ListView notices(NoticeActivity board) {
		return (ListView) board.findViewById(R.id.class_notice);
	}

	private PublishNoticeActivity publishScreen(NoticeActivity board) {
		click(board, R.id.title_complete_btn);
		return next(board);
	}

	/** Taps the classes of the publish screen's class grid */
	private static void pickClasses(PublishNoticeActivity publish, String... names) {
		GridView grid = (GridView) publish.findViewById(R.id.class_show);
		waitFor("the classes", () -> grid.getAdapter() != null);
		for (String name : names) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Each grid cell is built fresh and clicked when its text equals a wanted class
				// name; names that match no cell are passed over silently.
				TextView cell = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.show_tv);
				if (cell.getText().toString().equals(name)) {
					cell.performClick();
				}
			}
		}
	}

	private Map<String, String> notice(String title) {
		// Returns the first stored notice with this title, or null once it is deleted, as the
		// delete test relies on.
		return server.store.first("notices", "title", title);
	}

	@Test
	public void teacherPublishesAClassNoticeWithAPicture() throws Exception {
		byte[] outing = png(Color.BLUE, 60);
		gallery(file("DCIM/Camera/outing.png", outing));

		NoticeActivity board = fromMessages(signIn("teacher1", "123456"), "公告");
		assertEquals("消息", ((TextView) board.findViewById(R.id.back_tv)).getText().toString());
		PublishNoticeActivity publish = publishScreen(board);
		// a teacher sends class notices only, to the own class
		assertEquals(View.GONE, publish.findViewById(R.id.reception_notice).getVisibility());
		assertEquals(View.GONE, publish.findViewById(R.id.teacher_notice).getVisibility());
		pickClasses(publish, "小一班");
		type(publish, R.id.title, "带好雨具");
		type(publish, R.id.content, "明天有雨，请给孩子带伞。");

		click(publish, R.id.add_btn);
		Intent pick = shadowOf(publish).getNextStartedActivity();
		assertEquals(PickPhotoDetialActivity.class.getName(), pick.getComponent().getClassName());
		// The notice screen asks the picker for at most one picture.
		assertEquals(1, pick.getIntExtra("max", 0));
		Activity picker = start(pick);
		GridView photos = (GridView) picker.findViewById(R.id.photo_grid);
		photos.getAdapter().getView(0, null, photos).performClick();
		click(picker, R.id.title_complete_btn);
		// Hands the picker's result back to the publish screen, which Robolectric does not do by
		// itself.
		result(publish, pick, picker);

		click(publish, R.id.title_complete_btn);
		toast("发布成功");
		assertTrue(publish.isFinishing());
		Map<String, String> n = notice("带好雨具");
		assertEquals(CLASS, n.get("typeUid"));
		assertEquals("c-1", n.get("classUid"));
		assertEquals("m-teacher1", n.get("memberUid"));
		// The stored content is the typed text followed directly by an img tag for the uploaded
		// picture.
		Matcher img = Pattern.compile("^明天有雨，请给孩子带伞。<img src=\"(.*)\"/>$").matcher(n.get("content"));
		assertTrue(n.get("content"), img.matches());
		// Fetching the img URL returns exactly the bytes put in the gallery.
		assertArrayEquals(outing, fetch(img.group(1)));

		// Resuming the board reloads its list, and the new notice comes first.
		resume(board);
		assertEquals("带好雨具", titles(notices(board), "带好雨具").get(0));
	}

	@Test
	public void headPublishesReceptionClassAndTeacherNoticesWithTheScreensChecks() {
		NoticeActivity board = fromMessages(signIn("leader1", "123456"), "公告");
		PublishNoticeActivity publish = publishScreen(board);
		// the head starts on a reception notice, which goes to no class
		assertEquals(View.GONE, publish.findViewById(R.id.class_show).getVisibility());
		click(publish, R.id.title_complete_btn);
		assertEquals("请输入公告标题", ShadowToast.getTextOfLatestToast());
		// A title of spaces is rejected like an empty one.
		type(publish, R.id.title, "   ");
		type(publish, R.id.content, "园所开放日欢迎家长参加。");
		click(publish, R.id.title_complete_btn);
		assertEquals("请输入公告标题", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.title, "园所开放日");
		type(publish, R.id.content, "");
		click(publish, R.id.title_complete_btn);
		assertEquals("请输入公告内容", ShadowToast.getTextOfLatestToast());
		// No upload request is sent while the form is rejected.
		assertEquals(0, server.requests("UploadCompanyNews.aspx"));
		type(publish, R.id.content, "园所开放日欢迎家长参加。");
		click(publish, R.id.title_complete_btn);
		toast("发布成功");
		assertEquals(RECEPTION, notice("园所开放日").get("typeUid"));
		// A reception notice is stored with an empty classUid.
		assertEquals("", notice("园所开放日").get("classUid"));

		// a class notice needs a class; the head may pick several
		publish = publishScreen(board);
		click(publish, R.id.class_notice);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.class_show).getVisibility());
		type(publish, R.id.title, "体检通知");
		type(publish, R.id.content, "周四全园体检。");
		click(publish, R.id.title_complete_btn);
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		pickClasses(publish, "小一班", "中一班");
		click(publish, R.id.title_complete_btn);
		toast("发布成功");
		assertEquals(CLASS, notice("体检通知").get("typeUid"));
		// Several classes are stored as their ids joined by commas, in the order picked.
		assertEquals("c-1,c-2", notice("体检通知").get("classUid"));

		publish = publishScreen(board);
		click(publish, R.id.teacher_notice);
		type(publish, R.id.title, "教研活动");
		type(publish, R.id.content, "周五下午教研活动。");
		click(publish, R.id.title_complete_btn);
		toast("发布成功");
		assertEquals(TEACHER, notice("教研活动").get("typeUid"));
		// Three requests, one for each notice that was published; none for the rejected attempts.
		assertEquals(3, server.requests("UploadCompanyNews.aspx"));
	}

	@Test
	public void parentSeesThreeTabsOfTheirKindAndClassAndOpensANoticeInFull() {
		NoticeActivity board = fromMessages(signIn("parent1", "123456"), "公告");
		// A parent can neither publish nor see the teacher tab.
		assertEquals(View.GONE, board.findViewById(R.id.title_complete_btn).getVisibility());
		assertEquals(View.GONE, board.findViewById(R.id.teacher_linear).getVisibility());
		List<String> ofClass = titles(notices(board), null);
		assertEquals("[小一班周五秋游]", ofClass.toString());
		click(board, R.id.reception_linear);
		assertEquals("[国庆放假通知]", titles(notices(board), "国庆放假通知").toString());
		click(board, R.id.tx_linear);
		List<List<String>> system = rows(notices(board), "新版本上线");
		// A system notice row shows its title, the kind 系统 and its date.
		assertEquals("[[新版本上线, 系统, 2024-09-01]]", system.toString());

		click(board, R.id.class_linear);
		row(notices(board), "小一班周五秋游").findViewById(R.id.news_linear).performClick();
		NoticeDetail detail = next(board);
		// The url extra carries the notice's uid, not a web address.
		assertEquals("nt-class1", detail.getIntent().getStringExtra("url"));
		List<String> shown = texts(detail.findViewById(android.R.id.content));
		assertTrue(shown.toString(), shown.containsAll(List.of("公告", "公告详情", "小一班周五秋游", "李老师", "2024-09-10 08:00:00", "浏览：3")));
		assertFalse(shown.contains("删除"));
		assertEquals("本周五上午去植物园秋游，请给孩子带好水壶。",
				shadowOf((WebView) detail.findViewById(R.id.notice_content)).getLastLoadDataWithBaseURL().data);
		// opening it counts a visit
		waitFor("the visit", () -> server.store.where("newsRecords", "recordNewsUid", "nt-class1").size() == 1);
		Map<String, String> visit = server.store.first("newsRecords", "recordNewsUid", "nt-class1");
		assertEquals("m-parent1", visit.get("recordMemberUid"));
		assertEquals("m-teacher1", visit.get("recordPublishUid"));
		// The page showed 浏览：3 when opened, and the visit then raises the stored clicks to 4.
		assertEquals("4", notice("小一班周五秋游").get("clicks"));
	}

	@Test
	public void teacherSeesTheSchoolsNoticesAndDeletesOwnOne() {
		NoticeActivity board = fromMessages(signIn("teacher1", "123456"), "公告");
		// staff send no kind: each tab shows the same list, without other classes' notices
		List<String> all = titles(notices(board), null);
		assertEquals("[国庆放假通知, 教师例会, 小一班周五秋游, 新版本上线]", all.toString());
		click(board, R.id.teacher_linear);
		assertEquals(all, titles(notices(board), null));

		row(notices(board), "教师例会").findViewById(R.id.news_linear).performClick();
		NoticeDetail other = next(board);
		// On another member's notice the delete button is hidden.
		assertEquals(View.GONE, other.findViewById(R.id.title_complete_btn).getVisibility());
		click(other, R.id.title_back_btn);
		assertTrue(other.isFinishing());

		row(notices(board), "小一班周五秋游").findViewById(R.id.news_linear).performClick();
		NoticeDetail own = next(board);
		// On one's own notice the title button deletes. The screen finishes and the notice is gone
		// from the store.
		click(own, R.id.title_complete_btn);
		toast("删除成功");
		assertTrue(own.isFinishing());
		assertNull(notice("小一班周五秋游"));
		resume(board);
		waitFor("the list without it", () -> !titles(notices(board), null).contains("小一班周五秋游"));
	}

	@Test
	public void parentReadsNewsByKindAndOpensOneInTheWebScreen() throws Exception {
		NewsActivity news = fromHome(signIn("parent1", "123456"), "新闻动态");
		assertEquals(View.GONE, news.findViewById(R.id.title_complete_btn).getVisibility());
		Spinner kinds = (Spinner) news.findViewById(R.id.NewsTypeList);
		waitFor("the kinds", () -> kinds.getAdapter() != null);
		assertEquals("园所新闻", texts(kinds.getAdapter().getView(0, null, kinds)).get(0));
		assertEquals("活动报道", texts(kinds.getAdapter().getView(1, null, kinds)).get(0));
		ListView list = (ListView) news.findViewById(R.id.news_list);
		// The list starts on the first kind in the spinner.
		waitFor("the first kind's news", () -> titles(list, null).equals(List.of("开学典礼顺利举行")));

		kinds.setSelection(1);
		waitFor("the second kind's news", () -> titles(list, null).equals(List.of("小一班亲子运动会")));
		View row = row(list, "小一班亲子运动会");
		assertEquals("[小一班亲子运动会, 2024-09-15, 浏览：  4]", texts(row).toString());
		row.findViewById(R.id.news_linear).performClick();
		Intent web = shadowOf(news).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// A news row opens the web screen with the news page's URL and the title 新闻详情.
		assertEquals(Pages.url("companyNews", "nws-2"), web.getStringExtra("url"));
		assertEquals("新闻详情", web.getStringExtra("title"));
		assertTrue(fetchText(web.getStringExtra("url")).contains("小一班的亲子运动会在操场举行。"));
		// the news page's 分享 opens the share board, which shares through the stand-in SDK
		WebActivity page = start(web);
		click(page, R.id.title_publish_btn);
		// The share board is found as the latest popup the app has shown.
		PopupWindow board = shadowOf(app()).getLatestPopupWindow();
		assertTrue(board instanceof CustomShareBoard && board.isShowing());
		board.getContentView().findViewById(R.id.view_share_weixin).performClick();
		toast("分享成功");
		assertFalse(board.isShowing());
	}

	@Test
	public void teacherPublishesNewsOfAKindWhichThenLists() {
		NewsActivity news = fromHome(signIn("teacher1", "123456"), "新闻动态");
		ListView list = (ListView) news.findViewById(R.id.news_list);
		waitFor("the first kind's news", () -> titles(list, null).equals(List.of("开学典礼顺利举行")));
		click(news, R.id.title_complete_btn);
		Intent request = shadowOf(news).getNextStartedActivity();
		PublishNewsActivity publish = start(request);
		assertEquals("发布新闻", ((TextView) publish.findViewById(R.id.title_name)).getText().toString());
		Spinner kinds = (Spinner) publish.findViewById(R.id.publishNewsTypeList);
		waitFor("the kinds", () -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 2);

		click(publish, R.id.title_complete_btn);
		// A missing title or content is shown as an error on its field, and no request is sent.
		assertEquals("标题不能为空", ((EditText) publish.findViewById(R.id.publishNewsTitle)).getError().toString());
		type(publish, R.id.publishNewsTitle, "中秋节做月饼");
		click(publish, R.id.title_complete_btn);
		assertEquals("内容不能为空", ((EditText) publish.findViewById(R.id.publishNewsContent)).getError().toString());
		assertEquals(0, server.requests("AddModeCompanyNewsBy"));
		type(publish, R.id.publishNewsContent, "孩子们一起动手做了月饼。");
		click(publish, R.id.title_complete_btn);
		toast("发布成功");
		// Returning the result to the news screen makes it reload, and the new news comes first.
		result(news, request, publish);
		Map<String, String> n = server.store.first("companyNews", "title", "中秋节做月饼");
		assertEquals("nws-t1", n.get("typeUid"));
		assertEquals("m-teacher1", n.get("memberUid"));
		assertEquals("孩子们一起动手做了月饼。", n.get("content"));
		waitFor("the new news listed", () -> titles(list, null).equals(List.of("中秋节做月饼", "开学典礼顺利举行")));
	}

	/** Writes a letter from the mailbox screen, named or not */
	private void write(LeaderMailboxActivity mailbox, String text, boolean anonymous) {
		click(mailbox, R.id.title_write);
		Intent request = shadowOf(mailbox).getNextStartedActivity();
		// The write button starts the send screen by its implicit action.
		assertEquals("youzi.activity.SendMailActivity", request.getAction());
		SendMailActivity send = start(request);
		type(send, R.id.send_mail_content, text);
		click(send, anonymous ? R.id.send_mail_noname : R.id.send_mail_hasname);
		toast(anonymous ? "匿名发送成功" : "发送成功");
		// The result goes back to the mailbox so it reloads and shows the new letter.
		result(mailbox, request, send);
	}

	@Test
	public void parentWritesToTheHeadWhoRepliesAndTheParentSeesTheSchoolsReply() throws Exception {
		LeaderMailboxActivity mailbox = fromMessages(signIn("parent1", "123456"), "园长信箱");
		ListView letters = (ListView) mailbox.findViewById(R.id.leader_mail_list);
		// The no-data view is visible while the parent has no letters.
		waitFor("the empty mailbox", () -> mailbox.findViewById(R.id.mail_noData).getVisibility() == View.VISIBLE);
		// an empty letter is not sent
		click(mailbox, R.id.title_write);
		SendMailActivity empty = next(mailbox);
		click(empty, R.id.send_mail_hasname);
		// An empty letter gets an error on its field and no request is sent.
		assertEquals("不能为空", ((EditText) empty.findViewById(R.id.send_mail_content)).getError().toString());
		assertEquals(0, server.requests("AddModeMailbox"));

		write(mailbox, "希望午睡时间能长一些。", false);
		write(mailbox, "食堂的菜有点咸。", true);
		waitFor("both letters", () -> letters.getAdapter().getCount() == 2 + 1); // and the load-more footer
		// An anonymous letter shows 匿名 where a named one shows the sender.
		assertEquals(List.of("匿名", "食堂的菜有点咸。"), texts(row(letters, "食堂的菜有点咸。")).subList(0, 2));
		assertEquals(List.of("陈小明妈妈", "希望午睡时间能长一些。"), texts(row(letters, "希望午睡时间能长一些。")).subList(0, 2));
		Map<String, String> named = server.store.first("mailbox", "mailboxContent", "希望午睡时间能长一些。");
		assertEquals("m-leader1", named.get("mailboxMemberUid"));
		assertEquals("m-parent1", named.get("mailboxUserUid"));
		// mailboxUserState is "false" for a named letter and "true" for an anonymous one.
		assertEquals("false", named.get("mailboxUserState"));
		assertEquals("true", server.store.first("mailbox", "mailboxContent", "食堂的菜有点咸。").get("mailboxUserState"));

		// Eight more letters to the head bring the total to 11, including one from the seed data.
		for (int i = 1; i <= 8; i++) {
			server.store.add("mailbox", Map.of("mailboxMemberUid", "m-leader1", "mailboxUserUid", "m-parent2",
					"mailboxContent", "第" + i + "封信", "mailboxUserState", "false"));
		}

		restartApp();
		LeaderMailboxActivity head = fromMessages(signIn("leader1", "123456"), "园长信箱");
		assertEquals(View.GONE, head.findViewById(R.id.title_write).getVisibility());
		ListView all = (ListView) head.findViewById(R.id.leader_mail_list);
		// 11 letters: the newest 10, then the oldest with its reply from the footer, then no more
		assertEquals(10, rows(all, "第8封信").size());
		// The footer is the view after the ten loaded letters.
		TextView more = (TextView) all.getAdapter().getView(10, null, all).findViewById(R.id.load_more_text);
		more.performClick();
		List<String> oldest = texts(row(all, "希望增加孩子的户外活动时间。"));
		assertEquals("匿名", oldest.get(0));
		assertTrue(oldest.toString(), oldest.contains("园长 : 好的，下周起每天增加半小时户外活动。"));
		assertEquals(11, rows(all, null).size());
		// A second tap finds nothing more: the footer reads 已加载全部数据 and the count stays 11.
		more.performClick();
		waitFor("no more letters", () -> more.getText().toString().equals("已加载全部数据"));
		assertEquals(11, rows(all, null).size());
		View letter = row(all, "希望午睡时间能长一些。");
		assertEquals("陈小明妈妈", texts(letter).get(0));
		// The reply button opens the reply box. Sending hides it again and adds the reply to the
		// letter's row before the server has stored it.
		letter.findViewById(R.id.item_mail_reply_btn).performClick();
		View input = head.findViewById(R.id.replyBox_mail);
		assertEquals(View.VISIBLE, input.getVisibility());
		type(head, R.id.input_content, "可以，从下周开始调整。");
		click(head, R.id.input_send);
		assertEquals(View.GONE, input.getVisibility());
		assertTrue(texts(row(all, "希望午睡时间能长一些。")).contains("园长 : 可以，从下周开始调整。"));
		// The reply is stored against the letter's uid.
		waitFor("the reply stored", () -> server.store.first("mailboxReplies", "replyMailboxuid", named.get("uid")) != null);
		Map<String, String> reply = server.store.first("mailboxReplies", "replyMailboxuid", named.get("uid"));
		assertEquals("m-leader1", reply.get("replyMemberuid"));
		assertEquals("可以，从下周开始调整。", reply.get("replyContent"));

		restartApp();
		LeaderMailboxActivity again = fromMessages(signIn("parent1", "123456"), "园长信箱");
		List<String> mine = texts(row((ListView) again.findViewById(R.id.leader_mail_list), "希望午睡时间能长一些。"));
		// Signed in again as the parent, the reply is loaded from the server and shows under the
		// parent's own letter.
		assertTrue(mine.toString(), mine.contains("园长 : 可以，从下周开始调整。"));
		assertTrue(mine.toString(), mine.contains("1"));
	}
}
