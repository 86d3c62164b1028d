// Stand-in for the AndBase library (com.ab.*): runs one task off the main thread.
package com.ab.task;

import android.os.Handler;
import android.os.Looper;

public class AbThread extends Thread {

	private AbTaskItem item;

	/** Starts this thread: listener.get() here, then listener.update() on the main thread. */
	public void execute(AbTaskItem item) {
		this.item = item;
		start();
	}

	@Override
	public void run() {
		final AbTaskListener listener = item.listener;
		if (listener == null) {
			return;
		}
		listener.get();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.update();
			}
		});
	}
}
