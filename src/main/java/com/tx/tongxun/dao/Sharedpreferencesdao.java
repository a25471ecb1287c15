/*
 * Declares how string and boolean values are saved and read back by key.
 */
package com.tx.tongxun.dao;

public interface Sharedpreferencesdao {

	public boolean saveText(String key, String value);

	public boolean saveBoolean(String key, boolean value);

	public String getString(String key);

	public boolean getBoolean(String key);
}
