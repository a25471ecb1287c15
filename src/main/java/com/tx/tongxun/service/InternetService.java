/*
 * Acts as the app's client-side gateway to its web services. Each public method builds request
 * parameters and sends them through one of three paths: the InternetDao held in handler, the
 * static GetWebService helpers, or multipart uploads via UploadUtil. It then turns the JSON array
 * that comes back into entity objects, counts, flags or URLs. Many requests identify the caller by
 * IDs read on every call from the locally stored user through dbHandler.getUserInfo(), so those
 * methods expect a user record to be saved before they run. Several methods also write what they
 * fetch into the local database, such as chat records, contacts, services and teacher or student
 * rows. Two fields carry state between calls: js caches the class and student array from
 * getInfoByUser for later getStudentByClassID lookups, and list gathers pictures across
 * getPictureList pages until a call with loadType "one" resets it.
 */
package com.tx.tongxun.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.dao.InternetDao;
import com.tx.tongxun.dao.impl.InternetImpl;
import com.tx.tongxun.entity.AlbumBean;
import com.tx.tongxun.entity.AppraiseBean;
import com.tx.tongxun.entity.BinnerEntity;
import com.tx.tongxun.entity.CardEntity;
import com.tx.tongxun.entity.ClassCircleEntity;
import com.tx.tongxun.entity.ClassCircleReplyAboutMeEntity;
import com.tx.tongxun.entity.ClassCircleReplyEntity;
import com.tx.tongxun.entity.ClassExceptoinEntity;
import com.tx.tongxun.entity.ClassGroupEntityResult;
import com.tx.tongxun.entity.ClassMessageEntity;
import com.tx.tongxun.entity.ClassesBean;
import com.tx.tongxun.entity.CodeEntityResult;
import com.tx.tongxun.entity.CommonResult;
import com.tx.tongxun.entity.ContactEntity;
import com.tx.tongxun.entity.ContactParentDetailEntity;
import com.tx.tongxun.entity.DiaryEntity;
import com.tx.tongxun.entity.Grade;
import com.tx.tongxun.entity.HistoryCountEntity;
import com.tx.tongxun.entity.MailEntity;
import com.tx.tongxun.entity.MailReplyEntity;
import com.tx.tongxun.entity.MessageCountEntityResult;
import com.tx.tongxun.entity.MorningCheckCountEntity;
import com.tx.tongxun.entity.MorningCheckEntity;
import com.tx.tongxun.entity.MorningCheckInfoEntity;
import com.tx.tongxun.entity.MorningCheckInfoTeacherEntity;
import com.tx.tongxun.entity.NewsBean;
import com.tx.tongxun.entity.NewsTypeBean;
import com.tx.tongxun.entity.PictureBean;
import com.tx.tongxun.entity.RecordEntity;
import com.tx.tongxun.entity.RemindEntity;
import com.tx.tongxun.entity.RoleParentsEntity;
import com.tx.tongxun.entity.SearchEntity;
import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.entity.SignEntity;
import com.tx.tongxun.entity.StudentEntity;
import com.tx.tongxun.entity.SystemMessageEntity;
import com.tx.tongxun.entity.TdChildEntity;
import com.tx.tongxun.entity.TdGroupEntity;
import com.tx.tongxun.entity.TdItemEntity;
import com.tx.tongxun.entity.TeacherGroupEntityResult;
import com.tx.tongxun.entity.TeacherStudentEntity;
import com.tx.tongxun.entity.Type;
import com.tx.tongxun.entity.UserEntity;
import com.tx.tongxun.entity.VideoAdvEntity;
import com.tx.tongxun.entity.VideoEntity;
import com.tx.tongxun.entity.WeekNumberEntity;
import com.tx.tongxun.entity.WorkInfoDetailEntity;
import com.tx.tongxun.entity.WorkInfoEntity;
import com.tx.tongxun.entity.WorkInfoTlEntity;
import com.tx.tongxun.util.EmojiUtil;
import com.tx.tongxun.util.GetWebService;
import com.tx.tongxun.util.TimeTranslateUtil;
import com.tx.tongxun.util.UploadUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppressions and the KITKAT target cover every method in the class, so no per-call API
 * level checks appear below, and the SimpleDateFormat warning is silenced for StringToDate and
 * DateToString.
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.KITKAT)
public class InternetService {
	// Written only by editAppraiseDetial, which replaces any role other than "student" with
	// "teacher" before sending it. getNewsList declares a local variable of the same name, which
	// shadows this field and leaves it unchanged.
	String roleName;
	private Context mContext;
	// Every handler.* call below goes through this DAO, which hands back a JSONArray (or a String
	// for saveChildInfo) that this class then parses.
	private InternetDao handler;
	// Local store. Calls such as dbHandler.getUserInfo().getUserID() dereference the stored user
	// directly, so a missing user record makes those methods throw NullPointerException before any
	// request is sent.
	private DatabaseService dbHandler;

	// Both collaborators are built from the same Context, and no network or database work happens
	// during construction.
	public InternetService(Context context) {
		mContext = context;
		handler = new InternetImpl(mContext);
		dbHandler = new DatabaseService(mContext);
	}

	// Registers a parent account through RegistStudent at WSUrlR. Element 0 of the response array
	// must carry "result"; only when it reads "true" is a UserEntity built from the first object
	// of its "message" array. On any other value the method returns null. The password stored in
	// the entity is the caller's argument, not a server value, and any missing key in the message
	// object throws JSONException.
	public UserEntity SubmitParentsInfo(String memberUid, String studentName,
			String passWord, String fosterRoleUid) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		String result = null;
		params.add(new BasicNameValuePair("memberUid", memberUid));
		params.add(new BasicNameValuePair("studentName", studentName));
		params.add(new BasicNameValuePair("passWord", passWord));
		params.add(new BasicNameValuePair("fosterRoleUid", fosterRoleUid));

