package com.tx.tongxun.upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数（仿 android-async-http 的 RequestParams）
 * <p>
 * Text fields and files to post; AsyncHttpClient sends them as multipart/form-data, the text
 * parts first, then one file part per file with its file name.
 */
public class RequestParams {

	final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/** 文字字段；值为null时不加入 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/** 文件字段；文件不存在时抛出FileNotFoundException */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		if (key != null) {
			fileParams.put(key, file);
		}
	}
}
