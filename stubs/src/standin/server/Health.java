/*
 * Stands in for the backend's health calls, all on the web service: the
 * children's morning checks (the "morningChecks" seed rows: memberUid of the child, day
 * yyyy-MM-dd, enterDate, outDate, healthStatus "0" well / "1" watched / "2" taken home / "3" on
 * medicine, remark, temperature and symptoms, a comma list of check types), the check types
 * ("morningcheckTypes": built-in rows for every school and the two a school sets itself, order
 * number 0 and 1; "especially" marks the types whose cases the head is alerted to), the parents'
 * medicine reminders ("medicines"), the children's allergy and illness history ("diseases",
 * reviewed by the teacher), heights and weights ("grows": memberUid, height in metres, weight in
 * kilograms) and the term's weeks ("weeks": companyMemberUid, Week_Number, Week_Starttime,
 * Week_Endtime). Counts are computed from the stored checks.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Health {

	private static final String CHECKS = "morningChecks";
	private static final String TYPES = "morningcheckTypes";
	/** The abnormal states and their names, in the order the counts are sent */
	private static final String[][] STATES = { { "1", "重点观察" }, { "2", "家长带回" }, { "3", "服药中" } };

	private final Store store;

	Health(StandInServer s) {
		store = s.store;
		s.route("ws:GetStudentMorningReportMonth", this::month);
		s.route("ws:GetStudentMorningReportDay", this::day);
		s.route("ws:GetClassMorningCheck", this::classDay);
		s.route("ws:GetCompanyDayMorningCheck", this::stateCounts);
		s.route("ws:GetEspeciallyMorningException", this::especially);
		s.route("ws:ModeMorningcheckHistoryTeacher", r -> history(r, false));
		s.route("ws:ModeMorningcheckHistorySchool", r -> history(r, true));
		s.route("ws:AddStudentMorningcheckType", this::setTypes);
		s.route("ws:ModeSchoolMorningcheckType", this::types);
		s.route("ws:AddStudentInfo", this::saveHistory);
		s.route("ws:GetStudentInfo", this::childHistory);
		s.route("ws:ModeDiseaseStudent", this::classHistories);
		s.route("ws:UpdateDiseaseStatus", this::review);
		s.route("ws:AddStudentMedicine", this::addMedicine);
		s.route("ws:GetStudentMedicine", this::medicines);
		s.route("ws:ModePreschoolTeacherStudent", this::classChildren);
		s.route("ws:AddStudentGrow", this::addGrow);
		// ModeWeek: the term's weeks, also read by the weekly menus and teaching plans
		s.route("ws:ModeWeek", this::weeks);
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
	 * memberUid, day. A teacher: the class's children checked abnormal that day, each with the
	 * temperature and the types noted (StatusRemind "1" on 服药中 when a reminder of the parent
	 * covers the day). The school: each class with its number of abnormal children and the
	 * number of each type noted.
	 */
	private Reply classDay(Req r) {
		Map<String, String> me = Members.get(store, r.get("memberUid"));
		String day = r.get("day");
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (Members.is(me, "company")) {
			for (Map<String, String> cl : Members.classesOf(store, Store.get(me, Store.UID))) {
				List<Map<String, String>> abnormal = abnormal(Members.studentsOf(store, Store.get(cl, Store.UID)), day, day);
				JsonArray items = new JsonArray();
				for (Map.Entry<String, Integer> t : typeCounts(abnormal).entrySet()) {
					items.add(Json.obj("title", t.getKey(), "amount", String.valueOf(t.getValue())));
				}
				list.add(Json.obj("ClassName", Store.get(cl, "className"), "totality", String.valueOf(abnormal.size()),
						"MorningcheckItems", items));
			}
			return ok(Json.arr(list));
		}
		for (Map<String, String> c : abnormal(children(me), day, day)) {
			Map<String, String> child = Members.get(store, Store.get(c, "memberUid"));
			boolean onMedicine = medicineOn(Store.get(c, "memberUid"), day);
			JsonArray items = new JsonArray();
			if (Store.get(c, "temperature").length() > 0) {
				items.add(Json.obj("Status", "True", "content", Store.get(c, "temperature"), "title", "体温", "StatusRemind", "0"));
			}
			for (String type : symptoms(c)) {
				items.add(Json.obj("Status", "True", "content", "", "title", type,
						"StatusRemind", type.equals("服药中") && onMedicine ? "1" : "0"));
			}
			list.add(Json.obj("StuName", Store.get(child, "studentName"), "healthStatus", Store.get(c, "healthStatus"),
					"StudentMemberUid", Store.get(c, "memberUid"), "MorningcheckItems", items));
		}
		return ok(Json.arr(list));
	}

	/** memberUid (a teacher: the class; the school: all of it), day: the children in each abnormal state */
	private Reply stateCounts(Req r) {
		List<Map<String, String>> checks = abnormal(children(Members.get(store, r.get("memberUid"))), r.get("day"), r.get("day"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String[] state : STATES) {
			int n = 0;
			for (Map<String, String> c : checks) {
				n += Store.get(c, "healthStatus").equals(state[0]) ? 1 : 0;
			}
			list.add(Json.obj("Morningcheck_Health_Status", state[0], "totality", String.valueOf(n), "title", state[1]));
		}
		return ok(Json.arr(list));
	}

	/** day, memberUid (the school): per class, the cases of each type the head is alerted to */
	private Reply especially(Req r) {
		List<String> watched = new ArrayList<String>();
		for (Map<String, String> t : types(r.get("memberUid"))) {
			if (Store.get(t, "especially").equals("1")) {
				watched.add(Store.get(t, "name"));
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> cl : Members.classesOf(store, r.get("memberUid"))) {
			List<Map<String, String>> checks = abnormal(Members.studentsOf(store, Store.get(cl, Store.UID)), r.get("day"), r.get("day"));
			for (Map.Entry<String, Integer> t : typeCounts(checks).entrySet()) {
				if (watched.contains(t.getKey())) {
					list.add(Json.obj("ExceptionName", t.getKey(), "ClassName", Store.get(cl, "className"),
							"totality", String.valueOf(t.getValue())));
				}
			}
		}
		return ok(Json.arr(list));
	}

	/**
	 * startTime, endTime, memberUid (a teacher, or the school): the abnormal checks of each day,
	 * the times each type was noted and, for the school, the abnormal checks of each class
	 */
	private Reply history(Req r, boolean school) {
		Map<String, String> me = Members.get(store, r.get("memberUid"));
		List<Map<String, String>> checks = abnormal(children(me), r.get("startTime"), r.get("endTime"));
		Map<String, Integer> days = new TreeMap<String, Integer>();
		for (Map<String, String> c : checks) {
			days.merge(Store.get(c, "day"), 1, Integer::sum);
		}
		List<JsonObject> perDay = new ArrayList<JsonObject>();
		for (Map.Entry<String, Integer> d : days.entrySet()) {
			perDay.add(Json.obj("Morningcheck_Date", d.getKey(), "count_s", String.valueOf(d.getValue())));
		}
		List<JsonObject> perType = new ArrayList<JsonObject>();
		for (Map.Entry<String, Integer> t : typeCounts(checks).entrySet()) {
			perType.add(Json.obj("Morningcheck_Type_Name", t.getKey(), "count_s", String.valueOf(t.getValue())));
		}
		JsonArray reply = Json.arr(part(Json.arr(perDay)), part(Json.arr(perType)));
		if (school) {
			List<JsonObject> perClass = new ArrayList<JsonObject>();
			for (Map<String, String> cl : Members.classesOf(store, Store.get(me, Store.UID))) {
				int n = abnormal(Members.studentsOf(store, Store.get(cl, Store.UID)), r.get("startTime"), r.get("endTime")).size();
				perClass.add(Json.obj("Class_Uid", Store.get(cl, Store.UID), "Class_Name", Store.get(cl, "className"),
						"count_s", String.valueOf(n)));
			}
			reply.add(part(Json.arr(perClass)));
		}
		return Reply.json(reply);
	}

	/**
	 * memberUid (the school), typeName: the school's own two types as "first,second"; an empty
	 * side clears that one. A type the head adds is one the head is alerted to.
	 */
	private Reply setTypes(Req r) {
		String[] names = r.get("typeName").split(",", -1);
		for (int i = 0; i < 2; i++) {
			String name = i < names.length ? names[i].trim() : "";
			List<Map<String, String>> old = store.where(TYPES, "companyMemberUid", r.get("memberUid"), "orderNumber", String.valueOf(i));
			store.rows(TYPES).removeAll(old);
			if (name.length() > 0) {
				Map<String, String> t = Store.row();
				t.put("companyMemberUid", r.get("memberUid"));
				t.put("name", name);
				t.put("orderNumber", String.valueOf(i));
				t.put("especially", "1");
				store.add(TYPES, t);
			}
		}
		return ok(new JsonArray());
	}

	/** memberUid (the school): its two own types (name null when unset), then the built-in ones */
	private Reply types(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = 0; i < 2; i++) {
			Map<String, String> t = firstOrNull(store.where(TYPES, "companyMemberUid", r.get("memberUid"), "orderNumber", String.valueOf(i)));
			list.add(Json.obj("Morningcheck_Type_OrderNumber", String.valueOf(i), "Morningcheck_Type_Name",
					t == null ? null : Store.get(t, "name")));
		}
		for (Map<String, String> t : store.where(TYPES, "companyMemberUid", "")) {
			list.add(Json.obj("Morningcheck_Type_OrderNumber", Store.get(t, "orderNumber"), "Morningcheck_Type_Name",
					Store.get(t, "name")));
		}
		return ok(Json.arr(list));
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

	/** memberUid (a teacher): the histories of the class's children, newest first; content is allergy&&&&illness */
	private Reply classHistories(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		List<Map<String, String>> children = children(Members.get(store, r.get("memberUid")));
		for (Map<String, String> d : Store.newestFirst(store.rows("diseases"))) {
			Map<String, String> child = Members.get(store, Store.get(d, "memberUid"));
			if (children.contains(child)) {
				list.add(Json.obj("Message_Uid", Store.get(d, Store.UID), "Message_MemberUid", Store.get(d, "memberUid"),
						"Message_Content", Store.get(d, "allergy") + "&&&&" + Store.get(d, "illness"),
						"Message_Status", Store.get(d, "status"), "Message_CreatDate", Store.get(d, Store.CREATED),
						"MemberRealName", Store.get(child, "studentName"), "MemberHeadImgPath", Store.get(child, "headPath")));
			}
		}
		return ok(Json.arr(list));
	}

	/** messageUid, memberUid: the history is reviewed */
	private Reply review(Req r) {
		Map<String, String> d = firstOrNull(store.where("diseases", Store.UID, r.get("messageUid"), "memberUid", r.get("memberUid")));
		if (d == null) {
			return Reply.json(Json.wsFail("没有这条资料"));
		}
		d.put("status", "1");
		return ok(new JsonArray());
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

	/** memberUid (a teacher): the class's children, with how many heights and weights each has */
	private Reply classChildren(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> s : children(Members.get(store, r.get("memberUid")))) {
			list.add(Json.obj("Student_Name", Store.get(s, "studentName"), "Student_MemberUid", Store.get(s, Store.UID),
					"MemberHeadImgPath", Store.get(s, "headPath"),
					"MemberDiseaseCount", String.valueOf(store.where("grows", "memberUid", Store.get(s, Store.UID)).size())));
		}
		return ok(Json.arr(list));
	}

	/** memberUid (a child), height, weight: a measurement of today */
	private Reply addGrow(Req r) {
		if (!Members.is(Members.get(store, r.get("memberUid")), "student")) {
			return Reply.json(Json.wsFail("没有幼儿"));
		}
		Map<String, String> g = Store.row();
		g.put("memberUid", r.get("memberUid"));
		g.put("height", r.get("height"));
		g.put("weight", r.get("weight"));
		store.add("grows", g);
		return ok(new JsonArray());
	}

	/** memberUid (the school): the term's weeks in order */
	private Reply weeks(Req r) {
		List<Map<String, String>> weeks = store.where("weeks", "companyMemberUid", r.get("memberUid"));
		weeks.sort((a, b) -> number(Store.get(a, "Week_Number")) - number(Store.get(b, "Week_Number")));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> w : weeks) {
			list.add(Json.obj("Week_Number", Store.get(w, "Week_Number"), "Week_Starttime", Store.get(w, "Week_Starttime"),
					"Week_Endtime", Store.get(w, "Week_Endtime"), "Week_Uid", Store.get(w, Store.UID)));
		}
		return ok(Json.arr(list));
	}

	/** The children a member sees: the school all of its own, a teacher the class's, a parent the own child */
	private List<Map<String, String>> children(Map<String, String> m) {
		if (Members.is(m, "company")) {
			return Members.ofCompany(store, Store.get(m, Store.UID), "student");
		} else if (Members.is(m, "teacher")) {
			return Members.studentsOf(store, Store.get(m, "classUid"));
		}
		return m == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(Arrays.asList(m));
	}

	/** The children's checks from one day to another (yyyy-MM-dd, both included) whose state is not well */
	private List<Map<String, String>> abnormal(List<Map<String, String>> children, String from, String to) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : store.rows(CHECKS)) {
			String day = Store.get(c, "day"), state = Store.get(c, "healthStatus");
			if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && !state.equals("0") && state.length() > 0
					&& children.contains(Members.get(store, Store.get(c, "memberUid")))) {
				found.add(c);
			}
		}
		return found;
	}

	/** How many times each type was noted in the checks, in the order first met */
	private static Map<String, Integer> typeCounts(List<Map<String, String>> checks) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, String> c : checks) {
			for (String type : symptoms(c)) {
				counts.merge(type, 1, Integer::sum);
			}
		}
		return counts;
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

	/** Whether a reminder of the child's parent covers the day */
	private boolean medicineOn(String memberUid, String day) {
		for (Map<String, String> m : store.where("medicines", "memberUid", memberUid)) {
			if (Store.get(m, "startTime").compareTo(day) <= 0 && Store.get(m, "endTime").compareTo(day) >= 0) {
				return true;
			}
		}
		return false;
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
