// Stand-in for the AndBase library (com.ab.*): the shared task queue (only its instance is taken).
package com.ab.task;

public class AbTaskQueue {

	private static AbTaskQueue instance;

	public static synchronized AbTaskQueue getInstance() {
		if (instance == null) {
			instance = new AbTaskQueue();
		}
		return instance;
	}
}
