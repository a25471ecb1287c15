/*
 * Stands in for the backend's member records (the "members" table): parents' accounts (role
 * student, one per child), teachers and the school itself (role company), plus the views of a
 * member that several calls share, such as the logged-in user object.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

public class Members {

	public static final String TABLE = "members";

	/** The member with this uid, or null */
	public static Map<String, String> get(Store store, String uid) {
		return store.get(TABLE, uid);
	}

	/** The member whose login name, or else phone number, is the given text; or null */
	public static Map<String, String> byLogin(Store store, String loginOrPhone) {
		if (loginOrPhone.length() == 0) {
			return null;
		}
		Map<String, String> m = store.first(TABLE, "loginName", loginOrPhone);
		return m != null ? m : store.first(TABLE, "memberMp", loginOrPhone);
	}

	/** The school (company member) the member belongs to; for a company, itself */
	public static Map<String, String> company(Store store, Map<String, String> m) {
		return store.get(TABLE, Store.get(m, "companyMemberUid"));
	}

	public static String className(Store store, String classUid) {
		return Store.get(store.get("classes", classUid), "className");
	}

	public static boolean is(Map<String, String> m, String role) {
		return Store.get(m, "roleName").equals(role);
	}

	/** Members of a role in a school, in table order */
	public static List<Map<String, String>> ofCompany(Store store, String companyUid, String role) {
		return store.where(TABLE, "companyMemberUid", companyUid, "roleName", role);
	}

	/** The children (parents' accounts) of a class */
	public static List<Map<String, String>> studentsOf(Store store, String classUid) {
		return store.where(TABLE, "classUid", classUid, "roleName", "student");
	}

	/** The classes of a school */
	public static List<Map<String, String>> classesOf(Store store, String companyUid) {
		return store.where("classes", "companyMemberUid", companyUid);
	}

	/** The classes a member sees: a school all of its classes, others their own class */
	public static List<Map<String, String>> classesSeenBy(Store store, Map<String, String> m) {
		if (is(m, "company")) {
			return classesOf(store, Store.get(m, Store.UID));
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> c = store.get("classes", Store.get(m, "classUid"));
		if (c != null) {
			list.add(c);
		}
		return list;
	}

	/**
	 * The user object the login and the registration calls return. roleUser is set while the
	 * profile is not complete (studentUser, teacherUser, companyUser), else empty.
	 */
	public static JsonObject user(Store store, Map<String, String> m) {
		JsonObject u = Json.obj("sex", Store.get(m, "sex"),
				"Member_Uid", Store.get(m, Store.UID),
				"Member_Login_Name", Store.get(m, "loginName"),
				"Member_Email", Store.get(m, "email"),
				"Member_CreatDate", Store.get(m, Store.CREATED),
				"Member_Mp", Store.get(m, "memberMp"),
				"roleName", Store.get(m, "roleName"),
				"CompanyMemberUid", Store.get(m, "companyMemberUid"),
				"ClassUid", Store.get(m, "classUid"),
				"ClassName", className(store, Store.get(m, "classUid")),
				"realName", Store.get(m, "realName"),
				"MemberHeadPath", Store.get(m, "headPath"),
				"CompanyName", Store.get(company(store, m), "companyName"),
				"CardStatus", Store.get(m, "cardStatus"),
				"roleUser", Store.get(m, "roleUser"));
		return u;
	}

	/** "1" while the member's app is bound for push (MemberClientId) and not logged out */
	public static boolean online(Map<String, String> m) {
		return Store.get(m, "online").equals("1");
	}
}
