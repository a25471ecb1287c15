package com.tx.tongxun.dao;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Contract for the network calls. Every method declares the checked Exception. Most return a
 * JSONArray, but getStudentGroupList, getUserGroup, uploadPic, saveChildInfo and publishNotice
 * return a String, and several return nothing at all. Callers must handle each return shape
 * separately. Methods taking a List<NameValuePair> leave the request field names to the caller, so
 * those names must stay in step with whatever reads them. Methods taking a Map<String, File> carry
 * uploads, and an empty map means no files are sent.
 */
public interface InternetDao {
	/**
	 * 获取联系人列表
	 * 
	 * @param userId
	 */
	public String getStudentGroupList(String userId) throws Exception;

	/**
	 * 获取用户所在组的其他人员信息
	 * 
	 * @param userId
	 */
	public String getUserGroup(String userId) throws Exception;
	
	/**
	 * Looks up by classId, unlike getStudentGroupList and getUserGroup, which take a userId and
	 * return a String instead of a JSONArray.
	 */
	public JSONArray getTeacherListFromInternet(String classId) throws Exception;

	/*
	 * 查询服务管家
	 */
	public JSONArray getServiceManager() throws Exception;

	/**
	 * 获取学校服务
	 * 
	 * @return
	 */
	public JSONArray getServiceFromInternet() throws Exception;

	/**
	 * 登录
	 * 
	 * @param userId
	 * @param password
	 */
	public void login(String userId, String password) throws Exception;

	/**
	 * 保存朋友圈数据到本地数据缓存
	 * 
	 * @param values
	 */
	public void saveClassCircleDataToDatabase(List<NameValuePair> values ) throws Exception;
	/**
	 * 保存某一位同事cc到本地数据库缓存
	 * @param values
	 * @throws Exception
	 */
	public void saveClassCircleDataSomeoneToDatabase(List<NameValuePair> values) throws Exception;
	
	/**
	 * 保存日志到本地数据缓存
	 * 
	 * @param values
	 */
	public void saveDiaryToDatabase( List<NameValuePair> values ) throws Exception;

	/**
	 * 注册接口
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray regist(List<NameValuePair> values) throws Exception;

	/**
	 * 获取用户绑定信息
	 * 
	 * @param stuId
	 * @param role
	 * 
	 * @return
	 * @throws Exception
	 */
	public JSONArray getInfonByUser(String stuId, String role) throws Exception;

	/**
	 * 获取所有班级信息
	 * 
	 * @param schoolId
	 */
	public JSONArray getClassList(String schoolId) throws Exception;

	/**
	 * 通过 classId 查询
	 * 
	 * @param classId
	 * @return
	 */
	public JSONArray getStudnetByClassID(String classId) throws Exception;

	/**
	 * 刷卡推送设置
	 * 
	 * @param id
	 *            服务id
	 * @param type
	 *            服务类别
	 * @return
	 */
	public JSONArray settingCardPush(String id, int type) throws Exception;

	/**
	 * 获取系统消息
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getSystemMessage(List<NameValuePair> values) throws Exception;

	/**
	 * 系统消息操作
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray systemMessageOperation(List<NameValuePair> values) throws Exception;

	/**
	 * 获得朋友
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getFrind(List<NameValuePair> values) throws Exception;

	/**
	 * 添加朋友
	 * 
	 * @param userId
	 *            要添加的用户id
	 * @return
	 */
	public JSONArray addFriend(String userId) throws Exception;

	/**
	 * 
	 * 获取年级与班级
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getTdItem(List<NameValuePair> values) throws Exception;

	/**
	 * 获取探访档案
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getTd(List<NameValuePair> values) throws Exception;

	/**
	 * 上传头像
	 * 
	 * @param fileMap
	 *            封装文件
	 * @return
	 */
	public JSONArray uploadHead(Map<String, File> fileMap) throws Exception;

