// Stand-in for the AndBase library (com.ab.*): base of the HTTP callbacks, delivered through a Handler.
package com.ab.http;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbHttpResponseListener {

	private volatile Handler handler;

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	/** The handler the callbacks are posted to; null stops any further callback. */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	/** Reads a 2xx response body on the worker thread and posts the success callback. */
	abstract void readResponse(int statusCode, InputStream in, int length) throws IOException;

	/** Runs task on the handler's thread, unless the handler is (or becomes) null. */
	void deliver(final Runnable task) {
		Handler h = handler;
		if (h != null) {
			h.post(new Runnable() {
				@Override
				public void run() {
					if (handler != null) {
						task.run();
					}
				}
			});
		}
	}

	void sendStart() {
		deliver(new Runnable() {
			@Override
			public void run() {
				onStart();
			}
		});
	}

	void sendFinish() {
		deliver(new Runnable() {
			@Override
			public void run() {
				onFinish();
			}
		});
	}

	void sendFailure(final int statusCode, final String content, final Throwable error) {
		deliver(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, content, error);
			}
		});
	}
}
