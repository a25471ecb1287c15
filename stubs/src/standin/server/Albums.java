/*
 * Stands in for the backend's album calls: a parent's own (baby) albums and
 * the classes' albums ("albums": memberUid, name, classUid "" for an own album, coverUid), their
 * pictures ("pictures": albumUid, url, name, mark), the classes a member sees
 * (ModePreschoolClass), and the album picture upload (UploadImageBase64.aspx type 2), whose files
 * are served back by URL.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

public class Albums {

	private final Store store;
	private final Uploads uploads;

	Albums(StandInServer s) {
		store = s.store;
		uploads = s.uploads;
		s.route("ModePic", this::search);
		s.route("ModePreschoolClass", this::classes);
		s.route("AddModePicType", this::addAlbum);
		s.route("DelModePicTypeBy", this::delAlbum);
		s.route("EditPicTypeName", this::rename);
		s.route("DelModeAllPicBy", this::delPictures);
		s.route("EditPicStatus", this::setCover);
		s.route("UploadImageBase64.aspx?type=2", this::upload);
	}

	/**
	 * picTypeUid: that album's pictures; else picClassUid: the class's albums; else memberUid:
	 * the member's own albums. Newest first, paged by page/pageSize.
	 */
	private Reply search(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (r.get("picTypeUid").length() > 0) {
			for (Map<String, String> p : pictures(r.get("picTypeUid"), r)) {
				String url = Store.get(p, "url");
				list.add(Json.obj("Pic_Uid", Store.get(p, Store.UID), "Pic_Path", url, "Pic_Name", Store.get(p, "name"),
						"Pic_Mark", Store.get(p, "mark"), "ImgPath", url, "ImgOPath", url));
			}
			return Reply.json(Json.arr(list));
		}
		List<Map<String, String>> albums = r.get("picClassUid").length() > 0
				? store.where("albums", "classUid", r.get("picClassUid"))
				: store.where("albums", "memberUid", r.get("memberUid"), "classUid", "");
		for (Map<String, String> a : Store.page(Store.newestFirst(albums), r.get("page"), r.get("pageSize"))) {
			String uid = Store.get(a, Store.UID);
			String cover = Store.get(store.get("pictures", Store.get(a, "coverUid")), "url");
			list.add(Json.obj("Pic_Type_Uid", uid, "Pic_Type_MemberUid", Store.get(a, "memberUid"),
					"Pic_Type_Name", Store.get(a, "name"), "Pic_Type_CreatDate", Store.get(a, Store.CREATED),
					"Pic_Type_UpdataDate", Store.get(a, "updated"), "Pic_Type_Path", cover, "StatusImgPath", cover,
					"Pic_Type_ClassUid", Store.get(a, "classUid"),
					"PicCount", String.valueOf(store.where("pictures", "albumUid", uid).size())));
		}
		return Reply.json(Json.arr(list));
	}

	private List<Map<String, String>> pictures(String albumUid, Req r) {
		return Store.page(Store.newestFirst(store.where("pictures", "albumUid", albumUid)), r.get("page"), r.get("pageSize"));
	}

	/** memberUid: the classes the member sees (a school all of its classes) */
	private Reply classes(Req r) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map<String, String> c : Members.classesSeenBy(store, Members.get(store, r.get("memberUid")))) {
			list.add(Json.obj("Class_Uid", Store.get(c, Store.UID), "Class_Name", Store.get(c, "className")));
		}
		return Reply.json(Json.arr(list));
	}

	/** picTypeName, memberUid, picTypeClassuid ("" for the member's own album) */
	private Reply addAlbum(Req r) {
		Map<String, String> a = Store.row();
		a.put("memberUid", r.get("memberUid"));
		a.put("name", r.get("picTypeName"));
		a.put("classUid", r.get("picTypeClassuid"));
		a.put("updated", Store.now());
		store.add("albums", a);
		return Reply.json(Json.status(r.get("picTypeName").length() > 0));
	}

	/** picTypeUid: the album goes, with its pictures */
	private Reply delAlbum(Req r) {
		String uid = r.get("picTypeUid");
		boolean found = store.del("albums", uid) > 0;
		for (Map<String, String> p : store.where("pictures", "albumUid", uid)) {
			store.del("pictures", Store.get(p, Store.UID));
		}
		return Reply.json(Json.status(found));
	}

	/** picTypeUid, picTypeName */
	private Reply rename(Req r) {
		Map<String, String> a = store.get("albums", r.get("picTypeUid"));
		if (a != null) {
			a.put("name", r.get("picTypeName"));
			a.put("updated", Store.now());
		}
		return Reply.json(Json.status(a != null));
	}

	/** picUid: a comma list ("uid1,uid2,") of pictures to delete */
	private Reply delPictures(Req r) {
		return Reply.json(Json.status(store.del("pictures", r.get("picUid")) > 0));
	}

	/** picUid becomes the cover of its album picTypeUid */
	private Reply setCover(Req r) {
		Map<String, String> a = store.get("albums", r.get("picTypeUid"));
		boolean ok = a != null && !store.where("pictures", Store.UID, r.get("picUid"), "albumUid", r.get("picTypeUid")).isEmpty();
		if (ok) {
			a.put("coverUid", r.get("picUid"));
		}
		return Reply.json(Json.status(ok));
	}

	/** picTypeUid, mark, files "0", "1", ...: each file becomes a picture of the album */
	private Reply upload(Req r) throws Exception {
		Map<String, String> a = store.get("albums", r.get("picTypeUid"));
		if (a == null || r.uploads().isEmpty()) {
			return Reply.json(Json.arr(Json.obj("code", "10001", "result", a == null ? "相册不存在" : "没有图片")));
		}
		for (Req.Upload f : r.uploads()) {
			Map<String, String> p = Store.row();
			p.put("albumUid", r.get("picTypeUid"));
			p.put("url", uploads.save(f.data, f.fileName));
			p.put("name", f.fileName);
			p.put("mark", r.get("mark"));
			store.add("pictures", p);
		}
		a.put("updated", Store.now());
		return Reply.json(Json.arr(Json.obj("code", "10000", "result", String.valueOf(r.uploads().size()))));
	}
}
