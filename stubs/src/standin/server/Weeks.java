/*
 * Stands in for the backend's weekly cookbooks and teaching plans: the
 * week numbers of the term (the "weeks" rows that Health's ModeWeek serves), the CookBook web
 * service that adds or replaces a week's cookbook picture (kept in Home's "cookbooks" rows, whose
 * page ModePreschoolCookbook hands out) and the teaching plans of a class and week ("enducations": companyMemberUid,
 * classUid, weekNumber, title, content with the picture as an img tag), each shown as a page.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.google.gson.JsonObject;

public class Weeks {

	private final Store store;
	private final Uploads uploads;

	Weeks(StandInServer s) {
		store = s.store;
		uploads = s.uploads;
		s.route("ModeStudentWeek", this::weekNumbers);
		s.route("ws:EditCookBookStatus", this::cookbookStatus);
		s.route("ws:AddCookBook", this::addCookbook);
		s.route("ws:EditCookBook", r -> picture(store.get("cookbooks", r.get("cookBookUid")), r));
		s.route("ModePreschoolEnducation", this::plan);
		s.route("ws:EditEnducationStatus", this::planStatus);
		s.route("ws:AddEnducationk", this::addPlan);
		s.route("ws:EditEnducationk", r -> picture(store.get("enducations", r.get("enducationUid")), r));
	}

	/** The week numbers there are, in order */
	private Reply weekNumbers(Req r) {
		TreeSet<Integer> numbers = new TreeSet<Integer>();
		for (Map<String, String> w : store.rows("weeks")) {
			numbers.add(Integer.parseInt(Store.get(w, "Week_Number")));
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int n : numbers) {
			list.add(Json.obj("Week_Number", String.valueOf(n)));
		}
		return Reply.json(Json.arr(list));
	}

	private Map<String, String> first(String table, String... columnValues) {
		List<Map<String, String>> found = store.where(table, columnValues);
		return found.isEmpty() ? null : found.get(0);
	}

	private boolean isWeek(String school, String weekNumber) {
		return !store.where("weeks", "companyMemberUid", school, "Week_Number", weekNumber).isEmpty();
	}

	/** content "edit" with the week's cookbook uid ("" for none yet) when the school has that week */
	private Reply cookbookStatus(Req r) {
		Map<String, String> book = first("cookbooks", "companyMemberUid", r.get("memberUid"), "weekNumber", r.get("weekNumber"));
		boolean week = isWeek(r.get("memberUid"), r.get("weekNumber"));
		return Reply.json(Json.ws(Json.arr(Json.obj("content", week ? "edit" : "noWeek", "cookBookUid", Store.get(book, Store.UID)))));
	}

	/** memberUid (a school), weekNumber, pic64Data: the week's cookbook (its picture replaced if it has one) */
	private Reply addCookbook(Req r) throws Exception {
		String school = r.get("memberUid");
		if (!isWeek(school, r.get("weekNumber"))) {
			return Reply.json(Json.wsFail("没有这一周"));
		}
		Map<String, String> row = first("cookbooks", "companyMemberUid", school, "weekNumber", r.get("weekNumber"));
		if (row == null) {
			row = Store.row();
			row.put("companyMemberUid", school);
			row.put("weekNumber", r.get("weekNumber"));
			row.put("title", "第" + r.get("weekNumber") + "周食谱");
			row = store.add("cookbooks", row);
		}
		return picture(row, r);
	}

	/** memberUid, classUid, weekNumber: the page of the class's plan for that week, "" when none */
	private Reply plan(Req r) {
		Map<String, String> plan = first("enducations", "classUid", r.get("classUid"), "weekNumber", r.get("weekNumber"));
		return Reply.json(Json.arr(Json.obj("EnducationUrl", plan == null ? "" : Pages.url("enducations", Store.get(plan, Store.UID)))));
	}

	/** memberUid, classUid, weekNumber: "edit" with the plan's uid ("" for none) for the staff of the class's school */
	private Reply planStatus(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		Map<String, String> c = store.get("classes", r.get("classUid"));
		boolean staff = !Members.is(m, "student") && c != null && Store.get(c, "companyMemberUid").equals(Store.get(m, "companyMemberUid"));
		Map<String, String> plan = first("enducations", "classUid", r.get("classUid"), "weekNumber", r.get("weekNumber"));
		boolean edit = staff && isWeek(Store.get(c, "companyMemberUid"), r.get("weekNumber"));
		return Reply.json(Json.ws(Json.arr(Json.obj("content", edit ? "edit" : "view", "enducationUid", Store.get(plan, Store.UID)))));
	}

	/** memberUid (staff), classUid, weekNumber, pic64Data: the class's plan for the week (its picture replaced if it has one) */
	private Reply addPlan(Req r) throws Exception {
		Map<String, String> c = store.get("classes", r.get("classUid"));
		if (c == null || !isWeek(Store.get(c, "companyMemberUid"), r.get("weekNumber"))) {
			return Reply.json(Json.wsFail("没有这个班级或这一周"));
		}
		Map<String, String> row = first("enducations", "classUid", r.get("classUid"), "weekNumber", r.get("weekNumber"));
		if (row == null) {
			row = Store.row();
			row.put("companyMemberUid", Store.get(c, "companyMemberUid"));
			row.put("classUid", r.get("classUid"));
			row.put("weekNumber", r.get("weekNumber"));
			row.put("title", Store.get(c, "className") + "第" + r.get("weekNumber") + "周教学计划");
			row = store.add("enducations", row);
		}
		return picture(row, r);
	}

	/** Stores pic64Data as the row's picture, replacing the one its page showed */
	private Reply picture(Map<String, String> row, Req r) throws Exception {
		if (row == null || r.get("pic64Data").length() == 0) {
			return Reply.json(Json.wsFail(row == null ? "不存在" : "没有图片"));
		}
		row.put("content", "<img src=\"" + uploads.saveBase64(r.get("pic64Data"), "") + "\"/>");
		return Reply.json(Json.ws(Json.arr(Json.obj("content", "ok"))));
	}
}
