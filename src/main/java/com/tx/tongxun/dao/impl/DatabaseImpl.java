/*
 * Data-access layer over a per-user SQLite database, holding friends, message-list counters,
 * recent chats, chat records, contacts, services, class posts, diary, the logged-in user and a
 * version table. One shared instance is created through getInstance, and it opens its database
 * from the user name that UserDataService reports. The generic insert, delete, update and query
 * wrappers each call open() first, so a database that could not be opened at construction is
 * retried on every later call. The table-specific methods only build ContentValues or selection
 * arguments and delegate to those four wrappers, except the two raw SQL queries, which call open()
 * themselves. Returned Cursors stay open and must be closed by the caller.
 */
package com.tx.tongxun.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tx.tongxun.base.DatabaseHelper;
import com.tx.tongxun.dao.DatabaseDao;
import com.tx.tongxun.entity.ContactEntity;
import com.tx.tongxun.entity.RecordEntity;
import com.tx.tongxun.entity.ServiceEntity;
import com.tx.tongxun.entity.UserEntity;
import com.tx.tongxun.service.UserDataService;

/**
 * 职责 操作SQLite数据库的类
 */
public class DatabaseImpl implements DatabaseDao {

	/**
	 * Stays null until a stored user name exists, because both the constructor and open() build it
	 * only from that name.
	 */
	public SQLiteDatabase db;
	/**
	 * Process-wide singleton; the Context passed on the first getInstance call is the one kept for
	 * all later uses.
	 */
	public static DatabaseImpl mInstance;
	private UserDataService dbService;
	private Context mContext;

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance; later calls
	 * ignore their Context argument.
	 */
	public static synchronized DatabaseImpl getInstance(Context con) {
		if (mInstance == null) {
			mInstance = new DatabaseImpl(con);
		}
		return mInstance;
	}

