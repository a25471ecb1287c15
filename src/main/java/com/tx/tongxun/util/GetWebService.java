package com.tx.tongxun.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * WebService调用类
 * <p>
 * A call names a web method and passes named string arguments; the reply is one string that
 * holds JSON text. The arguments are posted as a urlencoded UTF-8 form to
 * {@code <service url>/<method>} and the reply body is returned as it is. Every failure (no
 * connection, a status other than 200, ...) returns null, which the callers check for.
 */
public class GetWebService {

	/** 注册服务 */
	public static final String WSUrlR = "http://ws.schoolchat.example/Register.asmx";
	/** 找回密码服务 */
	public static final String localUrl92 = "http://ws.schoolchat.example/Password.asmx";
	/** 通讯录、班级消息服务 */
	public static final String localUrl = "http://ws.schoolchat.example/Contact.asmx";
	/** 食谱、教学计划服务 */
	public static final String localCookUrl = "http://ws.schoolchat.example/CookBook.asmx";

	/** 默认服务 */
	private static final String serviceUrl = "http://ws.schoolchat.example/Service.asmx";
	/** 访问量统计服务 */
	private static final String appUrl = "http://ws.schoolchat.example/App.asmx";
	/** 上传及状态服务 */
	private static final String upLoadUrl = "http://ws.schoolchat.example/UpLoad.asmx";

	public static String getResponse(String method,
			List<? extends NameValuePair> params) {
		return getResponse(method, params, serviceUrl);
	}

	public static String getResponseApp(String method,
			List<? extends NameValuePair> params) {
		return getResponse(method, params, appUrl);
	}

	public static String getResponseUpLoad(String method,
			List<? extends NameValuePair> params) {
		return getResponse(method, params, upLoadUrl);
	}

	/**
	 * 调用url上的方法method
	 * @return 返回的文本，失败时为null
	 */
	public static String getResponse(String method,
			List<? extends NameValuePair> params, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url + "/" + method).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(HttpUtil.CONNECT_TIMEOUT);
			conn.setReadTimeout(HttpUtil.READ_TIMEOUT);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(HttpUtil.formEncode(params).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println(method + " returned HTTP " + conn.getResponseCode());
				return null;
			}
			return new String(HttpUtil.readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
