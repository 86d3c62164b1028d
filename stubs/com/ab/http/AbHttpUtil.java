// Stand-in for the AndBase library (com.ab.*): form POSTs over HttpURLConnection, one after another
// on a single background thread, with the listener called on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AbHttpUtil {

	/** Status reported when the request fails without an HTTP answer. */
	private static final int CONNECT_FAILURE_CODE = 600;
	/** Status reported on a connect or read timeout. */
	private static final int CONNECT_TIMEOUT_CODE = 601;
	private static final int TIMEOUT = 10000;

	private static AbHttpUtil instance;
	private static final ExecutorService EXECUTOR = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "AbHttpUtil");
					t.setDaemon(true);
					return t;
				}
			});

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void post(String url, AbHttpResponseListener listener) {
		post(url, new AbRequestParams(), listener);
	}

	/**
	 * Queues a POST of params (form-encoded, UTF-8). The listener gets onStart, then
	 * onSuccess(code, body) for a 2xx answer or onFailure(code, text, error), then onFinish.
	 */
	public void post(final String url, final AbRequestParams params,
			final AbHttpResponseListener listener) {
		listener.setHandler(new Handler(Looper.getMainLooper()));
		listener.sendStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				request(url, params, listener);
			}
		});
	}

	private void request(String url, AbRequestParams params, AbHttpResponseListener listener) {
		HttpURLConnection conn = null;
		try {
			byte[] body = (params != null ? params.toFormBody() : "").getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				InputStream in = conn.getInputStream();
				try {
					listener.readResponse(code, in, conn.getContentLength());
				} finally {
					in.close();
				}
			} else {
				InputStream err = conn.getErrorStream();
				String text = err != null ? AbStringHttpResponseListener.readString(err)
						: conn.getResponseMessage();
				listener.sendFailure(code, text, new IOException("HTTP " + code + " from " + url));
			}
		} catch (SocketTimeoutException e) {
			listener.sendFailure(CONNECT_TIMEOUT_CODE, "connection timed out", e);
		} catch (Exception e) {
			listener.sendFailure(CONNECT_FAILURE_CODE, String.valueOf(e.getMessage()), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			listener.sendFinish();
		}
	}
}
