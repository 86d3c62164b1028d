// Stand-in for the ActivityOptionsICS library: the on-screen rectangle a view shows.
package com.kale.activityoptions.util;

import android.graphics.Rect;
import android.view.View;

public class Position {

	public static Rect getGlobalVisibleRect(View view) {
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		return rect;
	}
}
