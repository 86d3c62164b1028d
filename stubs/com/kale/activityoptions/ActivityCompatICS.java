// Stand-in for the ActivityOptionsICS library: starts an activity with the options bundle in its
// intent extras, where TransitionCompat.startTransition reads them.
package com.kale.activityoptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompatICS {

	public static void startActivity(Activity activity, Intent intent, Bundle options) {
		if (options != null) {
			intent.putExtras(options);
		}
		activity.startActivity(intent);
		// the started activity plays the transition itself
		activity.overridePendingTransition(0, 0);
	}
}
