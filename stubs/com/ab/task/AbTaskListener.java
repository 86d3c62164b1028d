// Stand-in for the AndBase library (com.ab.*): a background task's two steps.
package com.ab.task;

public class AbTaskListener {

	/** Runs on the background thread. */
	public void get() {
	}

	/** Runs on the main thread after get(). */
	public void update() {
	}
}
