/*
 * Stands in for the backend's attendance calls: the card swipes at the
 * school gate with their snapshots (ModeCardMessage, ModeCardMessageByTeacher, the ModeCard
 * page), a child's month and day (ModeSystemCardMonth, ModeSystemCard), the classes' counts of a
 * day (ModeSystemCardDayClass, ModeSystemCardClassDetail) and the staff marking a child in, out
 * or back (AddCarsSystemMessage).
 *
 * The "cardEvents" table holds both kinds of event in the order they happened: swipes (memberUid,
 * img, created) come from the seed, where their day is given relative to the start (daysAgo, or
 * monthsAgo and day, with time); marks (memberUid, date, status) are added by the staff. A
 * child's state on a day starts at 未入园 and each event of that day moves it: a swipe
 * 未入园 -> 在园 -> 出园 -> 在园 ...; a mark only from the state it names (1: 未入园 -> 在园,
 * 2: 在园 -> 出园, 0: 出园 -> 在园). The school's "cardRules" row (lateAfter, earlyBefore) judges
 * a day's first and last swipe.
 */
package standin.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Cards {

	static final String EVENTS = "cardEvents";
	static final String NOT_IN = "未入园", IN = "在园", OUT = "出园";

	private final Store store;

	Cards(StandInServer s) {
		store = s.store;
		datesFromToday();
		s.route("ModeCardMessage", this::swipes);
		s.route("ModeCardMessageByTeacher", this::swipes);
		s.route("ModeCard", this::swipesPage);
		s.route("ModeSystemCardMonth", this::month);
		s.route("ModeSystemCard", this::day);
		s.route("ModeSystemCardDayClass", this::classes);
		s.route("ModeSystemCardClassDetail", this::classDetail);
		s.route("AddCarsSystemMessage", this::mark);
	}

	/** Gives the seed's swipes their time, counted back from today, and puts them in time order */
	private void datesFromToday() {
		LocalDate today = LocalDate.now();
		for (Map<String, String> e : store.rows(EVENTS)) {
			LocalDate d = null;
			if (e.containsKey("daysAgo")) {
				d = today.minusDays(Long.parseLong(e.get("daysAgo")));
			} else if (e.containsKey("monthsAgo")) {
				d = today.minusMonths(Long.parseLong(e.get("monthsAgo"))).withDayOfMonth(Integer.parseInt(e.get("day")));
			}
			if (d != null) {
				e.put(Store.CREATED, d + "T" + Store.get(e, "time"));
			}
		}
		Collections.sort(store.rows(EVENTS), (a, b) -> Store.get(a, Store.CREATED).compareTo(Store.get(b, Store.CREATED)));
	}

	static boolean isSwipe(Map<String, String> e) {
		return Store.get(e, "status").length() == 0;
	}

	/** The day (yyyy-MM-dd) an event counts for */
	static String day(Map<String, String> e) {
		return isSwipe(e) ? Store.get(e, Store.CREATED).substring(0, 10) : Store.get(e, "date");
	}

	/** The state an event moves a child to, or null when it cannot happen in this state */
	static String next(String state, Map<String, String> e) {
		String status = Store.get(e, "status");
		if (isSwipe(e)) {
			return state.equals(IN) ? OUT : IN;
		} else if (status.equals("1")) {
			return state.equals(NOT_IN) ? IN : null;
		} else if (status.equals("2")) {
			return state.equals(IN) ? OUT : null;
		} else if (status.equals("0")) {
			return state.equals(OUT) ? IN : null;
		}
		return null;
	}

	/** The state each event of a child left the child in, the events in the order they happened */
	private Map<Map<String, String>, String> replay(String memberUid) {
		Map<String, String> states = new LinkedHashMap<String, String>();
		Map<Map<String, String>, String> after = new LinkedHashMap<Map<String, String>, String>();
		for (Map<String, String> e : store.where(EVENTS, "memberUid", memberUid)) {
			String to = next(states.getOrDefault(day(e), NOT_IN), e);
			if (to != null) {
				states.put(day(e), to);
				after.put(e, to);
			}
		}
		return after;
	}

	/** A child's state at the end of the day's events so far */
	String state(String memberUid, String date) {
		String state = NOT_IN;
		for (Map.Entry<Map<String, String>, String> e : replay(memberUid).entrySet()) {
			if (day(e.getKey()).equals(date)) {
				state = e.getValue();
			}
		}
		return state;
	}

	static String childName(Map<String, String> m) {
		String name = Store.get(m, "studentName");
		return name.length() > 0 ? name : Store.get(m, "realName");
	}

	/** Whose swipes a member sees: a parent the child's, a teacher the class's, the school all */
	private List<Map<String, String>> swipesSeenBy(Map<String, String> me) {
		List<String> children = new ArrayList<String>();
		if (Members.is(me, "student")) {
			children.add(Store.get(me, Store.UID));
		} else {
			for (Map<String, String> c : Members.classesSeenBy(store, me)) {
				for (Map<String, String> s : Members.studentsOf(store, Store.get(c, Store.UID))) {
					children.add(Store.get(s, Store.UID));
				}
			}
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : store.rows(EVENTS)) {
			if (isSwipe(e) && children.contains(Store.get(e, "memberUid"))) {
				list.add(e);
			}
		}
		return list;
	}

	/** The text of a swipe: the child, the time and whether it came in or left */
	private String content(Map<String, String> swipe) {
		String child = childName(Members.get(store, Store.get(swipe, "memberUid")));
		String to = replay(Store.get(swipe, "memberUid")).get(swipe);
		return child + " " + Store.get(swipe, Store.CREATED).substring(0, 16).replace('T', ' ') + " 刷卡"
				+ (OUT.equals(to) ? "离园" : "入园");
	}

	/** memberUid, page, pageSize: the swipes the member sees, newest first */
	private Reply swipes(Req r) {
		List<Map<String, String>> found = swipesSeenBy(Members.get(store, r.get("memberUid")));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> e : Store.page(Store.newestFirst(found), r.get("page"), r.get("pageSize"))) {
			list.add(Json.obj("Message_Img", Store.get(e, "img"), "Message_CreatDate", Store.get(e, Store.CREATED),
					"Message_Content", content(e)));
		}
		return Reply.json(Json.arr(list));
	}

	/** memberUid: the URL of a page listing the swipes the member sees (the older record screen) */
	private Reply swipesPage(Req r) {
		String uid = "cards-" + r.get("memberUid");
		StringBuilder html = new StringBuilder();
		for (Map<String, String> e : Store.newestFirst(swipesSeenBy(Members.get(store, r.get("memberUid"))))) {
			html.append("<p>").append(content(e)).append("<br/><img src=\"").append(Store.get(e, "img")).append("\"/></p>\n");
		}
		Map<String, String> page = store.get("pages", uid);
		if (page == null) {
			page = Store.row();
			page.put(Store.UID, uid);
			page.put("title", "打卡记录");
			store.rows("pages").add(page);
		}
		page.put("content", html.toString());
		return Reply.json(Json.arr(Json.obj("CardUrl", Pages.url("pages", uid))));
	}

	/** A child's swipes on a day, in time order */
	private List<Map<String, String>> swipesOn(String memberUid, String date) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : store.where(EVENTS, "memberUid", memberUid)) {
			if (isSwipe(e) && day(e).equals(date)) {
				list.add(e);
			}
		}
		return list;
	}

	/**
	 * memberUid, year, month (1-12): each day of the month with swipes, judged by its first and
	 * last swipe: 异常 a past day with a single swipe, 迟到 in after lateAfter, 早退 out before
	 * earlyBefore, else 正常
	 */
	private Reply month(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		Map<String, String> rules = store.first("cardRules", "companyMemberUid", Store.get(m, "companyMemberUid"));
		String prefix = String.format("%04d-%02d-", Integer.parseInt(r.get("year").trim()), Integer.parseInt(r.get("month").trim()));
		String today = LocalDate.now().toString();
		Map<String, List<Map<String, String>>> days = new LinkedHashMap<String, List<Map<String, String>>>();
		for (Map<String, String> e : store.where(EVENTS, "memberUid", r.get("memberUid"))) {
			if (isSwipe(e) && day(e).startsWith(prefix)) {
				days.computeIfAbsent(day(e), d -> new ArrayList<Map<String, String>>()).add(e);
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map.Entry<String, List<Map<String, String>>> d : days.entrySet()) {
			List<Map<String, String>> swipes = d.getValue();
			String in = Store.get(swipes.get(0), Store.CREATED).substring(11);
			String out = swipes.size() > 1 ? Store.get(swipes.get(swipes.size() - 1), Store.CREATED).substring(11) : null;
			String status = "正常";
			if (out == null && d.getKey().compareTo(today) < 0) {
				status = "异常";
			} else if (in.compareTo(Store.get(rules, "lateAfter")) > 0) {
				status = "迟到";
			} else if (out != null && out.compareTo(Store.get(rules, "earlyBefore")) < 0) {
				status = "早退";
			}
			list.add(Json.obj("CardStatus", status, "Message_MemberUid", r.get("memberUid"), "timeDate", d.getKey()));
		}
		return Reply.json(Json.arr(list));
	}

	/** memberUid, date: the day's first and last swipe (in and out), or its one swipe */
	private Reply day(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		List<Map<String, String>> swipes = swipesOn(r.get("memberUid"), r.get("date"));
		if (swipes.size() > 2) {
			swipes = List.of(swipes.get(0), swipes.get(swipes.size() - 1));
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> e : swipes) {
			list.add(Json.obj("MemberRealName", childName(m), "MemberHeadImgPath", Store.get(m, "headPath"),
					"CardImgPath", Store.get(e, "img"), "Message_CreatDate", Store.get(e, Store.CREATED)));
		}
		return Reply.json(Json.arr(list));
	}

	/** The children of a class by their state on a day */
	private Map<String, List<Map<String, String>>> byState(String classUid, String date) {
		Map<String, List<Map<String, String>>> by = new LinkedHashMap<String, List<Map<String, String>>>();
		for (String state : new String[] { NOT_IN, IN, OUT }) {
			by.put(state, new ArrayList<Map<String, String>>());
		}
		for (Map<String, String> s : Members.studentsOf(store, classUid)) {
			by.get(state(Store.get(s, Store.UID), date)).add(s);
		}
		return by;
	}

	/** memberUid, date: the classes the member sees, each with its counts of the day */
	private Reply classes(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> c : Members.classesSeenBy(store, Members.get(store, r.get("memberUid")))) {
			Map<String, List<Map<String, String>>> by = byState(Store.get(c, Store.UID), r.get("date"));
			list.add(Json.obj("Class_Name", Store.get(c, "className"), "Class_Uid", Store.get(c, Store.UID),
					"NoInCount", by.get(NOT_IN).size(), "LeaveCount", by.get(OUT).size(), "ComeCount", by.get(IN).size()));
		}
		return Reply.json(Json.arr(list));
	}

	/** classUid, date: the class's counts and each child with its state */
	private Reply classDetail(Req r) {
		Map<String, List<Map<String, String>>> by = byState(r.get("classUid"), r.get("date"));
		JsonArray items = new JsonArray();
		for (Map.Entry<String, List<Map<String, String>>> state : by.entrySet()) {
			for (Map<String, String> s : state.getValue()) {
				items.add(Json.obj("memberSex", Store.get(s, "sex"), "memberName", childName(s), "memberStatus", state.getKey(),
						"memberHeadImgUrl", Store.get(s, "headPath"), "memberUid", Store.get(s, Store.UID)));
			}
		}
		return Reply.json(Json.arr(Json.obj("NoInCount", by.get(NOT_IN).size(), "ComeCount", by.get(IN).size(),
				"LeaveCount", by.get(OUT).size(), "itemsCard", items)));
	}

	/** memberUid, date, status: a mark by the staff, stored when the child's state allows it */
	private Reply mark(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		Map<String, String> e = Store.row();
		e.put("memberUid", r.get("memberUid"));
		e.put("date", r.get("date"));
		e.put("status", r.get("status"));
		boolean ok = Members.is(m, "student") && r.get("date").length() > 0
				&& next(state(r.get("memberUid"), r.get("date")), e) != null;
		if (ok) {
			store.add(EVENTS, e);
		}
		return Reply.json(Json.status(ok));
	}
}