	private DatabaseImpl(Context context) {
		mContext = context;
		dbService = new UserDataService(context);
		if (db == null) {
			try {
				// Opens the database only when a user name is stored; otherwise db stays null
				// until open() succeeds on a later call.
				if (dbService.getUserInfo().getUserName() != null) {
					db = DatabaseHelper
							.getInstance(dbService.getUserInfo().getUserName(),
									context).getWritableDatabase();
				}
			} catch (Exception e) {
				// Any failure is only logged, leaving db null so that the next open() retries.
				System.out.println("databaseImpl throws an exception:\n" + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lazy opener called by every wrapper; once db is set it is reused, and failures are printed
	 * rather than thrown, so the following db call can still fail.
	 */
	public void open() {
		try {
			if (db == null) {
				db = DatabaseHelper.getInstance(dbService.getUserInfo().getUserName(), mContext).getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("open exception");
		}
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(String table, ContentValues values) throws Exception {
		open();
		long result = db.insert(table, null, values);
		return result;
	}

	/**
	 * A null whereClause deletes every row; the result is the number of rows removed.
	 */
	public int delete(String table, String whereClause, String[] whereArgs)
			throws Exception {
		open();
		int result = db.delete(table, whereClause, whereArgs);
		return result;
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) throws Exception {
		open();
		int result = db.update(table, values, whereClause, whereArgs);
		return result;
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) throws Exception {
		open();
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		return c;
	}

	public long saveFriend(ContentValues cv) throws Exception {
		return insert("friendlist", cv);
	}

	public int deleteFriend() throws Exception {
		return delete("friendlist", null, null);
	}

	public int deleteFriendById(String friendid) throws Exception {
		return delete("friendlist",
				"friendid=?",
				new String[] { friendid });
	}

	/**
	 * Counts matching rows instead of returning a flag: 0 means absent, and a friend inserted
	 * twice gives 2.
	 */
	public int isFriendExists(String friendid) throws Exception {
		int i = 0;
		Cursor c = query("friendlist", null,
				"friendid=?",
				new String[] { friendid }, null, null, null);
		while (c.moveToNext()) {
			i++;
		}
		c.close();
		return i;
	}

	/**
	 * 保存消息列表的 title 和新消息数
	 * 
	 * @param title
	 * @throws Exception
	 */
	public long saveSort(String title, int count) throws Exception {

		ContentValues cv = new ContentValues();
		cv.put("messagelistsorttitle", title);
		cv.put(
				"messagelistsortnewmessagecount",
				count);

		// Plain insert with no uniqueness check, so saving the same title twice leaves two rows.
		return insert("messagelistsortinfo", cv);
	}

	/**
	 * 删除所有的消息列表数据
	 * 
	 * @return
	 * @throws Exception
	 */
	public int deleteAllMessageSortInfo() throws Exception {

		return delete("messagelistsortinfo", null, null);
	}

	/**
	 * 更新消息列表 新消息数
	 */
	public int updateMessageNewCountByTitle(String columnTitle, int newAccount)
			throws Exception {

		ContentValues cv = new ContentValues();
		cv.put(
				"messagelistsortnewmessagecount",
				newAccount);

		// Changes the count on every row carrying that title and returns 0 when the title is not
		// stored.
		return update("messagelistsortinfo", cv,
				"messagelistsorttitle=?", new String[] { columnTitle });
	}

	/*
	 * Cursor title,count
	 */
	public Cursor queryMessageNewCountByTitle(String columnTitle)
			throws Exception {
		return query(
				"messagelistsortinfo",
				null,
				"messagelistsorttitle=?",
						new String[] { columnTitle }, null, null, null);
	}

	/*
	 * Cursor title,count
	 */
	public Cursor queryMessageSortInfo() throws Exception {
		return query("messagelistsortinfo", null, null,
				null, null, null, null);
	}

	/**
	 * ==============================最近聊天===========================
	 * @throws Exception 
	 */
	//保存最近聊天
	public long saveRecentChat(String toId, String content, int newCount, String time) throws Exception {
		ContentValues cv=new ContentValues();
		// The sender id comes from the stored user_info row, so initUserInfo must have run before
		// this is called.
		cv.put("recentchatid", getUser().getUserID());
		cv.put("recentchattoid", toId);
		cv.put("recentchatcontent", content);
		cv.put("recentchatnewcount", newCount);
		cv.put("recentchattime", time);
		
		long result = insert("recentchat", cv);
		return result;
	}
	//删除某个人的最近对话信息
	public int cleanRecentChatById(String toId) throws Exception {
		return delete("recentchat", 
				"recentchattoid=?", 
				new String[]{toId});
	}
	//更新最近聊天内容
	public int updateRecentChatById(String toId, String content,
			int newCount) throws Exception {
		ContentValues cv=new ContentValues();
		// A null content keeps the stored text and changes only the unread count.
		if (content != null) {
			cv.put("recentchatcontent", content);			
		}
		cv.put("recentchatnewcount", newCount);
		return update("recentchat", 
				cv, 
				"recentchattoid=?",
				new String[] { toId });
	}
	//根据id更新最近聊天的新消息数
	public int updateRecentChatNewCountById(String toId, int newCount) throws Exception {
		ContentValues cv=new ContentValues();
		cv.put("recentchatnewcount", newCount);
		return update("recentchat", cv,
				"recentchattoid=?", new String[]{toId});
	}
	//根据id查询最近对话信息
	public Cursor getRecentChatById(String toId) throws Exception {
		return query("recentchat", null, 
				"recentchattoid=?", 
				new String[]{toId}, 
				null, null, null);
	}
	
	/**
   * 查询最近聊天的联系人信息
   */
	public Cursor getRecentContact() throws Exception {
		// The join keeps contacts that have at least one chat record, matching contact_id to
		// record_toId; DISTINCT folds a contact with, for example, five records into one row.
		String sql="select distinct contact.[realname],contact.* from contact"
				+" inner join record on contact.[contact_id]=record.[record_toId]";
		// rawQuery bypasses the wrappers, so open() is called here directly.
		open();
		return db.rawQuery(sql, null);
	}
	
	/**
	 * 
	 * 	      ==================Service表==============================
	 * @throws Exception 
	 *             
	 */

	public int deleteService() throws Exception {
		return delete("sevice", null, null);
	}

	public int deleteServiecByTitle(String tile) throws Exception {
		return delete("sevice",
				"service_title=?",
				new String[] { tile });
	}

	/**
	 * 
	 * ==========================数据管理======================
	 *
	 */
	public void deleteAllData() throws Exception {
		// Tables are cleared in this order, and an exception from one delete stops the rest;
		// friendlist, students, teacher, classcirclesomeone and tx_version keep their rows.
		delete("record", null, null);
		delete("class_circle", null, null);
		delete("contact", null, null);
		delete("diary", null, null);
		delete("parents", null, null);
		delete("messagelistsortinfo", null, null);
		delete("sevice", null, null);
		delete("user_info", null, null);
		delete("recentchat", null, null);
	}

	/**
	 * Narrower reset that only removes the service list and the stored user.
	 */
	public void deleteAllData1() throws Exception {
		//删除服务列表
		delete("sevice", null, null);
		//删除用户信息
		delete("user_info", null, null);
	}
	
	/**
	 * ============================聊天记录一个表====================
	 * @throws Exception 
	 */
	// 插入一条聊天记录
	public long saveRecord(RecordEntity recordEntity) throws Exception {
		// The record gets no explicit ordering value here; getRecordById orders by the table's _id
		// column instead.
		ContentValues cv = new ContentValues();
		cv.put("record_id", recordEntity.getId());
		cv.put("record_toId", recordEntity.getToId());
		cv.put("content", recordEntity.getContent());
		cv.put("userType", recordEntity.getUserType());
		cv.put("sendstatus", recordEntity.getSendStatus());
		cv.put("recordtime", recordEntity.getTime());

		return insert("record", cv);
	}

	// 删除所有聊天记录
	public int deleteAllRecord() throws Exception {
		return delete("record", null, null);
	}

	// 根据id删除聊天记录
	public int deleteRecordById(String id, String toId) throws Exception {
		// Both id and toId must match, so a record id alone does not select rows across
		// conversations.
		return delete("record", 
				"record_id=?"+
				" and "+
				"record_toId=?", new String[]{id, toId});
	}

	// 根据ID查询聊天记录
	public Cursor getRecordById(String toId) throws Exception {
		// Only four columns come back, sorted by _id, which gives the insertion order of the
		// messages with one contact.
		String sql="select "+
				"record.[content]"+","+
				"record.[userType]"+","+
				"record.[recordtime]"+","+
				"record.[sendstatus]"+
				" from "+
				"record"+
				" where "+
				"record.[record_toId]"+
				"=?"+
				" order by _id";
		System.err.println("sql语句"+sql);
		// Raw query path, so the database is opened here rather than through query().
		open();
		return db.rawQuery(sql, new String[] { String.valueOf(toId) });
	}

	/**
	 * ===========================联系人============================
	 */
	public long saveContact(ContactEntity connect) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("contact_id", connect.getTeacherId());
		cv.put("loginName", connect.getLoginName());
		cv.put("realname", connect.getRealName());
		cv.put("phone", connect.getPhone());
		cv.put("headPath", connect.getHeadPath());
		return insert("contact", cv);
	}

	/**
	 * 根据联系人id查询
	 */
	public Cursor getContactById(String contactId) throws Exception {
		return query("contact",
				null,
				"contact_id=?", 
				new String[]{contactId}, 
				null, null, null);
	}

	/**
	 * 根据 联系人id 查询是否已经存在
	 */
	public int ContactIsExists(String contactId) throws Exception {
		int i = 0;
		// The Cursor from getContactById is counted and then closed here, so nothing is left open.
		Cursor c = getContactById(contactId);
		while (c.moveToNext()) {
			i++;
		}
		c.close();
		return i;
	}
	/**
	 * 删除所有的联系人
	 */
	public int deleteContact() throws Exception {
		return delete("contact", null, null);
	}

	/**
	 * 更新 发送状态
	 */
	public int updateRecordSendStatusById(String recordToId, int sendStatus) throws Exception {
		// Sets the status on every record sent to that contact, not on a single message.
		ContentValues cv = new ContentValues();
		cv.put("sendstatus", sendStatus);
		return update("record", cv,
						"record_toId=?",
						new String[] { recordToId });
	}

	/**
	 * 更新联系人 根据 id
	 */

	public int updateContactById(String contactId, ContactEntity connect) throws Exception {
		// The new contact_id is written as well, so a contact can be re-keyed when connect carries
		// an id different from contactId.
		ContentValues cv = new ContentValues();
		cv.put("contact_id", connect.getTeacherId());
		cv.put("realname", connect.getRealName());
		cv.put("loginName", connect.getLoginName());
		cv.put("headPath", connect.getHeadPath());
		cv.put("phone", connect.getPhone());
		/**
		 * contactId ----条件 cv ---更新值
		 */
		return update("contact", cv,
						"contact_id=?",
						new String[] { contactId });
	}

	/**
	 * +++++++++++++++++++++++          家长，学生，老师          ++++++++++++++++++++++++++++
	 */
	public Cursor getParent() throws Exception {
		return query("parents", null, null, null,
				null, null, null);
	}
	public Cursor getStudent() throws Exception {
		return query("students",null, null, null, null, null, null);
	}
	public Cursor getTeacher() throws Exception {
		return query("teacher", null, null, null, null, null, null);
	}
	public long saveParent(String pid, String pcontent) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("p_id", pid);
		cv.put("p_content", pcontent);
		return insert("parents", cv);
	}
	public long saveStudent(String sid, String scontent) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("s_id", sid);
		cv.put("s_content", scontent);
		return insert("students", cv);
	}
	public long saveTeacher(String tid, String tcontent) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("t_id", tid);
		cv.put("t_content", tcontent);
		return insert("teacher", cv);
	}

	public int deleteParent() throws Exception {
		return delete("parents", null, null);
	}
	public int deleteStudent() throws Exception {
		return delete("students", null, null);
	}
	public int deleteTeacehr() throws Exception {
		return delete("teacher", null, null);
	}
	
	/**
	 * -----------------------
	 *            Service
	 *            
	 */
	public long saveService(ServiceEntity service) throws Exception {

		ContentValues cv = new ContentValues();
		cv.put("service_title", service.getTitle());
		cv.put("service_action", service.getAction());
		cv.put("service_url", service.getWebUrl());
		cv.put("service_img_id", service.getImgId());
		cv.put("service_option", service.getOptionType());
		cv.put("service_user", service.getUserType());
		// Booleans are stored as 1 or 0 so readers can compare against integers.
		cv.put("service_enable_status",service.isEnable() ? 1 : 0);
		cv.put("service_isfirst", service.isFirstAdd() ? 1 : 0);
		cv.put("service_imgPath", service.getImgPath());

		return insert("sevice", cv);

	}

	public int setEnableStatus(String title, boolean isEnable) throws Exception {

		ContentValues cv = new ContentValues();
		// Updates every service row with that title; 0 is returned when none matches.
		cv.put("service_enable_status", isEnable ? 1 : 0);

		return update("sevice", cv,
				"service_title=?",
				new String[] { title });
	}

	public Cursor getService() throws Exception {
		return query("sevice", null, null, null,
				null, null, null);
	}
	/**
	 * 
	 * ====================  班级圈
	 */


	public long saveClassCircle(String pid, String pcontent) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("publish_id", pid);
		cv.put("publish_content", pcontent);
		return insert("class_circle", cv);
	}
	//保存对个人的班级圈
	public long saveClassCircleSomeone(String pid, String pcontent) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("publish_id", pid);
		cv.put("publish_content", pcontent);
		return insert("classcirclesomeone", cv);
	}
	public int deleteClassCircle() throws Exception {
		return delete("class_circle", null, null);
	}
	public int deleteClassCircleSomeone() throws Exception {
		return delete("classcirclesomeone", null, null);
	}