	/**
	 * 认证
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray Supplementary(List<NameValuePair> values) throws Exception;

	/**
	 * 修改密码
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray editPwd(List<NameValuePair> values) throws Exception;

	/**
	 * 获得周次
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getWeekNumber(List<NameValuePair> values) throws Exception;

	/**
	 * 获取考勤信息
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getCheckWorkInfo(List<NameValuePair> values) throws Exception;

	/**
	 * 获取考勤详细信息
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getCheckWorkInfoDetail(List<NameValuePair> values) throws Exception;

	/**
	 * 获取考勤信息头部
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getCheckWorkInfoTl(List<NameValuePair> values) throws Exception;

	/**
	 * 获取考勤头部 详细信息
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getWorkinfoTlDetail(List<NameValuePair> values) throws Exception;

	/**
	 * 发送反馈意见
	 * 
	 * @param userId
	 * @param userinfo
	 * @return
	 */
	public JSONArray sendFeedbackContent(String userId, String userinfo) throws Exception;

	/**
	 * 获取发布的班级圈
	 * 
	 * @param index
	 * @param values
	 * @return
	 */
	public JSONArray getClasscircleByPage(int index,List<NameValuePair> values) throws Exception;

	/**
	 * 获取通知
	 * 
	 * @param userId
	 * @param classId
	 * @param index
	 * @param rows
	 * @return
	 */
	public JSONArray getNoticeList(String userId, String classId, int index, int rows) throws Exception;

	/**
	 * 上传照片
	 * 
	 * @param albumId
	 * @param title
	 * @param userName
	 * @param str
	 * @param list
	 * @return
	 */
	public String uploadPic(String albumId, String title, String userName, String str, List<String> list) throws Exception;

	/**
	 * 获取收件箱
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getMail(List<NameValuePair> values) throws Exception;

	/**
	 * 搜索联系人
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray search(List<NameValuePair> values) throws Exception;

	/**
	 * 取消-点赞
	 * 
	 * @param id
	 */
	public void cancleLike(String id) throws Exception;

	/**
	 * 赞
	 * 
	 * @param id
	 */
	public void doLike(String id) throws Exception;

	/**
	 * 发布班级圈
	 * 
	 * @param text
	 * @param fileMap
	 * @return
	 */
	public JSONArray publishClasscircle(String text, Map<String, File> fileMap) throws Exception;

	/**
	 * 获取朋友圈明细
	 * 
	 * @param id
	 * @return
	 */
	public JSONArray getCircleDetail(String id) throws Exception;

	/**
	 * 获取老师与家长通信明细
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getContactParentsDetail(List<NameValuePair> values) throws Exception;

	/**
	 * 回复
	 * 
	 * @param userId
	 * @param content
	 * @param circleId
	 */
	public void sendReply(String userId, String content, String circleId) throws Exception;

	/**
	 * 显示新发布的朋友圈记录
	 * 
	 * @param id
	 * @return
	 */
	public JSONArray publishCircleIsSuccess(String id) throws Exception;

	/**
	 * 获取新闻栏明细
	 * 
	 * @param typeId
	 * @param pageIndex
	 * @param pageSize
	 * @param schoolId
	 * @return
	 */
	public JSONArray getNewsList(String typeId, String pageIndex, String pageSize, String schoolId) throws Exception;

	/**
	 * 获取图片列表
	 * 
	 * @param type
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public JSONArray getPictureList(String type, String pageIndex, String pageSize) throws Exception;

	/**
	 * 统计页数
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray countPage(List<NameValuePair> values) throws Exception;

	/**
	 * 获取校园环境链接
	 * 
	 * @param schoolId
	 * @return
	 */
	public JSONArray getEnvironmentUrl(String schoolId) throws Exception;

	/**
	 * 获取介绍链接
	 * 
	 * @param schoolId
	 * @return
	 */
	public JSONArray getProduceUrl(String schoolId) throws Exception;

