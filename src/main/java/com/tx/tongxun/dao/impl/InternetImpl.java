/*
 * Wraps the app's server calls. Almost every method builds form fields, posts them to a server
 * endpoint and returns the reply parsed as a JSONArray. Endpoint addresses come either from
 * GlobalVariable.getQueryInterface or getMultiQueryInterface, keyed by a data type and an action,
 * or from literal addresses. Plain form posts go through getEntity and HttpUtil, with getJSONData
 * or getStringData reading the body as UTF-8. File uploads instead fill a text map and a file map
 * for UploadUtil.post. Many methods read the current member id from BaseActivity.getUser_2(), and
 * a DatabaseService shared across the instance stores the logged-in user and cached diary and
 * class-circle rows.
 */
package com.tx.tongxun.dao.impl;

import android.content.Context;

import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.GlobalVariable;
import com.tx.tongxun.dao.InternetDao;
import com.tx.tongxun.entity.UserEntity;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.util.EmojiUtil;
import com.tx.tongxun.util.GetWebService;
import com.tx.tongxun.util.HttpUtil;
import com.tx.tongxun.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each interface method maps to one server call. Read methods return the parsed reply, write
 * methods return the server's reply array, and the void methods (doLike, cancleLike, sendReply,
 * login) drop the reply or, for login, store it locally. No method here catches anything, so HTTP,
 * JSON and database failures all reach the caller as the declared Exception.
 */
public class InternetImpl implements InternetDao {

	// 上下文
	private Context mContext;
	/**
	 * Local store created once per instance. login writes the user into it, getNoticeList reads
	 * the role back from it, and the three save methods clear and refill their cached tables
	 * through it.
	 */
	private DatabaseService dbHandler;

	// 请求方法
	public static final int METHOD_GET = 1;
	/**
	 * Method selectors passed unchanged to HttpUtil.getEntity; every request built in this class
	 * passes METHOD_POST.
	 */
	public static final int METHOD_POST = 2;

	// 初始化InternetImpl
	public InternetImpl(Context context) {
		mContext = context;
		// Created eagerly so that each method touching the stored user or the caches can use it
		// without a null check.
		dbHandler=new DatabaseService(mContext);
	}

	/**
	 * 获取Entity
	 */
	public HttpEntity getEntity(String uri, List<NameValuePair> params,
			int method) throws Exception {
		// Every form post starts here: getJSONData and getStringData both call it, then read the
		// entity with EntityUtils.toString, using UTF-8 only when the response names no charset.
		// getJSONData then wraps the text in new JSONArray, which throws JSONException when the
		// body is a JSON object, an error page or empty, so a differently shaped reply fails
		// inside this class rather than at the caller.
		return HttpUtil.getEntity(uri, params, method);
	}

/**
 * 获取刷卡时间段信息
 */
	@Override
	public JSONArray getCheckWorkInfoTl(List<NameValuePair> params) throws Exception {
		// Forwards the caller's params untouched. Search endpoints here mostly come from
		// getMultiQueryInterface, while every Add, Edit and Del call in this class uses
		// getQueryInterface.
		return getJSONData(
					GlobalVariable.getMultiQueryInterface("ModeSystemCardDayClass",
							"Search"), params, METHOD_POST);
	}
	
	/*
	 * 计数器
	 */
	@Override
	public JSONArray countPage(List<NameValuePair> params) throws Exception {
		// Posts the caller's params to the AddModeClick Add endpoint and returns the server's
		// reply to the count update.
		return getJSONData(
				GlobalVariable.getQueryInterface("AddModeClick",
						"Add"), params, METHOD_POST);
	}
	
	
	/**
	 * 获取指定URI的JSON数据
	 */
	public JSONArray getJSONData(String uri, List<NameValuePair> params,
			int method) throws Exception {
		// 获取Entity(HttpEntity)
		HttpEntity entity = getEntity(uri, params, method);

		// 获取Body(String)
		String result = EntityUtils.toString(entity, "UTF-8");

		// 转换为JSONArray
		return new JSONArray(result);

	}
	
	
	/*
	 * 获取签到记录
	 */
	@Override
	public JSONArray getSignRecord(List<NameValuePair> params) throws Exception {
		return getJSONData(
				GlobalVariable.getMultiQueryInterface("ModeCardMessage",
						"Search"), params, METHOD_POST);
	}


	/**
	 * 获取指定URI的字符串数据
	 */
	public String getStringData(String uri, List<NameValuePair> params,
			int method) throws Exception {
		// 获取Entity(HttpEntity)
		HttpEntity entity = getEntity(uri, params, method);

		// 获取Body(String)
		String result = EntityUtils.toString(entity, "UTF-8");

		// Returns the body text unparsed, so getUserGroup and getStudentGroupList leave the
		// reply's shape to be handled by their callers.
		return result;

	}	
		
	@Override
	public JSONArray getMyChildrenGardenUrl(List<NameValuePair> params)
			throws Exception {
		// Literal address with dataType in the query string, so only params travel in the body;
		// checkNewVersion, offLine, getSignUrl and the other fixed Common.aspx calls follow the
		// same pattern.
		return getJSONData(
				"http://app.campus.example/Common.aspx?command=10001&dataType=ModeSchoolIndex", params,
				METHOD_POST);
	}

