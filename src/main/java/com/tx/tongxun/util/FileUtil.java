/*
 * Small file helpers: deleting a directory tree, checking that a path exists, and creating a
 * file's parent directories.
 */
package com.tx.tongxun.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 删除目录及其中的全部文件和子目录
	 * @return 目录不存在或有文件删不掉时为false
	 */
	public static boolean deleteDirectory(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists() || !dir.isDirectory()) {
			return false;
		}
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// ok records every failure, but deletion goes on. The directory itself is
					// removed only when all of its children were.
					ok &= deleteDirectory(f.getAbsolutePath());
				} else {
					ok &= f.delete();
				}
			}
		}
		return ok && dir.delete();
	}

	/** 文件是否存在 */
	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/** 创建文件所在的目录 */
	public static boolean makeDirectory(File file) {
		File parent = file.getParentFile();
		// Returns false for a path with no parent part.
		return parent != null && (parent.exists() || parent.mkdirs());
	}
}
