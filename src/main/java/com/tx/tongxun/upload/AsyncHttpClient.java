/*
 * Posts text fields and files as multipart/form-data and passes the reply to an
 * AsyncHttpResponseHandler. Each post runs on a thread of this client's cached pool, so post
 * returns at once and several posts can run side by side. The handler gets the status, headers and
 * body when the server answers, even with an error status. When an I/O error stops the request, it
 * gets status 0 and the exception instead.
 */
package com.tx.tongxun.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.tx.tongxun.util.HttpUtil;
import com.tx.tongxun.util.UploadUtil;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 异步HTTP客户端（仿 android-async-http 的 AsyncHttpClient）
 * <p>
 * post sends the params as multipart/form-data on a worker thread of this client and hands
 * the status, headers and body of the reply to the response handler.
 */
public class AsyncHttpClient {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 60000;

	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	public void post(final String url, final RequestParams params,
			final AsyncHttpResponseHandler responseHandler) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// A new random boundary for each request, so it is unlikely to appear inside
					// field values or file bytes.
					String boundary = "----AsyncBoundary" + UUID.randomUUID().toString().replace("-", "");
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					UploadUtil.writeMultipart(out, boundary, params == null ? null : params.urlParams,
							params == null ? null : params.fileParams);
					// The request body is completed before the status is read.
					out.close();
					int status = conn.getResponseCode();
					// For status 400 and up, the body comes from the error stream, since
					// getInputStream throws for those codes. A null stream gives a null body.
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					byte[] body = in == null ? null : HttpUtil.readAll(in);
					responseHandler.sendResult(status, headers(conn), body, null);
				} catch (IOException e) {
					responseHandler.sendResult(0, null, null, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Makes one Header per value, so a name sent twice gives two entries. The null key, which
	 * holds the status line, is skipped.
	 */
	private static Header[] headers(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
			if (e.getKey() != null) {
				for (String value : e.getValue()) {
					list.add(new BasicHeader(e.getKey(), value));
				}
			}
		}
		return list.toArray(new Header[list.size()]);
	}
}
