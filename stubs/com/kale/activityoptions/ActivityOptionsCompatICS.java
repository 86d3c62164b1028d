// Stand-in for the ActivityOptionsICS library: records where a thumbnail starts on screen so the
// started activity can scale up from it.
package com.kale.activityoptions;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

public class ActivityOptionsCompatICS {

	public static final String KEY_START_X = "kale:activityoptions:start_x";
	public static final String KEY_START_Y = "kale:activityoptions:start_y";
	public static final String KEY_WIDTH = "kale:activityoptions:width";
	public static final String KEY_HEIGHT = "kale:activityoptions:height";

	private Rect mStart;

	public static ActivityOptionsCompatICS makeThumbnailScaleUpAnimation(View source,
			Bitmap thumbnail, int startX, int startY) {
		Rect bounds = getBounds(source);
		// Only the thumbnail's size is kept (a null one takes the source view's); Android's
		// ActivityOptions thumbnail scale-up carries the bitmap itself.
		int width = thumbnail != null ? thumbnail.getWidth() : bounds.width();
		int height = thumbnail != null ? thumbnail.getHeight() : bounds.height();
		ActivityOptionsCompatICS options = new ActivityOptionsCompatICS();
		options.mStart = new Rect(bounds.left + startX, bounds.top + startY,
				bounds.left + startX + width, bounds.top + startY + height);
		return options;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_START_X, mStart.left);
		bundle.putInt(KEY_START_Y, mStart.top);
		bundle.putInt(KEY_WIDTH, mStart.width());
		bundle.putInt(KEY_HEIGHT, mStart.height());
		return bundle;
	}

	/** The view's rectangle in screen coordinates. */
	public static Rect getBounds(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(),
				location[1] + view.getHeight());
	}
}
