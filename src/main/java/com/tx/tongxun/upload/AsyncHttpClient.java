package com.tx.tongxun.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 异步HTTP客户端（仿 android-async-http 的 AsyncHttpClient）
 * <p>
 * post sends the params as multipart/form-data on a worker thread of this client and hands
 * the status, headers and body of the reply to the response handler.
 */
public class AsyncHttpClient {

	private static final String LINE_END = "\r\n";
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
					String boundary = "----AsyncBoundary" + UUID.randomUUID().toString().replace("-", "");
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setReadTimeout(READ_TIMEOUT);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					writeMultipart(out, boundary, params);
					out.close();
					int status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					byte[] body = in == null ? null : readAll(in);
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

	private static void writeMultipart(OutputStream out, String boundary, RequestParams params)
			throws IOException {
		if (params != null) {
			for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
				write(out, "--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
						+ e.getValue() + LINE_END);
			}
			for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
				File file = e.getValue();
				write(out, "--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + e.getKey()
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
		write(out, "--" + boundary + "--" + LINE_END);
	}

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

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
