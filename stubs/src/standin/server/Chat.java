/*
 * Stands in for the backend's one-to-one chat (notes/server.md §D): AddModeBook keeps each
 * message, text (a form) or picture (multipart, file part "0"), in the "books" table. The backend
 * hands each message to the push service for the recipient; that service is not rebuilt, so
 * chatPush gives the payload it would carry and tests deliver it to the app's push receiver.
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
		Map<String, String> book = Store.row();
		book.put("fromUid", r.get("memberUid"));
		book.put("toUid", r.get("bookSendMemberUid"));
		book.put("bookType", r.get("bookType"));
		book.put("content", content);
		store.add("books", book);
		return Reply.json(Json.arr(Json.obj("error", "0", "message", url)));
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
