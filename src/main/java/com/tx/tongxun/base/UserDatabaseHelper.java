package com.tx.tongxun.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the account that logged in last (user_info: userName, userPwd). Its name has no ".db"
 * after a user name, so it cannot clash with the per-user databases of DatabaseHelper
 * (&lt;userName&gt;.db), and it is kept when a user logs out.
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {

	private static final String DatabaseName = "tongxun_last_user.sqlite";

	private static final int version = 1;

	private static UserDatabaseHelper mInstance = null;

	private SQLiteDatabase db = getWritableDatabase();

	/** 表名：用户信息表 **/
	public static final String table_user_info = "user_info";

	/** 用户信息表的字段 **/
	public static final String info_user_name = "userName";
	public static final String info_user_pwd = "userPwd";

	public synchronized static UserDatabaseHelper getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new UserDatabaseHelper(mContext.getApplicationContext());
		}
		return mInstance;
	}

	private UserDatabaseHelper(Context mcontext) {
		super(mcontext, DatabaseName, null, version);
		createUserInfo();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return db != null ? db : super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + table_user_info + ";");
	}

	/**
	 * 建用户信息表
	 */
	public void createUserInfo() {
		String sql = "CREATE TABLE IF NOT EXISTS " + table_user_info + "("
				+ info_user_name + " VARCHAR," + info_user_pwd + " VARCHAR" + ")";
		db.execSQL(sql);
	}
}
