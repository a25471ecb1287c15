/*
 * Drives the contacts screens under Robolectric against the test server: class lists for teachers
 * and parents, the child detail screen with its chat, call and SMS intents, search and friend
 * requests, inviting phone contacts and teachers, and the group SMS with its recipient picker and
 * remaining count. Tests find views through row(), which scrolls a list until a child shows the
 * wanted text, then compare texts and the rows in server.store. Tests also edit the store directly
 * to set up a case. A few steps use reflection to start a refresh, read a private count, or swap a
 * server route and put it back.
 */
package com.tx.tongxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tx.tongxun.base.GlobalVariable;
import com.tx.tongxun.ui.AccountInfoFilloutCompanyActivity;
import com.tx.tongxun.ui.ContactParentDetailActivity;
import com.tx.tongxun.ui.ContactParentsActivity;
import com.tx.tongxun.ui.ContactPhonePeopleListActivity;
import com.tx.tongxun.ui.InvitationActivity;
import com.tx.tongxun.ui.MainActivity;
import com.tx.tongxun.ui.SearchActivity;
import com.tx.tongxun.ui.SendMessageActivity;
import com.tx.tongxun.ui.UserGroupActivity;
import com.tx.tongxun.util.GetWebService;
import com.tx.tongxun.util.HttpUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.Members;
import standin.server.Reply;
import standin.server.StandInServer;
import standin.server.Store;

/** Contacts: parents and teachers, search and friends, invitations, group SMS. */
public class ContactsTest extends AppTest {

	/**
	 * The device's AsyncQueryHandler: the query on its worker thread, the answer posted to the
	 * main thread (Robolectric's own shadow answers at once, inside startQuery)
	 */
	@Implements(AsyncQueryHandler.class)
	public static class DeviceQueryHandler {
	}

	/** The child of a list (or grid) that shows the text, once it does; a list is scrolled down to it */
	private static View row(Activity a, int listId, String text) {
		// Each poll first checks for the text. For a ListView it then jumps the selection to the
		// last visible position, so the next batch of rows gets laid out. Grids are never
		// scrolled, so their cell must already be showing.
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		waitFor("a row " + text, () -> {
			if (rowShowing(list, text) == null && list instanceof ListView) {
				((ListView) list).setSelection(((ListView) list).getLastVisiblePosition());
			}
			return rowShowing(list, text) != null;
		});
		return rowShowing(list, text);
	}

	private static void assertChat(Intent chat, String chatId, String lastPageTitle) {
		// A chat opens by action, not by class. It carries the partner's member uid and the title
		// of the screen it was started from.
		assertEquals("youzi.activity.ChatActivity", chat.getAction());
		assertEquals(chatId, chat.getStringExtra("chatId"));
		assertEquals(lastPageTitle, chat.getStringExtra("lastPageTitle"));
	}

