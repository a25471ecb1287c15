/*
 * Drives the class circle screens end to end under Robolectric and checks both what they show and
 * what the test server's store holds: browsing and paging the feed, posting text with pictures or
 * a video, likes and replies, deleting, the "about me" list and the full-screen picture viewer.
 * The helpers share one pattern. They find a view by id, act on it, then read back its texts.
 * posts() gives null until the list holds its header-wrapped ClassCircleAdapter, so circle() waits
 * on it before any test reads a row. Native graphics mode gives decoded bitmaps real pixels, so
 * colours can be asserted.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.tx.tongxun.adapter.ClassCircleAdapter;
import com.tx.tongxun.service.SharedpreferencesService;
import com.tx.tongxun.ui.ClassCircleActivity;
import com.tx.tongxun.ui.CorrelationForMeActivity;
import com.tx.tongxun.ui.ImgDetail;
import com.tx.tongxun.ui.PickVideoDetialActivity;
import com.tx.tongxun.ui.PublishClasscircleActivity;
import com.tx.tongxun.ui.RecorderActivity;
import com.tx.tongxun.ui.ReplayDetailActivity;
import com.tx.tongxun.ui.VideoViewPlayingActivity;
import com.tx.tongxun.util.UploadUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.server.Store;

/** The class circle: browse, post, like and reply, what concerns me, pictures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassCircleTest extends AppTest {

	/** The intent the activity started last, once it has started one (left for next()) */
	private static Intent asked(Activity from) {
		// Both calls peek rather than take, so the pending intent stays queued for a later next().
		// The wait also covers starts that only happen after background work returns.
		waitFor("a screen started from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity();
	}

	/** Taps a tile of a picker's grid */
	private static void tile(Activity picker, int i) {
		// The tile's view is built fresh from the adapter with no convert view. The click then
		// runs the listener the adapter set on that view, not the grid's item-click path, and
		// idle() lets any posted work run.
		GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
		grid.getAdapter().getView(i, null, grid).performClick();
		idle();
	}

	/** Taps an item of the action sheet shown last */
	private static void sheet(int item) {
		// The dialog is fetched when this is called, so the tap that opens the sheet must already
		// have been idled. Items count from the top child of view_sheet_items: sheet(1) is the
		// second entry.
		Dialog d = ShadowDialog.getLatestDialog();
		((ViewGroup) d.findViewById(R.id.view_sheet_items)).getChildAt(item).performClick();
		idle();
	}

	/**
	 * Pulls the list down to refresh. The library animates the header on the looper's clock,
	 * which the test does not move: its animations are turned off, as on a test device.
	 */
	private static void pull(Activity a) {
		PtrFrameLayout frame = (PtrFrameLayout) a.findViewById(R.id.store_house_ptr_frame);
		// Both close durations are set to zero before autoRefresh(true) asks for the refresh at
		// once. The header then closes without an animation step, and the refresh completes
		// without the looper clock moving.
		frame.setDurationToClose(0);
		frame.setDurationToCloseHeader(0);
		frame.autoRefresh(true);
	}

	/** The likers line of a row */
	private static String likers(View row) {
		TextView t = (TextView) row.findViewById(R.id.item_classcircle_like_list);
		// A hidden likers line counts as empty, so a post with no likes compares equal to ""
		// whatever text the view holds.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** The reply lines under a row */
	private static List<String> replies(View row) {
		return texts(row.findViewById(R.id.item_classcircle_replyList));
	}

	/** The account's class circle, opened from its home entry, once the feed shows */
	private ClassCircleActivity circle(String account) {
		// Signs in with the shared test password and opens the screen through its home entry. The
		// wait ends only once at least one post is in the adapter.
		ClassCircleActivity circle = fromHome(signIn(account, "123456"), "班级空间");
		waitFor("the feed", () -> posts(circle) != null && posts(circle).getCount() > 0);
		return circle;
	}

	private static ClassCircleAdapter posts(Activity circle) {
		// The list carries a header and footer, so its adapter is a HeaderViewListAdapter wrapping
		// the feed adapter. No adapter yet, or any other kind, gives null, which callers treat as
		// "not loaded".
		ListAdapter a = ((ListView) circle.findViewById(R.id.classcircle_list)).getAdapter();
		return a instanceof HeaderViewListAdapter ? (ClassCircleAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter() : null;
	}

	/** The row of the post at a position, as the list draws it */
	private static View row(Activity circle, int i) {
		// Each call inflates a new row bound to the current data. A row fetched earlier does not
		// follow later taps, which is why tests call row() again after each action.
		return posts(circle).getView(i, null, (ViewGroup) circle.findViewById(R.id.classcircle_list));
	}

	/** The first line (author) and text of each post */
	private static List<String> feed(Activity circle) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < posts(circle).getCount(); i++) {
			// Each row's first text is the author and the second the post text, giving entries
			// such as "李老师: 今天的手工课，孩子们做了小风车".
			List<String> t = texts(row(circle, i));
			out.add(t.get(0) + ": " + t.get(1));
		}
		return out;
	}

	@Test
	public void theClassFeedShowsNewestFirstTenAPageAndMyPostsOnlyMine() throws Exception {
		ClassCircleActivity circle = circle("parent1");
		assertEquals("班级空间", ((TextView) circle.findViewById(R.id.title_name)).getText().toString());
		List<String> feed = feed(circle);
		// The first page holds exactly ten posts, newest first.
		assertEquals(10, feed.size());
		assertEquals("李老师: 今天的手工课，孩子们做了小风车", feed.get(0));
		assertEquals("陈小明妈妈: 周末带宝宝去了植物园", feed.get(1));
		// Posts of another class (中一班) must not leak into this account's class feed.
		assertFalse(feed.toString(), feed.toString().contains("中一班"));
		View first = row(circle, 0);
		// A row's texts come in this order: author, text, time, the like toggle, the comment
		// button, the likers line, then the replies. The toggle reads 取消 because the signed-in
		// parent (陈小明妈妈) is already among the likers.
		assertEquals(List.of("李老师", "今天的手工课，孩子们做了小风车", "2024-10-12 16:00", "取消", "评论",
				"[zan]  刘小红爸爸、陈小明妈妈", "刘小红爸爸 : 真漂亮！", "李老师 回复 刘小红爸爸 : 谢谢家长的支持"), texts(first));
		// The post has two pictures, so the second slot shows and the third stays gone.
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_classcircle_img2).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.item_classcircle_img3).getVisibility());

		// The footer loads the next page. Only one older post exists, so the count goes from 10 to
		// 11, and a further tap toasts that everything is loaded.
		click(circle, R.id.foot);
		waitFor("page 2", () -> posts(circle).getCount() == 11);
		assertEquals("李老师: 新学期开学啦，欢迎小一班的小朋友", feed(circle).get(10));
		click(circle, R.id.foot);
		toast("已加载全部");

		// A post written straight into the store shows on top after a pull. The refresh reloads
		// the first page only, so the count drops back from 11 to 10.
		Map<String, String> post = Store.row();
		post.put("memberUid", "m-teacher1");
		post.put("content", "下雨了，今天在室内活动");
		post.put("typeUid", "1");
		server.store.add("talks", post);
		pull(circle);
		waitFor("the refresh", () -> feed(circle).get(0).equals("李老师: 下雨了，今天在室内活动"));
		assertEquals(10, posts(circle).getCount());

		// Tapping the header's head starts another ClassCircleActivity titled 我的动态. It lists only
		// this parent's two posts.
		circle.findViewById(R.id.header_head).performClick();
		ClassCircleActivity mine = next(circle);
		waitFor("my posts", () -> posts(mine) != null && posts(mine).getCount() == 2);
		assertEquals("我的动态", ((TextView) mine.findViewById(R.id.title_name)).getText().toString());
		assertEquals(List.of("陈小明妈妈: 周末带宝宝去了植物园", "陈小明妈妈: 谢谢老师的照顾"), feed(mine));

		// offline, the class circle shows the class feed kept from the last visit, not my posts
		System.setProperty("http.proxyPort", "1");
		ClassCircleActivity again = start(new Intent("youzi.activity.classcircle"));
		waitFor("the kept feed", () -> posts(again) != null && posts(again).getCount() > 0);
		// The kept feed is the one cached by the refresh. The post added before the pull is its
		// first entry, so the old first page's posts 0..8 now sit one place lower, at 1..9.
		assertEquals(feed.subList(0, 9), feed(again).subList(1, 10));
	}

	@Test
	public void aPostWithPicturesGoesUpAndShowsAtTheTopForTheClass() throws Exception {
		// A yellow PNG is put in the camera folder and registered with the gallery, so the picture
		// picker can list it.
		byte[] leaf = png(Color.YELLOW, 120);
		gallery(file("DCIM/Camera/leaf.png", leaf));
		ClassCircleActivity circle = circle("parent1");
		click(circle, R.id.title_publish_btn);
		PublishClasscircleActivity publish = next(circle);
		// Publishing with empty text is refused with an error on the text field.
		click(publish, R.id.title_complete_btn);
		EditText content = (EditText) publish.findViewById(R.id.publish_classCircle_content);
		assertEquals("不能为空", content.getError().toString());

		// The add menu's first entry opens the picture picker, whose grid has two tiles. Tapping
		// tile 1 and completing brings one choice back to the publish screen.
		click(publish, R.id.publish_classCircle_add_pic);
		choose(0);
		Activity picker = next(publish);
		assertEquals(2, ((GridView) picker.findViewById(R.id.photo_grid)).getAdapter().getCount());
		tile(picker, 1);
		click(picker, R.id.title_complete_btn);
		returnTo(publish, picker);
		// With a picture chosen, the add button hides and the publish grid shows two cells.
		// Nothing has been uploaded yet, so uploads happen only on publish.
		assertEquals(View.GONE, publish.findViewById(R.id.publish_classCircle_add_pic).getVisibility());
		assertEquals(2, ((GridView) publish.findViewById(R.id.publish_classCircle_pic_grid)).getAdapter().getCount());
		assertEquals(0, server.requests("UploadImageTalkPublish.aspx"));

		content.setText("秋天的树叶");
		click(publish, R.id.title_complete_btn);
		waitFor("the post", () -> publish.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The stored content is the text followed by an img tag whose src is the uploaded file.
		// The regex strips the text and tag, and fetching the URL must return the exact PNG bytes.
		Map<String, String> stored = Store.newestFirst(server.store.rows("talks")).get(0);
		assertEquals("m-parent1", stored.get("memberUid"));
		String url = stored.get("content").replaceAll("^秋天的树叶<img src=\"(.*)\"/>$", "$1");
		assertTrue(stored.get("content"), url.startsWith("http://files.schoolchat.example/files/"));
		assertArrayEquals(leaf, fetch(url));
		returnTo(circle, publish);
		waitFor("the new post on top", () -> feed(circle).get(0).equals("陈小明妈妈: 秋天的树叶"));
		assertEquals(View.VISIBLE, row(circle, 0).findViewById(R.id.item_classcircle_img1).getVisibility());

		// After a restart, the teacher of the same class sees the new post first, so the post
		// lives on the server and not only in the app.
		restartApp();
		assertEquals("陈小明妈妈: 秋天的树叶", feed(circle("teacher1")).get(0));
	}

	@Test
	public void aVideoPickedOrRecordedGoesUpWithItsThumbnailAndPlays() throws Exception {
		File video = file("DCIM/Camera/run.mp4", "a short video".getBytes());
		gallery(video);
		// one frame for every read, so it is of the size asked for and not recycled by the screens
		Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap frame = red.copy(Bitmap.Config.ARGB_8888, false);
		// The retriever reports a 64×64 clip lasting 4000 ms and one frame at 2,000,000 µs. That
		// is 2 s, half-way through, since frame times are in microseconds while the duration is in
		// milliseconds.
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
		ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 2000000L, frame);
		ClassCircleActivity circle = circle("parent1");
		click(circle, R.id.title_publish_btn);
		PublishClasscircleActivity publish = next(circle);
		click(publish, R.id.publish_classCircle_add_pic);
		// The add menu's second entry opens the video picker. Completing with nothing chosen only
		// shows a toast.
		choose(1);
		PickVideoDetialActivity picker = next(publish);
		assertEquals("选择视频", ((TextView) picker.findViewById(R.id.title_name)).getText().toString());
		click(picker, R.id.title_complete_btn);
		assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());

		// the first tile records one
		tile(picker, 0);
		RecorderActivity recorder = next(picker);
		recorder.surfaceCreated(((SurfaceView) recorder.findViewById(R.id.surfaceView)).getHolder()); // the preview is up
		// The first stop-button tap starts recording and the seconds label reads 59. The file is
		// then created under UploadUtil.savePath before the second tap stops recording, because
		// the picker lists that path afterwards.
		click(recorder, R.id.stopbutton);
		assertEquals("59", ((TextView) recorder.findViewById(R.id.second)).getText().toString());
		file(UploadUtil.savePath + "20241012100000.mp4", "recorded".getBytes()); // what the camera wrote
		click(recorder, R.id.stopbutton);
		returnTo(picker, recorder);
		GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
		// The picker grid now has three tiles: the recording at 1 and the gallery video at 2,
		// which is the one chosen.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(UploadUtil.savePath + "20241012100000.mp4", grid.getAdapter().getItem(1));
		tile(picker, 2);
		click(picker, R.id.title_complete_btn);
		returnTo(publish, picker);

		((EditText) publish.findViewById(R.id.publish_classCircle_content)).setText("运动会接力赛");
		click(publish, R.id.title_complete_btn);
		waitFor("the upload", () -> publish.isFinishing());
		Map<String, String> stored = Store.newestFirst(server.store.rows("talks")).get(0);
		// typeUid 3 marks a video post. Splitting the content on the tag's two ends gives the
		// text, the thumbnail URL and the video URL, in that order.
		assertEquals("3", stored.get("typeUid"));
		String[] parts = stored.get("content").split("<img src=\"|\"/>");
		assertEquals("运动会接力赛", parts[0]);
		Bitmap thumb = BitmapFactory.decodeByteArray(fetch(parts[1]), 0, fetch(parts[1]).length);
		// The thumbnail is the 200×200 red frame, not scaled to the reported 64×64 size. The
		// uploaded video holds the gallery file's bytes, not the recording's.
		assertEquals(200, thumb.getWidth());
		assertEquals(Color.RED, thumb.getPixel(100, 100));
		assertArrayEquals("a short video".getBytes(), fetch(parts[2]));

		returnTo(circle, publish);
		waitFor("the video post on top", () -> feed(circle).get(0).equals("陈小明妈妈: 运动会接力赛"));
		View row = row(circle, 0);
		// A video post shows the video block and hides the picture slots.
		assertEquals(View.VISIBLE, row.findViewById(R.id.video_relativelayout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.item_classcircle_img1).getVisibility());
		row.findViewById(R.id.video_image).performClick();
		Intent play = asked(circle);
		assertEquals(parts[2], play.getStringExtra("url"));
		// The player's media is registered as 10000 ms long only now, once its URL is known. The
		// view then reports a duration of 10, in seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(parts[2]), new ShadowMediaPlayer.MediaInfo(10000, 0));
		VideoViewPlayingActivity player = next(circle);
		BVideoView view = (BVideoView) player.findViewById(R.id.b_video_view);
		waitFor("the video to play", () -> view.isPlaying());
		assertEquals(10, view.getDuration());
	}

	@Test
	public void likesAndRepliesShowUnderThePostAndGoToTheServer() throws Exception {
		ClassCircleActivity circle = circle("parent2");
		// For parent2, row 1 is 陈小明妈妈's post, liked so far only by 李老师.
		View row = row(circle, 1);
		assertEquals("陈小明妈妈", texts(row).get(0));
		assertEquals("[zan]  李老师", likers(row));
		row.findViewById(R.id.item_classcircle_likeBtn).performClick();
		idle();
		row = row(circle, 1);
		// The like shows before any server round trip: the signed-in parent's name goes in front
		// of the likers line, and the toggle reads 取消.
		assertEquals("[zan]  刘小红爸爸、李老师", likers(row));
		assertEquals("取消", ((TextView) row.findViewById(R.id.item_classcircle_likeTextView)).getText().toString());
		// The store must then hold exactly one like row for post t-2 by m-parent2. The second tap
		// removes it both on screen and in the store.
		waitFor("the like", () -> server.store.where("talkZans", "publishUid", "t-2", "memberUid", "m-parent2").size() == 1);
		row.findViewById(R.id.item_classcircle_likeBtn).performClick();
		idle();
		assertEquals("[zan]  李老师", likers(row(circle, 1)));
		waitFor("the like gone", () -> server.store.where("talkZans", "publishUid", "t-2", "memberUid", "m-parent2").isEmpty());

		row(circle, 1).findViewById(R.id.item_classcircle_replyBtn).performClick();
		idle();
		// The reply button opens the shared reply box. Sending hides the box and appends the line
		// to the post at once.
		assertEquals(View.VISIBLE, circle.findViewById(R.id.replyBox).getVisibility());
		type(circle, R.id.input_content, "好看");
		click(circle, R.id.input_send);
		assertEquals(View.GONE, circle.findViewById(R.id.replyBox).getVisibility());
		assertEquals(List.of("李老师 : 宝宝玩得真开心", "刘小红爸爸 : 好看"), replies(row(circle, 1)));
		// the names are drawn in the name colour
		int name = circle.getResources().getColor(R.color.name);
		TextView line = (TextView) row(circle, 1).findViewById(R.id.reply_content);
		// The span at character 0 covers the start of the replier's name, so the name is coloured
		// inside the reply line. The likers line uses the same colour as its whole text colour.
		assertEquals(name, ((Spanned) line.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals(name, ((TextView) row(circle, 1).findViewById(R.id.item_classcircle_like_list)).getCurrentTextColor());
		((ViewGroup) row(circle, 1).findViewById(R.id.item_classcircle_replyList)).getChildAt(0).performClick();
		idle();
		// Tapping an existing reply answers its author, and the input hint names them.
		assertEquals("回复 李老师", ((EditText) circle.findViewById(R.id.input_content)).getHint().toString());
		type(circle, R.id.input_content, "同意");
		click(circle, R.id.input_send);
		assertEquals("刘小红爸爸 回复 李老师 : 同意", replies(row(circle, 1)).get(2));
		// Both replies are stored. replyUid holds the replied-to member (m-teacher1) for the
		// answer and is empty for a plain reply.
		waitFor("the replies", () -> server.store.where("talkReplies", "publishUid", "t-2", "memberUid", "m-parent2").size() == 2);
		assertEquals("m-teacher1", server.store.first("talkReplies", "content", "同意").get("replyUid"));
		assertEquals("", server.store.first("talkReplies", "content", "好看").get("replyUid"));

		pull(circle);
		// After the pull the wait ends when the second reply carries a non-empty id from the
		// server. The three lines must keep their order after the reload.
		waitFor("the refresh", () -> posts(circle).getItem(1).getReplys().get(1).getReplyId().length() > 0);
		assertEquals(List.of("李老师 : 宝宝玩得真开心", "刘小红爸爸 : 好看", "刘小红爸爸 回复 李老师 : 同意"), replies(row(circle, 1)));
	}

	@Test
	public void theAuthorDeletesAReplyAndThePost() throws Exception {
		ClassCircleActivity circle = circle("parent1");
		// Delete shows only on the signed-in author's posts: row 0 is the teacher's and keeps it
		// invisible, while row 1 is this parent's.
		assertEquals(View.INVISIBLE, row(circle, 0).findViewById(R.id.item_classcircle_deleteBtn).getVisibility());
		View mine = row(circle, 1);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.item_classcircle_deleteBtn).getVisibility());
		((ViewGroup) mine.findViewById(R.id.item_classcircle_replyList)).getChildAt(0).performClick();
		idle();
		sheet(1);
		assertEquals(List.of(), replies(row(circle, 1)));
		waitFor("the reply deleted", () -> server.store.get("talkReplies", "r-3") == null);

		row(circle, 1).findViewById(R.id.item_classcircle_deleteBtn).performClick();
		idle();
		// The post delete asks for confirmation first, and only the positive button goes on.
		assertEquals("确认删除这条说说?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the second post is deleted before the first answer is shown
		row(circle, feed(circle).indexOf("陈小明妈妈: 谢谢老师的照顾")).findViewById(R.id.item_classcircle_deleteBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both deletions must go through: 10 − 2 = 8 posts remain, t-2 and t-7 are gone, and like
		// row z-3 is removed with them.
		waitFor("the posts gone", () -> posts(circle).getCount() == 8);
		assertFalse(feed(circle).contains("陈小明妈妈: 周末带宝宝去了植物园"));
		assertFalse(feed(circle).contains("陈小明妈妈: 谢谢老师的照顾"));
		assertNull(server.store.get("talks", "t-2"));
		assertNull(server.store.get("talks", "t-7"));
		assertNull(server.store.get("talkZans", "z-3"));
	}

	@Test
	public void aboutMeListsRepliesAndLikesAndOpensThePost() throws Exception {
		// The flags are preset so the circle shows the "for me" banner with a count of 2.
		SharedpreferencesService prefs = new SharedpreferencesService(app());
		prefs.setForMe(true);
		prefs.setClassMsg("2");
		ClassCircleActivity circle = circle("parent1");
		assertEquals(View.VISIBLE, circle.findViewById(R.id.message).getVisibility());
		assertEquals("2", ((TextView) circle.findViewById(R.id.count)).getText().toString());
		click(circle, R.id.for_me);
		CorrelationForMeActivity about = next(circle);
		// Opening the list hides the banner and clears the stored flag.
		assertEquals(View.GONE, circle.findViewById(R.id.message).getVisibility());
		assertFalse(prefs.getForMe());
		ListView list = (ListView) about.findViewById(R.id.classcircle_list);
		waitFor("what concerns me", () -> list.getAdapter() instanceof HeaderViewListAdapter);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// There are two entries, a reply and a like. Each shows who, what, when, and the post it
		// concerns as "author: text".
		assertEquals(2, rows.getCount());
		assertEquals(List.of("李老师", "宝宝玩得真开心", "2024-10-11 21:00:00", "陈小明妈妈: 周末带宝宝去了植物园"),
				texts(rows.getView(0, null, list)));
		assertEquals(List.of("李老师", "赞了你", "2024-10-11 20:30:00", "陈小明妈妈: 周末带宝宝去了植物园"),
				texts(rows.getView(1, null, list)));

		// Clicking an entry opens the detail screen for the post it refers to.
		list.performItemClick(null, 1, 1);
		ReplayDetailActivity detail = next(about);
		ListView post = (ListView) detail.findViewById(R.id.classcircle_list);
		waitFor("the post", () -> post.getAdapter() != null);
		View row = post.getAdapter().getView(0, null, post);
		// The detail shows that post with its own like, its single reply and its picture.
		assertEquals(List.of("陈小明妈妈", "周末带宝宝去了植物园"), texts(row).subList(0, 2));
		assertEquals("[zan]  李老师", likers(row));
		assertEquals(List.of("李老师 : 宝宝玩得真开心"), replies(row));
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_classcircle_img1).getVisibility());
	}

	@Test
	public void aPictureOpensFullScreenAndSavesToThePhone() throws Exception {
		// External storage is reported as mounted so the save can write to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ClassCircleActivity circle = circle("parent1");
		View row = row(circle, 0);
		row.findViewById(R.id.item_classcircle_img2).performClick();
		Intent open = asked(circle);
		// ImgDetail gets every picture URL of the post. currentImg is 2 for the second slot,
		// counting from 1, not the list index 1.
		assertEquals(ImgDetail.class.getName(), open.getComponent().getClassName());
		String base = "http://files.schoolchat.example/files/";
		assertEquals(List.of(base + "circle-1.png", base + "circle-2.png"), open.getStringArrayListExtra("ImgPaths"));
		assertEquals(2, open.getIntExtra("currentImg", 0));

		// A long press opens the context menu, and item id 1 saves the picture. The file lands in
		// DCIM/Camera under the URL's file name, with the bytes the server serves.
		row.findViewById(R.id.item_classcircle_img2).performLongClick();
		circle.onContextItemSelected(new RoboMenuItem(1));
		toast("已下载到/DCIM/Camera");
		File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/circle-2.png");
		assertArrayEquals(fetch(base + "circle-2.png"), Files.readAllBytes(saved.toPath()));
	}
}
