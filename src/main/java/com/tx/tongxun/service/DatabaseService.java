/*
 * Wraps a DatabaseDao from DatabaseImpl.getInstance, turning entities and plain values into DAO
 * calls and turning returned Cursors into lists of entities. Most readers follow one pattern:
 * query a Cursor, walk it row by row, read columns by name, then close it. Several readers catch
 * exceptions and fall back to 0, -1, null or a partial list instead of throwing. Some writes act
 * as replacements by deleting matching rows before inserting. The contact-list readers parse
 * cached JSON text and, while doing so, save and update each parsed person as a contact.
 */
package com.tx.tongxun.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tx.tongxun.base.service;
import com.tx.tongxun.dao.DatabaseDao;
import com.tx.tongxun.dao.impl.DatabaseImpl;
import com.tx.tongxun.entity.ContactEntity;
import com.tx.tongxun.entity.RecentChatEntity;
import com.tx.tongxun.entity.RecordEntity;
import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.entity.SortEntity;
import com.tx.tongxun.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据库服务类
 */
public class DatabaseService {
	/**
	 * Every method delegates to this DAO; it is assigned once in the constructor.
	 */
	private DatabaseDao handler = null;
	private Context mContext;

	public DatabaseService(Context context) {
		mContext = context;
		handler = DatabaseImpl.getInstance(mContext);
	}

	/**
	 * 初始化用户信息
	 * @param user 用户信息实体
	 * @return 返回一个long值，代表数据添加是否成功
	 * @throws Exception 数据库操作错误
	 */
	public long initUserInfo(UserEntity user) throws Exception {
		// Unpacks the entity into fifteen separate arguments in the order the DAO expects; a null
		// user throws NullPointerException before any database call.
		return handler.initUserInfo(user.getSex(), user.getUserID(),
				user.getUserName(), user.getUserEmail(),
				user.getUserCreateTime(), user.getUserPhone(),
				user.getUserPwd(), user.getRoleName(),
				user.getCompanyMemberUid(), user.getClassUid(),
				user.getClassName(), user.getRealName(),
				user.getMemberHeadPath(), user.getCompanyName(),
				user.getCardStatus());

	}