		String ss = GetWebService.getResponse("RegistStudent", params,
				GetWebService.WSUrlR);
		System.out.println(ss);
		JSONArray array = new JSONArray(ss);
		JSONObject obj = array.getJSONObject(0);
		UserEntity user = null;
		// The flag is compared as text, so only the exact string "true" counts as success; values
		// such as "True" or "1" leave user null.
		if (obj.getString("result").equals("true")) {
			JSONArray jarray = obj.getJSONArray("message");
			JSONObject jo = jarray.getJSONObject(0);
			user = new UserEntity(jo.getString("sex"),
					jo.getString("Member_Uid"),
					jo.getString("Member_Login_Name"),
					jo.getString("Member_Email"),
					jo.getString("Member_CreatDate"),
					jo.getString("Member_Mp"),
					passWord,
					jo.getString("roleName"),
					jo.getString("CompanyMemberUid"),
					jo.getString("ClassUid"),
					jo.getString("ClassName"),
					jo.getString("realName"),
					jo.getString("MemberHeadPath"),
					jo.getString("CompanyName"),jo.getString("CardStatus"));
			System.out.println("家长注册成功roleName"+jo.getString("roleName"));
		}
		System.out.println("家长注册成功" + result);
		return user;
	}

	/**
	 * 获取家长角色的集合
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<RoleParentsEntity> getRoleList() throws Exception {
		// Takes no parameters; the role list is fetched from FosterRoleList and returned in server
		// order, or empty when "result" is not "true".
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String json = GetWebService.getResponse("FosterRoleList", params,
				GetWebService.WSUrlR);
		List<RoleParentsEntity> list = new ArrayList<RoleParentsEntity>();
		JSONArray array = new JSONArray(json);
		JSONObject obj = array.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			// "message" is read as a string and parsed again into a JSONArray. This works whether
			// the server sends a nested array or a string holding JSON text, because getString on
			// an array value returns its serialized form.
			json = obj.getString("message");
			array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj1 = array.getJSONObject(i);
				// Each role keeps only its display name and uid, in the order the constructor
				// expects: name first, then uid.
				RoleParentsEntity ptype = new RoleParentsEntity(
						obj1.getString("Foster_Role_Name"),
						obj1.getString("Foster_Role_Uid"));
				list.add(ptype);
			}
		}
		return list;
	}

	// Returns the "message" array re-serialized as JSON text for the caller to parse, or null when
	// "result" is not "true".
	public String InviteContacts(String phoneNumber) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		String result = null;
		params.add(new BasicNameValuePair("memberMp", phoneNumber));

		String ss = GetWebService.getResponse("MobileContact", params,
				GetWebService.WSUrlR);
		System.out.println(ss);
		System.out.println("phoneNumber电话号码窜" + phoneNumber);
		JSONArray array = new JSONArray(ss);
		JSONObject obj = array.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			JSONArray jarray = obj.getJSONArray("message");
			result = jarray.toString();
		}
		System.out.println("邀请手机联系人" + result);
		return result;
	}

	// Registers an institution through RegistCompany with companyName, linkName and memberUid.
	// passWord is not among the request parameters; it is only copied into the returned
	// UserEntity. The method returns null when "result" is not "true".
	public UserEntity SubmitCompanyInfo(String companyName, String linkName,
			String memberUid, String passWord) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String result = null;
		params.add(new BasicNameValuePair("companyName", companyName));
		params.add(new BasicNameValuePair("linkName", linkName));
		params.add(new BasicNameValuePair("memberUid", memberUid));

		String ss = GetWebService.getResponse("RegistCompany", params,
				GetWebService.WSUrlR);
		System.out.println(ss);
		JSONArray array = new JSONArray(ss);
		JSONObject obj = array.getJSONObject(0);
		UserEntity user = null;
		if (obj.getString("result").equals("true")) {
			JSONArray jarray = obj.getJSONArray("message");
			JSONObject jo = jarray.getJSONObject(0);
			user = new UserEntity(jo.getString("sex"),
					jo.getString("Member_Uid"),
					jo.getString("Member_Login_Name"),
					jo.getString("Member_Email"),
					jo.getString("Member_CreatDate"),
					jo.getString("Member_Mp"),
					passWord,
					jo.getString("roleName"),
					jo.getString("CompanyMemberUid"),
					jo.getString("ClassUid"),
					jo.getString("ClassName"),
					jo.getString("realName"),
					jo.getString("MemberHeadPath"),
					jo.getString("CompanyName"),
					jo.getString("CardStatus"));
			System.out.println("注册成功roleName"+jo.getString("roleName"));

		}
		System.out.println("注册成功" + result);
		return user;

	}

	// Requests a verification SMS through ValidateCode and pulls the code out of the first
	// message's "content" text by fixed position rather than by pattern.
	public String RegisterCompany(String phoneNumber) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		String result = null;
		params.add(new BasicNameValuePair("memberMp", phoneNumber));

		String ss = GetWebService.getResponse("ValidateCode", params,
				GetWebService.WSUrlR);
		System.out.println(ss);
		JSONArray array = new JSONArray(ss);
		JSONObject obj = array.getJSONObject(0);
		String body;
		if (obj.getString("result").equals("true")) {
			JSONArray jarray = obj.getJSONArray("message");
			body = jarray.get(0).toString();
			JSONObject json = new JSONObject(body);
			body = json.getString("content");
			// substring(6, 10) takes the four characters at indexes 6, 7, 8 and 9. For a content
			// of length 12 it returns characters 6 to 9, while any content shorter than 10
			// characters throws StringIndexOutOfBoundsException and the caller gets that exception
			// instead of null.
			result = body.substring(6, 10);
			System.out.println("短信验证码" + result);
		}
		return result;

	}

	/***********
	 * 获取忘记密码后的验证码，非注册时
	 * 
	 * @param phoneNumber
	 * @return
	 * @throws Exception
	 */
	public String getValidatePwdCode(String phoneNumber) throws Exception {
		// Same flow as RegisterCompany but against ValidatePwdCode on localUrl92. The code is cut
		// from a different fixed position.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		String result = null;
		params.add(new BasicNameValuePair("memberMp", phoneNumber));

		String ss = GetWebService.getResponse("ValidatePwdCode", params,
				GetWebService.localUrl92);
		System.out.println(ss);
		JSONArray array = new JSONArray(ss);
		JSONObject obj = array.getJSONObject(0);
		String body;
		if (obj.getString("result").equals("true")) {
			JSONArray jarray = obj.getJSONArray("message");
			body = jarray.get(0).toString();
			JSONObject json = new JSONObject(body);
			body = json.getString("content");
			// substring(4, 8) returns the characters at indexes 4 to 7; a content shorter than 8
			// characters throws StringIndexOutOfBoundsException.
			result = body.substring(4, 8);
			System.out.println("短信验证码" + result);
		}
		return result;

	}

	// Returns the raw "result" text of element 0 unchanged, so callers must compare it themselves;
	// "message" is not read.
	public String SetNewPassword(String mobile, String passWord)
			throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		String result = null;
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("passWord", passWord));

		String ss = GetWebService.getResponse("ForgetPassword", params,
				GetWebService.localUrl92);
		System.out.println("SetNewPassword" + ss);
		JSONArray array = new JSONArray(ss);
		JSONObject obj = array.getJSONObject(0);
		result = obj.getString("result");

		return result;

	}

	// Creates the member account through RegistCompanyMember and returns the "memberUid" of the
	// first message object. It returns null when "result" is not "true".
	public String submitRegisterInfo(String phoneNumber, String passWord)
			throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		String result = null;
		params.add(new BasicNameValuePair("memberMp", phoneNumber));
		params.add(new BasicNameValuePair("passWord", passWord));

		String ss = GetWebService.getResponse("RegistCompanyMember", params,
				GetWebService.WSUrlR);
		System.out.println(ss);
		JSONArray array = new JSONArray(ss);
		JSONObject obj = array.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			JSONArray jarray = obj.getJSONArray("message");
			result = jarray.getJSONObject(0).getString("memberUid");

		}
		System.out.println("返回用户ID" + result);
		return result;
	}

	/**
	 * 判断是否是添加成功的信息
	 * 
	 * @param friendId
	 * @return
	 * @throws Exception
	 */
	public boolean addFriend(String friendId) throws Exception {
		// Here success is status "0". Most other methods in this class treat "1" as success, so
		// the two conventions must not be mixed when editing. The status "1" branch is empty, so
		// "1" and any other value both leave result false.
		boolean result = false;
		JSONArray ja = handler.addFriend(friendId);
		JSONObject jo = ja.getJSONObject(0);
		if (jo.getString("status").equals("0")) {
			result = true;
		} else if (jo.getString("status").equals("1")) {
		}
		return result;
	}

	// The DAO response is only printed; nothing is parsed or returned, so failures show up only as
	// thrown exceptions.
	public void countPage(String title) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("title", title));
		System.out.println(handler.countPage(params));
	}

	/**
	 * 获取签到信息
	 * 
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public Object[] getSignRecord(int page, int pageSize, int n)
			throws Exception {
		// Loads a page of sign records and numbers them in groups for display colouring. num
		// starts at the caller's n. Every record after the first is compared with the record
		// before it through TimeTranslateUtil.isSameTime, and num rises by one whenever they
		// differ. The list goes in o[0] and the final num in o[1], so a caller can pass o[1] back
		// as n for the next page. Example: n = 0 and three records where only the third differs
		// from its predecessor gives colours 0, 0, 1 and o[1] = 1.
		List<SignEntity> records = new ArrayList<SignEntity>();
		Object[] o = new Object[2];
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));
		JSONArray ja = handler.getSignRecord(params);
		int num = n;
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			// The noon flag is computed from the timestamp with its "T" separator replaced by a
			// space, the same normalisation applied to the previous record's date in the
			// comparison below.
			SignEntity record = new SignEntity(jo.getString("Message_Img"),
					jo.getString("Message_CreatDate"),
					jo.getString("Message_Content"), TimeTranslateUtil
							.isNoon(jo.getString("Message_CreatDate").replace(
									"T", " ")));
			// The first record of a page has no predecessor on that page, so it always keeps the
			// incoming n. When o[1] = 1 is passed back for page two, that page's first record is
			// coloured 1 whatever its date.
			if (i != 0) {
				boolean isSameTime = TimeTranslateUtil.isSameTime(
						record.getDate(), ja.getJSONObject(i - 1)
								.getString("Message_CreatDate")
								.replace("T", " "));
				if (!isSameTime) {
					num++;
				}
			}
			record.setColorNum(num);
			records.add(record);
		}
		o[0] = records;
		o[1] = num;
		return o;
	}

	/**
	 * 获得老师签到信息
	 * 
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public Object[] getSignRecordForTeacher(int page, int pageSize, int n)
			throws Exception {
		// Same paging and colour grouping as getSignRecord, including the carried-over n and the
		// uncompared first record; only the DAO call, getSignRecordForTeacher, differs.
		List<SignEntity> records = new ArrayList<SignEntity>();
		Object[] o = new Object[2];
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));
		JSONArray ja = handler.getSignRecordForTeacher(params);
		int num = n;
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			SignEntity record = new SignEntity(jo.getString("Message_Img"),
					jo.getString("Message_CreatDate"),
					jo.getString("Message_Content"), TimeTranslateUtil
							.isNoon(jo.getString("Message_CreatDate").replace(
									"T", " ")));
			if (i != 0) {
				boolean isSameTime = TimeTranslateUtil.isSameTime(
						record.getDate(), ja.getJSONObject(i - 1)
								.getString("Message_CreatDate")
								.replace("T", " "));
				if (!isSameTime) {
					num++;
				}
			}
			record.setColorNum(num);
			records.add(record);
		}
		o[0] = records;
		o[1] = num;
		return o;
	}

	/**
	 * 检查新的版本
	 * 
	 * @return
	 * @throws Exception
	 */
	public String checkNewVersion() throws Exception {
		// Sends the installed versionName as "v". It returns "" when ApkUpdata is "0" or any value
		// other than "1", and returns the ApkUrl only for "1". getPackageInfo can throw
		// NameNotFoundException, which propagates.
		String url = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		PackageInfo packageInfo = mContext.getPackageManager()
				.getPackageInfo(mContext.getPackageName(), 0);
		params.add(new BasicNameValuePair("v", "" + packageInfo.versionName));
		JSONArray ja = handler.checkNewVersion(params);
		JSONObject jo = ja.getJSONObject(0);
		if (jo.getString("ApkUpdata").equals("0")) {
		} else if (jo.getString("ApkUpdata").equals("1")) {
			url = jo.getString("ApkUrl");
		}
		return url;
	}

	/**
	 * 获取离线推送消息
	 * 
	 * @return
	 * @throws Exception
	 */
	public int getOffLinePushMessage(int i) throws Exception {
		// Only the number of pending entries of the given type is returned; the entries themselves
		// are discarded.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("type", i + ""));
		JSONArray ja = handler.getOffLinePushMessage(params);
		return ja.length();
	}

	/**
	 * 标记离线推送消息已读
	 * 
	 * @throws Exception
	 */
	public void setOffLinePushMessageIsRead(int type) throws Exception {
		// The type is sent as text; the DAO result is ignored, so only an exception signals
		// failure.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("type", "" + type));
		handler.setOfflinePushMessageIsRead(params);
	}

	// Pulls offline chat entries and stores each one locally. Per entry it saves a RecordEntity
	// whose content is emoji-decoded and whose timestamp has "T" replaced by a space. It then
	// reads the sender's unread count and writes it back plus one. Because the read happens per
	// entry, two entries from the same sender with an old count of 3 end at 4 and then 5. The
	// return value is the number of entries stored; marking them read on the server is the
	// separate setOffLineChatMessageIsRead call.
	public int getOffLineChatMessage() throws Exception {
		int count = 0;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		JSONArray ja = handler.getOfflineChatRecord(params);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			RecordEntity record = new RecordEntity(dbHandler.getUserInfo()
					.getUserID(), jo.getString("Member_Uid"), EmojiUtil
					.decodeEmoji(jo.getString("Book_Content")), 2, 1,
					jo.getString("Book_CreatDate").replace("T", " "));
			dbHandler.saveRecord(record);
			int oldCount = dbHandler.getRecentChatNewMessageCountById(record
					.getToId());
			dbHandler.saveRecentChat(record.getToId(), record.getContent(),
					oldCount + 1,
					jo.getString("Book_CreatDate").replace("T", " "));
			count++;
		}
		return count;
	}

	/**
	 * 设置离线消息已读
	 * 
	 * @throws Exception
	 */
	public void setOffLineChatMessageIsRead() throws Exception {
		// This endpoint identifies the user under the key "sendToMemberUid" rather than
		// "memberUid".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sendToMemberUid", dbHandler
				.getUserInfo().getUserID()));
		handler.setOfflineChatRecordIsRead(params);
	}

	/**
	 * 下线操作
	 */
	public boolean offLine() {
		// Unlike most methods here, a failure inside the DAO call is caught and reported as false.
		// The user ID is read before the try block, though, so a missing user still throws.
		boolean flag = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		try {
			handler.offLine(params);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 获取幼儿园URL
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getMyChildrenGardenUrl() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Uses the company member uid, not the user's own id, under the "memberUid" key.
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getCompanyMemberUid()));
		JSONArray ja = handler.getMyChildrenGardenUrl(params);
		JSONObject jo = ja.getJSONObject(0);
		return jo.getString("SchoolIndexUrl");
	}

	/***
	 * 注册，输入信息
	 * 
	 * @param userName
	 * @param pwd
	 * @param realName
	 * @param email
	 * @param phone
	 * @param sex
	 * @return -1 注册失败 1 用户已存在 2 注册成功
	 * @throws Exception
	 */
	public int regist(String userName, String pwd, String realName,
			String email, String phone, String sex) throws Exception {
		// Return codes: -1 unless status is "1" and error is "0"; when both hold, 1 if message is
		// "hasUser", otherwise 2. Example: status "1", error "0", message "ok" gives 2.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", userName));
		params.add(new BasicNameValuePair("passWord", pwd));
		params.add(new BasicNameValuePair("realName", realName));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("memberMp", phone));
		params.add(new BasicNameValuePair("sex", sex));
		JSONArray ja = handler.regist(params);
		JSONObject jo = ja.getJSONObject(0);
		if (!(jo.getString("status").equals("1") && jo.getString("error")
				.equals("0"))) {
			return -1;
		} else {
			if (jo.getString("message").equals("hasUser")) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	/**
	 * 获取好友
	 * 
	 * @throws Exception
	 */
	public void getFriend() throws Exception {
		// Syncs the friend list into local storage: each friend is written once as a friend row
		// and once as a ContactEntity. Nothing is returned, and friends missing from the response
		// are not removed locally.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		JSONArray ja = handler.getFrind(params);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			dbHandler.saveFriend(jo.getString("Friend_Add_MemberUid"),
					jo.getString("Member_Login_Name"),
					jo.getString("Member_Real_Name"));
			// The contact uses Friend_Add_MemberUid as its id and takes its status from
			// Friend_Status as an int. getInt throws JSONException if that value is not numeric.
			ContactEntity contact = new ContactEntity(
					jo.getString("Member_Login_Name"),
					jo.getString("Member_Real_Name"),
					jo.getString("Friend_Add_MemberUid"),
					jo.getString("MemberHeadImgPath"), "",
					jo.getInt("Friend_Status"), 1);
			// saveContact is followed by updateContactInfoById with the same entity and id, so the
			// stored row for that id ends up carrying these fields whichever call applies.
			dbHandler.saveContact(contact);
			dbHandler.updateContactInfoById(contact.getTeacherId(), contact);
		}
	}

	/**
	 * 搜索
	 * 
	 * @param keyword
	 * @return
	 * @throws Exception
	 */
	public List<SearchEntity> search(String keyword) throws Exception {
		// Results are only mapped to SearchEntity (uid, real name, head image) and are not cached
		// locally.
		List<SearchEntity> contacts = new ArrayList<SearchEntity>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("keyWord", keyword));
		JSONArray ja = handler.search(params);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			contacts.add(new SearchEntity(jo.getString("Member_Uid"), jo
					.getString("Member_Real_Name"), jo
					.getString("MemberHeadImgPath")));
		}
		return contacts;
	}

	/**
	 * 查看家长信息
	 * 
	 * @param memberUid
	 * @return
	 * @throws Exception
	 */
	public ContactParentDetailEntity getContactParentDetail(String memberUid)
			throws Exception {
		// The loop keeps overwriting contact, so the returned entity comes from the last array
		// element, and an empty array returns null. Every element is still cached locally as a
		// ContactEntity whose display name is Student_Name, with the fixed values "" , 1 and 1 for
		// its last three arguments.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		ContactParentDetailEntity contact = null;
		params.add(new BasicNameValuePair("memberUid", memberUid));
		JSONArray ja = handler.getContactParentsDetail(params);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			contact = new ContactParentDetailEntity(
					jo.getString("Member_Uid"),
					jo.getString("Student_IncomeDate"),
					jo.getString("companyName"), jo.getString("Member_Mp"),
					jo.getString("Member_CreatDate"),
					jo.getString("FamilyImgPath"),
					jo.getString("Member_Login_Name"),
					jo.getString("Member_Email"), jo.getString("Student_Sex"),
					jo.getString("Student_Name"),
					jo.getString("Member_ClientId"),
					jo.getString("MemberHeadImgPath"),
					jo.getString("realName"), jo.getString("className"),
					jo.getString("Member_Code"), jo.getString("Brithday"),
					jo.getInt("Member_Client_Status"));
			ContactEntity c = new ContactEntity(
					jo.getString("Member_Login_Name"),
					jo.getString("Student_Name"), jo.getString("Member_Uid"),
					jo.getString("MemberHeadImgPath"), "", 1, 1);
			dbHandler.saveContact(c);
			dbHandler.updateContactInfoById(c.getTeacherId(), c);
		}
		return contact;
	}

	/****
	 * 获取签到地址
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getSignUrl() throws Exception {
		// Returns the CardUrl of the last element, or "" when the array is empty.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		JSONArray ja = handler.getSignUrl(params);
		String url = "";
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			url = jo.getString("CardUrl");
		}
		return url;
	}

	// in, out and back differ only in the status code they send to supplementary: "1" here, "2"
	// for out and "0" for back.
	public boolean in(String memberUid, String date) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", memberUid));
		params.add(new BasicNameValuePair("date", date));
		params.add(new BasicNameValuePair("status", "1"));
		return supplementary(params);
	}

	public boolean out(String memberUid, String date) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", memberUid));
		params.add(new BasicNameValuePair("date", date));
		params.add(new BasicNameValuePair("status", "2"));
		return supplementary(params);
	}

	public boolean back(String memberUid, String date) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", memberUid));
		params.add(new BasicNameValuePair("date", date));
		params.add(new BasicNameValuePair("status", "0"));
		return supplementary(params);
	}

	/**
	 * 补录操作
	 * 
	 * @param params
	 * @throws Exception
	 */
	private boolean supplementary(List<NameValuePair> params) throws Exception {
		// Shared by in, out and back. It returns true only when element 0 has status "1"; a
		// missing status key throws JSONException.
		JSONArray ja = handler.Supplementary(params);
		JSONObject jo = ja.getJSONObject(0);
		return jo.getString("status").equals("1");
	}

	/**
	 * 
	 * @param classUid
	 * @return o[0]未出勤人数，o[1]出勤人数，o[2]请假人数，o[3]详细信息集合
	 * @throws Exception
	 */
	public Object[] getWorkinfoTlDetail(String classUid, String date)
			throws Exception {
		// Returns a four-slot array that callers must cast. o[0], o[1] and o[2] are Integer counts
		// read with getInt from element 0 (NoInCount, ComeCount, LeaveCount), and o[3] is the
		// List<CardEntity> built from "itemsCard". Only element 0 of the response is read.
		Object[] o = new Object[4];
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("classUid", classUid));
		params.add(new BasicNameValuePair("date", date));
		JSONArray ja = handler.getWorkinfoTlDetail(params);
		JSONObject jo = ja.getJSONObject(0);
		o[0] = jo.getInt("NoInCount");
		o[1] = jo.getInt("ComeCount");
		o[2] = jo.getInt("LeaveCount");
		List<CardEntity> contacts = new ArrayList<CardEntity>();
		JSONArray items = jo.getJSONArray("itemsCard");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			contacts.add(new CardEntity(item.getString("memberSex"), item
					.getString("memberName"), item.getString("memberStatus"),
					item.getString("memberHeadImgUrl"), item
							.getString("memberUid")));
		}
		o[3] = contacts;
		return o;
	}

	/**
	 * 根据年月查询考勤信息
	 * 
	 * @param year
	 * @param month
	 * @return
	 * @throws Exception
	 */
	public List<WorkInfoEntity> getCheckWorkInfo(String year, String month)
			throws Exception {
		// One WorkInfoEntity per element, in server order; an empty response yields an empty list
		// rather than null.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<WorkInfoEntity> infos = new ArrayList<WorkInfoEntity>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("year", year));
		params.add(new BasicNameValuePair("month", month));
		JSONArray ja = handler.getCheckWorkInfo(params);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			infos.add(new WorkInfoEntity(jo.getString("CardStatus"), jo
					.getString("Message_MemberUid"), jo.getString("timeDate")));
		}
		return infos;
	}

	/**
	 * 根据幼儿id查询所有考勤
	 * 
	 * @param memberUid
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public List<WorkInfoTlEntity> getCheckWorkInfoTl(String memberUid,
			String date) throws Exception {
		// The three counts arrive as text. A JSON null is read back by getString as the string
		// "null" and mapped to 0, while any other non-numeric text throws NumberFormatException
		// and aborts the whole list. Example: NoInCount null, LeaveCount "2" and ComeCount "18"
		// give 0, 2 and 18.
		List<WorkInfoTlEntity> infos = new ArrayList<WorkInfoTlEntity>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", memberUid));
		params.add(new BasicNameValuePair("date", date));
		JSONArray ja = handler.getCheckWorkInfoTl(params);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			WorkInfoTlEntity w = new WorkInfoTlEntity();
			w.setClass_Name(jo.getString("Class_Name"));
			w.setClass_Uid(jo.getString("Class_Uid"));
			String NoInCount = jo.getString("NoInCount");
			String leaveCount = jo.getString("LeaveCount");
			String ComeCount = jo.getString("ComeCount");
			if (NoInCount.equals("null")) {
				w.setNoInCount(0);
			} else {
				w.setNoInCount(Integer.parseInt(NoInCount));
			}
			if (leaveCount.equals("null")) {
				w.setLeaveCount(0);
			} else {
				w.setLeaveCount(Integer.parseInt(leaveCount));
			}
			if (ComeCount.equals("null")) {
				w.setComeCount(0);
			} else {
				w.setComeCount(Integer.parseInt(ComeCount));
			}
			infos.add(w);
		}
		return infos;
	}

	/***
	 * 从服务器获取服务列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ServiceEntity> getServiceFromInternet() throws Exception {
		// Menu_Type "2" marks a link entry, which gets action "", url Menu_Url and type 2. Any
		// other Menu_Type gets action Menu_Action, url "" and type 1. Example: type "1" with
		// action "x" and url "y" keeps "x" and drops "y". These entries are only returned, unlike
		// getServiceManagerFromInternet, which also stores them.
		List<ServiceEntity> services = new ArrayList<ServiceEntity>();
		JSONArray ja = handler.getServiceFromInternet();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			services.add(new ServiceEntity(jo.getString("Menu_Title"), jo
					.getString("Menu_Type").equals("2") ? "" : jo
					.getString("Menu_Action"), jo.getString("Menu_Type")
					.equals("2") ? jo.getString("Menu_Url") : "", 0, 7,
					jo.getString("Menu_Type").equals("2") ? 2 : 1, false, true,
					jo.getString("Menu_ImgUrl")));
		}
		return services;
	}

	/**
	 * 获取系统消息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<SystemMessageEntity> getSystemMessage() throws Exception {
		// Message_Type_Uid and Message_Status are parsed as ints, so a non-numeric value throws
		// NumberFormatException and no messages are returned.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<SystemMessageEntity> messages = new ArrayList<SystemMessageEntity>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		JSONArray ja = handler.getSystemMessage(params);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			messages.add(new SystemMessageEntity(jo
					.getString("Message_MemberUid"), jo
					.getString("Message_CreatDate"), jo
					.getString("Message_Uid"), Integer.parseInt(jo
					.getString("Message_Type_Uid")), jo
					.getString("Message_SendToMemberUid"), jo
					.getString("Message_Card_Status"), Integer.parseInt(jo
					.getString("Message_Status")), jo
					.getString("Message_Content")));
		}
		return messages;
	}

	/**
	 * 系统消息回复
	 * 
	 * @param content
	 * @param mailUid
	 * @throws Exception
	 */
	public void replyMail(String content, String mailUid) throws Exception {
		// Fire-and-forget: the DAO result is not inspected, so only an exception tells the caller
		// the reply failed.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("replyMemberuid", dbHandler
				.getUserInfo().getUserID()));
		params.add(new BasicNameValuePair("replyMailboxuid", mailUid));
		params.add(new BasicNameValuePair("replyContent", content));
		handler.replyMail(params);
	}

	/**
	 * 系统消息的操作
	 * 
	 * @param toMemberUid
	 * @param status
	 * @param messageUid
	 * @return
	 * @throws Exception
	 */
	public boolean systemMessageOperation(String toMemberUid, int status,
			String messageUid) throws Exception {
		// The status int is sent as text. The method returns true only when element 0 of the
		// response has status "1".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("sendToMemberUid", toMemberUid));
		params.add(new BasicNameValuePair("messageUid", messageUid));
		params.add(new BasicNameValuePair("status", status + ""));
		JSONArray ja = handler.systemMessageOperation(params);
		JSONObject jo = ja.getJSONObject(0);
		if (jo.getString("status").equals("1")) {
			return true;
		}
		return false;

	}

	/***
	 * 从服务器获取服务列表，直接到服务管理
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ServiceEntity> getServiceManagerFromInternet() throws Exception {
		// Menu_Type is read with getInt here, where getServiceFromInternet compares it as text.
		// Each entry is both returned and passed to dbHandler.addService, so every call writes the
		// whole list to the local store again.
		List<ServiceEntity> services = new ArrayList<ServiceEntity>();
		JSONArray ja = handler.getServiceManager();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			ServiceEntity service = new ServiceEntity(
					jo.getString("Menu_Title"), jo.getString("Menu_Action"),
					jo.getString("Menu_Url"), 0, 0, jo.getInt("Menu_Type"),
					false, true, jo.getString("Menu_ImgUrl"));
			services.add(service);
			dbHandler.addService(service);
		}
		return services;
	}

	/**
	 * 获取logo
	 * 
	 * @param t
	 * @return
	 * @throws Exception
	 */
	public List<TdGroupEntity> getTd(int t) throws Exception {
		// Builds a two-level menu: each top element becomes a TdGroupEntity, and its "itemsReply"
		// string is parsed into TdChildEntity children with id, name and URL. The child list is
		// filled after being handed to the group, so the group sees the finished list.
		List<TdGroupEntity> tds = new ArrayList<TdGroupEntity>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("t", t + ""));
		JSONArray ja = handler.getTd(params);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			JSONArray childja = new JSONArray(jo.getString("itemsReply"));
			List<TdChildEntity> childs = new ArrayList<TdChildEntity>();
			TdGroupEntity td = new TdGroupEntity(jo.getString("News_Type_Uid"),
					jo.getString("News_Type_Name"), childs);
			for (int j = 0; j < childja.length(); j++) {
				JSONObject childjo = childja.getJSONObject(j);
				childs.add(new TdChildEntity(childjo
						.getString("News_Type_Uid"), childjo
						.getString("News_Type_Name"), childjo
						.getString("News_Url")));
			}
			td.setChilds(childs);
			tds.add(td);
		}
		return tds;
	}

	// Sends the new and old passwords with mark "android". It returns true only when status is "1"
	// and error is "0", the same pair of checks regist uses.
	public boolean editPwd(String oldPwd, String newPwd) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("memberPassword", newPwd));
		params.add(new BasicNameValuePair("memberOldPassword", oldPwd));
		JSONArray ja = handler.editPwd(params);
		JSONObject jo = ja.getJSONObject(0);
		if (jo.getString("status").equals("1")
				&& jo.getString("error").equals("0")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据id获取logo详情
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public List<TdItemEntity> getTdItems(String id) throws Exception {
		// Flattens a two-level response into one list: each top item is followed directly by the
		// entries of its "itemsNews" string. Two parents with two children each give six entries
		// in the order P1, c, c, P2, c, c.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<TdItemEntity> items = new ArrayList<TdItemEntity>();
		params.add(new BasicNameValuePair("newsTypeUid", id));
		JSONArray ja = handler.getTdItem(params);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			items.add(new TdItemEntity(jo.getString("News_Uid"), jo
					.getString("News_Title"), jo.getString("News_Img"), jo
					.getString("News_Url")));
			JSONArray itemsja = new JSONArray(jo.getString("itemsNews"));
			for (int o = 0; o < itemsja.length(); o++) {
				JSONObject jo1 = itemsja.getJSONObject(o);
				items.add(new TdItemEntity(jo1.getString("News_Uid"), jo1
						.getString("News_Title"), jo1.getString("News_Img"),
						jo1.getString("News_Url")));
			}
		}
		return items;
	}

	public void bindClientId(String clientId) throws Exception {
		// The id is logged inside brackets so empty or whitespace ids are visible in the output.
		System.out.println("bind start[" + clientId + "]");
		handler.bindClienId(clientId);
	}

	// Like sendReply and cancleLike below, a thin pass-through to the DAO: no result is returned,
	// and failures arrive only as exceptions.
	public void doLike(String publishId) throws Exception {
		handler.doLike(publishId);
	}

	public void sendReply(String replyPublishId, String replyId,
			String replyContent) throws Exception {
		handler.sendReply(replyPublishId, replyId, replyContent);
	}

	public void cancleLike(String publishId) throws Exception {
		handler.cancleLike(publishId);
	}

	// Exceptions from the DAO are caught and turned into false, so callers get a flag instead of
	// having to handle an exception.
	public boolean deleteClassCircle(String publishId) {
		boolean isSuccess = false;
		try {
			handler.deleteClassCircle(publishId);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 获取视频列表
	 * 
	 * @return o[0]是组Group，o[1]是子项信息child
	 * @throws Exception
	 */
	public Object[] getVideoList() throws Exception {
		// Returns two parallel lists: o[0] holds the category names and o[1] the video lists, and
		// index i in one matches index i in the other. Example: two categories with three and one
		// videos give o[0] of size 2 and o[1] holding lists of sizes 3 and 1.
		Object[] o = new Object[2];
		List<List<VideoEntity>> child = new ArrayList<List<VideoEntity>>();
		List<String> group = new ArrayList<String>();
		JSONArray ja = handler.getVideoList();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			group.add(jo.getString("Video_Type_Name"));
			JSONArray items = new JSONArray(jo.getString("itemsVideo"));
			List<VideoEntity> vs = new ArrayList<VideoEntity>();
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				vs.add(new VideoEntity(item.getString("Video_Name"), item
						.getString("Video_Title"), item
						.getString("Video_Path"), item
						.getString("Video_Images"), item
						.getString("Video_ClicksCount"), item
						.getString("Video_CreatDate")));
			}
			child.add(vs);
		}
		o[0] = group;
		o[1] = child;
		return o;
	}

	/**
	 * 获取广告信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<VideoAdvEntity> getAds() throws Exception {
		// One VideoAdvEntity per element (uid, title, url, picture), in server order.
		List<VideoAdvEntity> ads = new ArrayList<VideoAdvEntity>();
		JSONArray ja = handler.getVideoAd();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			ads.add(new VideoAdvEntity(jo.getString("Video_Adv_Uid"), jo
					.getString("Video_Adv_Title"), jo
					.getString("Video_Adv_Url"), jo.getString("Video_Adv_Pic")));
		}
		return ads;
	}

	/***
	 * 获取食谱
	 * 
	 * @param weekNumber
	 * @param version
	 * @return
	 * @throws Exception
	 */
	public String getCookbookUrl(String weekNumber, String version)
			throws Exception {
		// Only element 0's CookbookUrl is read; an empty response throws JSONException.
		JSONArray ja = handler.getCookbookUrl(
				dbHandler.getUserInfo().getUserID(), weekNumber, version);
		JSONObject jo = ja.getJSONObject(0);
		return jo.getString("CookbookUrl");
	}

	/**
	 * 登陆操作，不管成功与否，只需要判断是否抛出异常
	 * 
	 * @param account
	 * @param pwd
	 * @throws Exception
	 */
	public void login(String account, String pwd) throws Exception {
		// The DAO's return value is discarded, so a normal return is the only success signal.
		handler.login(account, pwd);
	}

	/**
	 * 获取轮播图信息
	 * 
	 * @return 返回一个轮播图实体的集合
	 * @throws Exception
	 */
	public List<BinnerEntity> getBinner() throws Exception {
		// Banner entries keep server order; the constructor takes url, picture, then uid.
		List<BinnerEntity> data = new ArrayList<BinnerEntity>();
		JSONArray ja = handler.getBinner(dbHandler.getUserInfo().getUserID());
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			BinnerEntity be = new BinnerEntity(jo.getString("Banner_Url"),
					jo.getString("Banner_Pic"), jo.getString("Banner_Uid"));
			data.add(be);
		}
		return data;
	}

	public void saveTeachersToDatabase() throws Exception {
		// The remote list is fetched before deleteTeachers runs, so a failed request throws before
		// the existing rows are removed. Each element is then stored as raw JSON text under its
		// index as a string, "0", "1" and so on.
		JSONArray ja = handler.getTeacherListFromInternet(dbHandler
				.getUserInfo().getUserID());
		dbHandler.deleteTeachers();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			dbHandler.saveTeachers(i + "", jo.toString());
		}
	}

	public void saveStudentToDatabase() throws Exception {
		// Same fetch-then-replace order as saveTeachersToDatabase, writing through deleteStudents
		// and saveStudents.
		JSONArray ja = handler.getStudentListFromInternet(dbHandler
				.getUserInfo().getUserID());
		dbHandler.deleteStudents();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			dbHandler.saveStudents(i + "", jo.toString());
		}

	}

	public void saveParentsToDatabase() throws Exception {
		// Fetches through getStudentListFromInternet and replaces the parents rows with the
		// result, keyed by index, in the same fetch-before-delete order.
		JSONArray ja = handler.getStudentListFromInternet(dbHandler
				.getUserInfo().getUserID());
		dbHandler.deleteParents();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			dbHandler.saveParents(i + "", jo.toString());
		}
	}

	// Posts a class-space entry as a multipart upload. Picture paths lose their "file:/" prefix,
	// so "file:/storage/a.jpg" becomes "/storage/a.jpg", and the files are keyed "0", "1", ... in
	// list order. The content is emoji-encoded, and the user comes from BaseActivity.getUser_2()
	// rather than dbHandler. It returns true only for status "1". A null response gives false, and
	// so does a missing status key, which is caught; a response that is not a JSON array throws.
	public boolean publishClasscircle(String content, List<String> pics)
			throws Exception {
		Map<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < pics.size(); i++) {
			files.put(i + "", new File(pics.get(i).replace("file:/", "")));
		}
		Map<String, String> params = new HashMap<String, String>();

		params.put("publishTypeUid", "1");
		params.put("publishContent", EmojiUtil.encodeEmoji(content));
		params.put("memberUid", BaseActivity.getUser_2().getUserID());
		params.put("mark", "android");
		String response = UploadUtil.post(
				"http://upload.kindergarten.example/UploadImageTalkPublish.aspx",
				params, files);
		if (response != null) {
			JSONArray array = new JSONArray(response);
			JSONObject jsonObject = array.getJSONObject(0);
			try {
				if (jsonObject.getString("status").equals("1")) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// Uploads one avatar file under key "1" with type "0". It returns a CodeEntityResult holding
	// the numeric code and result text, or null when the response is null or when code is missing
	// or not numeric, since those errors are caught.
	public CodeEntityResult uploadHead(String filePath) throws Exception {
		Map<String, File> files = new HashMap<String, File>();
		files.put("1", new File(filePath));
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberUid", BaseActivity.getUser_2().getUserID());
		params.put("type", "0");

		String response = UploadUtil.post(
				"http://upload.kindergarten.example/UploadImageBase64.aspx", params,
				files);
		if (response != null) {
			JSONArray array = new JSONArray(response);
			JSONObject obj = array.getJSONObject(0);
			try {
				CodeEntityResult result = new CodeEntityResult();
				result.setCode(Integer.parseInt(obj.getString("code")));
				result.setResult(obj.getString("result"));
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// Pictures are keyed by index after the same "file:/" stripping. The method returns the
	// "message" text when error is "0", otherwise null.
	public String sendPic(String chatId, List<String> pics) throws Exception {
		Map<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < pics.size(); i++) {
			files.put(i + "", new File(pics.get(i).replace("file:/", "")));
		}
		JSONArray ja = handler.sendPic(chatId, files);
		JSONObject jo = ja.getJSONObject(0);
		if (jo.getString("error").equals("0")) {
			return jo.getString("message");
		}
		return null;
	}

	/**
	 * 获取教育计划表
	 * 
	 * @param classUid
	 * @return
	 * @throws Exception
	 */
	public String getTeachPlanUrl(String classUid, String weekNumber,
			String version) throws Exception {
		// Reads EnducationUrl from element 0; the key spelling must match the server field
		// exactly.
		JSONArray ja = handler.getTeachPlanUrl(dbHandler.getUserInfo()
				.getUserID(), classUid, weekNumber, version);
		JSONObject jo = ja.getJSONObject(0);
		return jo.getString("EnducationUrl");
	}

	/**
	 * 获取环境URL
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getEnvironmentUrl() throws Exception {
		// Returns MemberCompanyPath of the first element; an empty array throws JSONException.
		JSONArray ja = handler.getEnvironmentUrl(dbHandler.getUserInfo().getUserID());
		return ja.getJSONObject(0).getString("MemberCompanyPath");
	}

	/**
	 * 获取产品URL
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getProduceUrl() throws Exception {
		// Returns CompanyAboutPath of the first element, keyed by the current user's id.
		JSONArray ja = handler.getProduceUrl(dbHandler.getUserInfo()
				.getUserID());
		JSONObject jo = ja.getJSONObject(0);
		return jo.getString("CompanyAboutPath");
	}

	/**
	 * 保存班级空间数据
	 * 
	 * @param memberUid
	 * @param type
	 * @param page
	 * @param pageSize
	 * @throws Exception
	 */
	public void saveClassCircle(String memberUid, String type, int page,
			int pageSize) throws Exception {
		// Nothing is returned; the DAO receives the paging parameters and does the storing. The
		// filter key is "Type" with a capital T, which differs from the lower-case keys used
		// elsewhere.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", memberUid));
		params.add(new BasicNameValuePair("Type", type));
		params.add(new BasicNameValuePair("page", "" + page));
		params.add(new BasicNameValuePair("pageSize", "" + pageSize));
		handler.saveClassCircleDataToDatabase(params);

	}
	
	/**保存班级空间数据
	 * @param memberUid
	 * @param type
	 * @param page
	 * @param pageSize
	 * @throws Exception
	 */
	public void saveClassCircleSomeone(String memberUid, String type, int page,
			int pageSize) throws Exception {
		// Same parameters as saveClassCircle but handed to saveClassCircleDataSomeoneToDatabase.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", memberUid));
		params.add(new BasicNameValuePair("Type", type));
		params.add(new BasicNameValuePair("page", "" + page));
		params.add(new BasicNameValuePair("pageSize", "" + pageSize));
		handler.saveClassCircleDataSomeoneToDatabase(params);
	}

	/**
	 * 发送聊天信息
	 * 
	 * @param chatId
	 *            好友id
	 * @param content
	 *            聊天内容
	 * @return 是否发送成功
	 * @throws Exception
	 */
	public boolean sendMessage(String chatId, String content) throws Exception {
		// Chat send result: true only when element 0 has error "0". The four-argument sendMessage
		// overload below is a different endpoint with a different result type.
		JSONArray ja = handler.sendMessage(chatId, content);
		JSONObject jo = ja.getJSONObject(0);
		return jo.getString("error").equals("0");
	}

	/**
	 * 获取班级空间
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ClassCircleEntity> getClasscircleByPage(int page, String type)
			throws Exception {
		// Fetches one page of class-space posts with a fixed page size of 10, whatever the caller
		// expects.
		List<ClassCircleEntity> ccs = new ArrayList<ClassCircleEntity>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("Type", type));
		params.add(new BasicNameValuePair("page", "" + page));
		params.add(new BasicNameValuePair("pageSize", "10"));
		JSONArray ja = handler.getClasscircleByPage(page, params);

		System.out.println("班级空间返回数组" + ja.toString());
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			JSONArray replyJO = new JSONArray(jo.getString("itemList"));
			List<ClassCircleReplyEntity> replys = new ArrayList<ClassCircleReplyEntity>();
			for (int o = 0; o < replyJO.length(); o++) {
				JSONObject reply = replyJO.getJSONObject(o);
				replys.add(new ClassCircleReplyEntity(reply
						.getString("Member_Login_Name"), reply
						.getString("Reply_Uid"), reply
						.getString("Reply_Content"), reply
						.getString("Reply_MemberUid"), reply
						.getString("Reply_ReplyUid"), reply
						.getString("Reply_Name")));
			}
			// A zanUser of "null" gives an empty like list; anything else is split on commas, so
			// "a,b" gives [a, b]. An empty string gives a list holding one empty name, because
			// "".split(",") returns one element.
			String zanUser = jo.getString("zanUser");
			String[] zanUsers = zanUser.split(",");
			List<String> zanList = new ArrayList<String>();
			if (!zanUser.equals("null")) {
				for (int w = 0; w < zanUsers.length; w++) {
					zanList.add(zanUsers[w]);
				}
			}
			ClassCircleEntity cce = new ClassCircleEntity(replys, zanList,
					jo.getString("Member_Login_Name"),
					jo.getString("Publish_Uid"),
					jo.getString("Publish_Content"),
					jo.getString("MemberHeadImgUrl"),
					jo.getString("Publish_Mark"),
					jo.getString("Publish_CreatDate"));
			// The post is flagged as liked when its like names contain the current user's real
			// name, so two users with the same real name share the flag.
			cce.setPublish_Type_Uid(jo.getString("Publish_Type_Uid"));
			if (cce.getLikeNames().contains(dbHandler.getUserInfo().getRealName()))
				cce.setLike(true);
			ccs.add(cce);

		}
		return ccs;
	}
	
	/**
	 * 获取班级空间
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ClassCircleEntity> getClasscircleSomeoneByPage(int page, String type)
			throws Exception {
		// Sends through the same handler.getClasscircleByPage call as getClasscircleByPage, with a
		// fixed page size of 10; the type argument is what separates the two result sets. Parsing,
		// like handling and the liked flag match that method.
		List<ClassCircleEntity> ccs = new ArrayList<ClassCircleEntity>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("Type", type));
		params.add(new BasicNameValuePair("page", "" + page));
		params.add(new BasicNameValuePair("pageSize", "10"));
		JSONArray ja = handler.getClasscircleByPage(page, params);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			JSONArray replyJO = new JSONArray(jo.getString("itemList"));
			List<ClassCircleReplyEntity> replys = new ArrayList<ClassCircleReplyEntity>();
			for (int o = 0; o < replyJO.length(); o++) {
				JSONObject reply = replyJO.getJSONObject(o);
				replys.add(new ClassCircleReplyEntity(reply
						.getString("Member_Login_Name"), reply
						.getString("Reply_Uid"), reply
						.getString("Reply_Content"), reply
						.getString("Reply_MemberUid"), reply
						.getString("Reply_ReplyUid"), reply
						.getString("Reply_Name")));
			}
			String zanUser = jo.getString("zanUser");
			String[] zanUsers = zanUser.split(",");
			List<String> zanList = new ArrayList<String>();
			if (!zanUser.equals("null")) {
				for (int w = 0; w < zanUsers.length; w++) {
					zanList.add(zanUsers[w]);
				}
			}
			ClassCircleEntity cce = new ClassCircleEntity(replys, zanList,
					jo.getString("Member_Login_Name"),
					jo.getString("Publish_Uid"),
					jo.getString("Publish_Content"),
					jo.getString("MemberHeadImgUrl"),
					jo.getString("Publish_Mark"),
					jo.getString("Publish_CreatDate"));
			cce.setPublish_Type_Uid(jo.getString("Publish_Type_Uid"));
			if (cce.getLikeNames().contains(dbHandler.getUserInfo().getRealName()))
				cce.setLike(true);
			ccs.add(cce);

		}
		return ccs;
	}
	
	/***
	 * 保存成长日记
	 * 
	 * @param memberUid
	 * @param page
	 * @param pageSize
	 * @throws Exception
	 */
	public void saveDiary(String memberUid, int page, int pageSize)
			throws Exception {
		// Paging values are sent as text; the DAO stores the result and nothing is returned here.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", memberUid));
		params.add(new BasicNameValuePair("page", "" + page));
		params.add(new BasicNameValuePair("pageSize", "" + pageSize));
		handler.saveDiaryToDatabase(params);
	}

	/***
	 * 从数据库获取成长日记信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<DiaryEntity> getDiaryFromDatabase() throws Exception {
		// Rebuilds diaries from local rows whose "diary_content" column holds the raw JSON. Each
		// <img .../> tag found by checkString is turned into a path by checkPath and then removed
		// from the text. Example: content "hi<img src=\"a.jpg\"/>there" gives text "hithere" and
		// images ["a.jpg"]. The cursor is closed only after every row is read.
		List<DiaryEntity> diarys = new ArrayList<DiaryEntity>();
		Cursor c = dbHandler.getDiaryFromDatabase();
		while (c.moveToNext()) {
			JSONObject jo = new JSONObject(c.getString(c
					.getColumnIndex("diary_content")));
			DiaryEntity diary = new DiaryEntity(jo.getString("GrowRecord_Uid"),
					jo.getString("GrowRecord_Content"),
					jo.getString("GrowRecord_CreatDate"), null);
			List<String> tmpImgPathList = new ArrayList<String>();
			tmpImgPathList = checkString(jo.getString("GrowRecord_Content"));
			List<String> imgPathList = new ArrayList<String>();
			String content = jo.getString("GrowRecord_Content");
			for (int o = 0; o < tmpImgPathList.size(); o++) {
				imgPathList.add(checkPath(tmpImgPathList.get(o)));
				content = content.replace(tmpImgPathList.get(o), "");
			}
			diary.setTextContent(content);
			diary.setImgPath(imgPathList);
			diarys.add(diary);
		}
		c.close();
		return diarys;
	}

	/**
	 * 从数据库获取班级空间信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ClassCircleEntity> getClassCircleFromDatabase()
			throws Exception {
		// Reads the "publish_content" column of each stored row and rebuilds posts with the same
		// reply, like and liked-flag rules as getClasscircleByPage, so stored posts look the same
		// as freshly fetched ones.
		List<ClassCircleEntity> ccs = new ArrayList<ClassCircleEntity>();
		Cursor c = dbHandler.getClassCircleFromDatabase();
		while (c.moveToNext()) {
			JSONObject jo = new JSONObject(c.getString(c
					.getColumnIndex("publish_content")));
			String itemList = jo.getString("itemList");
			JSONArray replyJO = new JSONArray(jo.getString("itemList"));
			List<ClassCircleReplyEntity> replys = new ArrayList<ClassCircleReplyEntity>();
			for (int o = 0; o < replyJO.length(); o++) {
				JSONObject reply = replyJO.getJSONObject(o);
				replys.add(new ClassCircleReplyEntity(reply
						.getString("Member_Login_Name"), reply
						.getString("Reply_Uid"), reply
						.getString("Reply_Content"), reply
						.getString("Reply_MemberUid"), reply
						.getString("Reply_ReplyUid"), reply
						.getString("Reply_Name")));
			}
			String zanUser = jo.getString("zanUser");
			String[] zanUsers = zanUser.split(",");
			List<String> zanList = new ArrayList<String>();
			if (!zanUser.equals("null")) {
				for (int w = 0; w < zanUsers.length; w++) {
					zanList.add(zanUsers[w]);
				}
			}
			ClassCircleEntity cce = new ClassCircleEntity(replys, zanList,
					jo.getString("Member_Login_Name"),
					jo.getString("Publish_Uid"),
					jo.getString("Publish_Content"),
					jo.getString("MemberHeadImgUrl"),
					jo.getString("Publish_Mark"),
					jo.getString("Publish_CreatDate"));
			cce.setPublish_Type_Uid(jo.getString("Publish_Type_Uid"));
			if (cce.getLikeNames().contains(dbHandler.getUserInfo().getRealName()))
				cce.setLike(true);
			ccs.add(cce);
		}
		c.close();
		return ccs;
	}
	
	/**
	 * 从数据库获取个人班级空间信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ClassCircleEntity> getClassCircleSomeoneFromDatabase()
			throws Exception {
		// Same rebuilding as getClassCircleFromDatabase, reading from the cursor returned by
		// getClassCircleSomeoneFromDatabase.
		List<ClassCircleEntity> ccs = new ArrayList<ClassCircleEntity>();
		Cursor c = dbHandler.getClassCircleSomeoneFromDatabase();
		while (c.moveToNext()) {
			JSONObject jo = new JSONObject(c.getString(c
					.getColumnIndex("publish_content")));
			JSONArray replyJO = new JSONArray(jo.getString("itemList"));
			List<ClassCircleReplyEntity> replys = new ArrayList<ClassCircleReplyEntity>();
			for (int o = 0; o < replyJO.length(); o++) {
				JSONObject reply = replyJO.getJSONObject(o);
				replys.add(new ClassCircleReplyEntity(reply
						.getString("Member_Login_Name"), reply
						.getString("Reply_Uid"), reply
						.getString("Reply_Content"), reply
						.getString("Reply_MemberUid"), reply
						.getString("Reply_ReplyUid"), reply
						.getString("Reply_Name")));
			}
			String zanUser = jo.getString("zanUser");
			String[] zanUsers = zanUser.split(",");
			List<String> zanList = new ArrayList<String>();
			if (!zanUser.equals("null")) {
				for (int w = 0; w < zanUsers.length; w++) {
					zanList.add(zanUsers[w]);
				}
			}
			ClassCircleEntity cce = new ClassCircleEntity(replys, zanList,
					jo.getString("Member_Login_Name"),
					jo.getString("Publish_Uid"),
					jo.getString("Publish_Content"),
					jo.getString("MemberHeadImgUrl"),
					jo.getString("Publish_Mark"),
					jo.getString("Publish_CreatDate"));
			cce.setPublish_Type_Uid(jo.getString("Publish_Type_Uid"));
			if (cce.getLikeNames().contains(dbHandler.getUserInfo().getRealName()))
				cce.setLike(true);
			ccs.add(cce);
		}
		c.close();
		return ccs;
	}

	/**
	 * 获取邮箱
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<MailEntity> getMail(int page, int pageSize) throws Exception {
		List<MailEntity> mails = new ArrayList<MailEntity>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// An account whose role is "company" is queried by its company member uid under
		// "companyMemberUid"; every other role uses its own user id under "memberUid".
		if (dbHandler.getUserInfo().getRoleName().equals("company")) {
			params.add(new BasicNameValuePair("companyMemberUid", dbHandler
					.getUserInfo().getCompanyMemberUid()));
		} else {
			params.add(new BasicNameValuePair("memberUid", dbHandler
					.getUserInfo().getUserID()));
		}
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));

		JSONArray ja = handler.getMail(params);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			JSONArray replyja = new JSONArray(jo.getString("itemsReply"));
			List<MailReplyEntity> replys = new ArrayList<MailReplyEntity>();
			for (int j = 0; j < replyja.length(); j++) {
				JSONObject replyjo = replyja.getJSONObject(j);
				// A reply is flagged when its author uid equals the mailbox's Mailbox_MemberUid,
				// which lets replies from that side be told apart from the sender's. Replies come
				// from the "itemsReply" string of each mail.
				replys.add(new MailReplyEntity(replyjo
						.getString("Reply_MemberUid"), replyjo
						.getString("Reply_CreatDate"), replyjo
						.getString("Reply_MemberName"), replyjo
						.getString("Reply_Content"), replyjo.getString(
						"Reply_MemberUid").equals(
						jo.getString("Mailbox_MemberUid"))));
			}
			// Mailbox_UserState becomes true only for the exact text "true". sendMail writes this
			// same field from its isNoName flag.
			mails.add(new MailEntity(jo.getString("Mailbox_UserState").equals(
					"true"), jo.getString("Mailbox_Uid"), jo
					.getString("Mailbox_UserUid"), jo
					.getString("Mailbox_CreatDate"), jo
					.getString("Mailbox_Content"), jo
					.getString("Mailbox_UserName"), jo
					.getString("Mailbox_UserImgPath"), jo
					.getString("Mailbox_MemberUid"), replys));
		}
		return mails;
	}

	/**
	 * 发送邮箱
	 * 
	 * @param content
	 * @param isNoName
	 * @return
	 * @throws Exception
	 */
	public boolean sendMail(String content, boolean isNoName) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The mail is addressed by the company member uid and signed with the user's own uid.
		// isNoName is sent as the literal "true" or "false".
		params.add(new BasicNameValuePair("mailboxMemberUid", dbHandler
				.getUserInfo().getCompanyMemberUid()));
		params.add(new BasicNameValuePair("mailboxUserUid", dbHandler
				.getUserInfo().getUserID()));
		params.add(new BasicNameValuePair("mailboxContent", content));
		params.add(new BasicNameValuePair("mailboxUserState", isNoName ? "true"
				: "false"));
		JSONArray ja = handler.sendMail(params);
		JSONObject jo = ja.getJSONObject(0);
		return jo.getString("error").equals("0");
	}

	/**
	 * 删除评论
	 * 
	 * @param replyId
	 * @throws Exception
	 */
	public boolean deleteReply(String replyId) throws Exception {
		// Returns true only when element 0 has status "1".
		JSONArray ja = handler.deleteReply(replyId);
		JSONObject jo = ja.getJSONObject(0);
		return jo.getString("status").equals("1");
	}

	// Collects every <img .../> tag with a non-greedy match, so two tags on one line are found
	// separately. Because "." does not match line breaks, a tag that spans a line break is not
	// found and stays in the text.
	private static List<String> checkString(String text) {
		List<String> result = new ArrayList<String>();
		Pattern p = Pattern.compile("<img.*?/>");
		Matcher m = p.matcher(text);
		while (m.find()) {
			result.add(m.group());
		}
		return result;
	}

	// The lookbehind and lookahead require the exact forms <img src=" and "/>. The value between
	// them is returned, and when several match, the last one wins. A tag such as <img alt="x"
	// src="a"/> does not match, so the fixed placeholder text set on the first line is returned
	// instead.
	public static String checkPath(String text) {
		String result = "地址未找到";
		Pattern p = Pattern.compile("(?<=<img src=\").*?(?=\"/>)");
		Matcher m = p.matcher(text);
		while (m.find()) {
			result = m.group();
		}
		return result;
	}

	/**
	 * 获取用户相册
	 * 
	 * @throws Exception
	 */
	public List<AlbumBean> getPersonAlbumList() throws Exception {
		// Albums of the current user, one AlbumBean per element. PicCount stays text as the server
		// sends it.
		List<AlbumBean> list = new ArrayList<AlbumBean>();
		JSONArray array = handler.getPersonAlbum(dbHandler.getUserInfo()
				.getUserID());
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			AlbumBean bean = new AlbumBean(obj.getString("Pic_Type_Uid"),
					obj.getString("Pic_Type_MemberUid"),
					obj.getString("Pic_Type_Name"),
					obj.getString("Pic_Type_CreatDate"),
					obj.getString("Pic_Type_UpdataDate"),
					obj.getString("Pic_Type_Path"),
					obj.getString("StatusImgPath"),
					obj.getString("Pic_Type_ClassUid"),
					obj.getString("PicCount"));
			list.add(bean);
		}

		return list;
	}

	/**
	 * 获取班级列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ClassesBean> getClassList() throws Exception {
		// Each class keeps only its uid and name, in server order.
		List<ClassesBean> list = new ArrayList<ClassesBean>();
		JSONArray array = handler.getClassList(dbHandler.getUserInfo()
				.getUserID());
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			list.add(new ClassesBean(obj.getString("Class_Uid"), obj
					.getString("Class_Name")));
		}
		return list;
	}

	/**
	 * 获取所有班级相册
	 * 
	 * @param classID
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public List<AlbumBean> getClassAlbumByID(String classID, int page,
			int pageSize) throws Exception {
		// Same AlbumBean mapping as getPersonAlbumList, with the class id and paging handed
		// straight to the DAO.
		List<AlbumBean> list = new ArrayList<AlbumBean>();
		JSONArray array = handler.getAlbumByClassUid(classID, page, pageSize);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			AlbumBean bean = new AlbumBean(obj.getString("Pic_Type_Uid"),
					obj.getString("Pic_Type_MemberUid"),
					obj.getString("Pic_Type_Name"),
					obj.getString("Pic_Type_CreatDate"),
					obj.getString("Pic_Type_UpdataDate"),
					obj.getString("Pic_Type_Path"),
					obj.getString("StatusImgPath"),
					obj.getString("Pic_Type_ClassUid"),
					obj.getString("PicCount"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 创建相册
	 * 
	 * @param albumName
	 * @param classID
	 * @return
	 * @throws Exception
	 */
	public int createAlbum(String albumName, String classID) throws Exception {
		// Returns 1 for status "1" and 0 otherwise, so callers compare against 1 rather than
		// testing a boolean.
		JSONArray array = handler.createAlbum(albumName, dbHandler
				.getUserInfo().getUserID(), classID);
		if (array.getJSONObject(0).getString("status").equals("1")) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 删除相册
	 * 
	 * @param albumID
	 * @return
	 * @throws Exception
	 */
	public int deleteAlbumn(String albumID) throws Exception {
		// Same 1/0 convention as createAlbum.
		JSONArray array = handler.deleteAlbumn(albumID);
		if (array.getJSONObject(0).getString("status").equals("1")) {
			return 1;
		} else {
			return 0;
		}
	}

	// Persists between getPictureList calls so later pages append to earlier ones. The method
	// returns this same list object, so a caller holding the earlier reference sees it grow.
	List<PictureBean> list = new ArrayList<PictureBean>();

	/**
	 * 获取相册中的图片列表
	 * 
	 * @param albumID
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public List<PictureBean> getPictureList(String albumID, String page,
			String pageSize, String comeType, String loadType) throws Exception {
		// Paging model for album pictures. loadType "one" starts a fresh list; any other value
		// appends to the existing one. Example: a first call with "one" as a teacher in a class
		// album and 10 pictures returns 11 entries, and a later call with another loadType and 10
		// more returns 21.
		JSONArray array = handler.getPictureList(albumID, page, pageSize);

		if (loadType.equals("one")) {
			list = new ArrayList<PictureBean>();
			// A fresh list starts with an all-null PictureBean at index 0 for person albums, and
			// for class albums unless the role is "student". Index-based code in callers depends
			// on whether this leading entry is present.
			if (comeType.equals("person")) {
				list.add(new PictureBean(null, null, null, null, null, null));
			} else if (comeType.equals("class")) {
				if (dbHandler.getUserInfo().getRoleName().equals("student")) {
				} else {
					list.add(new PictureBean(null, null, null, null, null, null));
				}
			}
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			PictureBean bean = new PictureBean(obj.getString("Pic_Uid"),
					obj.getString("Pic_Path"), obj.getString("Pic_Name"),
					obj.getString("Pic_Mark"), obj.getString("ImgPath"),
					obj.getString("ImgOPath"));
			list.add(bean);
		}

		return list;
	}

	/**
	 * 上传照片
	 * 
	 * @param albumID
	 * @param picClassuid
	 * @param comeType
	 * @param selectImage
	 * @return
	 * @throws Exception
	 */
	public CodeEntityResult uploadImage(String albumID, String picClassuid,
			String comeType, List<String> selectImage) throws Exception {
		// Uploads album pictures with the company member uid, not the user id. picClassuid is
		// added only when comeType is "class". Files are keyed by index after "file:/" stripping,
		// and the result handling matches uploadHead.
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberUid", BaseActivity.getUser_2().getCompanyMemberUid());
		params.put("type", "2");
		params.put("picTypeUid", albumID);
		params.put("dataType", "AddModePic");
		params.put("action", "Add");
		params.put("mark", "android");
		if (comeType.equals("class")) {
			params.put("picClassuid", picClassuid);
		}

		Map<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < selectImage.size(); i++) {
			File file = new File(selectImage.get(i).replace("file:/", ""));
			files.put("" + i, file);
		}
		String response = UploadUtil
				.post("http://upload.kindergarten.example/UploadImageBase64.aspx",
						params, files);
		if (response != null) {
			JSONArray array = new JSONArray(response);
			JSONObject obj = array.getJSONObject(0);
			try {
				CodeEntityResult result = new CodeEntityResult();
				result.setCode(Integer.parseInt(obj.getString("code")));
				result.setResult(obj.getString("result"));
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 删除相册中的图片
	 * 
	 * @param picID
	 * @return
	 * @throws Exception
	 */
	public int delImage(String picID) throws Exception {
		// Returns 1 for status "1", else 0; the current user's id is sent alongside the picture
		// id.
		JSONArray array = handler.delImage(dbHandler.getUserInfo().getUserID(),
				picID);
		if (array.getJSONObject(0).getString("status").equals("1")) {

			return 1;
		}
		return 0;
	}

	/**
	 * 设置图片为相册封面
	 * 
	 * @param picID
	 * @param albumID
	 * @return
	 * @throws Exception
	 */
	public int setPicTypeCover(String picID, String albumID) throws Exception {
		// Same 1/0 convention; the picture and album ids go to the DAO in that order.
		JSONArray array = handler.setPicTypeCover(picID, albumID);
		if (array.getJSONObject(0).getString("status").equals("1")) {

			return 1;
		}
		return 0;
	}

	// Holds the raw class and student array from the last getInfoByUser call. Until that call it
	// is empty, so getStudentByClassID returns an empty list.
	JSONArray js = new JSONArray();

	/**
	 * 获取该user的所有班级和班级所有的学生
	 * 
	 * @param weekNumber
	 * @return
	 * @throws Exception
	 */
	@SuppressLint("NewApi")
	public Object[] getInfoByUser(String weekNumber) throws Exception {
		// Returns two parallel lists: ob[0] holds the classes and ob[1] one student list per class
		// at the same index. ulist is replaced after each class, so every inner list is a separate
		// object. The raw array is also kept in js for getStudentByClassID.
		Object[] ob = new Object[2];
		List<ClassesBean> clist = new ArrayList<ClassesBean>();
		List<ContactEntity> ulist = new ArrayList<ContactEntity>();
		List<List<ContactEntity>> list = new ArrayList<List<ContactEntity>>();
		JSONArray array = handler.getInfonByUser(dbHandler.getUserInfo()
				.getUserID(), weekNumber);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			clist.add(new ClassesBean(obj.getString("Class_Uid"), obj
					.getString("Class_Name")));

			JSONArray array2 = new JSONArray(obj.getString("itemsStu"));
			for (int j = 0; j < array2.length(); j++) {
				JSONObject obj2 = array2.getJSONObject(j);
				ulist.add(new ContactEntity(obj2.getString("Member_Login_Name"),
						obj2.getString("Member_Real_Name"), obj2
								.getString("Student_MemberUid"), obj2
								.getString("MemberHeadImgPath"), obj2
								.getString("CommentStatus"), 0, 1));
			}
			list.add(ulist);
			ulist = new ArrayList<ContactEntity>();
		}
		js = array;
		ob[0] = clist;
		ob[1] = list;
		return ob;
	}

	/**
	 * 根据班级uid获取班级学生
	 * 
	 * @param classID
	 * @return
	 * @throws Exception
	 */
	public List<ContactEntity> getStudentByClassID(String classID)
			throws Exception {
		// Works only on the cache filled by getInfoByUser and makes no network call. Students of
		// every element whose Class_Uid matches are joined, so a duplicated class uid yields the
		// students of both entries.
		List<ContactEntity> list = new ArrayList<ContactEntity>();

		for (int i = 0; i < js.length(); i++) {
			JSONObject obj = js.getJSONObject(i);

			if (obj.getString("Class_Uid").equals(classID)) {
				JSONArray array2 = new JSONArray(obj.getString("itemsStu"));
				for (int j = 0; j < array2.length(); j++) {
					JSONObject obj2 = array2.getJSONObject(j);
					list.add(new ContactEntity(obj2
							.getString("Member_Login_Name"), obj2
							.getString("Member_Real_Name"), obj2
							.getString("Student_MemberUid"), obj2
							.getString("MemberHeadImgPath"), obj2
							.getString("CommentStatus"), 0, 1));
				}
			}
		}

		return list;
	}

	/**
	 * 获取学生周评项目
	 * 
	 * @param weekNumber
	 * @param memberUid
	 * @return
	 * @throws Exception
	 */
	public List<AppraiseBean> getWeekAppraise(String weekNumber,
			String memberUid) throws Exception {
		// Items start with both star values "0" and no comment texts, as a blank form for the
		// given week.
		List<AppraiseBean> list = new ArrayList<AppraiseBean>();
		JSONArray array = handler.getAppraiseItem(weekNumber, memberUid);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			list.add(new AppraiseBean(obj.getString("Progress_Uid"), obj
					.getString("Progress_Content"), "0", "0", obj
					.getString("Progress_Type_Name"), obj
					.getString("Progress_WeekUid"), null, null));
		}
		return list;
	}

	/**
	 * 获取学生周评项目
	 * 
	 * @param weekNumber
	 * @param memberUid
	 * @return
	 * @throws Exception
	 */
	public List<AppraiseBean> getWeekAppraiseDetial(String weekNumber,
			String memberUid) throws Exception {
		// Unlike getWeekAppraise, the DAO here takes memberUid first and weekNumber second. Each
		// item carries the school and home star values and both week comments.
		List<AppraiseBean> list = new ArrayList<AppraiseBean>();
		JSONArray array = handler.getAppraiseItemDetial(memberUid, weekNumber);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			list.add(new AppraiseBean(obj.getString("Progress_Uid"), obj
					.getString("Progress_Content"), obj
					.getString("Detail_School_Star"), obj
					.getString("Detail_Home_Star"), obj
					.getString("Progress_Type_Name"), obj
					.getString("Progress_WeekUid"), obj
					.getString("Week_Home_Content"), obj
					.getString("Week_School_Content")));
		}
		return list;
	}

	public int editAppraiseDetial(String jsonText, String weekNumber,
			String weekSchoolContent, String weekHomeContent) throws Exception {
		// The role sent is "student" for student accounts and "teacher" for every other role; the
		// result is also kept in the roleName field. The method returns 1 for status "1", else 0.
		roleName = dbHandler.getUserInfo().getRoleName();
		if (!roleName.equals("student")) {
			roleName = "teacher";
		}
		JSONArray array = handler.editAppraise(jsonText, roleName, weekNumber, weekSchoolContent,
				weekHomeContent);
		if (array.getJSONObject(0).getString("status").equals("1")) {
			return 1;
		}
		return 0;

	}

	/**
	 * 获取新闻列表
	 * 
	 * @param newsTypeUid
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public List<NewsBean> getNewsList(String newsTypeUid, String page,
			String pageSize) throws Exception {
		// Students are queried by their company member uid, other roles by their own user id.
		// News_Title is passed twice to NewsBean, filling two of its fields with the same value.
		List<NewsBean> newlist = new ArrayList<NewsBean>();
		String userID = null;
		String roleName = dbHandler.getUserInfo().getRoleName();

		if (roleName.equals("student")) {
			userID = dbHandler.getUserInfo().getCompanyMemberUid();
		} else {
			userID = dbHandler.getUserInfo().getUserID();
		}

		JSONArray array = handler.getNewsList(userID, newsTypeUid, page,
				pageSize);
		System.out.println("新闻列表" + array.toString());
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			newlist.add(new NewsBean(obj.getString("News_Uid"), obj
					.getString("News_Title"), obj.getString("News_Title"), obj
					.getString("News_Content"),
					obj.getString("News_Publisher"), obj
							.getString("News_Type_Uid"),
					obj.getString("News_Url"), obj.getString("News_CreatDate"),
					obj.getString("News_MemberUid"), obj
							.getString("News_ClicksCount")));
		}
		return newlist;
	}

	/**
	 * 获取新闻类型
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<NewsTypeBean> getNewsType() throws Exception {
		// Types are looked up by the company member uid and keep name first, then uid.
		List<NewsTypeBean> list = new ArrayList<NewsTypeBean>();
		JSONArray array = handler.getNewsType(dbHandler.getUserInfo()
				.getCompanyMemberUid());
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			list.add(new NewsTypeBean(obj.getString("News_Type_Name"), obj
					.getString("News_Type_Uid")));
		}
		return list;
	}

	/**
	 * 发布新闻
	 * 
	 * @param newsTypeUid
	 * @param title
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public int publishNews(String newsTypeUid, String title, String content)
			throws Exception {
		// Returns 1 for status "1", else 0.
		JSONArray array = handler.publishNews(dbHandler.getUserInfo()
				.getUserID(), newsTypeUid, title, content);
		if (array.getJSONObject(0).getString("status").equals("1")) {
			return 1;
		}
		return 0;

	}

	/**
	 * 根据时间和用户id获取考勤详细信息
	 * 
	 * @param date
	 * @param memberUid
	 * @return
	 * @throws Exception
	 */
	public WorkInfoDetailEntity getCheckWorkInfoDetail(String date,
			String memberUid) throws Exception {
		// Builds one detail record from zero, one or two card entries.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", memberUid));
		params.add(new BasicNameValuePair("date", date));
		JSONArray ja = handler.getCheckWorkInfoDetail(params);
		WorkInfoDetailEntity info = new WorkInfoDetailEntity(null, null, null,
				null, null, null);
		// With two entries, the first supplies name, head image and the in-card picture and time,
		// and the second supplies the out-card picture and time. Any count other than one or two
		// returns an entity whose fields are all null.
		if (ja.length() == 2) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				if (i == 0) {
					info.setMemberRealName(jo.getString("MemberRealName"));
					info.setMemberHeadImgPath(jo.getString("MemberHeadImgPath"));
					info.setInPicPath(jo.getString("CardImgPath"));
					info.setInTime(jo.getString("Message_CreatDate"));
				} else if (i == 1) {
					info.setOutPicPath(jo.getString("CardImgPath"));
					info.setOutTime(jo.getString("Message_CreatDate"));
				}
			}
		} else if (ja.length() == 1) {
			JSONObject jo = ja.getJSONObject(0);
			info.setMemberRealName(jo.getString("MemberRealName"));
			info.setMemberHeadImgPath(jo.getString("MemberHeadImgPath"));
			Date d = StringToDate(jo.getString("Message_CreatDate").replace(
					"T", " "));
			if (d.getHours() < 12) {
				info.setInPicPath(jo.getString("CardImgPath"));
				info.setInTime(jo.getString("Message_CreatDate"));
			} else {
				info.setOutPicPath(jo.getString("CardImgPath"));
				info.setOutTime(jo.getString("Message_CreatDate"));
			}
		}
		return info;
	}

	@SuppressLint("SimpleDateFormat")
	public Date StringToDate(String time) {
		// A new formatter is created per call because SimpleDateFormat keeps internal state and is
		// not safe to share. On a ParseException the stack trace is printed and null is returned.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public String DateToString(Date time) {
		// Uses the same "yyyy-MM-dd HH:mm:ss" pattern as StringToDate, so the two convert back and
		// forth.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(time);
	}

	/**
	 * 获取通知列表
	 * 
	 * @param newsClassuid
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public List<NewsBean> getNoticeList(String newsClassuid, int page,
			int pageSize) throws Exception {
		// Notices use the 11-argument NewsBean: the publisher is Member_Real_Name, the URL is
		// null, and Member_Role_Name is added. News_Title again fills two fields.
		List<NewsBean> newlist = new ArrayList<NewsBean>();

		JSONArray array = handler.getNoticeList(dbHandler.getUserInfo()
				.getUserID(), newsClassuid, page, pageSize);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			newlist.add(new NewsBean(obj.getString("News_Uid"), obj
					.getString("News_Title"), obj.getString("News_Title"), obj
					.getString("News_Content"), obj
					.getString("Member_Real_Name"), obj
					.getString("News_Type_Uid"), null, obj
					.getString("News_CreatDate"), obj
					.getString("News_MemberUid"), obj
					.getString("Member_Role_Name"), obj
					.getString("News_ClicksCount")));
		}
		return newlist;
	}

	/**
	 * 记录通知访问量
	 * 
	 * @param news_MemberUid
	 * @param news_Uid
	 * @throws Exception
	 */
	public void getVisits(String news_MemberUid, String news_Uid)
			throws Exception {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("recordMemberUid", dbHandler
				.getUserInfo().getUserID()));
		params.add(new BasicNameValuePair("recordPublishUid", news_MemberUid));
		params.add(new BasicNameValuePair("recordNewsUid", news_Uid));

		// The visit is recorded through getResponseApp; the response is only printed, so nothing
		// reports failure except an exception.
		String ss = GetWebService.getResponseApp("AddModeNewsRecord", params);
		System.out.println(ss + "访问量信息!");

	}

	/**
	 * 发布通知
	 * 
	 * @param classUid
	 * @param newsTitle
	 * @param newsTypeUid
	 * @param newsContent
	 * @param picData
	 * @return
	 * @throws Exception
	 */
	public int publishNotice(String classUid, String newsTitle,
			String newsTypeUid, String newsContent, String picData)
			throws Exception {
		// code starts at 1 and becomes 0 only when a response is parsed and its status is not "1".
		int code = 1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mark", "android");
		params.put("memberUid", dbHandler.getUserInfo().getUserID());
		params.put("classUid", classUid);
		params.put("newsTypeUid", newsTypeUid);
		params.put("newsTitle", newsTitle);
		params.put("newsContent", newsContent);
		params.put("picData", picData);
		Map<String, File> files = null;
		// files stays null when picData is null. Otherwise the same path is both sent as the
		// "picData" text field and attached as file "0".
		if (picData != null) {
			files = new HashMap<String, File>();
			File file = new File(picData);
			if (file != null) {
				files.put("0", file);
			}
		}

		String response = UploadUtil.post(
				"http://upload.kindergarten.example/UploadCompanyNews.aspx", params,
				files);
		if (response != null) {
			JSONArray array = new JSONArray(response);
			if (!array.getJSONObject(0).getString("status").equals("1")) {
				code = 0;
			}
		}
		return code;
	}

	/**
	 * 删除通知
	 * 
	 * @param newsUid
	 * @return
	 * @throws Exception
	 */
	public int delNoticeByID(String newsUid) throws Exception {
		// Returns 1 for status "1", else 0.
		JSONArray array = handler.delNoticeByID(newsUid);
		if (array.getJSONObject(0).getString("status").equals("1")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 意见反馈
	 * 
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public int sendFeedbackContent(String content) throws Exception {
		// Sends the current user id with the text; 1 for status "1", else 0.
		JSONArray array = handler.sendFeedbackContent(dbHandler.getUserInfo()
				.getUserID(), content);
		if (array.getJSONObject(0).getString("status").equals("1")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 发布日记
	 * 
	 * @param content
	 * @param picData
	 * @return
	 * @throws Exception
	 */
	public boolean publishDiary(String content, List<String> picData)
			throws Exception {
		// Picture paths lose their "file:/" prefix and are keyed "0", "1", ... The method returns
		// true only for status "1".
		Map<String, File> files = null;
		files = new HashMap<String, File>();
		for (int i = 0; i < picData.size(); i++) {
			files.put(i + "", new File(picData.get(i).replace("file:/", "")));
		}
		JSONArray ja = handler.publishDiary(dbHandler.getUserInfo().getUserID(),
				content, files);
		JSONObject jo = ja.getJSONObject(0);
		if (jo.getString("status").equals("1")) {
			return true;
		}
		return false;

	}

	/**
	 * 删除日记
	 * 
	 * @param growRecordUid
	 * @return
	 * @throws Exception
	 */
	public int DelDiary(String growRecordUid) throws Exception {

		// Returns 1 for status "1", else 0.
		JSONArray array = handler.delDiary(growRecordUid);
		if (array.getJSONObject(0).getString("status").equals("1")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 编辑日记
	 * 
	 * @param growRecordUid
	 * @param growRecordContent
	 * @param picData
	 * @return
	 * @throws Exception
	 */
	public int EditDiary(String growRecordUid, String growRecordContent,
			List<String> picData) throws Exception {
		// Files are built as in publishDiary. The DAO receives user id, content and record uid in
		// that order; 1 for status "1", else 0.
		Map<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < picData.size(); i++) {
			files.put(i + "", new File(picData.get(i).replace("file:/", "")));
		}
		JSONArray array = handler.editDiary(dbHandler.getUserInfo().getUserID(),
				growRecordContent, growRecordUid, files);
		if (array.getJSONObject(0).getString("status").equals("1")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 获取日记列表
	 * 
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public List<DiaryEntity> getDiaryList(String page, String pageSize)
			throws Exception {
		// Fetches diaries from the network and splits out image tags exactly as
		// getDiaryFromDatabase does, so both sources give the same text and image split.
		List<DiaryEntity> diarys = new ArrayList<DiaryEntity>();
		JSONArray array = handler.getDiaryList(dbHandler.getUserInfo()
				.getUserID(), page, pageSize);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);

			DiaryEntity diary = new DiaryEntity(jo.getString("GrowRecord_Uid"),
					jo.getString("GrowRecord_Content"),
					jo.getString("GrowRecord_CreatDate"), null);
			List<String> imgPathList = new ArrayList<String>();
			imgPathList = checkString(jo.getString("GrowRecord_Content"));
			List<String> imgPathList2 = new ArrayList<String>();
			String content = jo.getString("GrowRecord_Content");
			for (int o = 0; o < imgPathList.size(); o++) {
				imgPathList2.add(checkPath(imgPathList.get(o)));
				content = content.replace(imgPathList.get(o), "");
			}
			diary.setTextContent(content);
			diary.setImgPath(imgPathList2);
			diarys.add(diary);
		}
		return diarys;
	}

	/**
	 * 修改专辑名称
	 * 
	 * @param albumId
	 * @param newName
	 * @return
	 * @throws Exception
	 */
	public int reNameAlbum(String albumId, String newName) throws Exception {
		// Returns 1 for status "1", else 0.
		JSONArray array = handler.reNameAlbum(albumId, newName);
		if (array.getJSONObject(0).getString("status").equals("1")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 班级空间发布结果
	 * 
	 * @param uid
	 * @throws Exception
	 */
	public int publishCircleIsSuccess(String uid) throws Exception {
		// Returns 1 for status "1", else 0, for the given publish uid.
		JSONArray array = handler.publishCircleIsSuccess(uid);
		if (array.getJSONObject(0).getString("status").equals("1")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 我的相关信息
	 * 
	 * @param page
	 * @param pageSize
	 * @throws Exception
	 */
	public List<ClassCircleReplyAboutMeEntity> getCorrelationInfo(String page,
			String pageSize) throws Exception {
		// The sixth constructor argument is always "" here; the other ten come from the response
		// fields in the order shown.
		List<ClassCircleReplyAboutMeEntity> list = new ArrayList<ClassCircleReplyAboutMeEntity>();
		JSONArray array = handler.getCorrelationInfo(dbHandler.getUserInfo()
				.getUserID(), page, pageSize);
		System.out.println("接口返回" + array.toString());
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			list.add(new ClassCircleReplyAboutMeEntity(jo
					.getString("ReplyUserName"), jo.getString("Reply_Uid"), jo
					.getString("PublishMemberUid"), jo
					.getString("Reply_Content"),
					jo.getString("Reply_PublishUid"), "", jo
							.getString("PublishContent"), jo
							.getString("PublishMemberHeadImgUrl"), jo
							.getString("ReplyMemberHeadImgUrl"), jo
							.getString("Reply_CreatDate"), jo
							.getString("PublishUserName")));

		}
		return list;
	}

	/**
	 * 获取详细信息
	 * 
	 * @param publishId
	 * @throws Exception
	 */
	public List<ClassCircleEntity> getCircleDetail(String publishId)
			throws Exception {
		// Differs from the other post parsers in three ways: the replied-to uid of each reply is
		// "", an empty zanUser is treated like "null" and gives no likes, and the raw zanUser text
		// fills the slot the others fill with Publish_Mark. The liked flag is checked against the
		// like list built here.
		List<ClassCircleEntity> list = new ArrayList<ClassCircleEntity>();
		JSONArray array = handler.getCircleDetail(publishId);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			JSONArray items = new JSONArray(jo.getString("itemList"));
			List<ClassCircleReplyEntity> cs = new ArrayList<ClassCircleReplyEntity>();
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				cs.add(new ClassCircleReplyEntity(item
						.getString("Member_Login_Name"), item
						.getString("Reply_Uid"), item
						.getString("Reply_Content"), item
						.getString("Reply_MemberUid"), "", item
						.getString("Reply_Name")));
			}
			String strs = jo.getString("zanUser");
			List<String> li = new ArrayList<String>();
			if(!strs.equals("") && !strs.equals("null")){
				String ss[] = strs.split(",");
				for (int b = 0; b < ss.length; b++) {
					li.add(ss[b]);
				}
			}
			ClassCircleEntity cce = new ClassCircleEntity(cs, li,
					jo.getString("Member_Login_Name"),
					jo.getString("Publish_Uid"),
					jo.getString("Publish_Content"),
					jo.getString("MemberHeadImgUrl"),
					jo.getString("zanUser"),
					jo.getString("Publish_CreatDate"));
			cce.setPublish_Type_Uid(jo.getString("Publish_Type_Uid"));
			list.add(cce);
			if (li.contains(dbHandler.getUserInfo().getRealName()))
				cce.setLike(true);

		}
		return list;
	}

	/**
	 * 保存幼儿信息
	 * 
	 * @param studentDeiseasesHistory
	 *            患病信息
	 * @param studentAllergyHistory
	 *            过敏信息
	 * @throws Exception
	 */
	public int saveChildInfo(String studentDeiseasesHistory,
			String studentAllergyHistory) throws Exception {
		// The DAO returns plain JSON text here rather than a JSONArray. Success is "result" equal
		// to "true", returning 1, else 0.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("StudentAllergyHistory",
				studentAllergyHistory));
		params.add(new BasicNameValuePair("StudentDeiseasesHistory",
				studentDeiseasesHistory));

		String ss = handler.saveChildInfo("AddStudentInfo", params);
		JSONArray array = new JSONArray(ss);
		if (array.getJSONObject(0).getString("result").equals("true")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 获取幼儿信息
	 * 
	 * @return 返回一个String[]，无数据时返回null
	 * @throws Exception
	 */
	public String[] getChildInfo() throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		// This request uses the two-argument getResponse, so it goes to whatever default URL
		// GetWebService applies. The result is a three-slot array holding the two disease texts
		// and the status, taken only from the first message item.
		String ss = GetWebService.getResponse("GetStudentInfo", params);
		System.out.println("幼儿信息" + ss);
		String[] str = new String[3];
		JSONArray array = new JSONArray(ss);
		JSONObject obj = array.getJSONObject(0);
		// Null is returned both when "result" is not "true" and when "message" is an empty array,
		// so callers cannot tell those two cases apart.
		if (obj.getString("result").equals("true")) {
			JSONArray items = new JSONArray(obj.getString("message"));
			if (items.length() != 0) {
				System.out.println("items.length()" + items.length());
				JSONObject obj1 = items.getJSONObject(0);
				str[0] = obj1.getString("Disease_Content1");
				str[1] = obj1.getString("Disease_Content2");
				str[2] = obj1.getString("Disease_Status");
				return str;
			}
		}
		return null;
	}

	public List<MorningCheckEntity> getCheckInfo(String date) throws Exception {
		// Sends mark, memberUid and day to GetStudentMorningReportDay and returns one
		// MorningCheckEntity per top-level array element.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("day", date));
		List<MorningCheckEntity> list = new ArrayList<MorningCheckEntity>();
		String ss = GetWebService.getResponse("GetStudentMorningReportDay",
				params);
		JSONArray array = new JSONArray(ss);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			list.add(new MorningCheckEntity("", "2015", "dd", "d"));
		}
		return list;
	}

	/**
	 * 提交提醒数据
	 * 
	 * @param content
	 *            内容
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @return
	 * @throws Exception
	 */
	public int commitRemind(String content, String startTime, String endTime)
			throws Exception {
		// Returns 1 when element 0 has "result" "true", else 0.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("morningcheckContent ", content));
		params.add(new BasicNameValuePair("startTime ", startTime));
		params.add(new BasicNameValuePair("endCreate ", endTime));
		String ss = GetWebService.getResponse("AddStudentMedicine", params);
		JSONArray array = new JSONArray(ss);
		if (array.getJSONObject(0).getString("result").equals("true")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 获取提醒信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<RemindEntity> getRemindList() throws Exception {
		// The list is returned empty when "result" is not "true"; otherwise it holds one
		// RemindEntity per item of the "message" string.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		String ss = GetWebService.getResponse("GetStudentMedicine", params);
		JSONArray array = new JSONArray(ss);
		List<RemindEntity> list = new ArrayList<RemindEntity>();
		JSONObject obj = array.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			JSONArray items = new JSONArray(obj.getString("message"));
			for (int i = 0; i < items.length(); i++) {
				JSONObject obj1 = items.getJSONObject(i);
				list.add(new RemindEntity(obj1.getString("Medicine_Uid"), obj1
						.getString("memberHeadImgPath"), obj1
						.getString("realName"), obj1
						.getString("Medicine_CreatDate"), obj1
						.getString("Medicine_Content"), obj1
						.getString("Medicine_Starttime"), obj1
						.getString("Medicine_Endtime")));
			}
			return list;
		}
		return list;
	}
	
	/**
	 * 获取服药提醒信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<RemindEntity> getRemindList(String memberUid) throws Exception {
		// Same parsing as the no-argument getRemindList, but for the given member rather than the
		// current user.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", memberUid));
		System.out.println("服药提醒返回数据"+GetWebService.getResponse("GetStudentMedicine", params));
		JSONArray array = new JSONArray(GetWebService.getResponse("GetStudentMedicine", params));
		List<RemindEntity> list = new ArrayList<RemindEntity>();
		JSONObject obj = array.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			JSONArray items = new JSONArray(obj.getString("message"));
			for (int i = 0; i < items.length(); i++) {
				JSONObject obj1 = items.getJSONObject(i);
				list.add(new RemindEntity(obj1.getString("Medicine_Uid"), obj1
						.getString("memberHeadImgPath"), obj1
						.getString("realName"), obj1
						.getString("Medicine_CreatDate"), obj1
						.getString("Medicine_Content"), obj1
						.getString("Medicine_Starttime"), obj1
						.getString("Medicine_Endtime")));
			}
			return list;
		}
		return list;
	}

	/**
	 * 家长根据年月查询晨检信息
	 * 
	 * @param year
	 * @param month
	 * @return
	 * @throws Exception
	 */
	public List<WorkInfoEntity> getMorningCheckInfo(String year, String month)
			throws Exception {
		// A "message" of "null" text, which is what getString returns for a JSON null, gives an
		// empty list instead of a parse error.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		List<WorkInfoEntity> infos = new ArrayList<WorkInfoEntity>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("year", year));
		params.add(new BasicNameValuePair("month", month));
		String str = GetWebService.getResponse("GetStudentMorningReportMonth",
				params);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			if (!json.equals("null")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					infos.add(new WorkInfoEntity(jo
							.getString("Morningcheck_Health_Status"), jo
							.getString("Morningcheck_Health_MemberUid"), jo
							.getString("Morningcheck_Health_CreatDate")));
				}
				return infos;
			}
		}
		return infos;
	}

	/**
	 * 家长根据日期获取晨检信息
	 * 
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public MorningCheckInfoEntity getMorningCheckInfo(String date)
			throws Exception {
		// Returns null unless "result" is "true" and "message" is not "null". The single entity is
		// overwritten by each item, so with several items the last one's dates, status and remark
		// win.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		MorningCheckInfoEntity info = null;
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("date", date));
		String str = GetWebService.getResponse("GetStudentMorningReportDay",
				params);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			if (!json.equals("null")) {
				JSONArray items = new JSONArray(json);
				info = new MorningCheckInfoEntity();
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					info.setEnterDate(jo.getString("enterDate"));
					info.setOutDate(jo.getString("outDate"));
					info.setHealthStatus(jo.getString("healthStatus"));
					info.setRemark(jo.getString("remark"));
					List<Map<String, String>> mlist = null;
					String itemCheck = jo.getString("MorningcheckItems");
					// Item lists of length 1 or less, such as "" or a lone character, are skipped.
					// "[]" has length 2, so it is parsed into an empty list, and the size check
					// below then leaves the entity's list unset.
					if (itemCheck.length() > 1) {
						JSONArray check = new JSONArray(itemCheck);
						mlist = new ArrayList<Map<String, String>>();
						for (int j = 0; j < check.length(); j++) {
							JSONObject ch = check.getJSONObject(j);
							Map<String, String> map = new HashMap<String, String>();
							map.put("Status", ch.getString("Status"));
							map.put("content", ch.getString("content"));
							map.put("title", ch.getString("title"));
							mlist.add(map);
						}
					}
					if(mlist != null && mlist.size()!=0){
						info.setList(mlist);
					}
					
				}
				return info;
			}
		}
		return info;
	}

	/**********
	 * 老师端晨检查询
	 * 
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public List<MorningCheckInfoTeacherEntity> getMorningCheckInfoTeacher(
			String date) throws Exception {
		// Builds one entity per student. A student's remind flag is set only when one of their
		// check items has the title literal compared below and StatusRemind "1"; once set, later
		// items do not clear it.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		List<MorningCheckInfoTeacherEntity> infos = new ArrayList<MorningCheckInfoTeacherEntity>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("day", date));
		String str = GetWebService.getResponse("GetClassMorningCheck", params);

		System.out.println("date" + date + "---" + "memberUid"
				+ dbHandler.getUserInfo().getUserID()
				+ dbHandler.getUserInfo().getRealName());

		System.out.println("服务器返回的晨检信息" + str);

		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			if (!json.equals("null")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					MorningCheckInfoTeacherEntity info = new MorningCheckInfoTeacherEntity();
					JSONObject jo = items.getJSONObject(i);
					info.setStuName(jo.getString("StuName"));
					info.setHealthStatus(jo.getString("healthStatus"));
					info.setStudentMemberUid(jo.getString("StudentMemberUid"));
					List<Map<String, String>> mlist = null;
					String itemCheck = jo.getString("MorningcheckItems");
					if (itemCheck.length() > 1) {
						JSONArray check = new JSONArray(itemCheck);
						mlist = new ArrayList<Map<String, String>>();
						for (int j = 0; j < check.length(); j++) {
							JSONObject ch = check.getJSONObject(j);
							Map<String, String> map = new HashMap<String, String>();
							if (ch.getString("title").equals("服药中")) {
								if (ch.getString("StatusRemind").equals("1")) {
									info.setStatusRemind(true);
									System.out.println(ch.getString("title")
											+ "服药中!!!"
											+ ch.getString("StatusRemind") + info.getStatusRemind());
								}
							}
							map.put("Status", ch.getString("Status"));
							map.put("content", ch.getString("content"));
							map.put("title", ch.getString("title"));
							mlist.add(map);
						}
					}
					if (mlist != null && mlist.size() != 0) {
						info.setList(mlist);
					}
					System.out.println("学生的名字" + info.getStuName() + info.getStatusRemind());
					infos.add(info);
				}
				return infos;
			}
		}
		return infos;
	}

	/**
	 * 幼儿园端根据日期查询晨检信息
	 * 
	 * @param date
	 * @throws Exception
	 */
	public void getClassMorningCheck(String date) throws Exception {
		// Checks the response for "result" "true" and a "message" other than "null" or "", and
		// parses it; nothing is returned, so a malformed response shows only as a thrown
		// exception.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		List<WorkInfoEntity> infos = new ArrayList<WorkInfoEntity>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("day", date));
		String str = GetWebService.getResponse("GetClassMorningCheck", params);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			if (!json.equals("null") && !json.equals("")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					infos.add(new WorkInfoEntity(jo
							.getString("Morningcheck_Status"), jo
							.getString("Morningcheck_Uid"), jo
							.getString("Morningcheck_CreatDate")));
				}
				return;
			}
		}
		return;
	}

	/**
	 * 幼儿园端根据日期查询晨检信息消息个数
	 * 
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public List<MorningCheckCountEntity> getClassMorningCheck1(String date)
			throws Exception {
		// Each MorningCheckCountEntity carries the health status, the total and the title. The
		// list is empty when "message" is "null" or "".
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		List<MorningCheckCountEntity> infos = new ArrayList<MorningCheckCountEntity>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("day", date));
		String str = GetWebService.getResponse("GetCompanyDayMorningCheck",
				params);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			if (!json.equals("null") && !json.equals("")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					infos.add(new MorningCheckCountEntity(jo
							.getString("Morningcheck_Health_Status"), jo
							.getString("totality"), jo.getString("title")));
				}
				return infos;
			}
		}
		return infos;
	}

	/**
	 * 根据机构id获取学生信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<TeacherStudentEntity> getTeacherStudent() throws Exception {
		// Students are returned with name, uid, head image and MemberDiseaseCount kept as text.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		List<TeacherStudentEntity> infos = new ArrayList<TeacherStudentEntity>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		String str = GetWebService
				.getResponse("ModePreschoolTeacherStudent", params);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			if (!json.equals("null") && !json.equals("")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					infos.add(new TeacherStudentEntity(jo
							.getString("Student_Name"), jo
							.getString("Student_MemberUid"), jo
							.getString("MemberHeadImgPath"), jo
							.getString("MemberDiseaseCount")));
				}
				return infos;
			}
		}
		return infos;
	}

	/**
	 * 上传学生身高体重
	 * 
	 * @param memberUid
	 * @param height
	 * @param weight
	 * @return
	 * @throws Exception
	 */
	public Boolean submitStudentInfo(String memberUid, String height,
			String weight) throws Exception {
		// Returns a boxed Boolean: true only when "result" is "true".
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("memberUid", memberUid));
		params.add(new BasicNameValuePair("height", height));
		params.add(new BasicNameValuePair("weight", weight));
		String str = GetWebService.getResponse("AddStudentGrow", params);
		System.out.println("学生身高体重" + str);
		JSONArray ja = new JSONArray(str);
		if (ja.getJSONObject(0).getString("result").equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据消息id 和幼儿的id审核过敏信息
	 * 
	 * @param diseaseUid
	 * @return
	 * @throws Exception
	 */
	public Boolean submitChecked(String diseaseUid, String memberUid)
			throws Exception {
		// The disease uid is sent under the key "messageUid"; true only when "result" is "true".
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("messageUid", diseaseUid));
		params.add(new BasicNameValuePair("memberUid", memberUid));
		String str = GetWebService.getResponse("UpdateDiseaseStatus", params);
		System.out.println("审核过敏史信息" + str);
		JSONArray ja = new JSONArray(str);
		if (ja.getJSONObject(0).getString("result").equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 老师端根据Uid获取过敏史消息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ClassMessageEntity> getClassMessage() throws Exception {
		// Message_Content fills two constructor slots. The list is empty when "result" is not
		// "true" or "message" is "null" or "".
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		List<ClassMessageEntity> list = new ArrayList<ClassMessageEntity>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		String str = GetWebService.getResponse("ModeDiseaseStudent", params);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			if (!json.equals("null") && !json.equals("")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);

					list.add(new ClassMessageEntity(jo
							.getString("Message_Uid"), jo
							.getString("Message_MemberUid"), jo
							.getString("Message_Content"), jo
							.getString("Message_Content"), jo
							.getString("Message_Status"), jo
							.getString("Message_CreatDate"), jo
							.getString("MemberRealName"), jo
							.getString("MemberHeadImgPath")));

				}
				return list;
			}
		}
		return list;
	}

	/**
	 * 幼儿园端查询晨检信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<ClassExceptoinEntity> getCompanyDayMorningCheck(String date)
			throws Exception {
		// Success here is judged by "code" equal to "10000", not by the "result" flag the other
		// morning-check methods use. Each class item carries its MorningcheckItems string parsed
		// into Type entries of title and amount.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		List<ClassExceptoinEntity> list = new ArrayList<ClassExceptoinEntity>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("day", date));
		String str = GetWebService.getResponse("GetClassMorningCheck", params);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("code").equals("10000")) {
			String json = obj.getString("message");
			if (!json.equals("null") && !json.equals("")) {

				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					String msg = jo.getString("MorningcheckItems");
					List<Type> typelist = new ArrayList<Type>();
					if(msg!=null){
						JSONArray it = new JSONArray(msg);
						for (int j = 0; j < it.length(); j++) {
							JSONObject ject = it.getJSONObject(j);
							typelist.add(new Type(ject.getString("title"), ject.getString("amount")));
						}
					}
					list.add(new ClassExceptoinEntity("", jo
							.getString("ClassName"), jo.getString("totality"),
							typelist));
				}
				return list;
			}
		}
		return list;
	}

	/**
	 * 老师获取历史统计信息
	 * 
	 * @param startTime
	 * @param endTime
	 * @throws Exception
	 */
	public Object[] getHistoricalStatistics(String startTime, String endTime)
			throws Exception {
		// The response must hold at least two elements: element 0 gives per-date counts and
		// element 1 per-type counts. Each HistoryCountEntity receives its name twice. A response
		// with only one element throws JSONException at getJSONObject(1).
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("startTime", startTime));
		params.add(new BasicNameValuePair("endTime", endTime));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		Object[] object = new Object[2];
		String str = GetWebService.getResponse(
				"ModeMorningcheckHistoryTeacher", params);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		List<HistoryCountEntity> countList = new ArrayList<HistoryCountEntity>();
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			if (!json.equals("null") && !json.equals("")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					countList.add(new HistoryCountEntity(jo
							.getString("Morningcheck_Date"), jo
							.getString("Morningcheck_Date"), jo
							.getString("count_s")));
				}
			}
		}
		List<HistoryCountEntity> typeList = new ArrayList<HistoryCountEntity>();
		JSONObject obj1 = ja.getJSONObject(1);
		if (obj1.getString("result").equals("true")
				&& obj1.getString("result").equals("true")) {
			String json = obj1.getString("message");
			if (!json.equals("null") && !json.equals("")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					typeList.add(new HistoryCountEntity(jo
							.getString("Morningcheck_Type_Name"), jo
							.getString("Morningcheck_Type_Name"), jo
							.getString("count_s")));
				}
			}
		}
		object[0] = countList;
		object[1] = typeList;
		return object;
	}

	/**
	 * 园长获取历史统计信息
	 * 
	 * @param startTime
	 * @param endTime
	 * @throws Exception
	 */
	public Object[] getHistoricalStatistics1(String startTime, String endTime)
			throws Exception {
		// Queries by company member uid and expects three elements: dates, types, then per-class
		// counts. Class entries carry a null Type list because no item breakdown is sent. Missing
		// elements throw JSONException.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("startTime", startTime));
		params.add(new BasicNameValuePair("endTime", endTime));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getCompanyMemberUid()));
		Object[] object = new Object[3];
		String str = GetWebService.getResponse(
				"ModeMorningcheckHistorySchool", params);
		System.out.println("园长端" + str);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		List<HistoryCountEntity> countList = new ArrayList<HistoryCountEntity>();
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			if (!json.equals("null") && !json.equals("")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					countList.add(new HistoryCountEntity(jo
							.getString("Morningcheck_Date"), jo
							.getString("Morningcheck_Date"), jo
							.getString("count_s")));
				}
			}
		}
		List<HistoryCountEntity> typeList = new ArrayList<HistoryCountEntity>();
		JSONObject obj1 = ja.getJSONObject(1);
		if (obj1.getString("result").equals("true")
				&& obj1.getString("result").equals("true")) {
			String json = obj1.getString("message");
			if (!json.equals("null") && !json.equals("")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					typeList.add(new HistoryCountEntity(jo
							.getString("Morningcheck_Type_Name"), jo
							.getString("Morningcheck_Type_Name"), jo
							.getString("count_s")));
				}
			}
		}
		List<ClassExceptoinEntity> classList = new ArrayList<ClassExceptoinEntity>();
		JSONObject obj2 = ja.getJSONObject(2);
		if (obj2.getString("result").equals("true")
				&& obj2.getString("result").equals("true")) {
			String json = obj2.getString("message");
			if (!json.equals("null") && !json.equals("")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					classList.add(new ClassExceptoinEntity(jo
							.getString("Class_Uid"), jo.getString("Class_Name"),
							jo.getString("count_s"), null));
				}
			}
		}
		object[0] = countList;
		object[1] = typeList;
		object[2] = classList;
		return object;
	}

	/**
	 * 园长查询晨检特殊班级信息
	 * 
	 * @param date
	 * @return
	 * @throws Exception
	 */
	public List<ClassExceptoinEntity> getEspeciallyMorningException(String date)
			throws Exception {
		// Each entry maps ExceptionName, ClassName and totality; the Type list is null because no
		// breakdown is sent.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		List<ClassExceptoinEntity> list = new ArrayList<ClassExceptoinEntity>();
		params.add(new BasicNameValuePair("day", date));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getCompanyMemberUid()));
		String str = GetWebService.getResponse("GetEspeciallyMorningException",
				params);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			if (!json.equals("null") && !json.equals("")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					list.add(new ClassExceptoinEntity(jo
							.getString("ExceptionName"), jo
							.getString("ClassName"), jo
							.getString("totality"), null));
				}
				return list;
			}
		}
		return list;
	}

	// 获取所有的周次
	public List<WeekNumberEntity> getWeekNumber() throws Exception {
		// Weeks are looked up by company member uid and keep number, start, end and uid as text.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		List<WeekNumberEntity> listweek = new ArrayList<WeekNumberEntity>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getCompanyMemberUid()));
		String str = GetWebService.getResponse("ModeWeek", params);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			if (!json.equals("null") && !json.equals("")) {
				JSONArray items = new JSONArray(json);
				for (int i = 0; i < items.length(); i++) {
					JSONObject jo = items.getJSONObject(i);
					listweek.add(new WeekNumberEntity(jo
							.getString("Week_Number"), jo
							.getString("Week_Starttime"), jo
							.getString("Week_Endtime"), jo
							.getString("Week_Uid")));
				}
				return listweek;
			}
		}
		return listweek;
	}

	/**
	 * 添加征兆
	 * 
	 * @return
	 * @throws Exception
	 */
	public int addSymptom(String typeName) throws Exception {
		// Returns 1 when "result" is "true", else 0.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getCompanyMemberUid()));
		params.add(new BasicNameValuePair("typeName", typeName));
		String str = GetWebService.getResponse("AddStudentMorningcheckType",
				params);
		JSONArray ja = new JSONArray(str);
		if (ja.getJSONObject(0).getString("result").equals("true")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 获取征兆名称
	 * 
	 * @return
	 * @throws Exception
	 */
	public String[] getSymptom() throws Exception {
		// Keeps only two names: ss[0] for order number "0" and ss[1] for "1". Other orders are
		// ignored, a later duplicate overwrites an earlier one, and a missing order leaves its
		// slot null. The array is returned even when "result" is not "true", with both slots null.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getCompanyMemberUid()));
		String str = GetWebService.getResponse("ModeSchoolMorningcheckType",
				params);
		String[] ss = new String[2];
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			JSONArray items = new JSONArray(json);
			for (int i = 0; i < items.length(); i++) {
				JSONObject obj1 = items.getJSONObject(i);
				if (obj1.getString("Morningcheck_Type_OrderNumber")
						.equals("0")) {
					ss[0] = obj1.getString("Morningcheck_Type_Name");
				} else if (obj1.getString("Morningcheck_Type_OrderNumber")
						.equals("1")) {
					ss[1] = obj1.getString("Morningcheck_Type_Name");
				}
			}
			return ss;
		}
		return ss;
	}

	/**
	 * 设置卡信息推送
	 * 
	 * @param messageType
	 *            类型
	 * @return
	 * @throws Exception
	 */
	public int settingCardPush(int messageType) throws Exception {
		// The message type int goes straight to the DAO; 1 for status "1", else 0.
		JSONArray ja = handler.settingCardPush(dbHandler.getUserInfo()
				.getUserID(), messageType);
		if (ja.getJSONObject(0).getString("status").equals("1")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 返回年级和班级的集合
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<Grade> getGradeClass() throws Exception {
		// Each grade's "itemsClass" string becomes its class list. The class name key is
		// "Class_name" with a lower-case n, which differs from the "Class_Name" used elsewhere.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getCompanyMemberUid()));
		String str = GetWebService.getResponse("GradeClass", params,
				GetWebService.WSUrlR);
		List<Grade> glist = new ArrayList<Grade>();
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			String json = obj.getString("message");
			JSONArray items = new JSONArray(json);
			for (int i = 0; i < items.length(); i++) {
				JSONObject obj1 = items.getJSONObject(i);
				JSONArray array = new JSONArray(obj1.getString("itemsClass"));
				List<ClassesBean> clist = new ArrayList<ClassesBean>();
				for (int j = 0; j < array.length(); j++) {
					JSONObject jb = array.getJSONObject(j);
					clist.add(new ClassesBean(jb.getString("Class_Uid"), jb
							.getString("Class_name")));
				}
				glist.add(new Grade(obj1.getString("Class_Type_Uid"), obj1
						.getString("Class_Type_Name"), clist));
			}
			return glist;
		}
		return glist;
	}

	/**
	 * 老师提交注册信息
	 * 
	 * @param teacherName
	 * @param pwd
	 * @param className
	 * @param classTypeUid
	 * @param classUid
	 * @return
	 * @throws Exception
	 */
	public UserEntity commitRegistInfo(String teacherName, String pwd,
			String className, String classTypeUid, String classUid)
			throws Exception {
		// Registers the teacher and, on "result" "true", returns a UserEntity built like the other
		// registrations, storing the caller's pwd; otherwise it returns null.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("teacherName", teacherName));
		params.add(new BasicNameValuePair("passWord", pwd));
		params.add(new BasicNameValuePair("className", className));
		params.add(new BasicNameValuePair("classTypeUid", classTypeUid));
		params.add(new BasicNameValuePair("classUid", classUid));
		String str = GetWebService.getResponse("RegistTeacher", params,
				GetWebService.WSUrlR);
		System.out.println("老师提交数据" + str);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		UserEntity user = null;
		if (obj.getString("result").equals("true")) {
			JSONArray jarray = obj.getJSONArray("message");
			JSONObject jo = jarray.getJSONObject(0);
			user = new UserEntity(jo.getString("sex"),
					jo.getString("Member_Uid"),
					jo.getString("Member_Login_Name"),
					jo.getString("Member_Email"),
					jo.getString("Member_CreatDate"),
					jo.getString("Member_Mp"),
					pwd,
					jo.getString("roleName"),
					jo.getString("CompanyMemberUid"),
					jo.getString("ClassUid"),
					jo.getString("ClassName"),
					jo.getString("realName"),
					jo.getString("MemberHeadPath"),
					jo.getString("CompanyName"),
					jo.getString("CardStatus"));
		}
		return user;
	}

	/**
	 * 发送邀请
	 * 
	 * @param memberMp
	 * @param dataType
	 * @return
	 * @throws Exception
	 */
	public int sendInvition(String memberMp, String dataType) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("memberMp", memberMp));
		// dataType is used directly as the web-service method name, so the caller picks which
		// invitation endpoint is hit.
		String str = GetWebService.getResponse(dataType, params,
				GetWebService.WSUrlR);
		System.out.println("邀请 字符窜" + str);
		JSONArray ja = new JSONArray(str);
		if (ja.getJSONObject(0).getString("result").equals("true")) {
			return 1;
		}
		return 0;
	}

	/**** 返货周次 的状态 ***/
	public String getEduPlanStatus(String weekNumber, String classUid)
			throws Exception {
		// Goes through getResponseUpLoad. It returns the enducationUid only when the first
		// message's "content" is "edit", and null in every other case.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("weekNumber", weekNumber));
		params.add(new BasicNameValuePair("classUid", classUid));
		String str = GetWebService.getResponseUpLoad("EditEnducationStatus",
				params);
		System.out.println("返回状态字符窜" + str);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			JSONArray jarray = obj.getJSONArray("message");
			JSONObject jb = jarray.getJSONObject(0);
			if (jb.getString("content").equals("edit"))
				return jb.getString("enducationUid");// 返回编辑教育计划的id
		}
		return null;
	}

	/**** 返货周次 的状态 ***/
	public String getCooksStatus(String weekNumber) throws Exception {
		// Same pattern as getEduPlanStatus, keyed by company member uid, returning cookBookUid for
		// "edit" and null otherwise.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getCompanyMemberUid()));
		params.add(new BasicNameValuePair("weekNumber", weekNumber));
		String str = GetWebService.getResponseUpLoad("EditCookBookStatus",
				params);
		System.out.println("返回状态字符窜" + str);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		if (obj.getString("result").equals("true")) {
			JSONArray jarray = obj.getJSONArray("message");
			JSONObject jb = jarray.getJSONObject(0);
			if (jb.getString("content").equals("edit"))
				return jb.getString("cookBookUid");
		}
		return null;
	}

	/**
	 * 服务器获取周次列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<Integer> getWeekList() throws Exception {
		// Week numbers are parsed as ints, so a non-numeric Week_Number throws
		// NumberFormatException and no list is returned.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("dataType", "ModeStudentWeek"));
		JSONArray ja = handler.getWeekNumber(params);
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < ja.length(); i++) {
			list.add(Integer.parseInt(ja.getJSONObject(i).getString(
					"Week_Number")));
		}
		return list;
	}

	/**
	 * 修改教育计划表
	 * 
	 * @param eduUid
	 *            教育计划唯一标识
	 * @param selectURL
	 *            图片路径
	 * @throws Exception
	 */

	public String modifyEduPlan(String eduUid, List<String> selectURL)
			throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("enducationUid", eduUid));
		params.add(new BasicNameValuePair("mark", "android"));
		Map<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < selectURL.size(); i++) {
			File file = new File(selectURL.get(i).replace("file:/", ""));
			files.put("" + i, file);
		}
		String str = GetWebService.getResponse("EditEnducationk", params,
				GetWebService.localCookUrl);

		return "";
	}

	public int upLoadEduPic(String uploadBuffer, String enducationUid)
			throws Exception {
		// uploadBuffer is sent unchanged in "pic64Data". The method returns 1 when "result" is
		// "true", else 0.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("pic64Data", uploadBuffer));
		params.add(new BasicNameValuePair("enducationUid", enducationUid));
		String str = GetWebService.getResponse("EditEnducationk", params,
				GetWebService.localCookUrl);

		JSONArray ja = new JSONArray(str);
		if (ja.getJSONObject(0).getString("result").equals("true")) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 上传视频
	 * 
	 * @param uploadBuffer
	 * @param upImageBuffer
	 * @param enducationUid
	 * @param description
	 * @return
	 * @throws Exception
	 */
	public int upLoadVideo(String uploadBuffer, String upImageBuffer,
			String enducationUid, String description) throws Exception {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("fileMemberUid", enducationUid));
		params.add(new BasicNameValuePair("videoData", uploadBuffer));
		params.add(new BasicNameValuePair("picData", upImageBuffer));
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("description", description));
		String str = GetWebService
				.getResponseUpLoad("ReleaseClassVideo", params);
		System.out.println("上传视频返回" + str);
		System.out.println("base64Binary" + uploadBuffer);
		JSONArray ja = new JSONArray(str);
		JSONObject obj = ja.getJSONObject(0);
		return 0;
	}

	/**
	 * 添加食谱
	 * 
	 * @param uploadBuffer
	 * @param cookBookUid
	 * @return
	 * @throws Exception
	 */
	public int upLoadCooksPic(String uploadBuffer, String cookBookUid)
			throws Exception {
		// Same request shape as upLoadEduPic but sent to EditCookBook with a cookBookUid.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("pic64Data", uploadBuffer));
		params.add(new BasicNameValuePair("cookBookUid", cookBookUid));
		String str = GetWebService.getResponse("EditCookBook", params,
				GetWebService.localCookUrl);

		JSONArray ja = new JSONArray(str);
		if (ja.getJSONObject(0).getString("result").equals("true")) {
			return 1;
		} else {
			return 0;
		}
	}

	public int addCookBookPic(String uploadBuffer, String weekNumber)
			throws Exception {
		// Adds a new cook-book picture for the week under the company member uid; 1 for "result"
		// "true", else 0.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("pic64Data", uploadBuffer));
		params.add(new BasicNameValuePair("weekNumber", weekNumber));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getCompanyMemberUid()));
		String str = GetWebService.getResponse("AddCookBook", params,
				GetWebService.localCookUrl);

		JSONArray ja = new JSONArray(str);
		if (ja.getJSONObject(0).getString("result").equals("true")) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 添加教育计划表
	 * 
	 * @param uploadBuffer
	 * @param weekNumber
	 * @param classUid
	 * @return
	 * @throws Exception
	 */
	public int addEnducationkPic(String uploadBuffer, String weekNumber,
			String classUid) throws Exception {
		// Adds an education-plan picture for the week and class under the user's own id; 1 for
		// "result" "true", else 0.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("pic64Data", uploadBuffer));
		params.add(new BasicNameValuePair("weekNumber", weekNumber));
		params.add(new BasicNameValuePair("classUid", classUid));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		String str = GetWebService.getResponse("AddEnducationk", params,
				GetWebService.localCookUrl);
		JSONArray ja = new JSONArray(str);
		if (ja.getJSONObject(0).getString("result").equals("true")) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 获取教职工分组列表与班级详细信息
	 * @return
	 * @throws Exception
	 */
	public Object[] getUserGroupList() throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("companyMemberUid", dbHandler
				.getUserInfo().getCompanyMemberUid()));
		// Only elements 1 and 2 of the response array are read: element 1 is deserialized by Gson
		// into the teacher groups and element 2 into the class groups. A null response returns
		// null instead of an array, and fewer than three elements throws JSONException.
		String response = GetWebService.getResponse("ModeContactsList", params,
				GetWebService.localUrl);
		System.out.println("UID:"
				+ dbHandler.getUserInfo().getCompanyMemberUid());
		Object[] code = new Object[2];
		if (response != null) {
			JSONArray jsonArray = new JSONArray(response);
			String jsonTeacher = jsonArray.get(1).toString();
			TeacherGroupEntityResult teacherGroup = new Gson().fromJson(
					jsonTeacher, TeacherGroupEntityResult.class);
			String jsonStudent = jsonArray.get(2).toString();
			ClassGroupEntityResult classGroup = new Gson().fromJson(
					jsonStudent, ClassGroupEntityResult.class);
			code[0] = teacherGroup;
			code[1] = classGroup;
		}else {
			code = null;
		}
		return code;
	}

	/**
	 * 获取学生分组详情
	 * @param classUid
	 * @return
	 * @throws Exception
	 */
	public List<StudentEntity> getStudentGroupList(String classUid)
			throws Exception {
		// The whole response is deserialized by Gson as a List<StudentEntity> through a TypeToken,
		// since a plain class literal cannot express the generic list type. Gson errors are caught
		// and give null, as does a null response.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("classUid", classUid));
		String response = GetWebService.getResponse(
				"ModePreschoolClassStudent", params, GetWebService.localUrl);
		if (response != null) {
			try {
				java.lang.reflect.Type listType = new TypeToken<List<StudentEntity>>() {
				}.getType();
				List<StudentEntity> studentList = new Gson().fromJson(response,
						listType);
				return studentList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 发送通知和成长档案
	 * @param recordContent
	 *            内容
	 * @param recordToMemberuid
	 *            学生uid
	 * @param recordToClass
	 *            班级uid
	 * @param type
	 *            类型
	 * @return
	 * @throws Exception
	 */
	public CommonResult sendMessage(String recordContent,
			String recordToMemberuid, String recordToClass, String type)
			throws Exception {
		// Sends a note or growth record to students or a class, identified by both the user id and
		// the company member uid.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("recordContent", recordContent));
		params.add(new BasicNameValuePair("recordToMemberuid",
				recordToMemberuid));
		params.add(new BasicNameValuePair("recordToClass", recordToClass));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("memberUid", dbHandler.getUserInfo()
				.getUserID()));
		params.add(new BasicNameValuePair("companyMemberUid",
				dbHandler.getUserInfo().getCompanyMemberUid()));
		String response = GetWebService.getResponse("AddModeNoteRecordAll",
				params, GetWebService.localUrl);
		System.out.println("type" + type);
		System.out.println("recordToMemberuid" + recordToMemberuid);
		System.out.println("recordToClass" + recordToClass);
		System.out.println("recordToMemberuid" + recordToMemberuid
				+ "recordToClass" + recordToClass + "type" + type);
		System.out.println("memberUid--"
				+ dbHandler.getUserInfo().getUserID());
		System.out.println("companyMemberUid--"
				+ dbHandler.getUserInfo().getCompanyMemberUid());
		if (response != null) {
			// The first and last characters are cut off so a one-element array "[{...}]" becomes
			// "{...}" for Gson. A response shorter than two characters makes substring throw
			// StringIndexOutOfBoundsException.
			return new Gson().fromJson(
					response.substring(1, response.length() - 1),
					CommonResult.class);
		}
		return null;
	}

	/**
	 * 老师审核是否加入班级
	 * 
	 * @param messageUid
	 *            消息uid
	 * @param status
	 *            状态
	 * @return
	 * @throws Exception
	 */
	public CommonResult doOperationClass(String messageUid, int status)
			throws Exception {
		// The status int is sent as text; the response is unwrapped from its surrounding brackets
		// the same way as in sendMessage.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("messageUid", messageUid));
		params.add(new BasicNameValuePair("status", status + ""));
		String response = GetWebService.getResponse("AgreeJoinClass", params,
				GetWebService.localUrl);
		if (response != null) {
			return new Gson().fromJson(
					response.substring(1, response.length() - 1),
					CommonResult.class);
		}
		return null;
	}
	
	/**
	 * 老师根据companyMemberUid获取消息个数
	 * 
	 * @return
	 * @throws Exception
	 */
	public MessageCountEntityResult getMessageCount() throws Exception {
		// Counts are requested per company and unwrapped from the one-element array before Gson
		// maps them.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("companyMemberUid", dbHandler
				.getUserInfo().getCompanyMemberUid()));
		String response = GetWebService.getResponse("MessageCount", params,
				GetWebService.localUrl);
		if (response != null) {
			return new Gson().fromJson(
					response.substring(1, response.length() - 1),
					MessageCountEntityResult.class);
		}
		return null;
	}

	public String getLoadUrl() throws Exception {
		// Reads "url" from element 0 of the DAO result; an empty array throws JSONException.
		return handler.getLoadUrl().getJSONObject(0).getString("url");
	}
}