	public int deleteDiary() throws Exception {
		return delete("diary", null, null);
	}

	public long saveDiary(String id, String content) throws Exception {

		ContentValues cv = new ContentValues();
		cv.put("diary_id", id);
		cv.put("diary_content", content);

		return insert("diary", cv);
	}

	public Cursor getClassCircle() throws Exception {
		return query("class_circle",
				new String[] { "publish_id",
						"publish_content" }, null,
				null, null, null, null);
	}
	
	public Cursor getClassCircleSomeone() throws Exception {
		return query("classcirclesomeone",
				new String[] { "publish_id",
						"publish_content" }, null,
				null, null, null, null);
	}

	public Cursor getDiary() throws Exception {
		return query("diary",
				new String[] { "diary_id",
						"diary_content" }, null, null,
				null, null, null);
	}

	/**
	 * ---------------------------------user_info---------------------------------
	 * 
	 * @throws Exception
	 */
	// 获取当前登录用户信息
	public UserEntity getUser() throws Exception {
		// Remains null when user_info has no rows, which callers must handle.
		UserEntity user = null;

		String[] colNames = new String[] {
				"userSex",
				"userID",
				"userName",
				"userEmail",
				"userCreateTime",
				"userPhone",
				"userPwd",
				"roleName",
				"CompanyMemberUid",
				"classUid",
				"className",
				"realName",
				"memberHeadPath",
				"companyName",
				"userCardStatus" };
		// cursor 游标
		Cursor c = query("user_info", colNames,
				null, null, null, null, null);

		// 游标 对象调用方法移动到下一个点 并且返回布尔值表示是否移动成功
		while (c.moveToNext()) {
			// When several rows exist, each pass replaces the entity, so the last row read wins;
			// initUserInfo keeps the table to one row.
			user = new UserEntity(
					getString(c, "userSex"), getString(c, "userID"),
					getString(c, "userName"), getString(c, "userEmail"),
					getString(c, "userCreateTime"), getString(c, "userPhone"),
					getString(c, "userPwd"), getString(c, "roleName"),
					getString(c, "CompanyMemberUid"), getString(c, "classUid"),
					getString(c, "className"),
					getString(c, "realName"),
					getString(c, "memberHeadPath"),
					c.getString(c.getColumnIndex("companyName")),
					getString(c, "userCardStatus"));
		}
		if (c != null) {
			c.close();
		}
		return user;
	}

	
	//辅助方法
	public String getString(Cursor c, String columnName) throws Exception {
		// The column must be among those the query selected, otherwise getColumnIndex returns -1
		// and the read fails.
		return c.getString(c.getColumnIndex(columnName));
	}