	/**
	 * 更新好友列表
	 * @param id
	 * @param loginName
	 * @param realName
	 * @throws Exception
	 */
	public void saveFriend(String id, String loginName, String realName)
			throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("friendid", id);
		cv.put("loginname", loginName);
		cv.put("realname", realName);
		// The delete for this id runs before the insert, so the save acts as a replace for that id
		// rather than an append.
		handler.deleteFriendById(id);
		handler.saveFriend(cv);
	}

	/**
	 * 查询好友是否存在
	 * @param id 要查询的好友的id
	 * @return 返回如果为true，则当前好友存在，如果为false，代表当前好友不存在
	 * @throws Exception
	 */
	public boolean isFirendExists(String id) throws Exception {
		// Any nonzero value from the DAO counts as existing, not just 1.
		return handler.isFriendExists(id) != 0 ? true : false;
	}

	/**
	 * 查询联系人是否存在
	 * @param id 要查询的联系人的id
	 * @return 返回true代表存在，返回false代表不存在
	 * @throws Exception
	 */
	public boolean ContactIsExists(String id) throws Exception {
		// Same rule as isFirendExists: any nonzero result means the contact exists.
		return handler.ContactIsExists(id) != 0 ? true : false;
	}

	/**
	 * 根据label删除应用
	 * @param label
	 * @return
	 * @throws Exception
	 */
	public int deleteServiceByTitle(String label) throws Exception {
		return handler.deleteServiecByTitle(label);
	}

	/**
	 * 保存应用列表
	 * @param service
	 * @return
	 * @throws Exception
	 */
	public long saveServiece(ServiceEntity service) throws Exception {

		return handler.saveService(service);
	}

	/**
	 * 保存父母列表
	 * @param id
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public long saveParents(String id, String content) throws Exception {
		long a = handler.saveParent(id, content);
		return a;
	}

	/**
	 * 保存老师列表
	 * @param id
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public long saveTeachers(String id, String content) throws Exception {
		return handler.saveTeacher(id, content);
	}

	/**
	 * 保存学生列表
	 * @param id
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public long saveStudents(String id, String content) throws Exception {
		long a = handler.saveStudent(id, content);
		return a;
	}

	/**
	 * 添加消息列表信息
	 * @param title
	 * @param newCount
	 * @return
	 * @throws Exception
	 */
	public long saveSortInfo(String title, int newCount) throws Exception {

		return handler.saveSort(title, newCount);
	}

	/**
	 * 查询消息列表
	 * @return
	 */
	public List<String> getSortList() {
		List<String> result = new ArrayList<String>();
		Cursor c = null;
		try {
			c = handler.queryMessageSortInfo();
			// Titles are added in cursor order. An exception mid-loop leaves the titles read so
			// far in the list, and the finally block closes the cursor on both paths.
			while (c.moveToNext()) {
				result.add(c.getString(c
						.getColumnIndex("messagelistsorttitle")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;

	}

	/**
	 * 查询未读消息
	 * @param title
	 * @return
	 */
	public int getNewMessageCountByTitle(String title) {
		int count = 0;
		Cursor c = null;
		try {
			c = handler.queryMessageNewCountByTitle(title);
			// If several rows match the title, count is overwritten on each pass, so the last row
			// wins. With no matching row, or a failed query, the method returns 0.
			while (c.moveToNext()) {
				count = c.getInt(c
						.getColumnIndex("messagelistsortnewmessagecount"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return count;
	}

	/**
	 * 更新未读消息数
	 * @param title
	 * @param count
	 * @return
	 * @throws Exception
	 */
	public int updateNewMessageCountByTitle(String title, int count)
			throws Exception {
		int i = handler.updateMessageNewCountByTitle(title, count);
		return i;
	}

	/**
	 * 删除所有消息列表排序
	 * @return
	 * @throws Exception
	 */
	public int deleteAllMessageSortInfo() throws Exception {
		return handler.deleteAllMessageSortInfo();
	}

	/**
	 * 查询最近聊天的数据
	 * @return
	 * @throws Exception
	 */
	public List<RecentChatEntity> getRecentChatRecord() throws Exception {
		List<RecentChatEntity> result = new ArrayList<RecentChatEntity>();
		List<ContactEntity> contacts = getRecentContact();
		Cursor c = null;
		// Builds one entry per recent contact, in the order getRecentContact returns them. Each
		// contact's chat cursor is opened and closed within its own iteration.
		for (int i = 0; i < contacts.size(); i++) {

			c = handler.getRecentChatById(contacts.get(i).getTeacherId());
			// moveToLast positions on the final row of that contact's chat rows, so its content,
			// time and unread count are used. The column reads expect at least one row to exist
			// for every recent contact.
			c.moveToLast();
			RecentChatEntity r = new RecentChatEntity(contacts.get(i),
					c.getString(c.getColumnIndex("recentchatcontent")),
					c.getString(c.getColumnIndex("recentchattime")),
					c.getInt(c.getColumnIndex("recentchatnewcount")));
			result.add(r);
			c.close();
		}
		return result;
	}

	/**
	 * 统计所有最近聊天的未读消息数
	 * @return
	 * @throws Exception
	 */
	public int getAllChatNewMessage() throws Exception {
		List<RecentChatEntity> result = getRecentChatRecord();
		int totleCount = 0;
		// Sums the unread counts over every recent chat; for example, counts 2, 0 and 3 give 5.
		// With no recent contacts the total is 0, and exceptions from getRecentChatRecord
		// propagate.
		for (int i = 0; i < result.size(); i++) {
			totleCount += result.get(i).getNewMessagecount();
		}

		return totleCount;
	}

	/**
	 * 根据id设置最近聊天的未读消息数
	 * @param id
	 * @param newMessageCount
	 * @return
	 */
	public int setRecentChatRecordNewCountById(String id, int newMessageCount) {

		try {
			// Passes the DAO result through on success. -1 is returned only when the update
			// throws.
			return handler.updateRecentChatNewCountById(id, newMessageCount);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 根据id获取最近聊天的未读消息数
	 * @param id
	 * @return
	 */
	public int getRecentChatNewMessageCountById(String id) {
		Cursor c = null;
		int count = 0;
		try {
			c = handler.getRecentChatById(id);
			// Reads only the first matching row. No row, or a failed query, leaves the default 0.
			if (c.moveToFirst()) {
				count = c.getInt(c.getColumnIndex("recentchatnewcount"));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
		}

		return count;
	}

	/**
	 * 保存最近聊天记录
	 * @param id
	 * @param content
	 * @param count
	 * @param time
	 * @return
	 * @throws Exception
	 */
	public boolean saveRecentChat(String id, String content, int count,
			String time) throws Exception {
		// Existing chat rows for the id are cleared first, so the insert replaces them rather than
		// adding to them.
		handler.cleanRecentChatById(id);

		long saved = handler.saveRecentChat(id, content, count, time);
		System.out.println(
				"handler.saveRecentChat(id, content, count, time)"
						+ saved);
		// Returns true whenever no exception is thrown; the insert result is only printed to
		// standard output, not checked.
		return true;
	}

	/**
	 * 删除所有家长列表
	 * @return
	 * @throws Exception
	 */
	public int deleteParents() throws Exception {
		return handler.deleteParent();
	}

	/**
	 * 删除所有学生列表
	 * @return
	 * @throws Exception
	 */
	public int deleteStudents() throws Exception {
		return handler.deleteStudent();
	}

	/**
	 * 删除所有老师列表
	 * @return
	 * @throws Exception
	 */
	public int deleteTeachers() throws Exception {
		return handler.deleteTeacehr();
	}

	/**
	 * 根据ID更新联系人信息
	 * @param id
	 * @param contact
	 * @return
	 */
	public int updateContactInfoById(String id, ContactEntity contact)
			throws Exception {

		return handler.updateContactById(id, contact);
	}

	/**
	 * 根据不同的id来获取对应的联系人信息
	 * @param id
	 * @return
	 */
	public ContactEntity getContactById(String id) {
		Cursor c = null;
		ContactEntity contact = null;
		try {
			c = handler.getContactById(id);

			// Builds a contact from each matching row and keeps the last one. Returns null when no
			// row matches or the query fails. The two trailing constructor arguments are fixed at
			// 0 and 1 rather than read from the cursor.
			while (c.moveToNext()) {
				contact = new ContactEntity(c.getString(c
						.getColumnIndex("loginName")),
						c.getString(c.getColumnIndex("realname")),
						c.getString(c.getColumnIndex("contact_id")),
						c.getString(c.getColumnIndex("headPath")),
						c.getString(c.getColumnIndex("phone")), 0, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return contact;

	}


	/**
	 * 删除老师列表缓存
	 * @throws Exception 删除出错
	 */
	public void deleteAllData() throws Exception {
		handler.deleteAllData();
	}

	/**
	 * 删除联系人列表缓存
	 * @throws  Exception 删除出错
	 */
	public void deleteAllData1() throws Exception {
		handler.deleteAllData1();
	}

	/**
	 * 联系人模块--获取本地的老师列表
	 * @return 返回老师实体列表
	 */
	public List<ContactEntity> getTeachersFromDatabase() throws Exception {
		List<ContactEntity> group = new ArrayList<ContactEntity>();

		Cursor c = handler.getTeacher();

		// Each row's t_content holds one teacher as a JSON object. A missing key or malformed text
		// throws JSONException out of the method and stops the walk.
		while (c.moveToNext()) {
			JSONObject json = new JSONObject(c.getString(c
					.getColumnIndex("t_content")));
			ContactEntity contactEntity = new ContactEntity(
					json.getString("Member_Login_Name"),
					json.getString("Member_Real_Name"),
					json.getString("Teacher_MemberUid"),
					json.getString("MemberHeadImgPath"),
					json.getString("Member_Mp"),
					json.getString("Member_Client_Status").equals("0") ? 0 : 1,
							json.getString("Teacher_Sex").equals("男") ? 1 : 2);
			// Loading the teacher list also writes each parsed teacher through saveContact and
			// then updateContactInfoById, keyed by the entity's getTeacherId value.
			handler.saveContact(contactEntity);
			updateContactInfoById(contactEntity.getTeacherId(), contactEntity);
			group.add(contactEntity);

		}
		c.close();

		return group;
	}

	/**
	 * 联系人模块---获取本地的学生列表
	 * @return 返回学生实体列表
	 */
	public List<ContactEntity> getStudentsFromDatabase() throws Exception {
		List<ContactEntity> students = new ArrayList<ContactEntity>();
		Cursor c = handler.getStudent();
		while (c.moveToNext()) {
			JSONObject json = new JSONObject(c.getString(c
					.getColumnIndex("s_content")));
			// Unlike a teacher row, a student row holds an itemsStu array, and each element
			// becomes its own contact. One row with three elements therefore yields three entries.
			JSONArray stuJSONArray = new JSONArray(json.getString("itemsStu"));
			for (int i = 0; i < stuJSONArray.length(); i++) {
				JSONObject stuJSONOBJ = stuJSONArray.getJSONObject(i);
				// Students get a null phone and status 0. Sex follows the same rule as teachers:
				// "男" maps to 1, otherwise 2.
				ContactEntity contactEntity = new ContactEntity(
						stuJSONOBJ.getString("Member_Login_Name"),
						stuJSONOBJ.getString("Member_Real_Name"),
						stuJSONOBJ.getString("Student_MemberUid"),
						stuJSONOBJ.getString("MemberHeadImgPath"),
						null,
						0,
						stuJSONOBJ
						.getString("Student_Sex").equals("男") ? 1 : 2);
				handler.saveContact(contactEntity);
				updateContactInfoById(contactEntity.getTeacherId(), contactEntity);
				students.add(contactEntity);
			}
		}
		c.close();

		return students;
	}

	/**
	 * 联系人模块--获取家长信息
	 * @return 返回装载类实体，其中有班级名列表与学生列表
	 */
	public Object[] getParents() throws Exception {

		// Returns two parallel lists packed in an array: index 0 holds class names, and index 1
		// holds a list of student lists, where group.get(i) names the class whose students are in
		// students.get(i). For example, two parent rows with 3 and 1 students give two names and
		// student lists of sizes 3 and 1.
		Object[] result = new Object[2];
		List<List<ContactEntity>> students = new ArrayList<List<ContactEntity>>();
		List<String> group = new ArrayList<String>();
		Cursor c = handler.getParent();
		while (c.moveToNext()) {
			JSONObject json = new JSONObject(c.getString(c
					.getColumnIndex("p_content")));
			group.add(json.getString("Class_Name"));
			JSONArray stuJSONArray = new JSONArray(json.getString("itemsStu"));
			List<ContactEntity> data = new ArrayList<ContactEntity>();
			for (int i = 0; i < stuJSONArray.length(); i++) {
				JSONObject stuJSONOBJ = stuJSONArray.getJSONObject(i);
				ContactEntity contactEntity = new ContactEntity(
						stuJSONOBJ.getString("Member_Login_Name"),
						stuJSONOBJ.getString("Member_Real_Name"),
						stuJSONOBJ.getString("Student_MemberUid"),
						stuJSONOBJ.getString("MemberHeadImgPath"),
						null,
						0,
						stuJSONOBJ
						.getString("Student_Sex").equals("男") ? 1 : 2);
				// Each student is also saved and updated as a contact, exactly as in
				// getStudentsFromDatabase.
				handler.saveContact(contactEntity);
				updateContactInfoById(contactEntity.getTeacherId(), contactEntity);
				data.add(contactEntity);
			}
			students.add(data);
		}
		c.close();
		result[0] = group;
		result[1] = students;
		return result;
	}

	/**
	 * 首页--获取本地用户信息
	 * @return 返回完整的用户信息实体
	 */
	public UserEntity getUserInfo() {
		UserEntity user = null;
		try {
			// Returns null if the DAO throws; getService calls getRoleName directly on this
			// result.
			user = handler.getUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}


	/**
	 * 班级圈模块--将新数据重新保存到本地
	 * @return 返回保存成功的个数
	 */
	public long saveClassCircleToDatabase(String username, String s_content)
			throws Exception {
		return handler.saveClassCircle(username, s_content);
	}

	/**
	 * 个人秀模块--将新数据重新保存到本地
	 * @return 返回保存成功的个数
	 */
	public long saveClassCircleSomeoneToDatabase(String s_name, String s_content)
			throws Exception {
		return handler.saveClassCircleSomeone(s_name, s_content);
	}

	/**
	 * 班级圈模块--获取缓存
	 * @return 返回Cursor对象
	 */
	public Cursor getClassCircleFromDatabase() throws Exception {
		// The caller receives an open Cursor and is responsible for closing it.
		Cursor c = handler.getClassCircle();
		return c;
	}

	/**
	 * 个人秀模块--获取缓存
	 * @return 返回Cursor对象
	 */
	public Cursor getClassCircleSomeoneFromDatabase() throws Exception {
		// Returns an open Cursor that the caller must close.
		Cursor c = handler.getClassCircleSomeone();
		return c;
	}

	/**
	 * 获取日记缓存
	 * @return
	 * @throws Exception
	 */
	public Cursor getDiaryFromDatabase() throws Exception {
		// Returns an open Cursor that the caller must close.
		Cursor c = handler.getDiary();
		return c;

	}

	/**
	 * 插入一条新的联系人信息
	 * @param contact
	 * @return
	 */
	public long saveContact(ContactEntity contact) throws Exception {
		long c = handler.saveContact(contact);
		return c;
	}

	/**
	 * 删除本地保存的所有联系人信息
	 * @return
	 */
	public int deleteContact() throws Exception {
		return handler.deleteContact();

	}

	public long saveRecord(RecordEntity conversation) throws Exception {
		long result = handler.saveRecord(conversation);
		return result;

	}

	/**
	 * 获取最近联系人列表
	 * @return
	 * @throws Exception
	 */
	public List<ContactEntity> getRecentContact() throws Exception {

		List<ContactEntity> result = new ArrayList<ContactEntity>();

		Cursor c = handler.getRecentContact();

		// Builds one contact per row in cursor order, with the same fixed trailing 0 and 1 used by
		// getContactById.
		while (c.moveToNext()) {
			ContactEntity contact = new ContactEntity(
					c.getString(c.getColumnIndex("loginName")),
					c.getString(c.getColumnIndex("realname")),
					c.getString(c.getColumnIndex("contact_id")),
					c.getString(c.getColumnIndex("headPath")),
					c.getString(c.getColumnIndex("phone")), 0, 1);
			result.add(contact);
		}
		if (null != c) {
			c.close();
		}

		return result;
	}

	/**
	 * 根据id获取对应的聊天信息
	 * @param toId
	 * @return
	 * @throws Exception
	 */
	public List<RecordEntity> getRecordById(String toId) throws Exception {
		Cursor c = null;
		List<RecordEntity> views = new ArrayList<RecordEntity>();
		c = handler.getRecordById(toId);
		while (c.moveToNext()) {
			// The owner id comes from handler.getUser() and is fetched again for every row; toId
			// is copied unchanged into each record.
			RecordEntity daochatmsg = new RecordEntity(
					handler.getUser().getUserID(),
					toId,
					c.getString(c.getColumnIndex("content")),
					c.getInt(c.getColumnIndex("userType")),
					c.getInt(c.getColumnIndex("sendstatus")),
					c.getString(c.getColumnIndex("recordtime")));
			views.add(daochatmsg);

		}
		if (null != c) {
			c.close();
		}
		return views;
	}

	/**
	 * 根据id更新对应的发送状态
	 * @param toId
	 * @param status
	 * @return
	 */
	public int setSendStatus(String toId, int status) {
		try {
			// Returns -1 when the update throws, instead of propagating the exception.
			return handler.updateRecordSendStatusById(toId, status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 删除所有聊天记录
	 * @return
	 * @throws Exception
	 */
	public int deleteAllRecord() throws Exception {
		return handler.deleteAllRecord();
	}

	/**
	 * 根据ID删除对应的聊天记录
	 * @param id
	 * @param toId
	 * @return
	 * @throws Exception
	 */
	public int deleteRecordById(String id, String toId) throws Exception {
		return handler.deleteRecordById(id, toId);
	}

	/**
	 * 本地清除班级圈新闻列表缓存
	 * @return 返回删除的个数
	 */
	public int deleteClassCircle() throws Exception {
		return handler.deleteClassCircle();
	}

	/** 本地清除个人班级圈缓存 */
	public int deleteClassCircleSomeone() throws Exception {
		return handler.deleteClassCircleSomeone();
	}

	/**
	 * 清除日记缓存
	 * @return
	 * @throws Exception
	 */
	public int deleteDiary() throws Exception {

		return handler.deleteDiary();

	}

	/**
	 * 采用全盘删除的模式
	 * @return 返回删除的个数
	 */
	public int deleteService() throws Exception {
		return handler.deleteService();
	}

	/**
	 * 保存日记
	 * @param username
	 * @param s_content
	 * @return
	 * @throws Exception
	 */
	public long saveDiary(String username, String s_content) throws Exception {
		long a = handler.saveDiary(username, s_content);
		return a;
	}

	/**
	 * 完全更新后台服务列表
	 * @param list
	 * @return
	 * @throws Exception
	 */
	public long reSortService(List<ServiceEntity> list) throws Exception {
		long result = 0;
		try {
			// For each service, the row with the same title is deleted and the service is inserted
			// again, so listed titles are replaced while unlisted ones stay. The return value is
			// the last insert's result, or 0 for an empty list. An exception stops the loop and
			// returns the value from the last successful insert.
			for (int i = 0; i < list.size(); i++) {
				handler.deleteServiecByTitle(list.get(i).getTitle());
				result = handler.saveService(list.get(i));
				System.out.println(list.get(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 根据传入的数据覆盖数据库的数据（前提是数据是全量修改而不是添加）
	 * @param data
	 * @throws Exception
	 */
	public void resortMessage(List<SortEntity> data) throws Exception {
		// Clears every sort row first, then inserts the entries in list order, so an empty list
		// simply empties the table.
		handler.deleteAllMessageSortInfo();
		for (int i = 0; i < data.size(); i++) {
			handler.saveSort(data.get(i).getTitle(), data.get(i).getNewCount());
		}

	}

	/**
	 * 增加一个新的应用
	 * @param service
	 * @throws Exception
	 */
	public void addService(ServiceEntity service) throws Exception {
		handler.saveService(service);
	}

	/**
	 * 根据标题设置对应的服务启用状态
	 * @param title
	 * @param isEnable
	 * @return
	 * @throws Exception
	 */
	public int setEnableStatusByTitle(String title,boolean isEnable)
			throws Exception {
		return handler.setEnableStatus(title, isEnable);
	}

	/**
	 * 根据不同的查询标识码来返回对应的服务列表
	 * @param isEdit 查询服务标识码，如果为1，返回为启用的服务列表，如果为2，则返回整个后台服务列表
	 * @return 服务列表（说明：这里返回的服务列表为对应不同的用户角色进行对应的处理,也即调用getUserInfo方法获得的信息，为用户信息实体，用getRoleName方法可以获取到对应的用户身份，从而获取对应舒服的服务）
	 * @throws Exception
	 */
	public List<ServiceEntity> getService(int isEdit)
			throws Exception {
		List<ServiceEntity> result = null;
		try {
			Cursor c = handler.getService();
			result = new ArrayList<ServiceEntity>();
			// The role name picks a numeric code: company gives 3, student 1 and teacher 2; any
			// other role leaves the code at 0.
			String userType = getUserInfo().getRoleName();
			int a = 0;// 1、student 2、teacher 3、company
			if (userType.equals("company")) {
				a = 3;
			} else if (userType.equals("student")) {
				a = 1;
			} else if (userType.equals("teacher")) {
				a = 2;
			}
			while (c.moveToNext()) {
				// Boolean columns are stored as integers, and only the value 1 reads as true.
				ServiceEntity s = new ServiceEntity(c.getString(c
						.getColumnIndex("service_title")),
						c.getString(c.getColumnIndex("service_action")),
						c.getString(c.getColumnIndex("service_url")),
						c.getInt(c.getColumnIndex("service_img_id")),
						c.getInt(c.getColumnIndex("service_user")),
						c.getInt(c.getColumnIndex("service_option")),
						c.getInt(c.getColumnIndex("service_enable_status")) == 1 ? true
								: false,
								c.getInt(c.getColumnIndex("service_isfirst")) == 1 ? true
										: false,
										c.getString(c.getColumnIndex("service_imgPath")));

				List<Integer> list = new ArrayList<Integer>();
				int[] idss = null;
				switch (a) {
				case 1:
					// Role code 1, the student role, selects the user_parent id list.
					idss = service.user_parent;
					break;
				case 2:

					// For the teacher and company roles, the service titled 考勤统计 gets the
					// CheckWorkInfoTlActivity action. This changes only the in-memory entity, not
					// the stored row.
					if (s.getTitle().equals("考勤统计")) {
						s.setAction("youzi.activity.CheckWorkInfoTlActivity");//教师版考勤统计修改
					}

					idss = service.user_teacher;
					break;
				case 3:
					idss = service.user_leader;
					if (s.getTitle().equals("考勤统计")) {
						s.setAction("youzi.activity.CheckWorkInfoTlActivity");//教师版考勤统计修改
					}
					break;

				}

				for (int i = 0; i < idss.length; i++) {
					list.add(idss[i]);
				}

				// A service is kept only when its user type appears in the role's id list. isEdit
				// 1 further requires the service to be enabled, isEdit 2 keeps it regardless, and
				// any other value keeps nothing.
				if (list.contains(s.getUserType())) {
					if (isEdit == 1) {
						if (s.isEnable()) {
							result.add(s);
						}
					} else if (isEdit == 2) {
						result.add(s);
					}

				}

			}
			if (c != null) {
				c.close();
			}

		} catch (Exception e) {
		}

		// Exceptions are swallowed. The result is null if the failure came before the list was
		// created; otherwise it holds whatever services were added before the failure.
		return result;
	}

	/**
	 * 保存最新版本号
	 * @param id
	 * @param version_name
	 * @return
	 * @throws Exception
	 */
	public long saveVersion(String id, String version_name) throws Exception {
		long result = handler.saveVersion(id, version_name);
		return result;
	}

	/**
	 * 获取当前数据库中的版本号
	 * @return
	 * @throws Exception
	 */
	public String getVersion() throws Exception {
		String version = null;
		Cursor c = handler.getVersion();
		try {
			// If several rows exist, the last one read wins; with no rows the method returns null.
			while (c.moveToNext()) {
				version = c.getString(c.getColumnIndex("version_name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}

		return version;
	}

	/**
	 * 更新版本号
	 * @param version_name
	 * @return
	 * @throws Exception
	 */
	public int updateVersionInfo(String version_name) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("version_name", version_name);
		// The update always targets the row keyed "1", and the long result is narrowed to int.
		long request = handler.updateVersion("1", cv);

		return (int) request;
	}

	/**
	 * 根据title更新对应的启用状态
	 * @param title
	 * @param isEnable
	 * @return
	 * @throws Exception
	 */
	public int updateServiceStatus(String title, boolean isEnable)
			throws Exception {

		return handler.updateServiceStatus(title, isEnable);
	}
	/**
	 * 根据id更新最近联系人的消息
	 * @param id
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public int updateRecentChatById(String id, String content)
			throws Exception {

		// Passes a fixed 0 as the DAO's third argument alongside the id and content.
		return handler.updateRecentChatById(id, content, 0);
	}


}