	/**
	 * 获取我的孩子园地链接
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getMyChildrenGardenUrl(List<NameValuePair> values) throws Exception;

	/**
	 * 获取个人相册列表
	 * 
	 * @param userId
	 * @return
	 */
	public JSONArray getPersonAlbum(String userId) throws Exception;

	/**
	 * 获取离线推送数据
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getOffLinePushMessage(List<NameValuePair> values) throws Exception;

	/**
	 * 设置离线推送状态
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray setOfflinePushMessageIsRead(List<NameValuePair> values) throws Exception;

	/**
	 * 获取教学计划链接
	 * 
	 * @param classId
	 * @param userId
	 * @param endDate
	 * @param startDate
	 * @return
	 */
	public JSONArray getTeachPlanUrl(String classId, String userId, String endDate, String startDate) throws Exception;

	/**
	 * 获取食谱链接
	 * 
	 * @param classId
	 * @param userId
	 * @param endDate
	 * @return
	 */
	public JSONArray getCookbookUrl(String classId, String userId, String endDate) throws Exception;

	/**
	 * 发送消息
	 * 
	 * @param sender
	 *            消息发送者
	 * @param info
	 *            要发送的消息内容
	 * @return
	 */
	public JSONArray sendMessage(String sender, String info) throws Exception;

	/**
	 * 保存孩子信息
	 * 
	 * @param parentId
	 *            家长id
	 * 
	 * @param values
	 *            包含学生信息的集合
	 * @return
	 * @throws Exception
	 */
	public String saveChildInfo(String parentId, List<BasicNameValuePair> values) throws Exception;

	/**
	 * 获取相关信息
	 */
	public JSONArray getCorrelationInfo(String teacherId, String item_id, String tag_id) throws Exception;

	/**
	 * 要获取的新闻栏目
	 * 
	 * @param schoolId
	 * @return
	 */
	public JSONArray getNewsType(String schoolId) throws Exception;

	/**
	 * 获取老师签到记录
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getSignRecordForTeacher(List<NameValuePair> values) throws Exception;


	/**
	 * 获取评价项
	 * 
	 * @param teacherId
	 * @param stuId
	 * @return
	 */
	public JSONArray getAppraiseItem(String teacherId, String stuId) throws Exception;

	/**
	 * Takes a caller-built field list, unlike getSignRecordForTeacher and getSignRecord, which sit
	 * elsewhere in this interface.
	 */
	public JSONArray getSignUrl(List<NameValuePair> values) throws Exception ;
	/**
	 * 获取评价项详情
	 * 
	 * @param teacherId
	 * @param stuId
	 * @return
	 */
	public JSONArray getAppraiseItemDetial(String teacherId, String stuId) throws Exception;

	/**
	 * 
	 * 获取加载地址
	 * 
	 * @return
	 */
	public JSONArray getLoadUrl() throws Exception;

	/**
	 * 
	 * 获取签到记录
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getSignRecord(List<NameValuePair> values) throws Exception;

	/**
	 * 发布公告
	 * 
	 * @param attachment
	 *            附件
	 * @param userId
	 *            用户id
	 * @param classId
	 *            班级id
	 * @param tital
	 *            主题
	 * @param values
	 *            内容
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public String publishNotice(String attachment, String userId, String classId, String tital, String values, String type) throws Exception;

	/**
	 * 
	 * 修改评价
	 * 
	 * @return
	 */
	public JSONArray editAppraise(String appraiseId, String itemId, String name, String nickName, String gender) throws Exception;

	/**
	 * 
	 * 删除公告
	 * 
	 * @param id
	 * @return
	 */
	public JSONArray delNoticeByID(String id) throws Exception;

	/**
	 * 
	 * 获取离线聊天记录
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray getOfflineChatRecord(List<NameValuePair> values) throws Exception;

	/**
	 * 
	 * 修改离线聊天记录为已读
	 * 
	 * @param values
	 *            接收者 发送者
	 * @return
	 */
	public JSONArray setOfflineChatRecordIsRead(List<NameValuePair> values) throws Exception;