	@Override
	public JSONArray getOffLinePushMessage(List<NameValuePair> params)
			throws Exception {
		// Searches pushed messages through getQueryInterface even though the action is Search;
		// setOfflinePushMessageIsRead posts to the matching Del endpoint.
		return getJSONData(
				GlobalVariable.getQueryInterface("ModePushMessage",
						"Search"), params, METHOD_POST);
	}

	
	/*
	 * 检查新版本
	 */
	@Override
	public JSONArray checkNewVersion(List<NameValuePair> params)
			throws Exception {
		return getJSONData("http://app.campus.example/Common.aspx?command=10001&dataType=ModeApk", params,
				METHOD_POST);
	}

	/*
	 * 设置离线记录为已读
	 */
	@Override
	public JSONArray setOfflinePushMessageIsRead(List<NameValuePair> params)
			throws Exception {
		return getJSONData(
				GlobalVariable.getQueryInterface("DelModePushMessage",
						"Del"), params, METHOD_POST);
	}


	@Override
	public JSONArray getOfflineChatRecord(List<NameValuePair> params)
			throws Exception {
		return getJSONData(
				GlobalVariable.getMultiQueryInterface("ModeBookOffline",
						"Search"), params, METHOD_POST);
	}

	@Override
	public JSONArray setOfflineChatRecordIsRead(List<NameValuePair> params)
			throws Exception {
		// Marks chat records read through the EditModeBookStatus Edit endpoint; which records are
		// affected depends entirely on the params the caller supplies.
		return getJSONData(
				GlobalVariable
						.getQueryInterface("EditModeBookStatus",
								"Edit"), params, METHOD_POST);
	}

	/*
	 * 下线
	 */
	@Override
	public JSONArray offLine(List<NameValuePair> params)throws Exception {
		// Only tells the server about the logout; nothing in dbHandler is cleared here, so the
		// user row written by login stays stored.
		return getJSONData("http://app.campus.example/Common.aspx?command=10001&dataType=LoginOut",params,METHOD_POST);
	}

	@Override
	public JSONArray search(List<NameValuePair> params) throws Exception {
		return getJSONData(GlobalVariable.getMultiQueryInterface("ModeMemberSearch","Search"),params,METHOD_POST);
	}


	/* 
	 *获取刷卡时间段详情
	 */
	@Override
	public JSONArray getWorkinfoTlDetail(List<NameValuePair> params)
			throws Exception {
		return getJSONData(GlobalVariable.getMultiQueryInterface("ModeSystemCardClassDetail","Search"),params,METHOD_POST);
	}



	/*
	 * 获取好友列表
	 */
	@Override
	public JSONArray getFrind(List<NameValuePair> params) throws Exception {
		return getJSONData(GlobalVariable.getMultiQueryInterface("ModeIMFriend","Search"),params,METHOD_POST);
	}


	/*
	 * 添加好友
	 */
	@Override
	public JSONArray addFriend(String friendAddMemberuid) throws Exception {
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		// memberUid is always the signed-in user from BaseActivity.getUser_2(), so the caller
		// supplies only the friend's id.
		params.add(new BasicNameValuePair("memberUid",BaseActivity.getUser_2().getUserID()));
		params.add(new BasicNameValuePair("friendAddMemberuid",friendAddMemberuid));
		return getJSONData(GlobalVariable.getQueryInterface("AddModeIMFriend","Add"), params, METHOD_POST);
	}


	/* 
	 * 获取会员详情
	 */
	@Override
	public JSONArray getContactParentsDetail(List<NameValuePair> params)
			throws Exception {
		return getJSONData(GlobalVariable.getMultiQueryInterface("ModeMember","Search"),params,METHOD_POST);
	}


	/* 
	 * 回复邮件
	 */
	@Override
	public JSONArray replyMail(List<NameValuePair> params) throws Exception {
		return getJSONData(GlobalVariable.getQueryInterface("AddModeMailboxReply","Add"), params, METHOD_POST);
	}


	/* 
	 * 获取打卡页面url
	 */
	@Override
	public JSONArray getSignUrl(List<NameValuePair> params) throws Exception {
		return getJSONData("http://app.campus.example/Common.aspx?command=10001&dataType=ModeCard",params,METHOD_POST);
	}


	/*
	 * 获取邮箱列表
	 */
	@Override
	public JSONArray getMail(List<NameValuePair> params) throws Exception {
		return getJSONData(GlobalVariable.getMultiQueryInterface("ModeMailbox","Search"),params,METHOD_POST);
	}


	@Override
	public JSONArray Supplementary(List<NameValuePair> params) throws Exception {
		return getJSONData(GlobalVariable.getQueryInterface("AddCarsSystemMessage","Add"), params, METHOD_POST);
	}


