/*
 * Stands in for the backend's growth diary and growth report: a parent's
 * diary entries ("growRecords": memberUid, content with the pictures as <img src=".."/> tags
 * after the text), written with their pictures as multipart uploads, and the Service web
 * method ModeStudentGrow: the child's name and age with the heights and weights the teachers
 * entered ("grows": memberUid, height in metres, weight in kg, created).
 */
package standin.server;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

public class Diary {

	private final Store store;
	private final Uploads uploads;

	Diary(StandInServer s) {
		store = s.store;
		uploads = s.uploads;
		s.route("ModePreschoolStudentGrowrecord", this::list);
		s.route("AddModePreschoolStudentGrowrecord", this::add);
		s.route("EditModePreschoolStudentGrowrecord", this::edit);
		s.route("DelModePreschoolStudentGrowrecord", r -> Reply.json(Json.status(store.del("growRecords", r.get("growRecordUid")) > 0)));
		s.route("ws:ModeStudentGrow", this::grow);
	}

	/** memberUid, page, pageSize: the member's entries, newest first; the day before a space */
	private Reply list(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> g : store.search("growRecords", r, "memberUid")) {
			list.add(Json.obj("GrowRecord_Uid", Store.get(g, Store.UID), "GrowRecord_Content", Store.get(g, "content"),
					"GrowRecord_CreatDate", Store.get(g, Store.CREATED).replace('T', ' ')));
		}
		return Reply.json(Json.arr(list));
	}

	/** memberUid, growRecordContent; files "0".."8": a new entry */
	private Reply add(Req r) throws Exception {
		if (Members.get(store, r.get("memberUid")) == null) {
			return Reply.json(Json.status(false));
		}
		Map<String, String> row = Store.row();
		row.put("memberUid", r.get("memberUid"));
		row.put("content", content(r));
		store.add("growRecords", row);
		return Reply.json(Json.status(true));
	}

	/** growRecordUid, memberUid, growRecordContent; files = all its pictures: the entry's content is replaced */
	private Reply edit(Req r) throws Exception {
		Map<String, String> row = store.get("growRecords", r.get("growRecordUid"));
		if (row == null || !Store.get(row, "memberUid").equals(r.get("memberUid"))) {
			return Reply.json(Json.status(false));
		}
		row.put("content", content(r));
		return Reply.json(Json.status(true));
	}

	/** The text followed by an img tag for each uploaded picture, stored under a new URL */
	private String content(Req r) throws Exception {
		StringBuilder content = new StringBuilder(r.get("growRecordContent"));
		for (Req.Upload file : r.uploads()) {
			content.append("<img src=\"").append(uploads.save(file.data, file.fileName)).append("\"/>");
		}
		return content.toString();
	}

	/**
	 * memberUid (a parent's account): [0] the child's realName and age as date1 years and date2
	 * months ("0", "0" with no birthday), [1] its growth records, oldest first
	 */
	private Reply grow(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		if (m == null) {
			return Reply.json(Json.arr(Json.wsFail("用户不存在").get(0), Json.wsFail("用户不存在").get(0)));
		}
		String birthday = Store.get(m, "birthday");
		Period age = birthday.length() == 0 ? Period.ZERO : Period.between(LocalDate.parse(birthday), LocalDate.now());
		JsonObject child = Json.obj("realName", Store.get(m, "studentName"), "date1", String.valueOf(age.getYears()),
				"date2", String.valueOf(age.getMonths()));
		List<Map<String, String>> grows = Store.newestFirst(store.where("grows", "memberUid", Store.get(m, Store.UID)));
		List<JsonObject> records = new ArrayList<JsonObject>();
		for (int i = grows.size() - 1; i >= 0; i--) {
			Map<String, String> g = grows.get(i);
			records.add(Json.obj("Grow_Height", Store.get(g, "height"), "Grow_Weight", Store.get(g, "weight"),
					"Grow_MemberUid", Store.get(g, "memberUid"), "Grow_CreatDate", Store.get(g, Store.CREATED)));
		}
		return Reply.json(Json.arr(Json.ws(Json.arr(child)).get(0), Json.ws(Json.arr(records)).get(0)));
	}
}
