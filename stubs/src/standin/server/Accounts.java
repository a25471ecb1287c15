/*
 * Stands in for the backend's login, registration and account calls:
 * login.aspx, AddModeMember, EditMemberPassword, LoginOut, MemberClientId and the Register /
 * Password web services (SMS codes, school, parent and teacher registration, invitations,
 * forgotten password). There is no SMS gateway: a code or an invitation's text is returned in
 * the reply's "content", where the app reads it.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Accounts {

	private final Store store;
	private final Random random = new Random();

	Accounts(StandInServer s) {
		store = s.store;
		s.route("login.aspx", this::login);
		s.route("AddModeMember", this::regist);
		s.route("EditMemberPassword", this::editPassword);
		s.route("LoginOut", this::loginOut);
		s.route("MemberClientId", this::clientId);
		s.route("ws:ValidateCode", r -> smsCode(r, false));
		s.route("ws:ValidatePwdCode", r -> smsCode(r, true));
		s.route("ws:RegistCompanyMember", this::registCompanyMember);
		s.route("ws:RegistCompany", this::registCompany);
		s.route("ws:FosterRoleList", this::fosterRoles);
		s.route("ws:RegistStudent", this::registStudent);
		s.route("ws:GradeClass", this::gradeClass);
		s.route("ws:RegistTeacher", this::registTeacher);
		s.route("ws:RegistStudentMember", r -> invite(r, "student"));
		s.route("ws:RegistTeacherMember", r -> invite(r, "teacher"));
		s.route("ws:ForgetPassword", this::forgetPassword);
	}

	/** LoginName (login name or phone), pwd: [user] or a failure marker */
	private Reply login(Req r) {
		Map<String, String> m = Members.byLogin(store, r.get("LoginName"));
		if (m == null || !Store.get(m, "passWord").equals(r.get("pwd"))) {
			return Reply.json(Json.arr(Json.obj("status", "0", "error", "1", "message", "用户名或密码错误")));
		}
		m.put("online", "1");
		return Reply.json(Json.arr(Members.user(store, m)));
	}

	/** Self-registration: a parent's account that still has to name its child; a phone already in use is refused */
	private Reply regist(Req r) {
		if (Members.byLogin(store, r.get("loginName")) != null) {
			return Reply.json(Json.arr(Json.obj("status", "1", "error", "0", "message", "hasUser")));
		}
		if (Members.byLogin(store, r.get("memberMp")) != null) {
			return Reply.json(Json.arr(Json.obj("status", "0", "error", "1", "message", "该手机号已注册")));
		}
		Map<String, String> m = newMember(r.get("loginName"), r.get("memberMp"), r.get("passWord"), "student");
		m.put("realName", r.get("realName"));
		m.put("email", r.get("email"));
		m.put("sex", r.get("sex"));
		return Reply.json(Json.arr(Json.obj("status", "1", "error", "0", "message", Store.get(m, Store.UID))));
	}

	private Reply editPassword(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		if (m == null || !Store.get(m, "passWord").equals(r.get("memberOldPassword"))) {
			return Reply.json(Json.arr(Json.obj("status", "0", "error", "1", "message", "原密码错误")));
		}
		m.put("passWord", r.get("memberPassword"));
		return Reply.json(Json.status(true));
	}

	private Reply loginOut(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		if (m != null) {
			m.put("online", "0");
		}
		return Reply.json(Json.status(m != null));
	}

	/** Binds the push client id of the member's device */
	private Reply clientId(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		if (m != null) {
			m.put("clientId", r.get("MemberClientId"));
			m.put("online", "1");
		}
		return Reply.json(Json.status(m != null));
	}

	/**
	 * A new 4-digit code for the phone, kept with it. Registering (ValidateCode) needs a new
	 * number and reads the code at offset 6 of content; a new password (ValidatePwdCode) needs a
	 * registered one and reads it at offset 4.
	 */
	private Reply smsCode(Req r, boolean forPassword) {
		String phone = r.get("memberMp");
		boolean registered = Members.byLogin(store, phone) != null;
		if (phone.length() == 0 || registered != forPassword) {
			return Reply.text(Json.wsFail(registered ? "该手机号已注册" : "该手机号未注册").toString());
		}
		String code = String.format("%04d", random.nextInt(10000));
		String kind = forPassword ? "password" : "regist";
		store.rows("smsCodes").removeAll(store.where("smsCodes", "memberMp", phone, "kind", kind));
		Map<String, String> row = Store.row();
		row.put("memberMp", phone);
		row.put("kind", kind);
		row.put("code", code);
		store.add("smsCodes", row);
		String content = forPassword ? "验证码为" + code + "，您正在找回密码，请勿泄露。"
				: "您的验证码为" + code + "，10分钟内有效，请勿泄露。";
		return ws(Json.obj("memberMp", phone, "content", content));
	}

	/** A school's account: the phone and a password; the school's details follow (RegistCompany) */
	private Reply registCompanyMember(Req r) {
		String phone = r.get("memberMp");
		if (phone.length() == 0 || Members.byLogin(store, phone) != null) {
			return Reply.text(Json.wsFail("该手机号已注册").toString());
		}
		Map<String, String> m = newMember(phone, phone, r.get("passWord"), "company");
		m.put("companyMemberUid", Store.get(m, Store.UID));
		m.put("smsCount", "0");
		return ws(Json.obj("memberUid", Store.get(m, Store.UID)));
	}

	/** Completes a school: its name and the head's name; the school gets the seed's grade names */
	private Reply registCompany(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		if (m == null || !Members.is(m, "company")) {
			return Reply.text(Json.wsFail("用户不存在").toString());
		}
		m.put("companyName", r.get("companyName"));
		m.put("realName", r.get("linkName"));
		m.put("roleUser", "");
		String uid = Store.get(m, Store.UID);
		if (store.where("grades", "companyMemberUid", uid).isEmpty()) {
			for (Map<String, String> template : store.where("grades", "companyMemberUid", "")) {
				Map<String, String> g = Store.row();
				g.put("gradeName", Store.get(template, "gradeName"));
				g.put("companyMemberUid", uid);
				store.add("grades", g);
			}
		}
		return ws(Members.user(store, m));
	}

	private Reply fosterRoles(Req r) {
		List<JsonObject> roles = new ArrayList<JsonObject>();
		for (Map<String, String> role : store.rows("fosterRoles")) {
			roles.add(Json.obj("Foster_Role_Name", Store.get(role, "name"), "Foster_Role_Uid", Store.get(role, Store.UID)));
		}
		return Reply.text(Json.ws(Json.arr(roles)).toString());
	}

	/** Completes a parent's account: the child's name, the parent's role (爸爸, ...) and a password */
	private Reply registStudent(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		if (m == null) {
			return Reply.text(Json.wsFail("用户不存在").toString());
		}
		String role = Store.get(store.get("fosterRoles", r.get("fosterRoleUid")), "name");
		m.put("studentName", r.get("studentName"));
		m.put("fosterRoleUid", r.get("fosterRoleUid"));
		m.put("realName", r.get("studentName") + role);
		m.put("passWord", r.get("passWord"));
		m.put("roleUser", "");
		return ws(Members.user(store, m));
	}

	/** memberUid (a school): its grades, each with its classes */
	private Reply gradeClass(Req r) {
		List<JsonObject> grades = new ArrayList<JsonObject>();
		for (Map<String, String> g : store.where("grades", "companyMemberUid", r.get("memberUid"))) {
			List<JsonObject> classes = new ArrayList<JsonObject>();
			for (Map<String, String> c : store.where("classes", "gradeUid", Store.get(g, Store.UID))) {
				classes.add(Json.obj("Class_Uid", Store.get(c, Store.UID), "Class_name", Store.get(c, "className")));
			}
			grades.add(Json.obj("Class_Type_Uid", Store.get(g, Store.UID), "Class_Type_Name", Store.get(g, "gradeName"),
					"itemsClass", Json.arr(classes)));
		}
		return Reply.text(Json.ws(Json.arr(grades)).toString());
	}

	/** Completes a teacher's account: name, password and a class, new (className) or existing (classUid) */
	private Reply registTeacher(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		if (m == null) {
			return Reply.text(Json.wsFail("用户不存在").toString());
		}
		String classUid = r.get("classUid");
		if (r.get("className").length() > 0) {
			Map<String, String> c = Store.row();
			c.put("className", r.get("className"));
			c.put("gradeUid", r.get("classTypeUid"));
			c.put("companyMemberUid", Store.get(m, "companyMemberUid"));
			classUid = Store.get(store.add("classes", c), Store.UID);
		} else if (store.get("classes", classUid) == null) {
			return Reply.text(Json.wsFail("班级不存在").toString());
		}
		m.put("classUid", classUid);
		m.put("realName", r.get("teacherName"));
		m.put("passWord", r.get("passWord"));
		m.put("roleUser", "");
		return ws(Members.user(store, m));
	}

	/**
	 * memberUid invites the phones of memberMp (a comma list): a teacher invites parents into
	 * the class, a school invites teachers. Each new phone gets an account whose login is the
	 * phone and whose first password is its last six digits, told in the invitation's text.
	 */
	private Reply invite(Req r, String role) {
		Map<String, String> inviter = Members.get(store, r.get("memberUid"));
		if (inviter == null) {
			return Reply.text(Json.wsFail("用户不存在").toString());
		}
		String school = Store.get(Members.company(store, inviter), "companyName");
		JsonArray sent = new JsonArray();
		for (String phone : r.get("memberMp").split(",")) {
			phone = phone.trim();
			if (phone.length() == 0) {
				continue;
			}
			String content;
			if (Members.byLogin(store, phone) != null) {
				content = phone + "已注册";
			} else {
				String pwd = phone.substring(Math.max(0, phone.length() - 6));
				Map<String, String> m = newMember(phone, phone, pwd, role);
				m.put("companyMemberUid", Store.get(inviter, "companyMemberUid"));
				if (role.equals("student") && Members.is(inviter, "teacher")) {
					m.put("classUid", Store.get(inviter, "classUid"));
				}
				content = Store.get(inviter, "realName") + "邀请您加入" + school + "，登录账号" + phone + "，初始密码" + pwd;
			}
			sent.add(Json.obj("memberMp", phone, "content", content));
		}
		return Reply.text(Json.ws(sent).toString());
	}

	/** mobile, passWord: sets the password; result is the text the app shows */
	private Reply forgetPassword(Req r) {
		Map<String, String> m = Members.byLogin(store, r.get("mobile"));
		if (m != null) {
			m.put("passWord", r.get("passWord"));
		}
		return Reply.text(Json.arr(Json.obj("result", m != null ? "密码修改成功" : "该手机号未注册")).toString());
	}

	/** A new member whose profile is still to be completed (roleUser) */
	private Map<String, String> newMember(String login, String phone, String pwd, String role) {
		Map<String, String> m = Store.row();
		m.put("loginName", login);
		m.put("memberMp", phone);
		m.put("passWord", pwd);
		m.put("roleName", role);
		m.put("roleUser", role + "User");
		m.put("cardStatus", "1");
		m.put("online", "0");
		return store.add(Members.TABLE, m);
	}

	private static Reply ws(JsonObject one) {
		return Reply.text(Json.ws(Json.arr(one)).toString());
	}
}
