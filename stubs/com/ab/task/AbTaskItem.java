// Stand-in for the AndBase library (com.ab.*): one task for AbThread.
package com.ab.task;

public class AbTaskItem {

	public AbTaskListener listener;
}
