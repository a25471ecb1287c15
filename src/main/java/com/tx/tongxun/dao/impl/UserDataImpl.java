/*
 * Separate small store for login credentials, kept in the database that UserDatabaseHelper
 * provides rather than in the per-user one. Each instance opens that database on construction, and
 * the wrappers use it directly without a reopen step. initUserInfo replaces the single user_info
 * row with a name and password, and getUser reads it back into a UserEntity whose other fields are
 * empty strings.
 */
package com.tx.tongxun.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tx.tongxun.base.UserDatabaseHelper;
import com.tx.tongxun.dao.UserDatabaseDao;
import com.tx.tongxun.entity.UserEntity;

public class UserDataImpl implements UserDatabaseDao {

	private Context mContext;
	public SQLiteDatabase db;

	public UserDataImpl(Context context) {
		mContext = context;
		// Opened eagerly, so the constructor propagates any failure to open the database.
		db = UserDatabaseHelper.getInstance(mContext).getWritableDatabase();
	}

	public long insert(String table, ContentValues values) throws Exception {
		long result = this.db.insert(table, null, values);
		return result;
	}

	public int delete(String table, String whereClause, String[] whereArgs)
			throws Exception {
		int result = this.db.delete(table, whereClause, whereArgs);
		return result;
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) throws Exception {
		int result = this.db.update(table, values, whereClause, whereArgs);
		return result;
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) throws Exception {
		// Every query fetches the writable database again from UserDatabaseHelper, replacing the
		// stored reference.
		this.db = null;
		if (db == null) {
			db = UserDatabaseHelper.getInstance(mContext)
					.getWritableDatabase();
		}
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);
		return c;
	}

	/*
	 * =============================userinfo===========================
	 */
	//保存
	public long initUserInfo(String loginName, String loginPass)throws Exception {
		
		// The old row is deleted first so that user_info holds at most one credential pair.
		delete("user_info", null, null);

		ContentValues cv=new ContentValues();
		cv.put("userName", loginName);
		cv.put("userPwd", loginPass);
		
		long id = insert("user_info", cv);

		return id;
	}
	//读取
	public UserEntity getUser() throws Exception {

		UserEntity user = null;

		String[] colNames = new String[] {

				"userName",
				"userPwd"};

		Cursor c = query("user_info", colNames, null, null, null,
				null, null);

		while (c.moveToNext()) {
			// Empty strings fill every field except name and password; with several rows, the last
			// one read is kept.
			user = new UserEntity("", "", getString(c, "userName"), "", "", "", getString(c, "userPwd"), "", "", "", "", "", "", "", "");
		}

		if (c != null) {
			c.close();
		}

		return user;
	}
	//辅助方法
	public String getString(Cursor c, String columnName) throws Exception {
		// Depends on the column being in the queried projection; an absent column gives index -1.
		return c.getString(c.getColumnIndex(columnName));
	}

}
