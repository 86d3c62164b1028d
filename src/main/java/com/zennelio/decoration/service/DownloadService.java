/*
 * Downloads an update APK while showing its progress in a status-bar notification, then opens the
 * package installer on the file. onStartCommand reads the URL and target path from the intent
 * extras and sends the request. The response listener updates one shared Notification (ID 1000001)
 * with percent progress, while the service itself, as a Runnable posted on a Handler created with
 * the service, swaps the small icon every 300 ms. On success the animation stops, the notification
 * becomes a tap-to-install entry, the installer is launched and the service stops; on failure the
 * notification is cancelled and the service stops.
 */
package com.zennelio.decoration.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.zennelio.decoration.global.Constant;
import com.zennelio.decorationcm.R;

import java.io.File;

public class DownloadService extends Service implements Runnable {

	private static final String TAG = "DownloadService";

	private NotificationManager mNotificationManager;

	private Notification mNotification;

	/**
	 * Exposed through getApkpath for callers; this service writes to the path in the APK_SDPATH
	 * extra instead.
	 */
	private static final String APKPath = Constant.FILE_DIR_PATH+"/updateApk/";

	private static final int APK_DOWNLOAD_NOTIFICATION_ID = 1000001;

	private AbHttpUtil mAbHttpUtil;

	private String apkUrl;

	private String apkSDPath;

	/**
	 * Field initializers run during construction, so this already refers to the service when
	 * onCreate builds the RemoteViews and later code builds PendingIntents.
	 */
	private Context mContext = this;

	public static String getApkpath() {
		return APKPath;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "DownloadService.onStartCommand()");

		// A restart after the system killed the service brings no intent, so nothing to download.
		if (intent == null) {
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}

		// Both extras are required: downloadApk builds its File from apkSDPath and posts to
		// apkUrl.
		apkUrl = intent.getExtras().getString("URL");
		apkSDPath = intent.getExtras().getString("APK_SDPATH");

		startDownload();

		return Service.START_STICKY;
	}

	public IBinder onBind(Intent intent) {
		Log.d(TAG, "DownloadService.onBind()");

		return null;
	}

	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "DownloadService.onDestroy()");
	}

	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "DownloadService.onUnbind()");

		return super.onUnbind(intent);
	}

	public void onCreate() {
		super.onCreate();

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mAbHttpUtil = AbHttpUtil.getInstance(this);

		// The notification must exist before any download starts, because every listener callback
		// and run() modify mNotification.
		setUpNotification();

		Log.d(TAG, "DownloadService.onCreate()");
	}

	private void startDownload() {
		downloadApk();
	}

	private void downloadApk() {
		// The parent folders and an empty file are created up front so the listener has a target
		// to write into; errors here are only printed and the request is still sent.
		File file = new File(apkSDPath);

		try {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mAbHttpUtil.post(apkUrl, new AbFileHttpResponseListener(file) {
			// Last percentage shown, starting at 0, so the notification is re-posted only when the
			// whole-number percentage changes.
			int mPprogreess;

			public void onStart() {
				Log.d(TAG, "mAbHttpUtil.onStart()");

				// Starts the icon animation: run() executes once the handler's thread is free and
				// then re-posts itself.
				mUpdateDownImageHandler.post(DownloadService.this);
			}

			public void onSuccess(int statusCode, File file) {
				Log.d(TAG, "mAbHttpUtil.onSuccess()");

				// Stops the animation first so a pending run() cannot overwrite the final icon set
				// below.
				mUpdateDownImageHandler.removeCallbacks(DownloadService.this);

				mNotification.icon = R.drawable.icon;
				mNotification.contentView.setTextViewText(R.id.msg_title, "下载完成");

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Tapping the finished notification opens the same installer view that installApk
				// launches directly.
				PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.contentIntent = contentIntent;

				mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

				mNotificationManager.notify(APK_DOWNLOAD_NOTIFICATION_ID, mNotification);

				installApk(file);

				stopSelf();
			}

			public void onFailure(int statusCode, String content, Throwable error) {
				Log.d(TAG, "mAbHttpUtil.onFailure()");

				mNotificationManager.cancel(APK_DOWNLOAD_NOTIFICATION_ID);

				mUpdateDownImageHandler.removeCallbacks(DownloadService.this);

				stopSelf();
			}

			public void onFinish() {
				Log.d(TAG, "mAbHttpUtil.onFinish()");

			}

			public void onProgress(int bytesWritten, int totalSize) {
				// 总大小未知或不足1KB时无法计算进度
				int totalKb = totalSize / 1024;
				if (totalKb <= 0) {
					return;
				}
				// Sizes are truncated to whole KB before dividing, e.g. 512000 of 2048000 bytes
				// gives 500 * 100 / 2000 = 25%.
				int downProgreess = (bytesWritten / 1024) * 100 / totalKb;

				Log.d(TAG,
						"mAbHttpUtil.onProgress()总共大小：" + totalSize / 1024 + "KB  已下载："
								+ bytesWritten / 1024 + "KB 进度为" + downProgreess + "%");

				if (downProgreess != mPprogreess) {
					mPprogreess = downProgreess;

					mNotification.contentView.setProgressBar(R.id.progressbar, 100, mPprogreess,
							false);
					mNotification.contentView.setTextViewText(R.id.progress_text, mPprogreess + "%");

					mNotificationManager.notify(APK_DOWNLOAD_NOTIFICATION_ID, mNotification);
				}
			}
		});
	}

	private void setUpNotification() {
		mNotification = new Notification(R.drawable.icon, null, System.currentTimeMillis());

		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_progress_update);

		mNotification.icon = R.drawable.down_icon1;
		mNotification.contentView = rv;
	}

	private void installApk(File apkFile) {
		if (apkFile != null && apkFile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");

			mContext.startActivity(i);
		}
	}

	private Handler mUpdateDownImageHandler = new Handler();

	private int[] mIconIds = new int[] { R.drawable.down_icon1, R.drawable.down_icon2,
			R.drawable.down_icon3 };

	private int mCount;

	/**
	 * Each call advances the frame: mCount 1, 2, 3 picks indices 1, 2, 0 of mIconIds, then
	 * re-posts the same notification ID and schedules itself again after 300 ms until
	 * removeCallbacks is called.
	 */
	public void run() {
		Log.d(TAG, "mAbHttpUtil.mUpdateDownImageHandler.run()");

		++mCount;
		mNotification.icon=mIconIds[mCount % mIconIds.length];

		mNotificationManager.notify(APK_DOWNLOAD_NOTIFICATION_ID, mNotification);

		mUpdateDownImageHandler.postDelayed(this, 300);
	}
}