	/**
	 * 
	 * 检查新版本
	 * 
	 * @return
	 */
	public JSONArray checkNewVersion(List<NameValuePair> values) throws Exception;

	/**
	 * 获取学生列表
	 * 
	 * @param value
	 * @return
	 */
	public JSONArray getStudentListFromInternet(String value) throws Exception;
	
	/**
	 * 离线
	 * 
	 * @param values
	 * @return
	 */
	public JSONArray offLine(List<NameValuePair> values) throws Exception;

	/**
	 * 获取横幅
	 * @return
	 */
	public JSONArray getBinner(String type) throws Exception;


	/**
	 * 发送照片到服务器
	 * @param albumId
	 * @param picPaths
	 * @return
	 */
	public JSONArray sendPic(String albumId, Map<String, File> picPaths) throws Exception;

	/**
	 * 根据albumId删除图片相册
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public JSONArray deleteAlbumn(String id) throws Exception;

	/**
	 * 设置相册封面
	 * @param albumId
	 * @param pictureId
	 * @return
	 */
	public JSONArray setPicTypeCover(String albumId, String pictureId) throws Exception;

	/**
	 * 获取视频列表
	 * @return
	 */
	public JSONArray getVideoList() throws Exception;

	/**
	 * 发送邮件
	 * @param values
	 * @return
	 */
	public JSONArray sendMail(List<NameValuePair> values) throws Exception;

	/**
	 * 回复邮件
	 * @param values
	 * @return
	 */
	public JSONArray replyMail(List<NameValuePair> values) throws Exception;

	/**
	 * 获取有关视频广告
	 * @return
	 */
	public JSONArray getVideoAd() throws Exception;
	/**
	 * 创建相册
	 * @param userId
	 * @param classId
	 * @param description
	 * @return
	 */
	public JSONArray createAlbum(String userId, String classId, String description ) throws Exception;
	/**
	 * 重命名相册
	 */
	public JSONArray reNameAlbum( String cannotEditId, String canEditId ) throws Exception;
	/**
	 * 
	 * 根据班级id获取相册
	 * 
	 * @param classId
	 * @param index
	 * @param page
	 * @return
	 */
	public JSONArray getAlbumByClassUid(String classId,int index ,int page  ) throws Exception;
	/**
	 * 获取日志列表
	 * @param diaryId
	 * @param id
	 * @param schoolId
	 * @return
	 */
	public JSONArray getDiaryList( String diaryId, String id, String schoolId  ) throws Exception;
	/**
	 * 根据id删除回复
	 * @param userId
	 * @return
	 */
	public JSONArray deleteReply(String userId) throws Exception;
	/**
	 * 
	 * 根据albumId删除相片
	 * @param albumId
	 * @param imageId
	 * @return
	 */
	public JSONArray delImage(String albumId,String imageId) throws Exception;
	/**
	 * 删除班级圈
	 * @return
	 */
	public JSONArray deleteClassCircle(String diaryId) throws Exception;
	/**
	 * Takes a single String id. It is a separate call from deleteClassCircle, which also takes a
	 * diary id.
	 */
	public JSONArray delDiary(String fetchLastDiaryId) throws Exception;
	/**
	 * 根据diaryId编辑日志
	 * @return
	 */
	public JSONArray editDiary(String sendDiary, String id, String text,Map<String, File> fileMap) throws Exception;
	/**
	 * The body arrives as one String in values, not as a field list, so any structure inside it is
	 * up to the caller.
	 */
	public JSONArray publishNews(String schoolId, String typeId, String title, String values) throws Exception;
	public JSONArray bindClienId(String id) throws Exception;
	/**
	 * Attached files go in fileMap, and the text goes in value as a single String.
	 */
	public JSONArray publishDiary(String classId,String value,Map<String, File> fileMap) throws Exception;

	
	
}
