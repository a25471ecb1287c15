/*
 * Opens one SQLite database file per helper, named after the string passed to the first
 * getInstance call, and makes sure each of its tables exists. The field initializer opens the
 * writable connection first; during that open, SQLiteOpenHelper may run onUpgrade. The constructor
 * body then runs every create method with CREATE TABLE IF NOT EXISTS, so the schema is ensured on
 * each construction rather than only in onCreate. The public constants give table and column names
 * to the code that reads and writes these tables. setNull resets this singleton together with the
 * DatabaseImpl one.
 */
package com.tx.tongxun.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tx.tongxun.dao.impl.DatabaseImpl;
import com.tx.tongxun.service.SharedpreferencesService;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Static so the constructor can read it inside its super call. It is assigned only when
	 * getInstance builds a new instance, so getInstance("a", c) followed by getInstance("b", c)
	 * still uses a.db.
	 */
	private static String DatabaseName="defaultName";
	
	/**
	 * Stored schema version. Raising it makes SQLiteOpenHelper call onUpgrade on an existing file
	 * with a lower version, which drops three tables that the constructor then recreates empty.
	 */
	private static final int version = 15;

	private static DatabaseHelper mInstance = null;

	/**
	 * Runs after the super constructor but before the constructor body. At this point db is still
	 * null, so the override below falls through to SQLiteOpenHelper, which opens or creates the
	 * file. Every create method relies on db being set here first.
	 */
	private SQLiteDatabase db = getWritableDatabase();

	/**
	 * 表名：用户信息表
	 **/
	public static final String table_user_info = "user_info";
	/** 表名：近期联系人表 **/
	public static final String table_recent_chat = "recentchat";

	/** 表名：保存点播服务表 **/
	public static final String table_service = "sevice";
	/** 表名：朋友圈保存表 **/
	public static final String table_class_circle = "class_circle";
	public static final String table_classcircle_someone = "classcirclesomeone";
	/** 表名：保存日常内容表 **/
	public static final String table_diary = "diary";
	/** 表名：联系人表 **/
	public static final String table_contact = "contact";
	/** 表名：聊天记录表 **/
	public static final String table_chatrecord = "record";
	/** 表名：家长列表保存表 **/
	public static final String table_parents = "parents";
	/** 表名：最近消息表 **/
	public static final String table_message_sort = "messagelistsortinfo";
	/** 表名：学生列表 **/
	public static final String table_student = "students";
	/** 表名：老师列表 **/
	public static final String table_teacher = "teacher";
	/** 表名：好友列表 **/
	public static final String table_friend = "friendlist";

	/** 自增主键字段 **/
	public static final String info_id = "_id";

	/** 联系人表中的字段 **/
	public static final String info_contact_id = "contact_id";
	public static final String info_contact_login_name = "loginName";
	public static final String info_contact_real_name = "realname";
	public static final String info_contact_headpath = "headPath";
	public static final String info_contact_phone = "phone";
	/** 好友列表表中的字段 **/
	public static final String info_friend_id = "friendid";
	public static final String info_friend_login_name = "loginname";
	public static final String info_friend_real_name = "realname";
	/** 保存点播服务字段 **/
	public static final String info_service_title = "service_title";
	public static final String info_service_img_id = "service_img_id";
	public static final String info_service_action = "service_action";
	public static final String info_service_url = "service_url";
	public static final String info_service_option = "service_option";
	public static final String info_service_user = "service_user";
	public static final String info_service_isenable = "service_enable_status";
	public static final String info_service_isfirst_add = "service_isfirst";
	public static final String info_service_img_path = "service_imgPath";
	public static final String info_service_verion = "service_version";
	/**
	 * 聊天记录表的字段
	 **/
	public static final String info_record_id = "record_id";
	public static final String info_record_toId = "record_toId";
	public static final String info_record_userType = "userType";
	public static final String info_record_content = "content";
	public static final String info_record_send_status = "sendstatus";
	public static final String info_record_time = "recordtime";
	/**
	 * 近况信息最近联系人内的数据（取其中的字段）
	 */
	public static final String info_recentchat_id = "recentchatid";
	public static final String info_recentchat_toId = "recentchattoid";
	public static final String info_recentchat_lastmessage = "recentchatcontent";
	public static final String info_recentchat_newCount = "recentchatnewcount";
	public static final String info_recentchat_time = "recentchattime";
	/**
	 * 用户信息表的字段
	 */
	public static final String info_user_id = "userID";
	public static final String info_user_name = "userName";
	public static final String info_user_real_name = "realName";
	public static final String info_user_sex = "userSex";
	public static final String info_user_email = "userEmail";
	public static final String info_user_create_time = "userCreateTime";
	public static final String info_user_phone = "userPhone";
	public static final String info_user_pwd = "userPwd";
	public static final String info_user_rolename = "roleName";
	public static final String info_user_company_id = "CompanyMemberUid";
	public static final String info_user_class_id = "classUid";
	public static final String info_user_class_name = "className";
	public static final String info_user_head_img_path = "memberHeadPath";
	public static final String info_user_companyName = "companyName";
	public static final String info_card_status = "userCardStatus";
	/**
	 * 保存朋友圈内的信息
	 */

	public static final String info_class_circle_id = "publish_id";
	public static final String info_class_circle_content = "publish_content";
	/**
	 * 指定人员朋友圈表中的信息
	 */
	public static final String info_classcircle_someone_id = "publish_id";
	public static final String info_classcircle_someone_content = "publish_content";
	/**
	 * 保存老师信息
	 */
	public static final String info_teacher_id = "t_id";
	public static final String info_teacher_cnotent = "t_content";

	/**
	 * 保存日常内容表
	 */
	public static final String info_diary_id = "diary_id";
	public static final String info_diary_content = "diary_content";
	/**
	 * 保存家长信息
	 */
	public static final String info_parents_id = "p_id";
	public static final String info_parents_content = "p_content";
	/**
	 * 保存学生信息
	 */
	public static final String info_students_id = "s_id";
	public static final String info_students_content = "s_content";

	/**
	 * 聊天列表信息
	 */
	public static final String info_sort_id = "_id";
	public static final String info_sort_title = "messagelistsorttitle";
	public static final String info_sort_newMessageCount = "messagelistsortnewmessagecount";

	/**
	 * 版本信息
	 */
	public static final String info_version_id = "version_id";
	public static final String info_version_name = "version_name";
	/**
	 * createTxInfo uses this as a table name, not as a column.
	 */
	public static final String info_version = "tx_version";
	/**
	 * Replaced on every getInstance call, even when the helper already exists.
	 */
	private static SharedpreferencesService spService;

	/**
	 * Synchronized so two threads cannot both see mInstance as null and build two helpers for the
	 * same file. The name argument is ignored once an instance exists, until setNull clears it.
	 */
	public synchronized static DatabaseHelper getInstance(String name, Context mContext) {
		// Assigned before construction because the constructor's first create call reads the
		// first-run flag through it.
		spService=new SharedpreferencesService(mContext);
		if (mInstance == null) {
			DatabaseName=name;
			mInstance = new DatabaseHelper(mContext);
		}
		return mInstance;
	}

	/**
	 * Clears this singleton and DatabaseImpl's, so the next getInstance builds a new helper under
	 * the name it is then given.
	 */
	public static void setNull() {
		mInstance = null;
		DatabaseImpl.mInstance = null;
	}

	/**
	 * The order matters. createRecentChatInfo runs first because, on first run, it drops both the
	 * recent chat and record tables. createRecordTb, called later, then recreates the record
	 * table. If createRecordTb ran earlier, its table would be dropped and left missing.
	 */
	public DatabaseHelper(Context mcontext) {
        super(mcontext, DatabaseName+".db", null, version);
        System.out.println("创建了"+DatabaseName+".db");
		createRecentChatInfo();
		createUserInfo();
		createClassCircleInfo();
		createClassCircleSomeoneInfo();
		createServiceInfo();
		createDiaryInfo();
		createContactTb();
		createRecordTb();
		createParentsInfo();
		createMessageListSortInfo();
		createStudentsInfo();
		createTeachersInfo();
		createFirendTb();
		createTxInfo();

	}



	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Returns the connection opened during field initialization. Only the first call, made
		// while db is still null, reaches SQLiteOpenHelper.
		return db != null ? db : super.getWritableDatabase();
	}

	/**
	 * Left empty because the constructor creates every table with IF NOT EXISTS, so a fresh file
	 * gets its tables there instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Drops only the user info, service and message sort tables, whatever the old and new versions
	 * are. The constructor's create calls rebuild them empty right after this returns, while the
	 * other tables keep their rows and their existing column layout.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + table_user_info + ";");
		db.execSQL("DROP TABLE IF EXISTS " + table_service + ";");
		db.execSQL("DROP TABLE IF EXISTS " + table_message_sort + ";");
	}

	/**
	 * 建version表
	 */
	public void createTxInfo() {
		// Keyed on version_id, so a plain insert of an id that is already stored fails.
		String sql = "CREATE TABLE IF NOT EXISTS " + info_version
				+ "(" + info_version_id + " VARCHAR PRIMARY KEY UNIQUE,"
				+ info_version_name + " VARCHAR" + ")";
		db.execSQL(sql);
	}

	/**
	 * 建学生列表
	 */
	public void createStudentsInfo() {
		String sql = "CREATE TABLE IF NOT EXISTS " + table_student + "("
				+ info_students_id + " VARCHAR PRIMARY KEY UNIQUE,"
				+ info_students_content + " VARCHAR" + ")";
		db.execSQL(sql);
	}

	/**
	 * 老师列表
	 */
	public void createTeachersInfo() {
		String sql = "CREATE TABLE IF NOT EXISTS " + table_teacher + "("
				+ info_teacher_id + " VARCHAR PRIMARY KEY UNIQUE,"
				+ info_teacher_cnotent + " VARCHAR" + ")";
		db.execSQL(sql);
	}

	/**
	 * 建消息列表所有的排序表
	 */
	public void createMessageListSortInfo() {
		// _id aliases the rowid, and the title is UNIQUE, so each title can appear in only one
		// row. A plain insert of a repeated title fails.
		String sql = "CREATE TABLE IF NOT EXISTS " + table_message_sort + "("
				+ info_sort_id + " INTEGER PRIMARY KEY," + info_sort_title
				+ " VARCHAR UNIQUE," + info_sort_newMessageCount + " INTEGER"
				+ ")";
		db.execSQL(sql);
	}

	/**
	 * 建近期联系人列表
	 */
	public void createRecentChatInfo() {
		// 首次运行时清掉旧的近期联系人表和聊天记录表
        if (spService.isFirstRun()) {
            // Both tables are dropped only while the first-run flag is true. The flag is cleared
            // right after, so later constructions keep the existing rows.
            db.execSQL("drop table if exists " + table_recent_chat);
            db.execSQL("drop table if exists " + table_chatrecord);
            spService.setFirstRun(false);
        }
		String sql = "CREATE TABLE IF NOT EXISTS " + table_recent_chat + "("
				+ info_id + " INTEGER PRIMARY KEY," + info_recentchat_id
				+ " VARCHAR," + info_recentchat_toId + " VARCHAR,"
				+ info_recentchat_lastmessage + " VARCHAR,"
				+ info_recentchat_newCount + " INTEGER," + info_recentchat_time
				+ " VARCHAR" + ")";
		db.execSQL(sql);
	}

	public void createParentsInfo() {
		String sql = "CREATE TABLE IF NOT EXISTS " + table_parents + "("
				+ info_parents_id + " VARCHAR PRIMARY KEY UNIQUE,"
				+ info_parents_content + " VARCHAR" + ")";
		db.execSQL(sql);
	}

	/**
	 * 建联系人列表
	 */
	public void createContactTb() {
		// contact_id is the key, so each contact id can occupy only one row.
		String sql = "CREATE TABLE IF NOT EXISTS " + table_contact + "("
				+ info_contact_id + " VARCHAR PRIMARY KEY,"
				+ info_contact_login_name + " VARCHAR,"
				+ info_contact_real_name + " VARCHAR,"
				+ info_contact_headpath + " VARCHAR," + info_contact_phone
				+ " VARCHAR" + ")";
		db.execSQL(sql);
	}

	/**
	 * 建好友列表
	 */
	public void createFirendTb() {
		// There is no key or unique column, so the same friend id can be stored more than once.
		String sql = "CREATE TABLE IF NOT EXISTS " + table_friend + "("
				+ info_friend_id + " VARCHAR," + info_friend_login_name
				+ " VARCHAR," + info_friend_real_name + " VARCHAR" + ")";
		db.execSQL(sql);
	}

	/**
	 * 建聊天记录表
	 */
	public void createRecordTb() {
		// record_id and record_toId are NOT NULL, so an insert missing either one fails. _id
		// aliases the rowid and is assigned automatically.
		String sql = "CREATE TABLE IF NOT EXISTS " + table_chatrecord + "("
				+ info_id + " INTEGER PRIMARY KEY," + info_record_id
				+ " VARCHAR NOT NULL," + info_record_toId + " VARCHAR NOT NULL,"
				+ info_record_userType + " INTEGER," + info_record_content
				+ " VARCHAR," + info_record_send_status + " INTEGER,"
				+ info_record_time + " VARCHAR" + ")";
		db.execSQL(sql);
	}

	public void createUserInfo() {
		// This table has no primary key, and every column, including card status, is stored as
		// VARCHAR, so duplicate user rows are possible.
		String sql = "CREATE TABLE IF NOT EXISTS " + table_user_info + "("
				+ info_user_sex + " VARCHAR," + info_user_id + " VARCHAR,"
				+ info_user_name + " VARCHAR," + info_user_email + " VARCHAR,"
				+ info_user_create_time + " VARCHAR," + info_user_phone
				+ " VARCHAR," + info_user_pwd + " VARCHAR," + info_user_rolename
				+ " VARCHAR," + info_user_company_id + " VARCHAR,"
				+ info_user_class_id + " VARCHAR," + info_user_class_name
				+ " VARCHAR," + info_user_head_img_path + " VARCHAR,"
				+ info_user_real_name + " VARCHAR," + info_user_companyName
				+ " VARCHAR," + info_card_status + " VARCHAR"
				+ ")";
		db.execSQL(sql);
	}

	/**
	 * 建日常表
	 */
	public void createDiaryInfo() {
		// The keywords are lower case here, which SQLite accepts. diary_id must be non-null and
		// distinct.
		String sql = "create table if not exists " + table_diary + "("
				+ info_diary_id
				+ " varchar not null primary key unique,"
				+ info_diary_content + " varchar"
				+ ")";
		db.execSQL(sql);
	}

	/**
	 * 建朋友圈：保存（教师端，家长端）信息
	 */
	public void createClassCircleInfo() {
		// There is no key, so the same publish_id may appear in several rows.
		String sql = "CREATE TABLE IF NOT EXISTS " + table_class_circle + "("
				+ info_class_circle_id + " VARCHAR,"
				+ info_class_circle_content + " VARCHAR" + ")";

		db.execSQL(sql);
	}

	/**
	 * 建朋友圈：获取指定人员朋友圈内的信息
	 */
	public void createClassCircleSomeoneInfo() {
		// This table has the same keyless two-column layout as the class circle table.
		String sql = "CREATE TABLE IF NOT EXISTS " + table_classcircle_someone
				+ "(" + info_classcircle_someone_id + " VARCHAR,"
				+ info_classcircle_someone_content + " VARCHAR" + ")";

		db.execSQL(sql);
	}

	/**
	 * 保存哪些图标应该在客户端内显示
	 */
	public void createServiceInfo() {
		// Only the title is UNIQUE, which allows one row per service title. The remaining columns
		// have no constraints.
		String sql = "CREATE TABLE IF NOT EXISTS " + table_service + "("
				+ info_service_title + " VARCHAR UNIQUE,"
				+ info_service_img_id + " INTEGER,"
				+ info_service_action + " VARCHAR," + info_service_url
				+ " VARCHAR," + info_service_option + " INTEGER,"
				+ info_service_user + " INTEGER,"
				+ info_service_isenable + " INTEGER,"
				+ info_service_isfirst_add + " INTEGER,"
				+ info_service_img_path + " VARCHAR,"
				+ info_service_verion + " VARCHAR"
				+ ")";
		db.execSQL(sql);
	}
}
