package com.tx.tongxun.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

/**
 * 上传工具类
 * <p>
 * post/postFile send a multipart/form-data POST: first one text part per entry of params, then
 * one file part per entry of files, named by the map key and carrying the file name. Pictures
 * are prepared locally with getimage/conventPic.
 */
public class UploadUtil {

	/** 本地图片、视频的保存目录（以"/"结尾） */
	public static String savePath = Environment.getExternalStorageDirectory()
			+ "/tongxunUpload/";

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * 上传文字和文件
	 * @param params 文字字段，可为null；值为null时作空串发送
	 * @param files 文件字段，可为null
	 * @return 服务器返回的文本，状态不是200时为null
	 */
	public static String post(String url, Map<String, String> params,
			Map<String, File> files) throws IOException {
		String boundary = "----TxBoundary" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(HttpUtil.CONNECT_TIMEOUT);
			conn.setReadTimeout(HttpUtil.READ_TIMEOUT);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			writeMultipart(out, boundary, params, files);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println("upload returned HTTP " + conn.getResponseCode());
				return null;
			}
			return new String(HttpUtil.readAll(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** 上传视频文件，与post相同 */
	public static String postFile(String url, Map<String, String> params,
			Map<String, File> files) throws IOException {
		return post(url, params, files);
	}

	/** 写出multipart/form-data的内容：文本字段，然后按键名的文件 */
	public static void writeMultipart(OutputStream out, String boundary, Map<String, String> params,
			Map<String, File> files) throws IOException {
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				write(out, PREFIX + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
						+ value + LINE_END);
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				write(out, PREFIX + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END + LINE_END);
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				write(out, LINE_END);
			}
		}
		write(out, PREFIX + boundary + PREFIX + LINE_END);
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	/**
	 * 按比例缩小读取本地图片
	 * <p>
	 * The picture is decoded with a sample size that brings its longer side down to about
	 * 800 (portrait) or 480 (landscape) pixels; returns null when the file is not a picture.
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读出宽高
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int be = 1;
		if (w > h && w > ww) {
			be = (int) (w / ww);
		} else if (w <= h && h > hh) {
			be = (int) (h / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = be;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * 压缩图片到 savePath + "temp.jpg"
	 * <p>
	 * The picture at path is read with getimage and written as a JPEG, lowering the quality
	 * until it is at most 100 KB (or the quality reaches 10).
	 * @return 成功返回true
	 */
	public static boolean conventPic(String path) {
		Bitmap bm = getimage(path);
		if (bm == null) {
			return false;
		}
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 90;
			bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			while (baos.size() > 100 * 1024 && quality > 10) {
				baos.reset();
				quality -= 10;
				bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}
			FileOutputStream fos = new FileOutputStream(savePath + "temp.jpg");
			try {
				baos.writeTo(fos);
			} finally {
				fos.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
