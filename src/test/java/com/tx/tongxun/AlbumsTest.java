/*
 * Drives the album screens end to end in Robolectric against the server AppTest starts, signing in
 * as a parent, a teacher or a head. It opens the baby or class albums from the home grid and
 * checks both what the screens show and the rows the server's store ends up holding. The private
 * helpers read the children a list, grid or pager has laid out, and they fire taps and long
 * presses on them. waitFor lets the background loads settle before each check. Context menus and
 * name dialogs are taken as the dialog shown last, so each helper must run straight after the
 * action that opens it.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tx.tongxun.entity.PictureBean;
import com.tx.tongxun.ui.BabyAlbumActivity;
import com.tx.tongxun.ui.ClassPhotosActivity;
import com.tx.tongxun.ui.CompanyClassListActivity;
import com.tx.tongxun.ui.ImageDetailActivity;
import com.tx.tongxun.ui.ImgDetail;
import com.tx.tongxun.ui.ImgDetailActivity;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.PictureActivity;
import com.tx.tongxun.view.PhotoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.server.Store;

/** The baby album, the class albums, an album's pictures, viewing and saving them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest extends AppTest {

	/** The album rows a list shows (name, tab, count) */
	private static List<String> albums(ViewGroup list) {
		// Reads only the children currently laid out, not the adapter, so rows scrolled off screen
		// are missed; children without an album_title view are skipped. Each title joins name, tab
		// and count, as in "秋游\t(3)".
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.album_title);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	private static View row(ViewGroup list, String album) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.album_title);
			// Matching the name followed by a tab keeps row("秋游") on "秋游\t(3)" and off an album
			// whose name merely starts with 秋游.
			if (t != null && t.getText().toString().startsWith(album + "\t")) {
				return list.getChildAt(i);
			}
		}
		// The failure names the albums that were shown, so a wrong seed or a missed load is
		// visible in the message.
		throw new AssertionError("no album " + album + " in " + albums(list));
	}

	/** The items of the context menu the long press opened */
	private static List<String> menu() {
		// Idling first lets the dialog the long press queued actually appear before the latest
		// alert dialog is read; the items come back in the menu's own order.
		idle();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			out.add(items.getAdapter().getItem(i).toString());
		}
		return out;
	}

	private static void pick(String item) {
		// The menu is read afresh, so the index matches the dialog just opened; the item must be
		// one the menu offers.
		choose(menu().indexOf(item));
	}

	/** Types the name into the album-name dialog and confirms; returns the dialog */
	private static Dialog name(String name) {
		// The dialog stays open when the app refuses a name, so calling this again refills the
		// same dialog, as the first test does after the empty and the too-long names.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialogMessage)).setText(name);
		d.findViewById(R.id.confirm_btn).performClick();
		idle();
		return d;
	}

	private static void longPress(GridView grid, int position) {
		// AbsListView's performLongPress is reached by reflection with the cell's view, its
		// position and the position again as id. The child index equals the position only while
		// the grid shows from its first item.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, grid, "performLongPress",
				ClassParameter.from(View.class, grid.getChildAt(position)), ClassParameter.from(int.class, position),
				ClassParameter.from(long.class, (long) position));
	}

	/** The picture screen's grid once it shows this many cells */
	private static GridView grid(Activity picture, int cells) {
		GridView grid = (GridView) picture.findViewById(R.id.pic_gridView);
		// Both the adapter count and the laid-out children must reach the count. This lets a later
		// call with a new count also wait for an upload or a deletion to reach the screen, e.g. 4
		// cells for three pictures plus the add tile.
		waitFor(cells + " cells", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == cells
				&& grid.getChildCount() == cells);
		return grid;
	}

	/** The page of the pager showing this position */
	private static ImageView page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			// The pager keeps only pages near the current one as children, in no set order, so the
			// private position field of each page's layout params identifies it. The result is
			// null when that page is not laid out, which shows() treats as not showing.
			if ((int) ReflectionHelpers.getField(v.getLayoutParams(), "position") == position) {
				return (ImageView) v;
			}
		}
		return null;
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aParentCreatesRenamesDeletesAndOpensBabyAlbums() {
		// Seeded for parent1: one baby album holding one picture.
		MainActivity main = signIn("parent1", "123456");
		BabyAlbumActivity baby = fromHome(main, "宝贝相册");
		ListView list = (ListView) baby.findViewById(R.id.listView11);
		waitFor("the albums", () -> albums(list).equals(List.of("宝宝的生日\t(1)")));
		assertEquals("宝贝相册", text(baby, R.id.title_name));
		assertEquals("主页", text(baby, R.id.back_tv));

		click(baby, R.id.title_new);
		assertEquals("添加相册名称", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
		// The dialog is kept so that later checks can tell that the refused names left it open.
		Dialog d = name("");
		assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
		// Twenty-five characters, refused with the toast about the 24-byte limit while the dialog
		// stays up.
		name("一二三四五六七八九十一二三四五六七八九十一二三四五");
		assertEquals("名称不能超过24个字节", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		name("小班生活");
		assertFalse(d.isShowing());
		waitFor("the new album", () -> albums(list).contains("小班生活\t(0)"));
		// A baby album belongs to the member and carries an empty class uid.
		Map<String, String> created = server.store.first("albums", "name", "小班生活");
		assertEquals("m-parent1", created.get("memberUid"));
		assertEquals("", created.get("classUid"));

		row(list, "小班生活").performLongClick();
		assertEquals(List.of("删除该相册", "重命名", "取消"), menu());
		pick("重命名");
		assertEquals("编辑相册名称", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
		name("小班的日子");
		waitFor("the new name", () -> albums(list).contains("小班的日子\t(0)"));
		assertEquals("小班的日子", created.get("name"));

		row(list, "小班的日子").performLongClick();
		pick("删除该相册");
		waitFor("the album gone", () -> albums(list).equals(List.of("宝宝的生日\t(1)")));
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// Deletion removes the row from the store, not just from the list.
		assertNull(server.store.get("albums", created.get(Store.UID)));

		// a tap opens the album: its add tile and its picture
		row(list, "宝宝的生日").performClick();
		PictureActivity picture = next(baby);
		// comeType "person" is what the picture screen receives on the baby-album path.
		assertEquals("person", picture.getIntent().getStringExtra("comeType"));
		assertEquals("宝宝的生日", text(picture, R.id.title_name));
		assertEquals("相册管理", text(picture, R.id.back_tv));
		// Two cells: the add tile at 0 and the album's one picture at 1, so the picture is child
		// 1.
		GridView grid = grid(picture, 2);
		assertTrue(visible(picture, R.id.title_edit));
		waitFor("the picture", () -> shows((ImageView) grid.getChildAt(1).findViewById(R.id.pic_image), 0xe8a33c));

		// no answer from the server: the album stays and the screen says why
		server.stop();
		row(list, "宝宝的生日").performLongClick();
		pick("删除该相册");
		toast("网络异常，请检查网络连接");
		assertEquals(List.of("宝宝的生日\t(1)"), albums(list));
	}

	@Test
	public void aParentSeesTheClassAlbumsAndOnlyViewsThem() throws Exception {
		MainActivity main = signIn("parent1", "123456");
		CompanyClassListActivity classes = fromHome(main, "班级相册");
		ListView list = (ListView) classes.findViewById(R.id.listView11);
		// A parent gets the class's albums directly in the list, with no button for a new album.
		waitFor("the class's albums", () -> albums(list).equals(List.of("秋游\t(3)", "六一儿童节\t(0)")));
		assertFalse(visible(classes, R.id.title_new));
		row(list, "秋游").performClick();
		PictureActivity picture = next(classes);
		assertEquals("秋游", text(picture, R.id.title_name));
		GridView grid = grid(picture, 3);
		// no add tile, no selecting: the long press offers the download only
		assertFalse(visible(picture, R.id.title_edit));
		// With no add tile, cell 0 is already a picture.
		longPress(grid, 0);
		assertEquals(List.of("下载图片", "取消"), menu());

		// a parent with no class: nothing to list, and the screen stops loading
		restartApp();
		// Restarting before signing in as parent4 makes this the app's next start, with the
		// statics left by parent1 cleared.
		CompanyClassListActivity none = fromHome(signIn("parent4", "123456"), "班级相册");
		// Waiting on the server's request count makes sure the class answer has arrived before the
		// spinner and the empty list are checked.
		waitFor("the classes asked for", () -> server.requests("ModePreschoolClass") == 2);
		waitFor("the spinner gone", () -> !visible(none, R.id.loading_title));
		assertEquals(0, ((ListView) none.findViewById(R.id.listView11)).getChildCount());
	}

	@Test
	public void aTeacherCreatesRenamesAndDeletesTheClassAlbums() {
		MainActivity main = signIn("teacher1", "123456");
		CompanyClassListActivity classes = fromHome(main, "班级相册");
		ListView list = (ListView) classes.findViewById(R.id.listView11);
		// A teacher sees the classes first; tapping one opens its albums on a separate screen.
		waitFor("the classes", () -> texts(list).equals(List.of("小一班")));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ClassPhotosActivity photos = next(classes);
		ListView albums = (ListView) photos.findViewById(R.id.photos_list);
		waitFor("the albums", () -> albums(albums).equals(List.of("秋游\t(3)", "六一儿童节\t(0)")));
		assertEquals("小一班", text(photos, R.id.title_name));

		// On this screen the create button opens the same name dialog that name() fills in.
		click(photos, R.id.title_complete_btn);
		assertEquals("创建相册", text(photos, R.id.title_complete_btn));
		name("元旦联欢");
		waitFor("the new album", () -> albums(albums).contains("元旦联欢\t(0)"));
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		Map<String, String> created = server.store.first("albums", "name", "元旦联欢");
		// The new album is tied to the teacher's class c-1 as well as to the teacher.
		assertEquals("c-1", created.get("classUid"));
		assertEquals("m-teacher1", created.get("memberUid"));

		row(albums, "元旦联欢").performLongClick();
		assertEquals(List.of("删除该相册", "重命名", "取消"), menu());
		pick("重命名");
		name("新年联欢");
		waitFor("the new name", () -> albums(albums).contains("新年联欢\t(0)"));
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新年联欢", created.get("name"));

		row(albums, "新年联欢").performLongClick();
		pick("删除该相册");
		// Only the disappearance is waited for; the exact list, order included, is asserted after
		// it.
		waitFor("the album gone", () -> !albums(albums).contains("新年联欢\t(0)"));
		assertEquals(List.of("秋游\t(3)", "六一儿童节\t(0)"), albums(albums));
		assertNull(server.store.get("albums", created.get(Store.UID)));
	}

	@Test
	public void theHeadSwitchesToTheClassesWithTheirAlbumsAndAddsOneThere() {
		MainActivity main = signIn("leader1", "123456");
		CompanyClassListActivity classes = fromHome(main, "班级相册");
		ListView list = (ListView) classes.findViewById(R.id.listView11);
		// The head is seeded with two classes.
		waitFor("the classes", () -> texts(list).equals(List.of("小一班", "中一班")));
		ExpandableListView expand = (ExpandableListView) classes.findViewById(R.id.expand_ctv);
		// The old adapter is kept so the wait below can tell that the list was reloaded.
		ListAdapter before = list.getAdapter();

		click(classes, R.id.classes);
		assertTrue(visible(classes, R.id.tab_class_album));
		assertFalse(visible(classes, R.id.tab_album_for_stu));
		assertFalse(visible(classes, R.id.title_new));
		// the tab loads the classes again; a class is tapped once the groups are the classes just loaded
		waitFor("the first class's albums", () -> list.getAdapter() != before && expand.getExpandableListAdapter() != null
				&& expand.getExpandableListAdapter().getGroup(0) == list.getAdapter().getItem(0)
				&& texts(expand).containsAll(List.of("\t小一班", "秋游", "六一儿童节", "\t中一班")));
		// 运动会 belongs to the second class, whose albums are not loaded until its name is tapped.
		assertFalse(texts(expand).contains("运动会"));
		// a class name loads its albums; 新建相册 of a class adds an album to it
		group(expand, "中一班").findViewById(R.id.text_parent).performClick();
		waitFor("the second class's albums", () -> texts(expand).contains("运动会"));
		group(expand, "中一班").findViewById(R.id.text_create).performClick();
		name("毕业照");
		waitFor("the new album", () -> texts(expand).contains("毕业照"));
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		// An album created from a class's group goes to that class, here c-2.
		assertEquals("c-2", server.store.first("albums", "name", "毕业照").get("classUid"));

		click(classes, R.id.person);
		assertTrue(visible(classes, R.id.tab_album_for_stu));
		assertFalse(visible(classes, R.id.tab_class_album));
		assertTrue(visible(classes, R.id.title_new));
		// Switching back to the person tab records the path in the "info" preferences, where other
		// screens read comeType.
		assertEquals("person", classes.getSharedPreferences("info", 0).getString("comeType", ""));
	}

	/**
	 * Group rows show the class name after a tab; only laid-out children are searched.
	 */
	private static View group(ExpandableListView expand, String className) {
		for (int i = 0; i < expand.getChildCount(); i++) {
			TextView t = (TextView) expand.getChildAt(i).findViewById(R.id.text_parent);
			if (t != null && t.getText().toString().equals("\t" + className)) {
				return expand.getChildAt(i);
			}
		}
		throw new AssertionError("no class " + className + " in " + texts(expand));
	}

	@Test
	public void picturesAreUploadedSelectedAndDeletedAndOneBecomesTheCover() throws Exception {
		// Two one-colour 60-pixel PNGs are written under DCIM/Camera and registered as the
		// device's media, so the picker lists exactly these two.
		List<File> onPhone = new ArrayList<File>();
		for (int color : new int[] { Color.RED, Color.BLUE }) {
			onPhone.add(file("DCIM/Camera/photo-" + Integer.toHexString(color) + ".png", png(color, 60)));
		}
		gallery(onPhone.toArray(new File[0]));

		MainActivity main = signIn("teacher1", "123456");
		CompanyClassListActivity classes = fromHome(main, "班级相册");
		ListView list = (ListView) classes.findViewById(R.id.listView11);
		waitFor("the classes", () -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ClassPhotosActivity photos = next(classes);
		ListView albums = (ListView) photos.findViewById(R.id.photos_list);
		waitFor("the albums", () -> albums(albums).contains("秋游\t(3)"));
		row(albums, "秋游").performClick();
		PictureActivity picture = next(photos);
		// Four cells: the add tile plus the album's three pictures.
		GridView grid = grid(picture, 4);

		// the add tile: pictures from the phone's gallery
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.phonegallery).performClick();
		Activity picker = next(picture);
		GridView photosOnPhone = (GridView) picker.findViewById(R.id.photo_grid);
		assertEquals(2, photosOnPhone.getAdapter().getCount());
		// getView builds a row for each position; tapping both selects both photos for the upload.
		photosOnPhone.getAdapter().getView(0, null, photosOnPhone).performClick();
		photosOnPhone.getAdapter().getView(1, null, photosOnPhone).performClick();
		click(picker, R.id.title_complete_btn);
		// The picker has closed; its result goes back to the picture screen, which then uploads.
		returnTo(picture, picker);
		grid(picture, 6);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// Newest first puts the two uploads at 0 and 1; each is compared with both files because
		// the upload order is not fixed.
		List<Map<String, String>> stored = Store.newestFirst(server.store.where("pictures", "albumUid", "a-2"));
		assertEquals(5, stored.size());
		List<byte[]> sent = new ArrayList<byte[]>();
		for (File p : onPhone) {
			sent.add(Files.readAllBytes(p.toPath()));
		}
		for (int i = 0; i < 2; i++) {
			byte[] served = fetch(stored.get(i).get("url"));
			assertTrue(java.util.Arrays.equals(served, sent.get(0)) || java.util.Arrays.equals(served, sent.get(1)));
		}

		// select pictures (a second tap unselects) and delete them; nothing selected is refused
		click(picture, R.id.title_edit);
		assertEquals("(0)取消", text(picture, R.id.title_finish));
		click(picture, R.id.del_pic_btn);
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		// Cell 0 is the add tile, so item 1 is the first picture; its uid is kept to check that
		// its row is gone.
		String deleted = ((PictureBean) grid.getAdapter().getItem(1)).getPic_uid();
		grid.getChildAt(1).findViewById(R.id.pic_image).performClick();
		grid.getChildAt(2).findViewById(R.id.pic_image).performClick();
		assertEquals("(2)取消", text(picture, R.id.title_finish));
		// A second tap on cell 2 unselects it, bringing the count from 2 back to 1.
		grid.getChildAt(2).findViewById(R.id.pic_image).performClick();
		assertEquals("(1)取消", text(picture, R.id.title_finish));
		click(picture, R.id.del_pic_btn);
		// Deleting asks for confirmation first; btn_ok confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Five cells: the add tile plus the four pictures left.
		grid(picture, 5);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(4, server.store.where("pictures", "albumUid", "a-2").size());
		assertNull(server.store.get("pictures", deleted));

		// set as cover: the screen closes and the album list shows the cover and the new count
		longPress(grid, 3);
		assertEquals(List.of("删除相片", "设为相册封面", "下载图片", "取消"), menu());
		pick("设为相册封面");
		// Setting the cover closes the picture screen; handing its result back makes the album
		// list reload with the new cover and count.
		waitFor("the cover set", () -> picture.isFinishing());
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("p-3", server.store.get("albums", "a-2").get("coverUid"));
		returnTo(photos, picture);
		waitFor("the cover in the list", () -> albums(albums).equals(List.of("秋游\t(4)", "六一儿童节\t(0)"))
				&& shows((ImageView) row(albums, "秋游").findViewById(R.id.album_image), 0x70ad47));
	}

	@Test
	public void aPictureOpensFullScreenPagesToTheNextAndIsSaved() throws Exception {
		// Downloads need mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = signIn("parent1", "123456");
		CompanyClassListActivity classes = fromHome(main, "班级相册");
		ListView list = (ListView) classes.findViewById(R.id.listView11);
		waitFor("the albums", () -> albums(list).contains("秋游\t(3)"));
		row(list, "秋游").performClick();
		PictureActivity picture = next(classes);
		GridView grid = grid(picture, 3);

		// Without an add tile, cell 1 is the second picture, so the viewer opens at index 1 and
		// counts "2/3".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ImgDetail viewer = next(picture);
		assertEquals("2/3", text(viewer, R.id.jishuqi));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		waitFor("the picture", () -> shows(page(pager, 1), 0x70ad47));
		pager.setCurrentItem(2);
		// Idling runs the page-change callback that updates the counter.
		idle();
		assertEquals("3/3", text(viewer, R.id.jishuqi));
		waitFor("the next picture", () -> shows(page(pager, 2), 0x5b9bd5));
		// a tap zooms the picture back and closes the viewer
		PhotoView shown = (PhotoView) page(pager, 2);
		shown.getOnPhotoTapListener().onPhotoTap(shown, 0.5f, 0.5f);
		// Drawing a frame and moving the clock on a second let the zoom steps the tap posted run
		// to their end, after which the viewer has finished.
		shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(viewer.isFinishing());

		// the same pictures in the two other viewers
		Intent sent = new Intent(viewer.getIntent());
		ImgDetailActivity counter = start(new Intent(app(), ImgDetailActivity.class).putExtras(sent));
		ViewPager pages = (ViewPager) counter.findViewById(R.id.viewPager);
		assertEquals("2/3", text(counter, R.id.jishuqi));
		assertEquals(3, pages.getAdapter().getCount());
		waitFor("the picture", () -> shows(page(pages, 1), 0x70ad47));
		String url = sent.getStringArrayListExtra("ImgPaths").get(0);
		ImageDetailActivity single = start(new Intent(app(), ImageDetailActivity.class).putExtra("ImgPath", url));
		ViewPager one = (ViewPager) single.findViewById(R.id.viewPager);
		waitFor("the picture", () -> shows(page(one, 0), 0xc55a5a));
		PhotoView page = (PhotoView) page(one, 0);
		// In the single-picture viewer, a view tap closes the screen without waiting.
		page.getOnViewTapListener().onViewTap(page, 1, 1);
		assertTrue(single.isFinishing());

		// 下载图片 saves it where the toast says; a second time asks before saving again
		longPress(grid, 2);
		pick("下载图片");
		File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/album-2.png");
		toast("已下载到/DCIM/Camera");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/album-2.png")), Files.readAllBytes(saved.toPath()));
		ShadowToast.reset();
		longPress(grid, 2);
		pick("下载图片");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's first visible text is its title, so index 1 is the message.
		assertEquals("图片已存在，是否重新下载", texts(ask.getWindow().getDecorView()).get(1));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("已下载到/DCIM/Camera");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/album-2.png")), Files.readAllBytes(saved.toPath()));
		// Downloading leaves the picture's row on the server.
		assertNotNull(server.store.get("pictures", "p-3"));
	}
}
