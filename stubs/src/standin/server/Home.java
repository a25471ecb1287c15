/*
 * Stands in for the backend's home page and settings calls: menus,
 * banners, click counts, the version check, the school's pages, the 天地 news (ModeNewsType,
 * ModeNews), card push setting, feedback, About.htm/help.htm and the profile picture upload
 * (UploadImageBase64.aspx type 0), the wap page for parents (ModeWapApp) and the school's
 * weekly cookbook page (ModePreschoolCookbook).
 */
package standin.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Home {

	private final Store store;
	private final Uploads uploads;

	Home(StandInServer s) {
		store = s.store;
		uploads = s.uploads;
		s.route("ModeMenus", this::menus);
		s.route("ModeBanner", this::banners);
		s.route("AddModeClick", r -> add("clicks", r));
		s.route("ModeApk", this::apk);
		s.route("ModeSchoolIndex", r -> schoolPage(r, "SchoolIndexUrl", "indexPage"));
		s.route("CompanyAboutPath", r -> schoolPage(r, "CompanyAboutPath", "aboutPage"));
		s.route("MemberCompanyPath", this::environmentPage);
		s.route("ModeNewsType", this::newsTypes);
		s.route("ModeNews", this::news);
		s.route("AddPushMessage", this::cardPush);
		s.route("AddFeedBack", r -> add("feedback", r));
		s.route("About.htm", r -> page("about"));
		s.route("help.htm", r -> page("help"));
		s.route("UploadImageBase64.aspx?type=0", this::headPicture);
		s.route("ModeWapApp", r -> Reply.json(Json.arr(Json.obj("url", Pages.url(store, "wap")))));
		s.route("ModePreschoolCookbook", this::cookbook);
	}

	/** memberUid: the entries for the member's role; Menu_Type "2" is a web page, else an intent action */
	private Reply menus(Req r) {
		String role = Store.get(Members.get(store, r.get("memberUid")), "roleName");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> m : store.rows("menus")) {
			String roles = "," + Store.get(m, "roles") + ",";
			if (Store.get(m, "roles").length() == 0 || roles.contains("," + role + ",")) {
				list.add(Json.obj("Menu_Title", Store.get(m, "title"), "Menu_Type", Store.get(m, "type"),
						"Menu_Action", Store.get(m, "action"), "Menu_Url", Pages.url(store, Store.get(m, "pageUid")),
						"Menu_ImgUrl", Store.get(m, "img")));
			}
		}
		return Reply.json(Json.arr(list));
	}

	/** memberUid: the banners of the member's school and those for every school */
	private Reply banners(Req r) {
		String school = Store.get(Members.get(store, r.get("memberUid")), "companyMemberUid");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> b : store.rows("banners")) {
			String of = Store.get(b, "companyMemberUid");
			if (of.length() == 0 || of.equals(school)) {
				list.add(Json.obj("Banner_Url", Pages.url(store, Store.get(b, "pageUid")), "Banner_Pic", Store.get(b, "pic"),
						"Banner_Uid", Store.get(b, Store.UID)));
			}
		}
		return Reply.json(Json.arr(list));
	}

	/** v: ApkUpdata "1" with the newest apk's URL when v is older than it, else "0" */
	private Reply apk(Req r) {
		Map<String, String> newest = null;
		for (Map<String, String> a : store.rows("apks")) {
			if (newest == null || compareVersions(Store.get(a, "version"), Store.get(newest, "version")) > 0) {
				newest = a;
			}
		}
		boolean update = newest != null && compareVersions(r.get("v"), Store.get(newest, "version")) < 0;
		return Reply.json(Json.arr(Json.obj("ApkUpdata", update ? "1" : "0", "ApkUrl", update ? Store.get(newest, "path") : "")));
	}

	/** memberUid (a school): the URL of one of its pages under the given key */
	private Reply schoolPage(Req r, String key, String pageColumn) {
		Map<String, String> school = Members.get(store, r.get("memberUid"));
		return Reply.json(Json.arr(Json.obj(key, Pages.url(store, Store.get(school, pageColumn)))));
	}

	/** memberUid (any member): the page on the environment of the member's school */
	private Reply environmentPage(Req r) {
		Map<String, String> school = Members.company(store, Members.get(store, r.get("memberUid")));
		return Reply.json(Json.arr(Json.obj("MemberCompanyPath", Pages.url(store, Store.get(school, "environmentPage")))));
	}

	/** t (1 school, 2 teacher, 3 parent): the 天地 groups, each with its kinds of article */
	private Reply newsTypes(Req r) {
		List<JsonObject> groups = new ArrayList<JsonObject>();
		for (Map<String, String> g : store.where("tdTypes", "t", r.get("t"), "parentUid", "")) {
			JsonArray kinds = new JsonArray();
			for (Map<String, String> k : store.where("tdTypes", "parentUid", Store.get(g, Store.UID))) {
				kinds.add(Json.obj("News_Type_Uid", Store.get(k, Store.UID), "News_Type_Name", Store.get(k, "name"),
						"News_Url", Pages.url(store, Store.get(k, "pageUid"))));
			}
			groups.add(Json.obj("News_Type_Uid", Store.get(g, Store.UID), "News_Type_Name", Store.get(g, "name"),
					"itemsReply", kinds));
		}
		return Reply.json(Json.arr(groups));
	}

	/**
	 * memberUid (any member), weekNumber: the page of that week's cookbook of the member's school
	 * ("cookbooks" rows: companyMemberUid, weekNumber, title, content with the pictures as img
	 * tags); no weekNumber means the latest week; "" when there is none
	 */
	private Reply cookbook(Req r) {
		String school = Store.get(Members.get(store, r.get("memberUid")), "companyMemberUid");
		Map<String, String> found = null;
		for (Map<String, String> c : store.where("cookbooks", "companyMemberUid", school)) {
			if (r.get("weekNumber").length() > 0 ? Store.get(c, "weekNumber").equals(r.get("weekNumber"))
					: found == null || number(Store.get(c, "weekNumber")) > number(Store.get(found, "weekNumber"))) {
				found = c;
			}
		}
		return Reply.json(Json.arr(Json.obj("CookbookUrl", found == null ? "" : Pages.url("cookbooks", Store.get(found, Store.UID)))));
	}

	/** newsTypeUid: its articles, newest first, each with its page */
	private Reply news(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> n : Store.newestFirst(store.where("tdNews", "typeUid", r.get("newsTypeUid")))) {
			String uid = Store.get(n, Store.UID);
			list.add(Json.obj("News_Uid", uid, "News_Title", Store.get(n, "title"), "News_Img", Store.get(n, "img"),
					"News_Url", Pages.url("tdNews", uid), "itemsNews", new JsonArray()));
		}
		return Reply.json(Json.arr(list));
	}

	/** memberUid, messageType (1 on, 0 off): the card swipe push; the login's CardStatus */
	private Reply cardPush(Req r) {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		if (m != null) {
			m.put("cardStatus", r.get("messageType"));
		}
		return Reply.json(Json.status(m != null));
	}

	/**
	 * memberUid, type 0, file "1": the member's new profile picture. It replaces the picture at
	 * the member's head URL, which the app keeps from its login and loads again with its caches
	 * cleared (CropHeadActivity); a member with no picture here yet gets one at a new URL.
	 */
	private Reply headPicture(Req r) throws Exception {
		Map<String, String> m = Members.get(store, r.get("memberUid"));
		List<Req.Upload> files = r.uploads();
		byte[] data = null;
		if (!files.isEmpty()) {
			data = files.get(0).data;
		} else if (r.get("picData").length() > 0) {
			data = Base64.getMimeDecoder().decode(r.get("picData"));
		}
		if (m == null || data == null) {
			return Reply.json(Json.arr(Json.obj("code", "10001", "result", m == null ? "用户不存在" : "没有图片")));
		}
		String head = Store.get(m, "headPath");
		String url = head.startsWith(Uploads.url("")) ? uploads.replace(head, data) : uploads.save(data, "");
		m.put("headPath", url);
		return Reply.json(Json.arr(Json.obj("code", "10000", "result", url)));
	}

	/** Stores the request's fields as a new row of the table */
	private Reply add(String table, Req r) {
		store.add(table, r.fields());
		return Reply.json(Json.status(true));
	}

	private Reply page(String uid) {
		Map<String, String> row = store.get("pages", uid);
		return row == null ? Reply.notFound(uid) : Pages.render(row);
	}

	/** Compares dotted version numbers: 1.0 < 1.0.1 < 1.2 < 1.10 */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
