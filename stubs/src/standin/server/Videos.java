/*
 * Stands in for the backend's cartoons and weekly appraisals:
 * the cartoon kinds with their videos ("videoTypes", "videos": files under stubs/files) and the
 * featured adverts ("videoAdverts"); the school's appraisal items ("progressTypes") and each
 * child's appraisal of a week ("studentComments": memberUid, weekNumber, schoolContent,
 * homeContent and a column school.<item uid> / home.<item uid> per star rating), the table whose
 * rows ModeStudent's CommentStatus (Contacts) counts.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Videos {

	private static final String COMMENTS = "studentComments";

	private final Store store;

	Videos(StandInServer s) {
		store = s.store;
		s.route("ModeVideo", this::videos);
		s.route("ModePreschoolVideoAdv", this::adverts);
		s.route("ModePreschoolStudentProgressType", r -> progress(r, false));
		s.route("NewModePreschoolStudentProgress", r -> progress(r, true));
		s.route("NewEditAllModePreschoolStudentProgressDetail", this::edit);
	}

	/** Every kind of cartoon with its videos */
	private Reply videos(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> t : store.rows("videoTypes")) {
			JsonArray items = new JsonArray();
			for (Map<String, String> v : store.where("videos", "typeUid", Store.get(t, Store.UID))) {
				items.add(Json.obj("Video_Name", Store.get(v, Store.UID), "Video_Title", Store.get(v, "title"),
						"Video_Path", Uploads.url(Store.get(v, "file")), "Video_Images", Uploads.url(Store.get(v, "pic")),
						"Video_ClicksCount", Store.get(v, "clicks"), "Video_CreatDate", Store.get(v, Store.CREATED)));
			}
			list.add(Json.obj("Video_Type_Name", Store.get(t, "typeName"), "itemsVideo", items));
		}
		return Reply.json(Json.arr(list));
	}

	private Reply adverts(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> a : store.rows("videoAdverts")) {
			list.add(Json.obj("Video_Adv_Uid", Store.get(a, Store.UID), "Video_Adv_Title", Store.get(a, "title"),
					"Video_Adv_Url", Uploads.url(Store.get(a, "file")), "Video_Adv_Pic", Uploads.url(Store.get(a, "pic"))));
		}
		return Reply.json(Json.arr(list));
	}

	/**
	 * memberUid, weekUid (the app sends the week's number under this name): the items of the
	 * member's school for that week; in detail, also the child's stars and words of that week
	 * ("0" and "" where nothing is written yet).
	 */
	private Reply progress(Req r, boolean detail) {
		Map<String, String> comment = comment(r.get("memberUid"), r.get("weekUid"));
		Map<String, String> school = Members.company(store, Members.get(store, r.get("memberUid")));
		String number = r.get("weekUid");
		Map<String, String> week = firstOrNull(store.where("weeks", "companyMemberUid", Store.get(school, Store.UID),
				"Week_Number", number));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> p : store.where("progressTypes", "companyMemberUid", Store.get(school, Store.UID))) {
			String uid = Store.get(p, Store.UID);
			JsonObject item = Json.obj("Progress_Uid", uid, "Progress_Type_Name", Store.get(p, "typeName"),
					"Progress_Content", Store.get(p, "content"),
					"Progress_WeekUid", week == null ? number : Store.get(week, Store.UID));
			if (detail) {
				item.addProperty("Detail_School_Star", star(comment, "school." + uid));
				item.addProperty("Detail_Home_Star", star(comment, "home." + uid));
				item.addProperty("Week_School_Content", Store.get(comment, "schoolContent"));
				item.addProperty("Week_Home_Content", Store.get(comment, "homeContent"));
			}
			list.add(item);
		}
		return Reply.json(Json.arr(list));
	}

	/**
	 * jsonText [{Student_MemberUid, Progress_Uid, Detail_School_Star, Detail_Home_Star}], roleName,
	 * weekNumber, weekSchoolContent, weekHomeContent: a teacher writes the school's stars and words
	 * of each child named, a parent ("student") the home's; the other side stays as it was.
	 */
	private Reply edit(Req r) {
		String part = r.get("roleName").equals("teacher") ? "school" : r.get("roleName").equals("student") ? "home" : null;
		JsonArray rows;
		try {
			rows = JsonParser.parseString(r.get("jsonText")).getAsJsonArray();
		} catch (RuntimeException e) {
			rows = new JsonArray();
		}
		if (part == null || rows.size() == 0 || r.get("weekNumber").length() == 0) {
			return Reply.json(Json.status(false));
		}
		Set<Map<String, String>> written = new LinkedHashSet<Map<String, String>>();
		for (JsonElement e : rows) {
			JsonObject o = e.getAsJsonObject();
			String child = o.get("Student_MemberUid").getAsString();
			if (!Members.is(Members.get(store, child), "student")) {
				return Reply.json(Json.status(false));
			}
			Map<String, String> c = comment(child, r.get("weekNumber"));
			if (c == null) {
				Map<String, String> row = Store.row();
				row.put("memberUid", child);
				row.put("weekNumber", r.get("weekNumber"));
				c = store.add(COMMENTS, row);
			}
			String star = part.equals("school") ? "Detail_School_Star" : "Detail_Home_Star";
			c.put(part + "." + o.get("Progress_Uid").getAsString(), o.get(star).getAsString());
			written.add(c);
		}
		for (Map<String, String> c : written) {
			c.put(part + "Content", r.get(part.equals("school") ? "weekSchoolContent" : "weekHomeContent"));
		}
		return Reply.json(Json.status(true));
	}

	private Map<String, String> comment(String memberUid, String weekNumber) {
		return firstOrNull(store.where(COMMENTS, "memberUid", memberUid, "weekNumber", weekNumber));
	}

	private static String star(Map<String, String> comment, String column) {
		String s = Store.get(comment, column);
		return s.length() == 0 ? "0" : s;
	}

	private static Map<String, String> firstOrNull(List<Map<String, String>> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}
}