	// 插入用户信息，插入之前先删除已有的数据
	public long initUserInfo(String sex, String uid, String loginName,
			String email, String createTime, String phone, String loginPass, String roleId,
			String CompanyMemberUID, String classUID, String className,
			String realName, String headPath, String companyname,
			String cardStatus) throws Exception {
		try {
			// A failed delete is only logged so the new row is still inserted.
			delete("user_info", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ContentValues cv = new ContentValues();
		cv.put("userSex", sex);
		cv.put("userID", uid);
		cv.put("userName", loginName);
		cv.put("userEmail", email);
		cv.put("userCreateTime", createTime);
		cv.put("userPhone", phone);
		cv.put("userPwd", loginPass);
		cv.put("roleName", roleId);
		cv.put("CompanyMemberUid", CompanyMemberUID);
		cv.put("classUid", classUID);
		cv.put("className", className);
		cv.put("realName", realName);
		cv.put("memberHeadPath", headPath);
		cv.put("companyName", companyname);
		cv.put("userCardStatus", cardStatus);
		// Returns the new row id, or -1 if the insert fails.
		long id = insert("user_info", cv);

		return id;
	}

	/**
	 * 
	 * 
	 * 版本号
	 */
	public long saveVersion(String version_id, String veriosn_name)
			throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("version_id", version_id);
		cv.put("version_name", veriosn_name);
		return insert("tx_version", cv);
	}

	public Cursor getVersion() throws Exception {
		return query("tx_version", new String[] {
				"version_id",
				"version_name" }, null, null, null,
				null, null);
	}

	/**
	 * 更新整个表格数据 根据 id
	 * @throws Exception 
	 */
	public long updateVersion(String version_id, ContentValues cv) throws Exception {
		// Replaces whatever columns cv holds on every row with that version_id.
		return update("tx_version", cv,
				"version_id=?",
				new String[] { version_id });
	}

	/**
	 * 根据 Title 删除 数据
	 * @throws Exception 
	 */
	public int deleteServicebyTile(String title) throws Exception {
		return delete("sevice",
			"service_title=?",
			new String[] { title });
	}
	
	/**
	 * 根据 title 更新 isfirst 状态
	 * @throws Exception 
	 */
	public int updateServiceStatus(String title,boolean status) throws Exception{
		ContentValues cv = new ContentValues();
		// Stores the boolean as given, while saveService writes this column as 1 or 0.
		cv.put("service_isfirst", status);
		return update("sevice", cv, "service_title=?", new String[]{title});
	}
	
}
