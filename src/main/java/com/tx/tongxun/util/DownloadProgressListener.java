package com.tx.tongxun.util;

/**
 * 下载进度监听
 */
public interface DownloadProgressListener {
	/**
	 * @param size 已下载的字节总数，等于FileDownloader.getFileSize()时下载完成
	 */
	public void onDownloadSize(int size);
}