	/** Waits for the greeting dialog to say the text */
	private static void welcome(String text) {
		// Each step is checked for null because the latest dialog may be a different one without
		// the welcome text view.
		waitFor("the dialog " + text, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.welcome_content) != null && text.equals(
						((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.welcome_content)).getText().toString()));
	}

	private Map<String, String> addChild(String login, String name, String classUid) {
		// Adds a student member of the given class under the leader's school, with the login
		// doubling as phone number. Changes to the returned map show in the stored member; the
		// first test relies on this to drop a phone number.
		Map<String, String> m = Store.row();
		m.put("loginName", login);
		m.put("realName", name);
		m.put("roleName", "student");
		m.put("classUid", classUid);
		m.put("companyMemberUid", "m-leader1");
		m.put("memberMp", login);
		return server.store.add(Members.TABLE, m);
	}

	@Test
	public void aTeacherFindsAParentInTheClassAndCallsTextsOrChats() throws Exception {
		// 安安妈妈 loses her phone number, while 程程妈妈 keeps hers.
		addChild("parent5", "安安妈妈", "c-1").remove("memberMp");
		addChild("parent6", "程程妈妈", "c-1");
		ContactParentsActivity contacts = fromHome(signIn("teacher1", "123456"), "联系家长");
		assertEquals("联系家长", text(contacts, R.id.title_name));
		assertEquals("邀请", text(contacts, R.id.title_complete_btn));
		// the class's children in pinyin order (an, chen, cheng, liu), a grid under each first letter
		GridView grid = (GridView) row(contacts, R.id.parents_list, "陈小明妈妈").findViewById(R.id.parents_grid);
		List<String> shown = texts(contacts.findViewById(R.id.parents_list));
		// The slice starting at the class name pins both the order of names and the letter
		// headings between them.
		int at = shown.indexOf("小一班");
		assertEquals(Arrays.asList("小一班", "A", "安安妈妈", "C", "陈小明妈妈", "程程妈妈"), shown.subList(at, at + 6));
		assertEquals(Arrays.asList("陈小明妈妈", "程程妈妈"), texts(grid));
		assertEquals(Arrays.asList("L", "刘小红爸爸"), texts(row(contacts, R.id.parents_list, "刘小红爸爸")));
		// The position passed is the cell's index among the grid's children.
		View cell = rowShowing(grid, "陈小明妈妈");
		grid.performItemClick(cell, grid.indexOfChild(cell), 0);
		ContactParentDetailActivity detail = next(contacts);
		// The details load after the screen opens, so the wait is on the class name before
		// anything else is read.
		waitFor("the child's details", () -> text(detail, R.id.contactparentdetail_classname).equals("小一班"));
		assertEquals("儿童信息", text(detail, R.id.title_name));
		assertEquals("联系家长", text(detail, R.id.back_tv));
		assertEquals("陈小明妈妈", text(detail, R.id.contactparentdetail_name));
		assertEquals("2020-05-12", text(detail, R.id.contactparentdetail_birthday));
		assertEquals("2024-09-01", text(detail, R.id.contactparentdetail_intime));
		assertEquals("离线", text(detail, R.id.contactparentdetail_online_title));

		// Online, call and message each start an intent. Call first asks for confirmation with the
		// number in the message, and only the positive button dials with ACTION_CALL.
		click(detail, R.id.contactparentdetail_online);
		assertChat(started(detail), "m-parent1", "儿童信息");
		click(detail, R.id.contactparentdetail_call);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将拨打13900000001,是否确认?", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent dial = started(detail);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
		click(detail, R.id.contactparentdetail_message);
		assertEquals("smsto:13900000001", started(detail).getDataString());

		// a parent with no phone on record
		((ListView) contacts.findViewById(R.id.parents_list)).setSelection(0);
		grid = (GridView) row(contacts, R.id.parents_list, "安安妈妈").findViewById(R.id.parents_grid);
		grid.performItemClick(rowShowing(grid, "安安妈妈"), 0, 0);
		ContactParentDetailActivity noPhone = next(contacts);
		waitFor("the child's details", () -> text(noPhone, R.id.contactparentdetail_classname).equals("小一班"));
		click(noPhone, R.id.contactparentdetail_call);
		assertEquals("该联系人未登记手机号码!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(noPhone).getNextStartedActivity());
	}

	@Test
	public void aParentSeesTheClassTeachersAndChatsWithOne() throws Exception {
		ContactParentsActivity contacts = fromHome(signIn("parent1", "123456"), "联系老师");
		assertEquals("联系老师", text(contacts, R.id.title_name));
		// A parent's screen has no invite button.
		assertEquals(View.GONE, contacts.findViewById(R.id.title_complete_btn).getVisibility());
		View teacher = row(contacts, R.id.parents_list, "李老师");
		// A teacher row reads: letter heading, name, online status, then the call and SMS buttons.
		assertEquals(Arrays.asList("L", "李老师", "离线", "打电话", "发短信"), texts(teacher));
		List<String> shown = texts(contacts.findViewById(R.id.parents_list));
		// Teachers come first under 老师, then the class. The signed-in parent is left out of their
		// own class list.
		assertEquals(Arrays.asList("老师", "L", "李老师"), shown.subList(0, 3));
		assertTrue(shown.toString(), shown.contains("小一班") && shown.contains("刘小红爸爸"));
		assertFalse("not oneself", shown.contains("陈小明妈妈"));
		teacher.findViewById(R.id.item_contact_online).performClick();
		assertChat(started(contacts), "m-teacher1", "联系老师");
		teacher.findViewById(R.id.item_contact_message).performClick();
		assertEquals("smsto:13800000011", started(contacts).getDataString());

		// staff find the school's other teachers there, before the classes
		for (String[] staff : new String[][] { { "teacher1", "王老师", "m-teacher2" }, { "leader1", "李老师", "m-teacher1" } }) {
			restartApp();
			ContactParentsActivity teachers = fromHome(signIn(staff[0], "123456"), "联系老师");
			assertEquals("联系老师", text(teachers, R.id.title_name));
			row(teachers, R.id.parents_list, staff[1]).findViewById(R.id.item_contact_online).performClick();
			assertChat(started(teachers), staff[2], "联系老师");
			shown = texts(teachers.findViewById(R.id.parents_list));
			assertEquals(shown.toString(), "老师", shown.get(0));
			assertTrue(shown.toString(), shown.contains("小一班") && shown.indexOf("小一班") > shown.indexOf(staff[1]));
		}
	}

	@Test
	public void aParentSearchesAddsAFriendAndChatsOnceAccepted() throws Exception {
		// The two friend rows are deleted first so parent1 and parent2 start as strangers.
		server.store.del("friends", "f-1,f-2");
		ContactParentsActivity contacts = fromHome(signIn("parent1", "123456"), "联系老师");
		View classmate = row(contacts, R.id.parents_list, "刘小红爸爸");
		assertTrue(texts(classmate).contains("添加好友"));

		click(contacts, R.id.filter_edit_student);
		// The search screen starts after a slide animation, so each poll moves the main looper
		// clock by 50 ms until a start is pending.
		waitFor("the search box to slide up", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return shadowOf(contacts).peekNextStartedActivity() != null;
		});
		SearchActivity search = next(contacts);
		type(search, R.id.search_editText, "刘");
		View found = row(search, R.id.search_list, "刘小红爸爸");
		assertTrue(texts(found).contains("添加好友"));
		found.findViewById(R.id.search_option).performClick();
		toast("已发送");
		// The request is stored as one system message from m-parent1 to m-parent2, of type 0.
		List<Map<String, String>> asked = server.store.where("systemMessages", "fromUid", "m-parent1", "toUid", "m-parent2");
		assertEquals(1, asked.size());
		assertEquals("0", asked.get(0).get("type"));

		// the other parent agrees on their phone
		List<NameValuePair> agree = new ArrayList<NameValuePair>();
		agree.add(new BasicNameValuePair("memberUid", "m-parent2"));
		agree.add(new BasicNameValuePair("sendToMemberUid", "m-parent1"));
		agree.add(new BasicNameValuePair("messageUid", asked.get(0).get("uid")));
		agree.add(new BasicNameValuePair("status", "1"));
		HttpUtil.getEntity(GlobalVariable.getQueryInterface("EditModeSystemMessage", "Edit"), agree, 2);

		click(search, R.id.cancle_search);
		assertTrue(search.isFinishing());
		// a pull on the list: its refresh handler (the header's own scrolling needs a running clock)
		PtrFrameLayout frame = (PtrFrameLayout) contacts.findViewById(R.id.store_house_ptr_frame_parents);
		((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
		// The row's action changes from 添加好友 to 联系好友 once the refreshed list knows the friendship.
		waitFor("the friend in the contacts", () -> texts(rowShowing((ViewGroup) contacts.findViewById(R.id.parents_list),
				"刘小红爸爸")).contains("联系好友"));
		row(contacts, R.id.parents_list, "刘小红爸爸").findViewById(R.id.student_option).performClick();
		// A chat from a classmate row carries 联系同学 as the last page title, not the screen's own
		// title.
		assertChat(started(contacts), "m-parent2", "联系同学");
	}

	@Test
	public void aTeachersSearchOpensTheChildAndAnEmptyKeywordFindsNone() throws Exception {
		ContactParentsActivity contacts = fromHome(signIn("teacher1", "123456"), "联系家长");
		click(contacts, R.id.filter_edit_student);
		waitFor("the search screen", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return shadowOf(contacts).peekNextStartedActivity() != null;
		});
		SearchActivity search = next(contacts);
		// A teacher's search shows parents with a 联系家长 action. Tapping the row opens the child
		// detail by action, with chatId m-parent3.
		type(search, R.id.search_editText, "赵");
		View found = row(search, R.id.search_list, "赵小刚妈妈");
		assertTrue(texts(found).contains("联系家长"));
		found.performClick();
		Intent open = started(search);
		assertEquals("youzi.activity.ContactParentDetailActivity", open.getAction());
		assertEquals("m-parent3", open.getStringExtra("chatId"));

		// An empty keyword is still searched. It gives the no-result text with empty quotes and
		// leaves the list without rows.
		type(search, R.id.search_editText, "");
		waitFor("no result", () -> "没有 \"\" 相关的结果".equals(text(search, R.id.search_nodata)));
		assertEquals(0, ((ViewGroup) search.findViewById(R.id.search_list)).getChildCount());
	}

	@Test
	public void aSecondChildsDetailsNeverShowTheFirstOnesNumber() throws Exception {
		ContactParentsActivity contacts = fromHome(signIn("teacher1", "123456"), "联系家长");
		GridView grid = (GridView) row(contacts, R.id.parents_list, "陈小明妈妈").findViewById(R.id.parents_grid);
		grid.performItemClick(rowShowing(grid, "陈小明妈妈"), 0, 0);
		ContactParentDetailActivity first = next(contacts);
		waitFor("the first child", () -> text(first, R.id.contactparentdetail_classname).equals("小一班"));
		click(first, R.id.title_back_btn);
		assertTrue(first.isFinishing());

		// From here every member-detail request gets a not-found reply, so the second detail
		// screen never finishes loading its data.
		server.route("ModeMember", r -> Reply.notFound("ModeMember"));
		grid = (GridView) row(contacts, R.id.parents_list, "刘小红爸爸").findViewById(R.id.parents_grid);
		grid.performItemClick(rowShowing(grid, "刘小红爸爸"), 0, 0);
		ContactParentDetailActivity second = next(contacts);
		// While loading, the call button refuses with a notice instead of using any number shown
		// before, and no activity starts.
		waitLoaded(second);
		assertEquals("刘小红爸爸", text(second, R.id.contactparentdetail_name));
		click(second, R.id.contactparentdetail_call);
		assertEquals("正在加载,请加载完成后重试!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(second).getNextStartedActivity());
	}

	@Test
	@Config(shadows = DeviceQueryHandler.class)
	public void aTeacherInvitesPhoneContactsAsParents() throws Exception {
		// 王芳 is in the class already (her login is her number); 赵强 is not
		addChild("13812345678", "王芳", "c-1");
		// The provider answers with two contacts whose numbers contain spaces, dashes and a +86
		// prefix. The list shows them cleaned: "+86 138-1234-5678" as 13812345678 and "137 0000
		// 0099" as 13700000099.
		provide(ContactsContract.AUTHORITY, new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, "phonebook_label",
				Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.LOOKUP_KEY }, new Object[] { 1, "王芳", "+86 138-1234-5678", "W", 1, 0, "k1" },
				new Object[] { 2, "赵强", "137 0000 0099", "Z", 2, 0, "k2" });
		MainActivity main = signIn("teacher1", "123456");
		// The wait ends once sign-in has made at least one ModeIMFriend request.
		waitFor("the contacts stored at sign-in", () -> server.requests("ModeIMFriend") > 0);
		ContactParentsActivity contacts = fromHome(main, "联系家长");
		click(contacts, R.id.title_complete_btn);
		InvitationActivity invite = next(contacts);
		assertEquals("邀请家长", text(invite, R.id.title_name));
		click(invite, R.id.invite_layout);
		ContactPhonePeopleListActivity phone = next(invite);
		assertEquals("邀请家长", text(phone, R.id.back_tv));
		View joined = row(phone, R.id.phonecontact_lsitview, "王芳");
		// 王芳's number matches an existing member's login, so her row reads 已邀请.
		assertEquals(Arrays.asList("W", "王芳", "13812345678", "已邀请"), texts(joined));
		View other = row(phone, R.id.phonecontact_lsitview, "赵强");
		assertEquals(Arrays.asList("Z", "赵强", "13700000099"), texts(other).subList(0, 3));

		// Ticking 赵强 and sending registers a member with his cleaned number as login, in class
		// c-1, with roleUser studentUser.
		other.findViewById(R.id.IsCheck).performClick();
		click(phone, R.id.title_complete_btn);
		welcome("已成功发送邀请！万事俱备，只等家长");
		Map<String, String> invited = Members.byLogin(server.store, "13700000099");
		assertEquals("c-1", invited.get("classUid"));
		assertEquals("studentUser", invited.get("roleUser"));
		// the sent contact is unticked: a second send asks for a choice and sends nothing
		assertFalse(((CheckBox) row(phone, R.id.phonecontact_lsitview, "赵强").findViewById(R.id.IsCheck)).isChecked());
		click(phone, R.id.title_complete_btn);
		toast("请勾选联系人");
		// Across both sends exactly one registration request reached the server.
		assertEquals(1, server.requests("ws:RegistStudentMember"));
	}

	@Test
	public void aNewSchoolsHeadInvitesTeachersByNumber() throws Exception {
		// Registers a new school head through the web service first, so logging in leads to the
		// company details form.
		GetWebService.getResponse("RegistCompanyMember", Arrays.asList(new BasicNameValuePair("memberMp", "13700000041"),
				new BasicNameValuePair("passWord", "school1")), GetWebService.WSUrlR);
		AccountInfoFilloutCompanyActivity fill = next(logIn("13700000041", "school1"));
		type(fill, R.id.director_name, "钱园长");
		type(fill, R.id.company_name, "月亮幼儿园");
		click(fill, R.id.title_next_btn);
		MainActivity main = next(fill);
		// The welcome text joins the head's name with 园长 and the school name.
		welcome("钱园长园长，欢迎您加入童讯！月亮幼儿园已创建成功");
		ShadowDialog.getLatestDialog().findViewById(R.id.invite).performClick();
		InvitationActivity invite = next(main);
		assertEquals("邀请老师", text(invite, R.id.title_name));

		// An empty field and 12812345678 are each refused with a toast. Completing with an empty
		// list makes no teacher registration request.
		click(invite, R.id.add);
		toast("请添加手机号码");
		type(invite, R.id.phoneNum, "12812345678");
		click(invite, R.id.add);
		toast("手机号码不正确");
		click(invite, R.id.title_complete_btn);
		assertEquals(0, server.requests("ws:RegistTeacherMember"));
		// A valid number is added and the field cleared. Adding it again is refused as a
		// duplicate, so the list keeps one entry.
		type(invite, R.id.phoneNum, "13612345678");
		click(invite, R.id.add);
		assertEquals("", text(invite, R.id.phoneNum));
		type(invite, R.id.phoneNum, "13612345678");
		click(invite, R.id.add);
		toast("已存在此号码");
		assertEquals(Arrays.asList("13612345678"), texts(invite.findViewById(R.id.listvew)));

		click(invite, R.id.title_complete_btn);
		welcome("已成功发送邀请！万事俱备，只等老师");
		// The registered teacher belongs to the head's member uid through companyMemberUid.
		Map<String, String> teacher = Members.byLogin(server.store, "13612345678");
		assertEquals("teacher", teacher.get("roleName"));
		assertEquals(Members.byLogin(server.store, "13700000041").get("uid"), teacher.get("companyMemberUid"));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("返回主页", ((TextView) done.findViewById(R.id.invite)).getText().toString());
		// After sending, the dialog's button turns into 返回主页 and closes the invitation screen.
		done.findViewById(R.id.invite).performClick();
		assertTrue(invite.isFinishing());
	}

	/** Opens the recipients' screen of the group SMS and waits for its groups */
	private UserGroupActivity recipients(SendMessageActivity send, Intent[] request) {
		// The add button's intent is kept in request[0] and its screen started from it directly,
		// so the picker's result can later be delivered with result(). The wait compares the
		// private messageCount with the smsCount on the leader's member row.
		click(send, R.id.image_add);
		request[0] = started(send);
		UserGroupActivity group = start(request[0]);
		row(group, R.id.studentList, "中一班");
		String left = Members.get(server.store, "m-leader1").get("smsCount");
		waitFor("the count left", () -> left.equals(String.valueOf((Object) ReflectionHelpers.getField(group, "messageCount"))));
		return group;
	}

	/** Opens a class's children in the recipients' screen and ticks the named ones */
	private static void tick(UserGroupActivity group, String className, String... children) {
		// Tapping the class row opens its children. Each tick is idled before the next so the
		// selection count updates in order.
		row(group, R.id.studentList, className).performClick();
		for (String child : children) {
			row(group, R.id.studentList, child).findViewById(R.id.check_student).performClick();
			idle();
		}
	}

	@Test
	public void aTeacherSendsAGroupSmsToTeachersAndAChild() throws Exception {
		MainActivity main = signIn("teacher1", "123456");
		SendMessageActivity send = fromHome(main, "群发短信");
		// Starts with 200 messages left on the leader's row.
		waitFor("the count left", () -> text(send, R.id.m_num_txt).equals("剩余短信条数:200"));
		Intent[] request = new Intent[1];
		UserGroupActivity group = recipients(send, request);
		row(group, R.id.studentList, "老师").findViewById(R.id.check_all_student).performClick();
		tick(group, "小一班", "陈小明");
		// Ticking the whole teacher group (two teachers) plus one child gives 3 recipients, shown
		// on the button.
		assertEquals("确定 (3)", text(group, R.id.title_complete_btn));
		click(group, R.id.title_complete_btn);
		result(send, request[0], group);
		// The chips show each pick once: the whole group as 老师 and the child by name.
		assertEquals(Arrays.asList("老师", "陈小明"), texts(send.findViewById(R.id.flowLayout)));

		type(send, R.id.edit_txt, "明天春游");
		// The counter shows characters typed out of 65; 明天春游 counts 4.
		assertEquals("4/65", text(send, R.id.num_txt));
		click(send, R.id.title_complete_btn);
		toast("发送成功，共3人");
		assertTrue(send.isFinishing());
		List<Map<String, String>> sent = server.store.rows("noteRecords");
		HashSet<String> to = new HashSet<String>();
		for (Map<String, String> note : sent) {
			assertEquals("明天春游", note.get("content"));
			to.add(note.get("toMemberUid"));
		}
		// Each recipient gets its own note row with the text. The teacher group expands to
		// m-teacher1 and m-teacher2, and the child to m-parent1.
		assertEquals(new HashSet<String>(Arrays.asList("m-teacher1", "m-teacher2", "m-parent1")), to);

		SendMessageActivity again = fromHome(main, "群发短信");
		// 200 − 3 = 197 are left on the next visit.
		waitFor("the count left", () -> text(again, R.id.m_num_txt).equals("剩余短信条数:197"));
	}

	@Test
	public void aGroupSmsNeedsTextRecipientsAndCountAndSendsWhatTheChipsShow() throws Exception {
		// Only 1 message is left, fewer than the two recipients ticked below.
		Members.get(server.store, "m-leader1").put("smsCount", "1");
		SendMessageActivity send = fromHome(signIn("teacher1", "123456"), "群发短信");
		waitFor("the count left", () -> text(send, R.id.m_num_txt).equals("剩余短信条数:1"));
		// Checks run in order: the text first, then the recipients.
		click(send, R.id.title_complete_btn);
		toast("请输入短信内容");
		type(send, R.id.edit_txt, "放假通知");
		click(send, R.id.title_complete_btn);
		toast("请添加收信人");

		Intent[] request = new Intent[1];
		UserGroupActivity tooMany = recipients(send, request);
		// Completing with no tick gives one toast. Two children against a count of 1 are refused
		// with another, and nothing reaches the sender screen.
		click(tooMany, R.id.title_complete_btn);
		toast("请选择收信人");
		tick(tooMany, "小一班", "陈小明", "刘小红");
		click(tooMany, R.id.title_complete_btn);
		toast("短信剩余条数不足");
		click(tooMany, R.id.title_back_btn);

		// With 200 left the same two pass. Deleting the 陈小明 chip then leaves one recipient.
		Members.get(server.store, "m-leader1").put("smsCount", "200");
		UserGroupActivity group = recipients(send, request);
		tick(group, "小一班", "陈小明", "刘小红");
		click(group, R.id.title_complete_btn);
		result(send, request[0], group);
		ViewGroup chips = (ViewGroup) send.findViewById(R.id.flowLayout);
		assertEquals(Arrays.asList("陈小明", "刘小红"), texts(chips));
		rowShowing(chips, "陈小明").findViewById(R.id.delete_btn).performClick();

		// no reply from the server: the screen stays for a retry
		Field f = StandInServer.class.getDeclaredField("routes");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		StandInServer.Route real = ((Map<String, StandInServer.Route>) f.get(server)).get("ws:AddModeNoteRecordAll");
		server.route("ws:AddModeNoteRecordAll", r -> Reply.notFound("down"));
		click(send, R.id.title_complete_btn);
		toast("发送失败请重试!");
		// On failure the screen stays open. After the route is restored, the retry sends to the
		// one remaining recipient, m-parent2.
		assertFalse(send.isFinishing());
		server.route("ws:AddModeNoteRecordAll", real);
		click(send, R.id.title_complete_btn);
		toast("发送成功，共1人");
		assertEquals("m-parent2", server.store.rows("noteRecords").get(0).get("toMemberUid"));
	}
}
