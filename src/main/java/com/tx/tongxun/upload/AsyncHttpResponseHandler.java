package com.tx.tongxun.upload;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

/**
 * 请求结果回调（仿 android-async-http 的 AsyncHttpResponseHandler）
 * <p>
 * Made on a thread with a Looper (the main thread), its callbacks run on that thread; made
 * elsewhere, they run on the request's worker thread. A reply with a status from 200 to 299 is a
 * success; any other status, or a request that could not be sent, is a failure (status 0 and
 * no headers when there was no reply at all).
 */
public abstract class AsyncHttpResponseHandler {

	private final Handler handler;

	public AsyncHttpResponseHandler() {
		Looper looper = Looper.myLooper();
		handler = looper == null ? null : new Handler(looper);
	}

	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

	/** 由AsyncHttpClient在工作线程调用 */
	void sendResult(final int statusCode, final Header[] headers, final byte[] body, final Throwable error) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (error == null && statusCode >= 200 && statusCode < 300) {
					onSuccess(statusCode, headers, body);
				} else {
					onFailure(statusCode, headers, body, error != null ? error
							: new Exception("HTTP " + statusCode));
				}
			}
		};
		if (handler != null) {
			handler.post(r);
		} else {
			r.run();
		}
	}
}
