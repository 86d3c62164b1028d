package com.zennelio.decoration.global;

import android.content.Context;
import android.util.Log;

/**
 * The app's handler for uncaught exceptions: it logs the exception and then hands it on to the
 * handler that was the default before, which ends the process as usual.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "GlobalExceptionHandler";
	private static GlobalExceptionHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private GlobalExceptionHandler() {
	}

	public static synchronized GlobalExceptionHandler getInstance() {
		if (instance == null) {
			instance = new GlobalExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Called again (a new Application in the same process), it keeps the earlier previous
		// handler instead of chaining to itself.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
