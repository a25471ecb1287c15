package com.tx.tongxun.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Http请求工具类
 */
public class HttpUtil {

	/** 请求方法 GET (2 is POST) */
	private static final int METHOD_GET = 1;

	static final int CONNECT_TIMEOUT = 10000;
	static final int READ_TIMEOUT = 30000;

	/**
	 * 获取Entity
	 * <p>
	 * method 1 sends params in the query string, 2 sends them as a urlencoded UTF-8 form body
	 * (params may be null, giving an empty body). The reply body and its content type are
	 * returned; any status other than 200 throws an IOException.
	 */
	public static HttpEntity getEntity(String uri, List<NameValuePair> params,
			int method) throws Exception {
		String query = formEncode(params);
		HttpURLConnection conn;
		if (method == METHOD_GET) {
			String url = uri;
			if (query.length() > 0) {
				url += (uri.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
		} else {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
		}
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		try {
			if (method != METHOD_GET) {
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + uri);
			}
			ByteArrayEntity entity = new ByteArrayEntity(readAll(conn.getInputStream()));
			entity.setContentType(conn.getContentType());
			return entity;
		} finally {
			conn.disconnect();
		}
	}

	/** name=value&... with both sides urlencoded as UTF-8; a null value is sent empty */
	static String formEncode(List<? extends NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
				if (p.getValue() != null) {
					sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	/** 读出输入流的全部内容并关闭 */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
