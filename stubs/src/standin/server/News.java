/*
 * Stands in for the backend's notices, the school's news and the head's mailbox: notices by kind
 * (class, reception, teacher, system) with their picture (UploadCompanyNews.aspx), their deletion and visit count
 * (the App web service's AddModeNewsRecord), the parents of a class notice who have not opened
 * it (ModeNewsNoRead); the school's news kinds and news; letters to the
 * head, named or anonymous, and their replies.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class News {

	/** The notice kinds the app knows (PublishNoticeActivity, the notice tabs) */
	static final String CLASS = "81679775-9605-4a59-b7c7-52c6bd53cd7a";
	static final String RECEPTION = "46d478ff-5a73-40a5-983c-7fea3274df7e";
	static final String TEACHER = "ad38cfa0-46b0-4407-bbdc-f46ba8d7340f";
	static final String SYSTEM = "61045676-a049-4e72-9512-feed478ae5b2";

	private final Store store;
	private final Uploads uploads;

	News(StandInServer s) {
		store = s.store;
		uploads = s.uploads;
		s.route("ModeNotice", this::notices);
		s.route("UploadCompanyNews.aspx", this::publishNotice);
		s.route("DelModeCompanyNews", this::delete);
		s.route("ws:AddModeNewsRecord", this::visit);
		s.route("ws:ModeNewsNoRead", this::notRead);
		s.route("ModeCompanyNewsType", this::newsTypes);
		s.route("ModeCompanyNews", this::news);
		s.route("AddModeCompanyNewsBy", this::publishNews);
		s.route("ModeMailbox", this::mailbox);
		s.route("AddModeMailbox", this::sendMail);
		s.route("AddModeMailboxReply", this::reply);
		// the publish-notice screen's class picker (the same call as the albums')
	}

	/**
	 * memberUid, page, pageSize; newsClassuid (parents only): a kind, or the child's class for
	 * the class notices. A parent gets the notices of that kind (class notices: those sent to
	 * the class); a teacher every notice of the school but the class notices of other classes;
	 * the head every notice of the school. System notices (no school) go to every school.
	 */
	private Reply notices(Req r) {
		Map<String, String> me = Members.get(store, r.get("memberUid"));
		String school = Store.get(me, "companyMemberUid");
		String filter = r.get("newsClassuid");
		List<Map<String, String>> seen = new ArrayList<Map<String, String>>();
		for (Map<String, String> n : store.rows("notices")) {
			String of = Store.get(n, "companyMemberUid");
			String kind = Store.get(n, "typeUid");
			boolean sees;
			if (me == null || !(of.equals(school) || of.length() == 0)) {
				sees = false;
			} else if (Members.is(me, "student")) {
				sees = kind.equals(CLASS) ? sentTo(n, filter) : kind.equals(filter);
			} else if (Members.is(me, "teacher")) {
				sees = !kind.equals(CLASS) || sentTo(n, Store.get(me, "classUid"))
						|| Store.get(n, "memberUid").equals(Store.get(me, Store.UID));
			} else {
				sees = true;
			}
			if (sees) {
				seen.add(n);
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> n : Store.page(Store.newestFirst(seen), r.get("page"), r.get("pageSize"))) {
			Map<String, String> by = Members.get(store, Store.get(n, "memberUid"));
			list.add(Json.obj("News_Uid", Store.get(n, Store.UID), "News_Title", Store.get(n, "title"),
					"News_Content", Store.get(n, "content"),
					"Member_Real_Name", by == null ? Store.get(n, "publisher") : Store.get(by, "realName"),
					"News_Type_Uid", Store.get(n, "typeUid"), "News_CreatDate", Store.get(n, Store.CREATED),
					"News_MemberUid", Store.get(n, "memberUid"), "Member_Role_Name", Store.get(by, "roleName"),
					"News_ClicksCount", clicks(n)));
		}
		return Reply.json(Json.arr(list));
	}

	/**
	 * Multipart: memberUid, classUid (comma list, class notices only), newsTypeUid, newsTitle,
	 * newsContent, picData (the picture's path on the phone) and the picture as file "0", kept
	 * and added to the text as an img tag.
	 */
	private Reply publishNotice(Req r) throws Exception {
		Map<String, String> me = Members.get(store, r.get("memberUid"));
		if (me == null || r.get("newsTitle").trim().length() == 0) {
			return Reply.json(Json.status(false));
		}
		String content = r.get("newsContent");
		for (Req.Upload pic : r.uploads()) {
			content += "<img src=\"" + uploads.save(pic.data, pic.fileName) + "\"/>";
		}
		Map<String, String> n = Store.row();
		n.put("companyMemberUid", Store.get(me, "companyMemberUid"));
		n.put("memberUid", r.get("memberUid"));
		n.put("typeUid", r.get("newsTypeUid"));
		n.put("classUid", r.get("classUid"));
		n.put("title", r.get("newsTitle"));
		n.put("content", content);
		n.put("clicks", "0");
		store.add("notices", n);
		return Reply.json(Json.status(true));
	}

	/** newsUid: deletes the notice (or news) */
	private Reply delete(Req r) {
		return Reply.json(Json.status(store.del("notices", r.get("newsUid")) + store.del("companyNews", r.get("newsUid")) > 0));
	}

	/** recordMemberUid (the reader), recordPublishUid, recordNewsUid: one more visit of the notice or news */
	private Reply visit(Req r) {
		Map<String, String> n = store.get("notices", r.get("recordNewsUid"));
		if (n == null) {
			n = store.get("companyNews", r.get("recordNewsUid"));
		}
		if (n == null) {
			return Reply.json(Json.wsFail("没有这条信息"));
		}
		store.add("newsRecords", r.fields());
		n.put("clicks", String.valueOf(Integer.parseInt(clicks(n)) + 1));
		return Reply.json(Json.ws(new JsonArray()));
	}

	/** newsUid: the parents of the notice's classes who have not opened it (a bare array) */
	private Reply notRead(Req r) {
		Map<String, String> n = store.get("notices", r.get("newsUid"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String classUid : n == null ? new String[0] : Store.get(n, "classUid").split(",")) {
			for (Map<String, String> m : Members.studentsOf(store, classUid)) {
				if (store.where("newsRecords", "recordNewsUid", r.get("newsUid"), "recordMemberUid", Store.get(m, Store.UID)).isEmpty()) {
					list.add(Json.obj("Student_Name", Store.get(m, "studentName"), "Student_MemberUid", Store.get(m, Store.UID),
							"MemberHeadImgUrl", Store.get(m, "headPath"), "MemberSex", Store.get(m, "sex"),
							"MemberMp", Store.get(m, "memberMp"), "MemberClientStatus", Members.online(m) ? "0" : "1"));
				}
			}
		}
		return Reply.json(Json.arr(list));
	}

	/** memberUid (the school): its kinds of news */
	private Reply newsTypes(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> t : store.where("newsTypes", "companyMemberUid", r.get("memberUid"))) {
			list.add(Json.obj("News_Type_Name", Store.get(t, "name"), "News_Type_Uid", Store.get(t, Store.UID)));
		}
		return Reply.json(Json.arr(list));
	}

	/** memberUid (the school, or a teacher or head of it), newsClassUid (a kind; "" all), page, pageSize */
	private Reply news(Req r) {
		String school = Store.get(Members.get(store, r.get("memberUid")), "companyMemberUid");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> n : Store.newestFirst(store.where("companyNews", "companyMemberUid", school))) {
			if (r.get("newsClassUid").length() > 0 && !Store.get(n, "typeUid").equals(r.get("newsClassUid"))) {
				continue;
			}
			String uid = Store.get(n, Store.UID);
			list.add(Json.obj("News_Uid", uid, "News_Title", Store.get(n, "title"), "News_Content", Store.get(n, "content"),
					"News_Publisher", Store.get(Members.get(store, Store.get(n, "memberUid")), "realName"),
					"News_Type_Uid", Store.get(n, "typeUid"), "News_Url", Pages.url("companyNews", uid),
					"News_CreatDate", Store.get(n, Store.CREATED), "News_MemberUid", Store.get(n, "memberUid"),
					"News_ClicksCount", clicks(n)));
		}
		return Reply.json(Json.arr(Store.page(list, r.get("page"), r.get("pageSize"))));
	}

	/** memberUid (a teacher or the head), newsTypeUid, newsTitle, newsContent */
	private Reply publishNews(Req r) {
		Map<String, String> me = Members.get(store, r.get("memberUid"));
		if (me == null || Members.is(me, "student") || r.get("newsTitle").trim().length() == 0) {
			return Reply.json(Json.status(false));
		}
		Map<String, String> n = Store.row();
		n.put("companyMemberUid", Store.get(me, "companyMemberUid"));
		n.put("memberUid", r.get("memberUid"));
		n.put("typeUid", r.get("newsTypeUid"));
		n.put("title", r.get("newsTitle"));
		n.put("content", r.get("newsContent"));
		n.put("clicks", "0");
		store.add("companyNews", n);
		return Reply.json(Json.status(true));
	}

	/**
	 * companyMemberUid (the head: the letters to the school) or memberUid (the letters the
	 * member wrote), page, pageSize: newest first, each with its replies, oldest first. An
	 * anonymous letter (Mailbox_UserState "true") tells no name or picture.
	 */
	private Reply mailbox(Req r) {
		List<Map<String, String>> letters = r.get("companyMemberUid").length() > 0
				? store.where("mailbox", "mailboxMemberUid", r.get("companyMemberUid"))
				: store.where("mailbox", "mailboxUserUid", r.get("memberUid"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> m : Store.page(Store.newestFirst(letters), r.get("page"), r.get("pageSize"))) {
			boolean anonymous = Store.get(m, "mailboxUserState").equals("true");
			Map<String, String> writer = Members.get(store, Store.get(m, "mailboxUserUid"));
			List<Map<String, String>> replies = Store.newestFirst(
					store.where("mailboxReplies", "replyMailboxuid", Store.get(m, Store.UID)));
			Collections.reverse(replies);
			JsonArray items = new JsonArray();
			for (Map<String, String> reply : replies) {
				items.add(Json.obj("Reply_MemberUid", Store.get(reply, "replyMemberuid"), "Reply_CreatDate",
						Store.get(reply, Store.CREATED), "Reply_MemberName",
						Store.get(Members.get(store, Store.get(reply, "replyMemberuid")), "realName"),
						"Reply_Content", Store.get(reply, "replyContent")));
			}
			list.add(Json.obj("Mailbox_UserState", anonymous ? "true" : "false", "Mailbox_Uid", Store.get(m, Store.UID),
					"Mailbox_UserUid", Store.get(m, "mailboxUserUid"), "Mailbox_CreatDate", Store.get(m, Store.CREATED),
					"Mailbox_Content", Store.get(m, "mailboxContent"),
					"Mailbox_UserName", anonymous ? "" : Store.get(writer, "realName"),
					"Mailbox_UserImgPath", anonymous ? "" : Store.get(writer, "headPath"),
					"Mailbox_MemberUid", Store.get(m, "mailboxMemberUid"), "itemsReply", items));
		}
		return Reply.json(Json.arr(list));
	}

	/** mailboxMemberUid (the school), mailboxUserUid (the writer), mailboxContent, mailboxUserState ("true": anonymous) */
	private Reply sendMail(Req r) {
		boolean ok = Members.get(store, r.get("mailboxMemberUid")) != null && Members.get(store, r.get("mailboxUserUid")) != null
				&& r.get("mailboxContent").length() > 0;
		if (ok) {
			store.add("mailbox", r.fields());
		}
		return Reply.json(Json.status(ok));
	}

	/** replyMemberuid, replyMailboxuid, replyContent */
	private Reply reply(Req r) {
		boolean ok = store.get("mailbox", r.get("replyMailboxuid")) != null;
		if (ok) {
			store.add("mailboxReplies", r.fields());
		}
		return Reply.json(Json.status(ok));
	}

	/** Whether a class notice went to the class (its classUid is a comma list) */
	private static boolean sentTo(Map<String, String> n, String classUid) {
		return classUid.length() > 0 && Arrays.asList(Store.get(n, "classUid").split(",")).contains(classUid);
	}

	private static String clicks(Map<String, String> n) {
		return Store.get(n, "clicks").length() == 0 ? "0" : Store.get(n, "clicks");
	}
}
