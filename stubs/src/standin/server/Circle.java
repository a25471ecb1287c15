/*
 * Stands in for the backend's class circle calls: the feed of a class or
 * of one member, one post in full, what concerns a member (replies and likes on their posts,
 * replies to them), likes, replies, deleting, and the two ways a post is made: text with
 * pictures (UploadImageTalkPublish.aspx) and a video with its thumbnail (AddModeVideoFile).
 * Tables: "talks" (memberUid, typeUid 1 text/pictures or 3 video, content, mark), "talkReplies"
 * (publishUid, memberUid, replyUid = the member replied to or "", content) and "talkZans"
 * (publishUid, memberUid). Pictures live in a post's content as <img src="URL"/>; a video post's
 * content is the description, the thumbnail's img tag, then the video's URL.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Circle {

	private final Store store;
	private final Uploads uploads;

	Circle(StandInServer s) {
		store = s.store;
		uploads = s.uploads;
		s.route("ModeNewTalkPublish", this::feed);
		s.route("ModeTalkPublishInfo", this::post);
		s.route("ModeTalkReplyAboutMe", this::aboutMe);
		s.route("AppAddModeTalkZan", this::like);
		s.route("DelModeModeTalkZanBy", this::unlike);
		s.route("AddModeTalkReply", this::reply);
		s.route("DelModeTalkReplyBy", r -> Reply.json(Json.status(store.del("talkReplies", r.get("replyUid")) > 0)));
		s.route("DelModeTalkPublishBy", this::delete);
		s.route("UploadImageTalkPublish.aspx", this::publish);
		s.route("AddModeVideoFile", this::publishVideo);
	}

	/**
	 * memberUid, Type (Class: the posts of the member's class, for a school those of all its
	 * members; Myself: the member's own), page, pageSize: newest first
	 */
	private Reply feed(Req r) {
		Map<String, String> me = Members.get(store, r.get("memberUid"));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : store.rows("talks")) {
			Map<String, String> author = Members.get(store, Store.get(t, "memberUid"));
			boolean mine = author != null && author == me;
			boolean seen = me != null && author != null && (Members.is(me, "company")
					? Store.get(author, "companyMemberUid").equals(Store.get(me, Store.UID))
					: Store.get(me, "classUid").length() > 0 && Store.get(author, "classUid").equals(Store.get(me, "classUid")));
			if (mine || (seen && !r.get("Type").equalsIgnoreCase("Myself"))) {
				found.add(t);
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> t : Store.page(newestFirst(found), r.get("page"), r.get("pageSize"))) {
			list.add(view(t));
		}
		return Reply.json(Json.arr(list));
	}

	/** publishUid: that post, or an empty array when it is gone */
	private Reply post(Req r) {
		Map<String, String> t = store.get("talks", r.get("publishUid"));
		return Reply.json(t == null ? new JsonArray() : Json.arr(view(t)));
	}

	/**
	 * memberUid, page, pageSize: the others' replies and likes on the member's posts and their
	 * replies to the member, newest first; a like's Reply_Content is "已经点赞"
	 */
	private Reply aboutMe(Req r) {
		String me = r.get("memberUid");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> reply : store.rows("talkReplies")) {
			Map<String, String> t = store.get("talks", Store.get(reply, "publishUid"));
			if (!Store.get(reply, "memberUid").equals(me)
					&& (Store.get(t, "memberUid").equals(me) || Store.get(reply, "replyUid").equals(me))) {
				found.add(reply);
			}
		}
		for (Map<String, String> like : store.rows("talkZans")) {
			Map<String, String> t = store.get("talks", Store.get(like, "publishUid"));
			if (!Store.get(like, "memberUid").equals(me) && Store.get(t, "memberUid").equals(me)) {
				found.add(like);
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> e : Store.page(newestFirst(found), r.get("page"), r.get("pageSize"))) {
			Map<String, String> t = store.get("talks", Store.get(e, "publishUid"));
			Map<String, String> author = Members.get(store, Store.get(t, "memberUid"));
			Map<String, String> who = Members.get(store, Store.get(e, "memberUid"));
			list.add(Json.obj("ReplyUserName", Store.get(who, "realName"), "Reply_Uid", Store.get(e, Store.UID),
					"PublishMemberUid", Store.get(t, "memberUid"),
					"Reply_Content", e.containsKey("content") ? Store.get(e, "content") : "已经点赞",
					"Reply_PublishUid", Store.get(t, Store.UID), "PublishContent", Store.get(t, "content"),
					"PublishMemberHeadImgUrl", Store.get(author, "headPath"), "ReplyMemberHeadImgUrl", Store.get(who, "headPath"),
					"Reply_CreatDate", Store.get(e, Store.CREATED), "PublishUserName", Store.get(author, "realName")));
		}
		return Reply.json(Json.arr(list));
	}

	/** memberUid, publishUid: the member likes the post (once) */
	private Reply like(Req r) {
		boolean ok = store.get("talks", r.get("publishUid")) != null && Members.get(store, r.get("memberUid")) != null;
		if (ok && store.where("talkZans", "publishUid", r.get("publishUid"), "memberUid", r.get("memberUid")).isEmpty()) {
			Map<String, String> like = Store.row();
			like.put("publishUid", r.get("publishUid"));
			like.put("memberUid", r.get("memberUid"));
			store.add("talkZans", like);
		}
		return Reply.json(Json.status(ok));
	}

	/** publishUid, memberUid: the member's like of the post goes */
	private Reply unlike(Req r) {
		int n = 0;
		for (Map<String, String> like : store.where("talkZans", "publishUid", r.get("publishUid"), "memberUid", r.get("memberUid"))) {
			n += store.del("talkZans", Store.get(like, Store.UID));
		}
		return Reply.json(Json.status(n > 0));
	}

	/** memberUid, replyPublishUid, replyReplyUid (the member replied to, or ""), replyContent */
	private Reply reply(Req r) {
		boolean ok = store.get("talks", r.get("replyPublishUid")) != null && Members.get(store, r.get("memberUid")) != null;
		if (ok) {
			Map<String, String> reply = Store.row();
			reply.put("publishUid", r.get("replyPublishUid"));
			reply.put("memberUid", r.get("memberUid"));
			reply.put("replyUid", r.get("replyReplyUid"));
			reply.put("content", r.get("replyContent"));
			store.add("talkReplies", reply);
		}
		return Reply.json(Json.status(ok));
	}

	/** publishUid: the post goes, with its replies and likes */
	private Reply delete(Req r) {
		String uid = r.get("publishUid");
		for (String table : new String[] { "talkReplies", "talkZans" }) {
			for (Map<String, String> e : store.where(table, "publishUid", uid)) {
				store.del(table, Store.get(e, Store.UID));
			}
		}
		return Reply.json(Json.status(store.del("talks", uid) > 0));
	}

	/** publishTypeUid, publishContent, memberUid, mark; files "0".."8": the pictures follow the text as img tags */
	private Reply publish(Req r) throws Exception {
		if (Members.get(store, r.get("memberUid")) == null) {
			return Reply.json(Json.status(false));
		}
		StringBuilder content = new StringBuilder(r.get("publishContent"));
		for (Req.Upload file : r.uploads()) {
			content.append("<img src=\"").append(uploads.save(file.data, file.fileName)).append("\"/>");
		}
		add(r.get("memberUid"), r.get("publishTypeUid").length() > 0 ? r.get("publishTypeUid") : "1", content.toString(), r.get("mark"));
		return Reply.json(Json.status(true));
	}

	/** memberUid, description, mark; picData (base64 PNG thumbnail), file uploadfile: a video post */
	private Reply publishVideo(Req r) throws Exception {
		Req.Upload video = null;
		for (Req.Upload file : r.uploads()) {
			if (file.field.equalsIgnoreCase("uploadfile")) {
				video = file;
			}
		}
		if (Members.get(store, r.get("memberUid")) == null || video == null || r.get("picData").length() == 0) {
			return Reply.json(Json.status(false));
		}
		String thumb = uploads.saveBase64(r.get("picData"), "thumb.png");
		String url = uploads.save(video.data, video.fileName);
		add(r.get("memberUid"), "3", r.get("description") + "<img src=\"" + thumb + "\"/>" + url, r.get("mark"));
		return Reply.json(Json.status(true));
	}

	private void add(String memberUid, String typeUid, String content, String mark) {
		Map<String, String> t = Store.row();
		t.put("memberUid", memberUid);
		t.put("typeUid", typeUid);
		t.put("content", content);
		t.put("mark", mark);
		store.add("talks", t);
	}

	/** A post as the app reads it: author, likers' real names (null for none) and replies oldest first */
	private JsonObject view(Map<String, String> t) {
		String uid = Store.get(t, Store.UID);
		Map<String, String> author = Members.get(store, Store.get(t, "memberUid"));
		List<String> likers = new ArrayList<String>();
		for (Map<String, String> like : newestFirst(store.where("talkZans", "publishUid", uid))) {
			likers.add(Store.get(Members.get(store, Store.get(like, "memberUid")), "realName"));
		}
		JsonArray replies = new JsonArray();
		for (Map<String, String> reply : store.where("talkReplies", "publishUid", uid)) {
			Map<String, String> to = Members.get(store, Store.get(reply, "replyUid"));
			replies.add(Json.obj("Member_Login_Name", Store.get(Members.get(store, Store.get(reply, "memberUid")), "realName"),
					"Reply_Uid", Store.get(reply, Store.UID), "Reply_Content", Store.get(reply, "content"),
					"Reply_MemberUid", Store.get(reply, "memberUid"), "Reply_ReplyUid", Store.get(reply, "replyUid"),
					"Reply_Name", Store.get(to, "realName")));
		}
		return Json.obj("Publish_Uid", uid, "Publish_Content", Store.get(t, "content"),
				"Publish_Type_Uid", Store.get(t, "typeUid"), "Publish_Mark", Store.get(t, "mark"),
				"Publish_CreatDate", Store.get(t, Store.CREATED), "Member_Login_Name", Store.get(author, "realName"),
				"MemberHeadImgUrl", Store.get(author, "headPath"), "zanUser", Json.orNull(String.join(",", likers)),
				"itemList", replies);
	}

	/** Newest first; rows of the same second, the one added last first */
	private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
		List<Map<String, String>> reversed = new ArrayList<Map<String, String>>(rows);
		Collections.reverse(reversed);
		return Store.newestFirst(reversed);
	}
}
