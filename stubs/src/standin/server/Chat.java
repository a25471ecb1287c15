/*
 * Stands in for the backend's one-to-one chat: AddModeBook keeps each
 * message, text (a form) or picture (multipart, file part "0"), in the "books" table. The backend
 * hands each message to the push service for the recipient; that service is not rebuilt, so
 * chatPush gives the payload it would carry and tests deliver it to the app's push receiver.
 * A message to a member who is not signed in gets no push: it waits, unread, until the app's
 * message tab fetches it at the next sign-in (ModeBookOffline) and marks it read
 * (EditModeBookStatus). The pushes of the other kinds that went to a member while signed out
 * wait likewise in "pushMessages" (memberUid, type); the table starts empty, as the backend
 * queues them. Their type is the message tab's category: its index in MessageListFragment's
 * titles, 1 班级空间, 2 系统消息, 3 班级相册, 4 公告, 5 园长信箱, 6 打卡记录 (0, the chat, is the books).
 */
package standin.server;

import java.util.Map;

import com.google.gson.JsonArray;

public class Chat {

	private final Store store;
	private final Uploads uploads;

	Chat(StandInServer s) {
		store = s.store;
		uploads = s.uploads;
		s.route("AddModeBook", this::send);
		s.route("ModeBookOffline", this::offline);
		s.route("EditModeBookStatus", this::read);
		s.route("ModePushMessage", this::pushes);
		s.route("DelModePushMessage", this::delPushes);
	}

	/**
	 * memberUid sends bookContent to bookSendMemberUid; bookType "1" is a picture, whose URL
	 * comes back in message and is kept as an img tag, the content the app shows.
	 */
	private Reply send(Req r) throws Exception {
		if (Members.get(store, r.get("memberUid")) == null || Members.get(store, r.get("bookSendMemberUid")) == null
				|| (r.get("bookType").equals("1") && r.uploads().isEmpty())) {
			return Reply.json(Json.arr(Json.obj("error", "1", "message", "发送失败")));
		}
		String url = "";
		String content = r.get("bookContent");
		if (r.get("bookType").equals("1")) {
			Req.Upload pic = r.uploads().get(0);
			url = uploads.save(pic.data, pic.fileName);
			content = "<img src=\"" + url + "\"/>";
		}
		Map<String, String> to = Members.get(store, r.get("bookSendMemberUid"));
		Map<String, String> book = Store.row();
		book.put("fromUid", r.get("memberUid"));
		book.put("toUid", r.get("bookSendMemberUid"));
		// "0" unread, kept for the recipient's next sign-in; one to a signed-in member goes by push
		book.put("status", Members.online(to) ? "1" : "0");
		book.put("bookType", r.get("bookType"));
		book.put("content", content);
		store.add("books", book);
		return Reply.json(Json.arr(Json.obj("error", "0", "message", url)));
	}

	/** memberUid: the unread messages to the member, oldest first */
	private Reply offline(Req r) {
		JsonArray books = new JsonArray();
		for (Map<String, String> b : store.where("books", "toUid", r.get("memberUid"), "status", "0")) {
			books.add(Json.obj("Member_Uid", Store.get(b, "fromUid"), "Book_Content", Store.get(b, "content"),
					"Book_CreatDate", Store.get(b, Store.CREATED)));
		}
		return Reply.json(books);
	}

	/** sendToMemberUid: every message to the member is read */
	private Reply read(Req r) {
		for (Map<String, String> b : store.where("books", "toUid", r.get("sendToMemberUid"))) {
			b.put("status", "1");
		}
		return Reply.json(Json.status(true));
	}

	/** memberUid, type: the member's waiting pushes of that type (the app only counts them) */
	private Reply pushes(Req r) {
		JsonArray pushes = new JsonArray();
		for (Map<String, String> p : store.where("pushMessages", "memberUid", r.get("memberUid"), "type", r.get("type"))) {
			pushes.add(Json.obj("Push_Uid", Store.get(p, Store.UID), "Push_Type", Store.get(p, "type")));
		}
		return Reply.json(pushes);
	}

	/** memberUid, type: the member's waiting pushes of that type are gone */
	private Reply delPushes(Req r) {
		store.rows("pushMessages").removeAll(store.where("pushMessages", "memberUid", r.get("memberUid"), "type", r.get("type")));
		return Reply.json(Json.status(true));
	}

	/**
	 * The push payload of a stored message: pushType "chat" with the sender's uid, the name the
	 * app shows for the sender, its head picture and the content.
	 */
	public static String chatPush(Store store, Map<String, String> book) {
		Map<String, String> from = Members.get(store, Store.get(book, "fromUid"));
		JsonArray message = Json.arr(Json.obj("bookSendMemberUid", Store.get(from, Store.UID),
				"loginName", Store.get(from, "realName"), "memberHeadImg", Store.get(from, "headPath"),
				"content", Store.get(book, "content")));
		return Json.arr(Json.obj("pushType", "chat", "message", message)).toString();
	}
}
