package com.tx.tongxun.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

/**
 * 多线程文件下载
 * <p>
 * The constructor asks the server for the file size. download() splits the file into threadNum
 * byte ranges, fetches each with its own Range request and writes it at its offset. The file is
 * saved as saveDir/DCIM/Camera/&lt;text after the last '/' of the url&gt;, the place the callers
 * look for it. Must not run on the main thread.
 */
public class FileDownloader {

	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	private int fileSize = 0;
	/** 已下载的字节数 */
	private int downloadSize = 0;
	/** 构造时获取文件大小失败的原因，download()时抛出 */
	private Exception initError;
	private Exception threadError;

	/**
	 * @param saveDir 保存的根目录（文件存到其下的DCIM/Camera/）
	 * @param threadNum 下载线程数
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		String filename = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
		this.saveFile = new File(new File(saveDir, "DCIM/Camera"), filename);
		HttpURLConnection conn = null;
		try {
			conn = open();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + downloadUrl);
			}
			fileSize = conn.getContentLength();
			if (fileSize < 0) {
				throw new IOException("Unknown file size for " + downloadUrl);
			}
		} catch (Exception e) {
			initError = e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 文件大小（字节），未能获取时为0 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 开始下载，下载完成或失败后返回
	 * @param listener 收到已下载的字节总数，可为null
	 * @return 已下载的字节数
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		if (initError != null) {
			throw initError;
		}
		saveFile.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		raf.setLength(fileSize);
		raf.close();
		int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			final long start = (long) i * block;
			final long end = Math.min(fileSize, start + block) - 1;
			if (start > end) {
				continue;
			}
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						downloadRange(start, end);
					} catch (Exception e) {
						synchronized (FileDownloader.this) {
							if (threadError == null) {
								threadError = e;
							}
						}
					}
				}
			});
			threads[i].start();
		}
		// Progress is reported from this thread only, so the sizes arrive in increasing order and
		// the last report is the full size.
		int reported = -1;
		boolean running = true;
		while (running) {
			running = false;
			for (Thread t : threads) {
				if (t != null) {
					t.join(300);
					running |= t.isAlive();
				}
			}
			synchronized (this) {
				if (threadError != null) {
					for (Thread t : threads) {
						if (t != null) {
							t.interrupt();
						}
					}
					throw threadError;
				}
				if (listener != null && downloadSize != reported) {
					reported = downloadSize;
					listener.onDownloadSize(reported);
				}
			}
		}
		if (listener != null && reported != downloadSize) {
			listener.onDownloadSize(downloadSize);
		}
		return downloadSize;
	}

	/** 下载[start, end]字节并写到文件的对应位置 */
	private void downloadRange(long start, long end) throws Exception {
		HttpURLConnection conn = open();
		RandomAccessFile raf = null;
		try {
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + conn.getResponseCode()
						+ " for a range of " + downloadUrl);
			}
			raf = new RandomAccessFile(saveFile, "rw");
			raf.seek(start);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			long remaining = end - start + 1;
			int len;
			while (remaining > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				raf.write(buffer, 0, len);
				remaining -= len;
				synchronized (this) {
					downloadSize += len;
				}
			}
			in.close();
			if (remaining > 0) {
				throw new IOException("Connection closed early for " + downloadUrl);
			}
		} finally {
			if (raf != null) {
				raf.close();
			}
			conn.disconnect();
		}
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(HttpUtil.CONNECT_TIMEOUT);
		conn.setReadTimeout(HttpUtil.READ_TIMEOUT);
		return conn;
	}
}
