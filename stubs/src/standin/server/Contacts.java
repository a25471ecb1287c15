/*
 * Stands in for the backend's contact calls: teachers, classes with their
 * children, friends and friend requests, member search and details, system messages (friend and
 * class-join requests), and the Contact web service's group SMS (contact groups, class members,
 * the school's remaining SMS count, sending).
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Contacts {

	private final Store store;

	Contacts(StandInServer s) {
		store = s.store;
		s.route("ModeTeacher", this::teachers);
		s.route("ModeStudent", this::students);
		s.route("ModeIMFriend", this::friends);
		s.route("AddModeIMFriend", this::askFriend);
		s.route("ModeMemberSearch", this::search);
		s.route("ModeMember", this::member);
		s.route("ModeSystemMessage", this::systemMessages);
		s.route("EditModeSystemMessage", this::answerFriend);
		s.route("ws:AgreeJoinClass", this::answerJoinClass);
		s.route("ws:ModeContactsList", this::contactGroups);
		s.route("ws:ModePreschoolClassStudent", this::classMembers);
		s.route("ws:MessageCount", this::smsCount);
		s.route("ws:AddModeNoteRecordAll", this::sendSms);
	}

	/**
	 * memberUid: a parent sees the teachers of the child's class, others every teacher of the
	 * school. Member_Client_Status is "0" online, "1" offline, as in ModeMember.
	 */
	private Reply teachers(Req r) {
		Map<String, String> me = Members.get(store, r.get("memberUid"));
		List<Map<String, String>> teachers = new ArrayList<Map<String, String>>();
		if (!Members.is(me, "student")) {
			teachers = Members.ofCompany(store, Store.get(me, "companyMemberUid"), "teacher");
		} else if (Store.get(me, "classUid").length() > 0) {
			teachers = store.where(Members.TABLE, "classUid", Store.get(me, "classUid"), "roleName", "teacher");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> t : teachers) {
			if (t == me) {
				continue;
			}
			list.add(Json.obj("Member_Login_Name", Store.get(t, "loginName"), "Member_Real_Name", Store.get(t, "realName"),
					"Teacher_MemberUid", Store.get(t, Store.UID), "MemberHeadImgPath", Store.get(t, "headPath"),
					"Member_Mp", Json.orNull(Store.get(t, "memberMp")), "Member_Client_Status", Members.online(t) ? "0" : "1",
					"Teacher_Sex", Store.get(t, "sex")));
		}
		return Reply.json(Json.arr(list));
	}

	/**
	 * memberUid: the classes the member sees (a school all of them), each with its children
	 * (for a parent, the classmates); classUid instead names one class. With weekNumber each
	 * child also tells whether it has the teacher's comment for that week (CommentStatus "1").
	 */
	private Reply students(Req r) {
		Map<String, String> me = Members.get(store, r.get("memberUid"));
		List<Map<String, String>> classes = new ArrayList<Map<String, String>>();
		if (r.get("classUid").length() > 0) {
			if (store.get("classes", r.get("classUid")) != null) {
				classes.add(store.get("classes", r.get("classUid")));
			}
		} else {
			classes = Members.classesSeenBy(store, me);
		}
		boolean week = r.has("weekNumber");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> c : classes) {
			JsonArray children = new JsonArray();
			for (Map<String, String> s : Members.studentsOf(store, Store.get(c, Store.UID))) {
				if (s == me) {
					continue;
				}
				JsonObject child = Json.obj("Member_Login_Name", Store.get(s, "loginName"),
						"Member_Real_Name", Store.get(s, "realName"), "Student_MemberUid", Store.get(s, Store.UID),
						"MemberHeadImgPath", Store.get(s, "headPath"), "Student_Sex", Store.get(s, "sex"));
				if (week) {
					boolean commented = !store.where("studentComments", "memberUid", Store.get(s, Store.UID),
							"weekNumber", r.get("weekNumber")).isEmpty();
					child.addProperty("CommentStatus", commented ? "1" : "0");
				}
				children.add(child);
			}
			list.add(Json.obj("Class_Name", Store.get(c, "className"), "Class_Uid", Store.get(c, Store.UID),
					"itemsStu", children));
		}
		return Reply.json(Json.arr(list));
	}

	/** memberUid: the member's friends; Friend_Status 1 online, 0 offline */
	private Reply friends(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> f : store.where("friends", "memberUid", r.get("memberUid"))) {
			Map<String, String> m = Members.get(store, Store.get(f, "friendUid"));
			if (m != null) {
				list.add(Json.obj("Friend_Add_MemberUid", Store.get(m, Store.UID), "Member_Login_Name", Store.get(m, "loginName"),
						"Member_Real_Name", Store.get(m, "realName"), "MemberHeadImgPath", Store.get(m, "headPath"),
						"Friend_Status", Members.online(m) ? 1 : 0));
			}
		}
		return Reply.json(Json.arr(list));
	}

	/**
	 * memberUid asks friendAddMemberuid to be friends: a system message (type 0) to the other
	 * side. The app reads status "0" as sent and "1" as not (already friends, already asked, ...).
	 */
	private Reply askFriend(Req r) {
		Map<String, String> me = Members.get(store, r.get("memberUid"));
		Map<String, String> other = Members.get(store, r.get("friendAddMemberuid"));
		boolean can = me != null && other != null && me != other
				&& store.where("friends", "memberUid", r.get("memberUid"), "friendUid", r.get("friendAddMemberuid")).isEmpty()
				&& store.where("systemMessages", "fromUid", r.get("memberUid"), "toUid", r.get("friendAddMemberuid"),
						"type", "0", "status", "0").isEmpty();
		if (can) {
			Map<String, String> msg = Store.row();
			msg.put("fromUid", Store.get(me, Store.UID));
			msg.put("toUid", Store.get(other, Store.UID));
			msg.put("type", "0");
			msg.put("status", "0");
			msg.put("content", Store.get(me, "realName") + "请求添加您为好友");
			store.add("systemMessages", msg);
		}
		return Reply.json(Json.arr(Json.obj("status", can ? "0" : "1", "error", "0")));
	}

	/** keyWord: members whose name, login or phone contains it */
	private Reply search(Req r) {
		String key = r.get("keyWord");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> m : store.rows(Members.TABLE)) {
			if (key.length() > 0 && Store.get(m, "roleUser").length() == 0
					&& (Store.get(m, "realName").contains(key) || Store.get(m, "loginName").contains(key)
							|| Store.get(m, "memberMp").contains(key))) {
				list.add(Json.obj("Member_Uid", Store.get(m, Store.UID), "Member_Real_Name", Store.get(m, "realName"),
						"MemberHeadImgPath", Store.get(m, "headPath")));
			}
		}
		return Reply.json(Json.arr(list));
	}

	/** memberUid: a parent's details with the child's; Member_Client_Status 1 is offline here */
	private Reply member(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		JsonArray list = new JsonArray();
		if (m != null) {
			list.add(Json.obj("Member_Uid", Store.get(m, Store.UID), "Student_IncomeDate", Json.orNull(Store.get(m, "incomeDate")),
					"companyName", Store.get(Members.company(store, m), "companyName"), "Member_Mp", Json.orNull(Store.get(m, "memberMp")),
					"Member_CreatDate", Store.get(m, Store.CREATED), "FamilyImgPath", Store.get(m, "familyImgPath"),
					"Member_Login_Name", Store.get(m, "loginName"), "Member_Email", Store.get(m, "email"),
					"Student_Sex", Store.get(m, "sex"), "Student_Name", Store.get(m, "studentName"),
					"Member_ClientId", Store.get(m, "clientId"), "MemberHeadImgPath", Store.get(m, "headPath"),
					"realName", Store.get(m, "realName"), "className", Members.className(store, Store.get(m, "classUid")),
					"Member_Code", Store.get(m, "memberCode"), "Brithday", Json.orNull(Store.get(m, "birthday")),
					"Member_Client_Status", Members.online(m) ? 0 : 1));
		}
		return Reply.json(list);
	}

	/** memberUid: the messages sent to the member, newest first */
	private Reply systemMessages(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> m : Store.newestFirst(store.where("systemMessages", "toUid", r.get("memberUid")))) {
			list.add(Json.obj("Message_MemberUid", Store.get(m, "fromUid"), "Message_CreatDate", Store.get(m, Store.CREATED),
					"Message_Uid", Store.get(m, Store.UID), "Message_Type_Uid", Store.get(m, "type"),
					"Message_SendToMemberUid", Store.get(m, "toUid"), "Message_Card_Status", Store.get(m, "cardStatus"),
					"Message_Status", Store.get(m, "status"), "Message_Content", Store.get(m, "content")));
		}
		return Reply.json(Json.arr(list));
	}

	/** memberUid answers the friend request messageUid of sendToMemberUid: status 1 agree, 0 refuse */
	private Reply answerFriend(Req r) {
		Map<String, String> msg = store.get("systemMessages", r.get("messageUid"));
		if (msg == null || !Store.get(msg, "type").equals("0")) {
			return Reply.json(Json.status(false));
		}
		boolean agree = r.get("status").equals("1");
		msg.put("status", agree ? "1" : "2");
		if (agree) {
			befriend(Store.get(msg, "fromUid"), Store.get(msg, "toUid"));
			befriend(Store.get(msg, "toUid"), Store.get(msg, "fromUid"));
		}
		return Reply.json(Json.status(true));
	}

	/** messageUid, status: a teacher lets the asker of a class-join request (type 2) into the class */
	private Reply answerJoinClass(Req r) {
		Map<String, String> msg = store.get("systemMessages", r.get("messageUid"));
		if (msg == null || !Store.get(msg, "type").equals("2")) {
			return Reply.text(Json.arr(Json.obj("result", "消息不存在", "code", "10001")).toString());
		}
		boolean agree = r.get("status").equals("1");
		msg.put("status", agree ? "1" : "2");
		Map<String, String> asker = Members.get(store, Store.get(msg, "fromUid"));
		if (agree && asker != null) {
			asker.put("classUid", Store.get(msg, "classUid"));
		}
		return Reply.text(Json.arr(Json.obj("result", agree ? "已同意加入班级" : "已拒绝加入班级", "code", "10000")).toString());
	}

	/** companyMemberUid: [1] the school's teachers, [2] its classes with their sizes ([0] is not read) */
	private Reply contactGroups(Req r) {
		String school = r.get("companyMemberUid");
		List<JsonObject> teachers = new ArrayList<JsonObject>();
		for (Map<String, String> t : Members.ofCompany(store, school, "teacher")) {
			teachers.add(Json.obj("Teacher_MemberUid", Store.get(t, Store.UID), "Teacher_CreatDate", Store.get(t, Store.CREATED),
					"T_MemberUid", school, "Teacher_Sex", Store.get(t, "sex"),
					"Teacher_Content", Members.className(store, Store.get(t, "classUid")), "Teacher_Name", Store.get(t, "realName"),
					"Teacher_Uid", Store.get(t, Store.UID), "Member_Login_Name", Store.get(t, "loginName"),
					"Member_Real_Name", Store.get(t, "realName"), "Member_Client_Status", Members.online(t) ? "0" : "1",
					"Member_Mp", Store.get(t, "memberMp"), "Member_ClientId", Store.get(t, "clientId")));
		}
		List<JsonObject> classes = new ArrayList<JsonObject>();
		for (Map<String, String> c : Members.classesOf(store, school)) {
			classes.add(Json.obj("Class_Uid", Store.get(c, Store.UID), "Class_Name", Store.get(c, "className"),
					"Class_Count", Members.studentsOf(store, Store.get(c, Store.UID)).size(), "Class_MemberUid", school));
		}
		JsonArray reply = Json.ws(new JsonArray());
		reply.add(Json.ws(Json.arr(teachers)).get(0));
		reply.add(Json.ws(Json.arr(classes)).get(0));
		return Reply.text(reply.toString());
	}

	/** classUid: the children of the class, as a bare array */
	private Reply classMembers(Req r) {
		String className = Members.className(store, r.get("classUid"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> s : Members.studentsOf(store, r.get("classUid"))) {
			list.add(Json.obj("Class_Name", className, "Student_Name", Store.get(s, "studentName"),
					"Student_Uid", Store.get(s, Store.UID), "Student_MemberUid", Store.get(s, Store.UID),
					"Member_Mp", Store.get(s, "memberMp"), "Member_Real_Name", Store.get(s, "realName")));
		}
		return Reply.text(Json.arr(list).toString());
	}

	/** companyMemberUid: how many SMS the school has left */
	private Reply smsCount(Req r) {
		return Reply.text(Json.ws(Json.arr(Json.obj("count", smsLeft(Members.get(store, r.get("companyMemberUid")))))).toString());
	}

	/**
	 * A group SMS from memberUid: to everyone of the school (type All), its teachers
	 * (AllTeacher), its parents (AllStudent), or the members of recordToMemberuid and the classes
	 * of recordToClass (comma lists; the empty class is the teachers' group). Each recipient
	 * costs one of the school's SMS; result is the text the app shows.
	 */
	private Reply sendSms(Req r) {
		Map<String, String> school = Members.get(store, r.get("companyMemberUid"));
		String schoolUid = r.get("companyMemberUid");
		String type = r.get("type");
		Set<Map<String, String>> to = new LinkedHashSet<Map<String, String>>();
		if (type.equalsIgnoreCase("All") || type.equalsIgnoreCase("AllTeacher")) {
			to.addAll(Members.ofCompany(store, schoolUid, "teacher"));
		}
		if (type.equalsIgnoreCase("All") || type.equalsIgnoreCase("AllStudent")) {
			to.addAll(Members.ofCompany(store, schoolUid, "student"));
		}
		for (String uid : r.get("recordToMemberuid").split(",")) {
			if (Members.get(store, uid.trim()) != null) {
				to.add(Members.get(store, uid.trim()));
			}
		}
		if (r.get("recordToClass").length() > 0) {
			for (String classUid : r.get("recordToClass").split(",", -1)) {
				to.addAll(classUid.trim().length() == 0 ? Members.ofCompany(store, schoolUid, "teacher")
						: Members.studentsOf(store, classUid.trim()));
			}
		}
		int left = smsLeft(school);
		boolean sent = false;
		String result;
		if (school == null || to.isEmpty()) {
			result = "请选择收信人";
		} else if (to.size() > left) {
			result = "短信余额不足，剩余" + left + "条";
		} else {
			for (Map<String, String> m : to) {
				Map<String, String> note = Store.row();
				note.put("memberUid", r.get("memberUid"));
				note.put("companyMemberUid", schoolUid);
				note.put("toMemberUid", Store.get(m, Store.UID));
				note.put("memberMp", Store.get(m, "memberMp"));
				note.put("content", r.get("recordContent"));
				store.add("noteRecords", note);
			}
			school.put("smsCount", String.valueOf(left - to.size()));
			result = "发送成功，共" + to.size() + "人";
			sent = true;
		}
		return Reply.text(Json.arr(Json.obj("result", result, "code", sent ? "10000" : "10001")).toString());
	}

	private static int smsLeft(Map<String, String> school) {
		try {
			return Integer.parseInt(Store.get(school, "smsCount"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void befriend(String memberUid, String friendUid) {
		if (store.where("friends", "memberUid", memberUid, "friendUid", friendUid).isEmpty()) {
			Map<String, String> f = Store.row();
			f.put("memberUid", memberUid);
			f.put("friendUid", friendUid);
			store.add("friends", f);
		}
	}
}
