/*
 * Stands in for the backend's health calls (notes/server.md §K), all on the web service: the
 * children's morning checks (the "morningChecks" seed rows: memberUid of the child, day
 * yyyy-MM-dd, enterDate, outDate, healthStatus "0" well / "1" watched / "2" taken home / "3" on
 * medicine, remark, temperature and symptoms, a comma list of check types), the check types
 * ("morningcheckTypes": built-in rows for every school and the two a school sets itself, order
 * number 0 and 1; "especially" marks the types whose cases the head is alerted to), the parents'
 * medicine reminders ("medicines") and the children's allergy and illness history ("diseases",
 * reviewed by the teacher).
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Health {

	private static final String CHECKS = "morningChecks";
	private static final String TYPES = "morningcheckTypes";

	private final Store store;

	Health(StandInServer s) {
		store = s.store;
		s.route("ws:GetStudentMorningReportMonth", this::month);
		s.route("ws:GetStudentMorningReportDay", this::day);
		s.route("ws:AddStudentInfo", this::saveHistory);
		s.route("ws:GetStudentInfo", this::childHistory);
		s.route("ws:AddStudentMedicine", this::addMedicine);
		s.route("ws:GetStudentMedicine", this::medicines);
	}

	/** memberUid (a child), year, month (1-12): the state of each checked day of the month */
	private Reply month(Req r) {
		String prefix = r.get("year") + "-" + String.format("%02d", number(r.get("month"))) + "-";
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> c : store.where(CHECKS, "memberUid", r.get("memberUid"))) {
			if (Store.get(c, "day").startsWith(prefix)) {
				list.add(Json.obj("Morningcheck_Health_Status", Store.get(c, "healthStatus"),
						"Morningcheck_Health_MemberUid", Store.get(c, "memberUid"),
						"Morningcheck_Health_CreatDate", Store.get(c, "day")));
			}
		}
		return ok(Json.arr(list));
	}

	/**
	 * memberUid (a child), date: that day's check with every check type of the school, ticked
	 * when it was noted, the temperature first; message null when the child was not checked
	 */
	private Reply day(Req r) {
		Map<String, String> c = firstOrNull(store.where(CHECKS, "memberUid", r.get("memberUid"), "day", r.get("date")));
		if (c == null) {
			return ok(null);
		}
		List<String> noted = symptoms(c);
		JsonArray items = new JsonArray();
		if (Store.get(c, "temperature").length() > 0) {
			items.add(Json.obj("Status", "False", "content", Store.get(c, "temperature"), "title", "体温"));
		}
		Map<String, String> child = Members.get(store, r.get("memberUid"));
		for (String type : typeNames(Store.get(child, "companyMemberUid"))) {
			items.add(Json.obj("Status", noted.contains(type) ? "True" : "False", "content", "", "title", type));
		}
		return ok(Json.arr(Json.obj("enterDate", Store.get(c, "enterDate"), "outDate", Store.get(c, "outDate"),
				"healthStatus", Store.get(c, "healthStatus"), "remark", Store.get(c, "remark"), "MorningcheckItems", items)));
	}

	/**
	 * memberUid (a child), StudentAllergyHistory, StudentDeiseasesHistory: the child's history,
	 * replaced, and waiting for the teacher's review again
	 */
	private Reply saveHistory(Req r) {
		Map<String, String> child = Members.get(store, r.get("memberUid"));
		if (!Members.is(child, "student")) {
			return Reply.json(Json.wsFail("没有幼儿"));
		}
		store.rows("diseases").removeAll(store.where("diseases", "memberUid", r.get("memberUid")));
		Map<String, String> d = Store.row();
		d.put("memberUid", r.get("memberUid"));
		d.put("allergy", r.get("StudentAllergyHistory"));
		d.put("illness", r.get("StudentDeiseasesHistory"));
		d.put("status", "0");
		store.add("diseases", d);
		return ok(new JsonArray());
	}

	/** memberUid: a child's allergies (Content1), illnesses (Content2) and review; nothing for other members */
	private Reply childHistory(Req r) {
		if (!Members.is(Members.get(store, r.get("memberUid")), "student")) {
			return ok(new JsonArray());
		}
		Map<String, String> d = store.first("diseases", "memberUid", r.get("memberUid"));
		return ok(Json.arr(Json.obj("Disease_Content1", Store.get(d, "allergy"), "Disease_Content2", Store.get(d, "illness"),
				"Disease_Status", Store.get(d, "status"))));
	}

	/** memberUid (a child), morningcheckContent, startTime, endCreate: a parent's medicine reminder */
	private Reply addMedicine(Req r) {
		Map<String, String> m = Store.row();
		m.put("memberUid", r.get("memberUid"));
		m.put("content", r.get("morningcheckContent"));
		m.put("startTime", r.get("startTime"));
		m.put("endTime", r.get("endCreate"));
		store.add("medicines", m);
		return ok(new JsonArray());
	}

	/** memberUid (a child): its medicine reminders, newest first */
	private Reply medicines(Req r) {
		Map<String, String> child = Members.get(store, r.get("memberUid"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> m : Store.newestFirst(store.where("medicines", "memberUid", r.get("memberUid")))) {
			list.add(Json.obj("Medicine_Uid", Store.get(m, Store.UID), "memberHeadImgPath", Store.get(child, "headPath"),
					"realName", Store.get(child, "studentName"), "Medicine_CreatDate", Store.get(m, Store.CREATED),
					"Medicine_Content", Store.get(m, "content"), "Medicine_Starttime", Store.get(m, "startTime"),
					"Medicine_Endtime", Store.get(m, "endTime")));
		}
		return ok(Json.arr(list));
	}

	private static List<String> symptoms(Map<String, String> check) {
		List<String> list = new ArrayList<String>();
		for (String s : Store.get(check, "symptoms").split(",")) {
			if (s.trim().length() > 0) {
				list.add(s.trim());
			}
		}
		return list;
	}

	/** The check types of a school: its own, then the built-in ones */
	private List<Map<String, String>> types(String school) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(store.where(TYPES, "companyMemberUid", school));
		list.sort((a, b) -> Store.get(a, "orderNumber").compareTo(Store.get(b, "orderNumber")));
		list.addAll(store.where(TYPES, "companyMemberUid", ""));
		return list;
	}

	private List<String> typeNames(String school) {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> t : types(school)) {
			names.add(Store.get(t, "name"));
		}
		return names;
	}

	/** The web service envelope; a null message is sent as JSON null, which the app reads as "no data" */
	private static Reply ok(JsonArray message) {
		return Reply.json(Json.arr(part(message)));
	}

	private static JsonObject part(JsonArray message) {
		return Json.obj("result", "true", "code", "10000", "message", message);
	}

	private static Map<String, String> firstOrNull(List<Map<String, String>> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