	/*
	 * 获取子系统
	 */
	@Override
	public JSONArray getServiceFromInternet() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The query string spells DataType with a capital D, as getServiceManager does; the two
		// methods send the same single memberUid field to the same address.
		params.add(new BasicNameValuePair("memberUid", BaseActivity.getUser_2()
				.getUserID()));
		return getJSONData(
				"http://app.campus.example/Common.aspx?command=10001&DataType=ModeMenus",
				params, METHOD_POST);
	}


	@Override
	public JSONArray getCheckWorkInfo(List<NameValuePair> params)
			throws Exception {
		return getJSONData(
				GlobalVariable.getMultiQueryInterface("ModeSystemCardMonth",
						"Search"), params, METHOD_POST);
	}

	/*
	 * 资讯获取
	 */
	@Override
	public JSONArray getTd(List<NameValuePair> params) throws Exception {
		return getJSONData("http://app.campus.example/Common.aspx?command=10001&dataType=ModeNewsType", params,
				METHOD_POST);
	}

	@Override
	public JSONArray getTdItem(List<NameValuePair> params) throws Exception {
		// Posts to Default.aspx instead of Common.aspx, with both dataType and action in the query
		// string.
		return getJSONData(
				"http://app.campus.example/Default.aspx?command=10001&dataType=ModeNews&action=Search",
				params, METHOD_POST);
	}

	@Override
	public JSONArray editPwd(List<NameValuePair> params) throws Exception {
		return getJSONData(GlobalVariable.getQueryInterface("EditMemberPassword","Edit"), params, METHOD_POST);
	}

	// 发邮件
	@Override
	public JSONArray sendMail(List<NameValuePair> params) throws Exception {
		return getJSONData(GlobalVariable.getQueryInterface("AddModeMailbox","Add"), params, METHOD_POST);
	}


	@Override
	public JSONArray getCheckWorkInfoDetail(List<NameValuePair> params)
			throws Exception {
		return getJSONData(
				GlobalVariable.getMultiQueryInterface("ModeSystemCard",
						"Search"), params, METHOD_POST);
	}


	/**
	 * 点赞
	 */
	@Override
	public void doLike(String publishId) throws Exception {
		// The reply is dropped: the method returns normally on any parsed array, and only an HTTP,
		// parse or user lookup failure reaches the caller.
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid",BaseActivity.getUser_2().getUserID()));
		params.add(new BasicNameValuePair("publishUid",publishId));
		getJSONData(GlobalVariable.getQueryInterface("AppAddModeTalkZan","Add"), params, METHOD_POST);
	}

	/**
	 * 获取系统消息
	 */
	@Override
	public JSONArray getSystemMessage(List<NameValuePair> params)
			throws Exception {
		return getJSONData(
				GlobalVariable.getMultiQueryInterface("ModeSystemMessage",
						"Search"), params, METHOD_POST);
	}

	/**
	 * 删除回复
	 */
	@Override
	public JSONArray deleteReply(String replyId) throws Exception {
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		// Sends only the reply id; no member id accompanies it, unlike the like and unlike calls.
		params.add(new BasicNameValuePair("replyUid",replyId));
		return getJSONData(
				GlobalVariable.getQueryInterface("DelModeTalkReplyBy",
						"Del"), params, METHOD_POST);
	}

	/**
	 * 发表班级圈
	 */
	@Override
	public JSONArray publishClasscircle(String content, Map<String, File> files)
			throws Exception {
		 // Built as a string map because UploadUtil.post takes text fields and files as two
		 // separate maps; the caller's files map is passed through as given.
		 Map<String, String> params = new HashMap<String, String>();
		 params.put("publishTypeUid", "1");
		 // The text goes through EmojiUtil.encodeEmoji before sending; sendReply does the same,
		 // while sendMessage, publishDiary and editDiary send text as given.
		 params.put("publishContent",EmojiUtil.encodeEmoji(content));
		 params.put("memberUid", BaseActivity.getUser_2().getUserID());
		 params.put("mark", "android");
		 String resultString=UploadUtil.post(GlobalVariable.getQueryInterface(
		 "AddModeTalkPublish", "Add"), params, files);
		// The reply string is parsed here rather than in getJSONData, so a reply that is not a
		// JSON array throws JSONException at this point.
		return new JSONArray(resultString);
	}

	/**
	 * 上传头像
	 */
	@Override
	public JSONArray uploadHead(Map<String, File> files) throws Exception {
		 Map<String, String> params = new HashMap<String, String>();
		 params.put("memberUid", BaseActivity.getUser_2().getUserID());
		 params.put("type", "1");
		 // Goes to a separate file host rather than the app host, with type fixed to 1 and the
		 // caller's files map passed through.
		 String resultString=UploadUtil.post("http://file.campus.example/UploadImageBase64.aspx", params, files);
		return new JSONArray(resultString);
	}

	/**
	 * 系统消息操作
	 */
	@Override
	public JSONArray systemMessageOperation(List<NameValuePair> params)
			throws Exception {
		return getJSONData(
				GlobalVariable.getQueryInterface("EditModeSystemMessage",
						"Edit"), params, METHOD_POST);
	}

	/**
	 * 取消点赞
	 */
	@Override
	public void cancleLike(String publishId) throws Exception {
		// Mirror of doLike against the Del endpoint: same two fields, in the other order, and the
		// reply is likewise discarded.
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("publishUid",publishId));
		params.add(new BasicNameValuePair("memberUid",BaseActivity.getUser_2().getUserID()));
		getJSONData(GlobalVariable.getQueryInterface("DelModeModeTalkZanBy","Del"), params, METHOD_POST);
	}


	/*
	 * 发消息
	 */
	@Override
	public JSONArray sendMessage(String chatId, String content)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", BaseActivity.getUser_2()
				.getUserID()));
		params.add(new BasicNameValuePair("bookSendMemberUid", chatId));
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("bookContent", content));
		// bookType 0 is used for text messages; sendPic posts to the same AddModeBook endpoint
		// with bookType 1, a blank text field and the picture as a file.
		params.add(new BasicNameValuePair("bookType", "0"));
		return getJSONData(GlobalVariable.getQueryInterface("AddModeBook","Add"), params, METHOD_POST);
	}

	/*
	 * 获取企业环境wap页面
	 */
	@Override
	public JSONArray getEnvironmentUrl(String userId) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", BaseActivity.getUser_2()
				.getUserID()));
		// dataType travels as a posted field because this Common.aspx address carries only the
		// command; memberUid comes from BaseActivity.getUser_2().
		params.add(new BasicNameValuePair("dataType", "MemberCompanyPath"));
		return getJSONData(
				"http://app.campus.example/Common.aspx?command=10001", params, METHOD_POST);
	}

	/*
	 * 获取课程表
	 */
	@Override
	public JSONArray getTeachPlanUrl(String userId, String classUid,
			String weekNumber, String version) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", BaseActivity.getUser_2()
				.getUserID()));
		// Same address and field-based dataType as getEnvironmentUrl, plus classUid, weekNumber
		// and v passed through as strings.
		params.add(new BasicNameValuePair("dataType", "ModePreschoolEnducation"));
		params.add(new BasicNameValuePair("classUid", classUid));
		params.add(new BasicNameValuePair("weekNumber", weekNumber));
		params.add(new BasicNameValuePair("v", version));
		return getJSONData(
				"http://app.campus.example/Common.aspx?command=10001", params, METHOD_POST);
	}

	/*
	 * 获取公司介绍wap url
	 */
	@Override
	public JSONArray getProduceUrl(String userId) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// memberUid is filled with the signed-in user's company member uid, so the request asks
		// about the company account rather than the user's own.
		params.add(new BasicNameValuePair("memberUid", BaseActivity.getUser_2()
				.getCompanyMemberUid()));
		return getJSONData(
				"http://app.campus.example/Common.aspx?command=10001&dataType=CompanyAboutPath", params,
				METHOD_POST);
	}

	/*
	 * 发送图片
	 */
	@Override
	public JSONArray sendPic(String chatId, Map<String, File> files)
			throws Exception {
		 Map<String, String> params = new HashMap<String, String>();
		 params.put("memberUid", BaseActivity.getUser_2().getUserID());
		 params.put("bookSendMemberUid", chatId);
		 params.put("mark", "android");
		 params.put("bookContent","");
		 // Picture messages reuse the text-message endpoint and field set; only bookType differs
		 // and the content travels in the files map.
		 params.put("bookType", "1");
		 String resultString=UploadUtil.post(GlobalVariable.getQueryInterface(
		 "AddModeBook", "Add"), params, files);
		return new JSONArray(resultString);
	}

	/*
	 * 删除班级圈
	 */
	@Override
	public JSONArray deleteClassCircle(String publishId) throws Exception {
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("publishUid",publishId));
		return getJSONData(GlobalVariable.getQueryInterface("DelModeTalkPublishBy","Del"), params, METHOD_POST);
	}

	/*
	 * 发布回复
	 */
	@Override
	public void sendReply(String replyPublishId,String replyId,String replyContent) throws Exception {
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid",BaseActivity.getUser_2().getUserID()));
		params.add(new BasicNameValuePair("replyPublishUid",replyPublishId));
		params.add(new BasicNameValuePair("replyReplyUid",replyId));
		// replyReplyUid names the reply being answered. The content is emoji-encoded like
		// class-circle posts, and the server's reply is not returned.
		params.add(new BasicNameValuePair("replyContent",EmojiUtil.encodeEmoji(replyContent)));
		getJSONData(GlobalVariable.getQueryInterface("AddModeTalkReply","Add"), params, METHOD_POST);
	}

	/*
	 * 获取食谱wap url
	 */
	@Override
	public JSONArray getCookbookUrl(String userID, String weekNumber,String version)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Takes the member id from its argument rather than from BaseActivity, so it works for
		// whatever id the caller passes.
		params.add(new BasicNameValuePair("memberUid", userID));
		params.add(new BasicNameValuePair("weekNumber", weekNumber));
		params.add(new BasicNameValuePair("v", version));
		return getJSONData(
				"http://app.campus.example/Common.aspx?command=10001&dataType=ModePreschoolCookbook",
				params, METHOD_POST);
	}

	/*
	 * 获取宣传片视频列表
	 */
	@Override
	public JSONArray getVideoList() throws Exception {
		// Sends null in place of a parameter list; how the request body is formed then is up to
		// HttpUtil.getEntity.
		return getJSONData(
				GlobalVariable.getMultiQueryInterface("ModeVideo",
						"Search"), null, METHOD_POST);
	}

	/*
	 * 获取宣传片广告
	 */
	@Override
	public JSONArray getVideoAd() throws Exception {
		return getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModePreschoolVideoAdv", "Search"), null, METHOD_POST);
	}

	/*
	 * 获取服务管理模块
	 */
	@Override
	public JSONArray getServiceManager() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", BaseActivity.getUser_2()
				.getUserID()));
		// Same request as getServiceFromInternet: the same address, spelled DataType, with the
		// signed-in user's memberUid.
		return getJSONData(
				"http://app.campus.example/Common.aspx?command=10001&DataType=ModeMenus", params,
				METHOD_POST);
	}

	/*
	 * 获取广告图列表
	 */
	@Override
	public JSONArray getBinner(String userID) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// memberUid comes from the argument, not from the signed-in user.
		params.add(new BasicNameValuePair("memberUid", userID));
		return getJSONData(
				"http://app.campus.example/Common.aspx?command=10001&dataType=ModeBanner", params,
				METHOD_POST);
	}

	/*
	 * 把日记内容存入本地数据库
	 */
	@Override
	public void saveDiaryToDatabase(List<NameValuePair> params) throws Exception {
		// The download runs before the delete, so if the request or parsing throws, the cached
		// diary rows are left as they were.
		JSONArray ja = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModePreschoolStudentGrowrecord", "Search"), params,
				METHOD_POST);
		// 先删除，再保存
		dbHandler.deleteDiary();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			// Each record is stored whole as its JSON text under its GrowRecord_Uid. A record
			// without that key makes getString throw, ending the loop with earlier records saved
			// and the rest absent.
			dbHandler.saveDiary(jo.getString("GrowRecord_Uid"), jo.toString());
		}
	}

	/*
	 * 保存班级圈内容到数据库
	 */
	@Override
	public void saveClassCircleDataToDatabase(List<NameValuePair> params)
			throws Exception {
		JSONArray ja = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModeNewTalkPublish", "Search"), params,
				METHOD_POST);
		// Same fetch-then-replace order as saveDiaryToDatabase, keyed by Publish_Uid, for the main
		// class-circle cache.
		dbHandler.deleteClassCircle();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			dbHandler.saveClassCircleToDatabase(
					jo.getString("Publish_Uid"), jo.toString());
		}
	}

	/*
	 * 以someone标识保存班级圈数据
	 */
	@Override
	public void saveClassCircleDataSomeoneToDatabase(List<NameValuePair> params) throws Exception {
		JSONArray ja = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModeNewTalkPublish", "Search"), params,
				METHOD_POST);
		// Same endpoint as saveClassCircleDataToDatabase, but clears and fills the separate
		// someone table, so the two caches can hold different results depending on params.
		dbHandler.deleteClassCircleSomeone();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			dbHandler.saveClassCircleSomeoneToDatabase(
					jo.getString("Publish_Uid"), jo.toString());
		}
	}


	/*
	 * 获取班级圈数据
	 */
	@Override
	public JSONArray getClasscircleByPage(int page, List<NameValuePair> params)
			throws Exception {
		// The request is built from params alone, so any paging fields must already be in params.
		return getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModeNewTalkPublish", "Search"), params,
				METHOD_POST);
	}

	/*
	 * 登录
	 */
	@Override
	public void login(String userName, String pwd) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("LoginName", userName));
		params.add(new BasicNameValuePair("pwd", pwd));
		// Only the first element of the reply is read. An empty array throws JSONException at
		// getJSONObject(0), and a missing field throws at its getString, so in either case nothing
		// is stored.
		JSONArray result = getJSONData(
				"http://app.campus.example/login.aspx", params, METHOD_POST);
		JSONObject jo = result.getJSONObject(0);
		// The stored password is the one typed in, not a value from the server; the other fields
		// are copied by name from the reply object into UserEntity's constructor.
		UserEntity user = new UserEntity(jo.getString("sex"), jo.getString("Member_Uid"), jo.getString("Member_Login_Name"), 
				jo.getString("Member_Email"), jo.getString("Member_CreatDate"), jo.getString("Member_Mp"), 
				pwd, jo.getString("roleName"), jo.getString("CompanyMemberUid"), jo.getString("ClassUid"), jo.getString("ClassName"),
				jo.getString("realName"), jo.getString("MemberHeadPath"), jo.getString("CompanyName"), jo.getString("CardStatus"));
		//初始化用户信息
		dbHandler.initUserInfo(user);
	}

	/*
	 * 绑定ClientId
	 */
	@Override
	public JSONArray bindClienId(String clientId) throws Exception {
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		// Registers the given client id for the signed-in member; the reply array is returned
		// unchanged.
		params.add(new BasicNameValuePair("memberUid",BaseActivity.getUser_2().getUserID()));
		params.add(new BasicNameValuePair("MemberClientId",clientId));
		return getJSONData("http://app.campus.example/Common.aspx?command=10001&dataType=MemberClientId", params, METHOD_POST);		
	}

	/*
	 * 获取老师列表
	 */
	@Override
	public JSONArray getTeacherListFromInternet(String userID) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Teacher and student lists differ only in their data type; both send the argument as
		// memberUid.
		params.add(new BasicNameValuePair("memberUid", userID));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModeTeacher", "Search"), params, METHOD_POST);
		return result;
	}

	@Override
	public JSONArray getStudentListFromInternet(String userID) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", userID));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModeStudent", "Search"), params, METHOD_POST);
		return result;
	}

	/*
	 * 获取个人相册列表
	 */
	@Override
	public JSONArray getPersonAlbum(String userID) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// mark android is sent on most requests from here on alongside the ids.
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", userID));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModePic", "Search"), params, METHOD_POST);
		return result;
	}

	/*
	 * 获取班级列表
	 */
	@Override
	public JSONArray getClassList(String userID) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", userID));
		// Posts only the member id; the class list comes back as the parsed reply.
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface("ModePreschoolClass", "Search"),
				params, METHOD_POST);
		return result;
	}

	/*
	 * 根据班级UID获取相册
	 */
	@Override
	public JSONArray getAlbumByClassUid(String classID, int page, int pageSize)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("picClassUid", classID));
		// page and pageSize are turned into decimal strings, for example page 2 and pageSize 20
		// become "2" and "20".
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("pageSize", pageSize + ""));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModePic", "Search"), params, METHOD_POST);
		return result;
	}

	/*
	 * 创建相册
	 */
	@Override
	public JSONArray createAlbum(String albumName, String userID, String classID)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("picTypeName", albumName));
		params.add(new BasicNameValuePair("memberUid", userID));
		// picTypeClassuid ties the new album to a class, alongside the creator's memberUid.
		params.add(new BasicNameValuePair("picTypeClassuid", classID));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"AddModePicType", "Add"), params, METHOD_POST);
		return result;
	}

	/*
	 * 删除相册
	 */
	@Override
	public JSONArray deleteAlbumn(String albumID) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		// Deletes the album by its picTypeUid alone; no member id is sent.
		params.add(new BasicNameValuePair("picTypeUid", albumID));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"DelModePicTypeBy", "Del"), params,
				METHOD_POST);
		return result;
	}

	/*
	 * 获取相册中的图片列表
	 */
	@Override
	public JSONArray getPictureList(String albumID, String page, String pageSize)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("picTypeUid", albumID));
		// page and pageSize are passed as strings exactly as the caller gives them.
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModePic", "Search"), params, METHOD_POST);
		return result;
	}

	/*
	 * 上传图片
	 */
	@Override
	public String uploadPic(String userID, String albumID, String picClassuid,
			String comeType, List<String> selectURL) throws Exception {

		Map<String, String> params = new HashMap<String, String>();
		params.put("picTypeUid", albumID);
		params.put("memberUid", userID);
		params.put("dataType", "AddModePic");
		params.put("action", "Add");
		params.put("mark", "android");
		// picClassuid is added only when comeType is exactly "class"; any other value uploads
		// without it, and a null comeType throws NullPointerException here.
		if (comeType.equals("class")) {
			params.put("picClassuid", picClassuid);
		}
		// 以文件的形式传到服务器
		Map<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < selectURL.size(); i++) {
			File file = new File(selectURL.get(i).replace("file:/", ""));
			// Files are keyed by position, "0", "1" and so on, following selection order; an empty
			// list attaches no file.
			files.put("" + i, file);
		}
		// dataType and action are posted as form fields because this command 10000 address names
		// neither; the reply string is returned unparsed.
		return UploadUtil.post("http://app.campus.example/Default.aspx?command=10000", params, files);
	}

	/*
	 * 删除图片
	 */
	@Override
	public JSONArray delImage(String userID, String picID) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", userID));
		// Sends both the member id and the picture id to the DelModeAllPicBy endpoint.
		params.add(new BasicNameValuePair("picUid", picID));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"DelModeAllPicBy", "Del"), params, METHOD_POST);
		return result;
	}

	/*
	 * 设置封面
	 */
	@Override
	public JSONArray setPicTypeCover(String picID, String albumID)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("picUid", picID));
		// Sends the picture id and its album id so the server can make that picture the album's
		// cover.
		params.add(new BasicNameValuePair("picTypeUid", albumID));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"EditPicStatus", "Edit"), params,
				METHOD_POST);
		return result;
	}

	/*
	 * 获取评价目录
	 */
	@Override
	public JSONArray getAppraiseItem(String weekNumber, String userID)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		// The week argument is sent under the field name weekUid; getAppraiseItemDetial does the
		// same.
		params.add(new BasicNameValuePair("weekUid", weekNumber));
		params.add(new BasicNameValuePair("memberUid", userID));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModePreschoolStudentProgressType", "Search"),
				params, METHOD_POST);
		return result;
	}

	@Override
	public JSONArray getStudnetByClassID(String classID) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Searches students by class through getQueryInterface, while getInfonByUser searches the
		// same data type through getMultiQueryInterface by member and week.
		params.add(new BasicNameValuePair("classUid", classID));
		params.add(new BasicNameValuePair("mark", "android"));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"ModeStudent", "Search"), params, METHOD_POST);
		return result;
	}

	@Override
	public JSONArray getInfonByUser(String userID, String weekNumber)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberUid", userID));
		params.add(new BasicNameValuePair("weekNumber", weekNumber));
		params.add(new BasicNameValuePair("mark", "android"));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModeStudent", "Search"), params, METHOD_POST);
		return result;
	}

	/*
	 * 获取评价项详情
	 */
	@Override
	public JSONArray getAppraiseItemDetial(String userID, String weekNumber)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", userID));
		params.add(new BasicNameValuePair("weekUid", weekNumber));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"NewModePreschoolStudentProgress", "Search"), params, METHOD_POST);
		return result;
	}

	/*
	 * 提交评价
	 */
	@Override
	public JSONArray editAppraise(String jsonText, String roleName,
			String weekNumber, String weekSchoolContent, String weekHomeContent)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		// jsonText is posted as one field, so the caller must already have serialised the
		// appraisal entries into it.
		params.add(new BasicNameValuePair("jsonText", jsonText));
		params.add(new BasicNameValuePair("roleName", roleName));
		params.add(new BasicNameValuePair("weekNumber", weekNumber));
		params.add(new BasicNameValuePair("weekSchoolContent", weekSchoolContent));
		params.add(new BasicNameValuePair("weekHomeContent", weekHomeContent));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"NewEditAllModePreschoolStudentProgressDetail", "Edit"), params, METHOD_POST);
		return result;
	}

	/*
	 * 获取资讯类型id
	 */
	@Override
	public JSONArray getNewsType(String userID) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", userID));
		// Same field-based dataType pattern as getEnvironmentUrl, here selecting news types for
		// the member.
		params.add(new BasicNameValuePair("dataType", "ModeCompanyNewsType"));
		JSONArray result = getJSONData(
				"http://app.campus.example/Common.aspx?command=10001", params, METHOD_POST);
		return result;
	}

	/*
	 * 获取资讯列表
	 */
	@Override
	public JSONArray getNewsList(String userID, String newsTypeUid,
			String page, String pageSize) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		// The type argument is sent under the field name newsClassUid.
		params.add(new BasicNameValuePair("newsClassUid", newsTypeUid));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		params.add(new BasicNameValuePair("memberUid", userID));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModeCompanyNews", "Search"), params, METHOD_POST);
		return result;
	}

	/*
	 * 发布资讯
	 */
	@Override
	public JSONArray publishNews(String userID, String newsTypeUid,
			String title, String content) throws Exception {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", userID));
		params.add(new BasicNameValuePair("newsTypeUid", newsTypeUid));
		params.add(new BasicNameValuePair("newsTitle", title));
		params.add(new BasicNameValuePair("newsContent", content));
		// Text-only publish on the same endpoint that publishNotice uses with an optional picture.
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"AddModeCompanyNewsBy", "Add"), params,
				METHOD_POST);
		System.out.println("地址"
				+ GlobalVariable.getQueryInterface(
						"AddModeCompanyNewsBy", "Add"));
		return result;
	}

	/*
	 * 获取通知列表
	 */
	@Override
	public JSONArray getNoticeList(String userID, String newsClassuid,
			int page, int pageSize) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", userID));
		// Reads the role from the user stored by login. For role "student" the class id is also
		// sent; for any other role the list is filtered by memberUid and paging alone.
		if (dbHandler.getUserInfo().getRoleName().equals("student")){//如果是学生，就传入班级id
			params.add(new BasicNameValuePair("newsClassuid", newsClassuid));
		}
		// page and pageSize are turned into decimal strings before sending.
		params.add(new BasicNameValuePair("page", page+""));
		params.add(new BasicNameValuePair("pageSize", pageSize+""));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModeNotice", "Search"), params, METHOD_POST);
		System.out.println("http://192.168.1.50:8005/Default.aspx?command=10001&dataType=ModeNotice&action=Search&mark=android"+"&memberUid="+userID+"&page="+page+"&pageSize="+pageSize+"");
		System.out.println("新加列表字段"+result.toString());
		return result;
	}

	/*
	 * 发布通知
	 */
	@Override
	public String publishNotice(String userID,String classUid, String newsTitle, String newsTypeUid,
			String newsContent, String picData) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mark", "android");
		params.put("memberUid", userID);
		params.put("classUid", classUid);//班级Uid
		params.put("newsTypeUid", newsTypeUid);
		params.put("newsTitle", newsTitle);
		params.put("newsContent", newsContent);
		// picData is sent both as a text field and, when not null, as the path of a file attached
		// under key "0".
		params.put("picData", picData);
		// files stays null when there is no picture, so UploadUtil.post then receives a null file
		// map.
		Map<String, File> files=null;
		if (picData!=null) {
			// 以文件的形式传到服务器
			files = new HashMap<String, File>();
			File file = new File(picData);
			if (file != null) {
				files.put("0", file);
			}			
		}
		// Returns the raw reply string; going through UploadUtil lets a picture travel with the
		// notice on the AddModeCompanyNewsBy endpoint.
		return UploadUtil.post(GlobalVariable.getQueryInterface(
				"AddModeCompanyNewsBy", "Add"), params, files);
	}

	/*
	 * 根据id删除通知
	 */
	@Override
	public JSONArray delNoticeByID(String newsUid) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		// Deletes a notice by its newsUid alone, using the same company-news data type that
		// publishing writes to.
		params.add(new BasicNameValuePair("newsUid", newsUid));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"DelModeCompanyNews", "Del"), params,
				METHOD_POST);
		return result;
	}

	/*
	 * 发送意见反馈
	 */
	@Override
	public JSONArray sendFeedbackContent(String userID, String content)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		// The user id goes under feedbackMemberuid rather than memberUid.
		params.add(new BasicNameValuePair("feedbackMemberuid", userID));
		params.add(new BasicNameValuePair("feedbackContent", content));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"AddFeedBack", "Add"), params, METHOD_POST);
		return result;
	}

	/*
	 * 发布日记
	 */
	@Override
	public JSONArray publishDiary(String userID, String content,
			Map<String, File> files) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Content is sent as given, without emoji encoding; the reply string is parsed into a
		// JSONArray on return.
		params.put("growRecordContent", content);
		params.put("memberUid", userID);
		params.put("mark", "android");
		// 以文件的形式传到服务器
		String resultString = UploadUtil.post(GlobalVariable.getQueryInterface(
				"AddModePreschoolStudentGrowrecord", "Add"), params,
				files);
		return new JSONArray(resultString);
	}

	/*
	 * 注册
	 */
	@Override
	public JSONArray regist(List<NameValuePair> params) throws Exception {
		// Posts whatever registration fields the caller collected to the AddModeMember Add
		// endpoint.
		return getJSONData(
				GlobalVariable
						.getQueryInterface("AddModeMember", "Add"),
				params, METHOD_POST);
	}

	/*
	 * 删除日记
	 */
	@Override
	public JSONArray delDiary(String growRecordUid) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		// Removes a diary on the server only; the local diary cache is refreshed by
		// saveDiaryToDatabase, not here.
		params.add(new BasicNameValuePair("growRecordUid", growRecordUid));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"DelModePreschoolStudentGrowrecord", "Del"), params,
				METHOD_POST);
		return result;
	}

	/*
	 * 修改日记
	 */
	@Override
	public JSONArray editDiary(String userID, String growRecordContent,
			String growRecordUid, Map<String, File> files) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberUid", userID);
		params.put("growRecordContent", growRecordContent);
		// growRecordUid selects the diary to edit; the text fields and the caller's files map go
		// through UploadUtil.post as in publishDiary.
		params.put("growRecordUid", growRecordUid);
		params.put("mark", "android");
		String resultString = UploadUtil.post(GlobalVariable.getQueryInterface(
				"EditModePreschoolStudentGrowrecord", "Edit"), params,
				files);
		return new JSONArray(resultString);
	}

	/*
	 * 获取日记列表
	 */
	@Override
	public JSONArray getDiaryList(String userID, String page, String pageSize)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", userID));
		// Same data type as saveDiaryToDatabase, but the page is returned to the caller instead of
		// replacing the cache.
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModePreschoolStudentGrowrecord", "Search"), params,
				METHOD_POST);
		return result;
	}

	/*
	 * 给相册改名
	 */
	@Override
	public JSONArray reNameAlbum(String albumId, String newName)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("picTypeUid", albumId));
		// Renames by album id; the new name travels as picTypeName, the same field createAlbum
		// uses.
		params.add(new BasicNameValuePair("picTypeName", newName));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"EditPicTypeName", "Edit"), params,
				METHOD_POST);
		return result;
	}

	/*
	 * 发布班级圈是否成功
	 */
	@Override
	public JSONArray publishCircleIsSuccess(String uid) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("uid", uid));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"EditPicTypeName", "Edit"), params,
				METHOD_POST);
		return result;
	}

	/*
	 * 获取班级圈相关资讯
	 */
	@Override
	public JSONArray getCorrelationInfo(String userID, String page,
			String pageSize) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", userID));
		// Paged list of replies about the member; page values are passed as the caller's strings.
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModeTalkReplyAboutMe", "Search"), params,
				METHOD_POST);
		return result;
	}

	/*
	 * 班级圈详情
	 */
	@Override
	public JSONArray getCircleDetail(String publishUid) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		// Fetches one class-circle post by its publishUid.
		params.add(new BasicNameValuePair("publishUid", publishUid));
		JSONArray result = getJSONData(GlobalVariable.getMultiQueryInterface(
				"ModeTalkPublishInfo", "Search"), params,
				METHOD_POST);
		return result;
	}

	@Override
	public String saveChildInfo(String method,List<BasicNameValuePair> params) throws Exception {
		// Skips HttpUtil: the method name and params go to GetWebService.getResponse, and its
		// string result is returned as is.
		return GetWebService.getResponse(method, params);
	}

	/**
	 * 设置打卡推送开关
	 */
	@Override
	public JSONArray settingCardPush(String userId,int messageType)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", userId));
		// The push setting travels as messageType, turned into a decimal string.
		params.add(new BasicNameValuePair("messageType",messageType+""));
		JSONArray result = getJSONData(GlobalVariable.getQueryInterface(
				"AddPushMessage", "Add"), params,
				METHOD_POST);
		return result;
	}

	/*
	 * 获取签到记录（老师专用）
	 */
	@Override
	public JSONArray getSignRecordForTeacher(List<NameValuePair> params) throws Exception {
		// Same shape as getSignRecord but with the teacher-specific data type.
		return getJSONData(
				GlobalVariable.getMultiQueryInterface("ModeCardMessageByTeacher",
						"Search"), params, METHOD_POST);
	}

	/*
	 * 获取周次
	 */
	@Override
	public JSONArray getWeekNumber(List<NameValuePair> params) throws Exception {
		// The address names no dataType; the other calls to this address put it among the posted
		// fields, so params is expected to carry it.
		return getJSONData("http://app.campus.example/Common.aspx?command=10001", params, METHOD_POST);
	}

	/*
	 * 获取通讯录分组情况
	 */
	@Override
	public String getUserGroup(String memberUid) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("memberUid", memberUid));
		// Returned as text through getStringData, so the grouping reply is parsed by the caller.
		return getStringData(GlobalVariable.getMultiQueryInterface("ModeContactsList","Search"), params, METHOD_POST);
	}

	/*
	 * 获取分组下的学生列表
	 */
	@Override
	public String getStudentGroupList(String classUid) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		params.add(new BasicNameValuePair("classUid", classUid));
		// Also returned as raw text, keyed by class rather than by member.
		return getStringData(GlobalVariable.getMultiQueryInterface("ModePreschoolClassStudent","Search"), params, METHOD_POST);
	}

	/*
	 * 获取wapurl 相关信息
	 */
	@Override
	public JSONArray getLoadUrl() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mark", "android"));
		// Sends only mark android; the reply describes the wap pages the app can open.
		return getJSONData("http://app.campus.example/Common.aspx?command=10001&dataType=ModeWapApp", params, METHOD_POST);
	}


}
