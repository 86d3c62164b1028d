// Stand-in for the AndBase library (com.ab.*): view size helpers.
package com.ab.util;

import android.content.Context;

public class AbViewUtil {

	/** Converts dp to pixels, rounded. */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
