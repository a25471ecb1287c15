/*
 * Every instance opens the same private file, so values saved through one instance are seen by all
 * others. Each save writes one key with commit(), which blocks until the write finishes.
 */
package com.tx.tongxun.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.tx.tongxun.dao.Sharedpreferencesdao;

/**
 * 职责 操作SharedPreferences的类，全部设置存在同一个文件中
 */
public class SharedpreferencesImpl implements Sharedpreferencesdao {

	/** 设置文件名 */
	private static final String SP_NAME = "tongxun_settings";

	private SharedPreferences sp;

	public SharedpreferencesImpl(Context context) {
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** 保存文字，返回是否写入成功 */
	public boolean saveText(String key, String value) {
		// commit() returns the write's outcome, so the caller learns whether saving succeeded.
		return sp.edit().putString(key, value).commit();
	}

	/** 保存布尔值，返回是否写入成功 */
	public boolean saveBoolean(String key, boolean value) {
		return sp.edit().putBoolean(key, value).commit();
	}

	/** 读取文字，没有时返回null */
	public String getString(String key) {
		return sp.getString(key, null);
	}

	/** 读取布尔值，没有时返回false */
	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}
}
