// Stand-in for the Getui push SDK (a push service is not rebuilt): it hands the app's PushReceiver
// the broadcasts the SDK would send, a client id after initialize and each push handed to sendPush.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {

	/** The app's receiver, which the real SDK finds through the manifest. */
	private static final String RECEIVER = "com.zennelio.decoration.service.PushReceiver";

	/** The app id the stand-in reports with every push. */
	public static final String APP_ID = "getui-stand-in";

	private static final String PREFS = "igexin_stand_in";

	private static PushManager sInstance;

	private boolean mInitialized;

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	/** Starts the service and tells the app its client id, which stays the same for the install. */
	public void initialize(Context context) {
		mInitialized = true;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		Intent intent = newIntent(context, 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/** Nothing is delivered after this until initialize is called again. */
	public void stopService(Context context) {
		mInitialized = false;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid,
			int actionid) {
		if (!mInitialized || taskid == null || messageid == null) {
			return false;
		}
		Log.d("PushManager", "feedback " + actionid + " for task " + taskid + ", message " + messageid);
		return true;
	}

	/** Hands a push to the app as the service would deliver it; dropped while not initialized. */
	public void sendPush(Context context, byte[] payload, String taskid, String messageid) {
		if (!mInitialized) {
			return;
		}
		Intent intent = newIntent(context, 10001);
		intent.putExtra("appid", APP_ID);
		intent.putExtra("payload", payload);
		intent.putExtra("taskid", taskid);
		intent.putExtra("messageid", messageid);
		context.sendBroadcast(intent);
	}

	private Intent newIntent(Context context, int action) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), RECEIVER);
		intent.putExtra("action", action);
		return intent;
	}
}
