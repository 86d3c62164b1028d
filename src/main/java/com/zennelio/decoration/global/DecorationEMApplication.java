/*
 * Holds process-wide app state: string settings are cached in fields and backed by the private
 * "app_share" preferences, and each setter commits to storage before or after updating its field.
 * onCreate publishes the static instance, creates the bitmap cache, copies the bundled base.db to
 * storage when it is absent, and installs the global exception handler. The static helpers then
 * use that instance to check for a newer version: they post the current version name, show a
 * confirm dialog when an update package is offered, and start DownloadService. They also cache
 * decoded drawables.
 */
package com.zennelio.decoration.global;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.zennelio.decoration.db.BaseDBSDHelper;
import com.zennelio.decoration.db.UserDao;
import com.zennelio.decoration.fragment.ConfirmDialogFragment;
import com.zennelio.decoration.model.VersionUpdateModel;
import com.zennelio.decoration.service.DownloadService;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecorationEMApplication extends Application {

	/** The Constant TAG. */
	private final static String TAG = DecorationEMApplication.class
			.getSimpleName();

	private String mClientId;// clientID

	public String getmClientId() {
		// A missing key yields "" rather than null, so after the first call the preference is
		// never read again.
		if (mClientId == null)
			mClientId = getAbSharedPreferences().getString("client_id_key", "");
		return mClientId;
	}

	public void setmClientId(String mClientId) {
		// commit() writes synchronously, so a later start of the process reads this value through
		// the getter.
		this.mClientId = mClientId;
		getAbSharedPreferences().edit().putString("client_id_key", mClientId)
				.commit();
	}

	private String mProjectName;// 项目名称,当前项目

	public String getmProjectName() {
		// With no stored value the field stays null, so each call reads the preference again until
		// a setter stores one.
		if (mProjectName == null) {
			mProjectName = getAbSharedPreferences().getString("mProjectName",
					null);
		}
		return mProjectName;
	}

	public void setmProjectName(String mProjectName) {
		getAbSharedPreferences().edit()
				.putString("mProjectName", mProjectName).commit();
		this.mProjectName = mProjectName;
	}

	private String mVersionNum;

	public String getmVersionNum() {
		if (mVersionNum == null) {
			mVersionNum = getAbSharedPreferences().getString("VersionNum", null);
		}
		return mVersionNum;
	}

	public void setmVersionNum(String mVersionNum) {
		getAbSharedPreferences().edit().putString("VersionNum", mVersionNum)
				.commit();
		this.mVersionNum = mVersionNum;
	}

	/**
	 * Needs onCreate to have set instance, and builds a new UserDao on each call.
	 */
	public static String getCurrentUserId(){
		return new UserDao(instance).getUserVO().getUserId();
	}

	/**
	 * These fields, and nodeName below, follow the same pattern: an in-memory cache in front of a
	 * preference key of the same name.
	 */
	private String nodeId;
	private String projectId;
	private String nodeCode;

	public String getProjectId() {
		if (projectId == null) {
			projectId = getAbSharedPreferences().getString("projectId", null);
		}
		return projectId;
	}

	public void setProjectId(String projectId) {
		getAbSharedPreferences().edit().putString("projectId", projectId)
				.commit();
		this.projectId = projectId;
	}

	public String getNodeId() {
		if (nodeId == null) {
			nodeId = getAbSharedPreferences().getString("nodeId", null);
		}
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		getAbSharedPreferences().edit().putString("nodeId", nodeId).commit();
		this.nodeId = nodeId;
	}

	public String getNodeCode() {
		if (nodeCode == null) {
			nodeCode = getAbSharedPreferences().getString("nodeCode", null);
		}
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		getAbSharedPreferences().edit().putString("nodeCode", nodeCode)
				.commit();
		this.nodeCode = nodeCode;
	}

	private String nodeName;

	public String getNodeName() {
		if (nodeName == null) {
			nodeName = getAbSharedPreferences().getString("nodeName", null);
		}
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		getAbSharedPreferences().edit().putString("nodeName", nodeName)
				.commit();
		this.nodeName = nodeName;
	}

	/**
	 * Assigned in onCreate and read by the static helpers, so those helpers only work after the
	 * Application has been created.
	 */
	private static DecorationEMApplication instance;

	/**
	 * Decoded bitmaps keyed by resource id; nothing here removes entries.
	 */
	private static Map<Integer, Bitmap> bitmaps;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics are set first because getAbSharedPreferences and the static helpers read
		// them.
		bitmaps = new HashMap<Integer, Bitmap>();
		instance = this;
		File baseDBFile;
		try {
			baseDBFile = new File(BaseDBSDHelper.getDBFilePath());
			// The bundled database is copied only when no file exists at the target path, so an
			// existing database is left as it is.
			if (!baseDBFile.exists()) {
				// Creates the missing directories so that the write below has a place to go.
				baseDBFile.getParentFile().mkdirs();
				InputStream is = getClass().getResourceAsStream(
						"/assets/base.db");
				byte[] content;
				try {
					content = InputStreamToByte(is);
				} finally {
					// The stream is closed even when reading throws.
					is.close();
				}
				AbFileUtil.writeByteArrayToSD(baseDBFile.getPath(), content,
						true);
			}
		} catch (IOException e) {
			// An IOException is only printed and startup continues, leaving no database file at
			// that path.
			e.printStackTrace();
		}
		GlobalExceptionHandler geHandler = GlobalExceptionHandler
				.getInstance();
		geHandler.init(instance);
	}

	private SharedPreferences abSharedPreferences = null;

	public SharedPreferences getAbSharedPreferences() {
		// Opened lazily through instance, so this needs onCreate to have run first.
		if (abSharedPreferences == null) {
			abSharedPreferences = instance.getSharedPreferences(
					"app_share", Context.MODE_PRIVATE);
		}
		return abSharedPreferences;
	}

	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		// Copies one byte at a time until read() returns -1 at the end of the stream.
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte[] imgdata = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	public static DecorationEMApplication getInstance() {
		return instance;
	}

	public static void setInstance(DecorationEMApplication instance) {
		DecorationEMApplication.instance = instance;
	}

	/**
	 * Returns true if any running process name exactly equals packageName, and false when none
	 * matches.
	 */
	public static boolean isRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : list) {
			String processName = appProcess.processName;
			if (processName != null && processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测用户是否有新的版本更新
	 */
	public static void checkVersionUpdate(final AbActivity activity,
			final Handler mHandler) {
		// The response listener keeps the parsed reply, onFinish turns it into a message, and the
		// handler below shows the dialog whose own handler starts the download.
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(activity);
		final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
		// Created with no Looper argument, so it binds to the calling thread's looper; only what
		// 100003 does anything.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				final VersionUpdateModel model = (VersionUpdateModel) msg.obj;
				int what = msg.what;
				switch (what) {
				case 100003:
					Bundle bundle = new Bundle();
					String context = "发现有新版本，是否更新？";
					bundle.putString("dialog_context", context);
					bundle.putString("dialog_title", "升级提示");
					bundle.putString("dialog_cancle", "以后再说");
					bundle.putString("dialog_confirm", "立即更新");
					// Any message from the dialog dismisses it first. With a model it then deletes
					// an older apk of the same name and starts DownloadService unless one is
					// already running.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							confirmDialogFragment.dismissAllowingStateLoss();
							if (model == null) {
								if (AbFileUtil.isCanUseSD())
									activity
											.showToast(R.layout.toast_message_layout,
													"未找到SD卡");
							} else {
								// The path is getApkpath() followed by the version number and
								// ".apk"; for example, version "2.1" gives a file ending in
								// 2.1.apk.
								File apkFile = new File(DownloadService
										.getApkpath()
										+ model.getmNum()
										+ ".apk");
								if (apkFile.exists()) {
									// 移除已存在的文件
									apkFile.delete();
								}
								// 开始下载新版本
								if (!isServiceRun(activity)) {
									Intent intent = new Intent();
									intent.setClass(activity,
											DownloadService.class);
									// The service receives the package URL under "URL" and the
									// target file path under "APK_SDPATH".
									intent.putExtra("URL",
											model.getmPackage());
									intent.putExtra("APK_SDPATH",
											apkFile.toString());
									activity.startService(intent);
								}
							}
						};
					};
					confirmDialogFragment.setmHandler(handler);
					confirmDialogFragment.setMessage("发现新版本，请及时更新！");
					confirmDialogFragment.setFlag("1");
					confirmDialogFragment.setArguments(bundle);
					confirmDialogFragment.show(
							activity.getSupportFragmentManager(),
							"ConfirmDialogFragment");
					break;

				default:
					break;
				}
			};
		};
		// If the package lookup fails, versionName stays null and null is sent as versionNum.
		String versionName = null;
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			// 版本名
			versionName = pi.versionName;
			// 版本号
			int versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AbRequestParams params = new AbRequestParams();
		params.put("versionNum", versionName);
		params.put("systemType", "0");
		// 获取当前版本 执行网络请求
		mAbHttpUtil.post(DecorationEMApplication.getVersionUrl(), params,
				new AbStringHttpResponseListener() {
					// Holds the parsed reply from onSuccess until onFinish. On failure it stays
					// null, so onFinish takes its last branch.
					VersionUpdateModel model;

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						model = JSONParserUtil.ManagerCheckUpdate(content);
						Log.d(TAG, "onSuccess");
					}

					// 开始执行前
					@Override
					public void onStart() {
					}

					// 获取数据失败会调用这里
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Log.d(TAG, "onFailure");
						switch (statusCode) {
						// Only status 601 gets a toast; other failures are logged and nothing else
						// happens.
						case 601:
							activity.showToast("连接超时,请稍候再试!");
							break;
						default:
							break;
						}
					}

					// 完成后调用，失败，成功，都要调用
					@Override
					public void onFinish() {
						Message msg = Message.obtain();
						// Codes sent to mHandler: 2 when an update is offered, 1 for an error
						// whose message is "NullError", and 0 (the default what of Message.obtain)
						// for any other error or a missing reply.
						if (model != null
								&& "success".equals(model
										.getStatus())) {
							// 如果 File 地址为空,不予提升
							if (model.getmPackage() != null
									&& model.getmPackage().length() > 0) {
								// A "success" reply with an empty or null package sends nothing to
								// either handler.
								msg.what = 100003;
								msg.obj = model;
								handler.sendMessage(msg);
								if (mHandler != null) {
									Message inMsg = Message.obtain();
									inMsg.what = 2;
									// handleMessage is called directly, so it runs at once on this
									// thread instead of being queued.
									mHandler.handleMessage(inMsg);
								}
							}
						} else if (model != null
								&& "error".equals(model
										.getStatus())) {
							if ("NullError".equals(model.getMessage())) {
								if (mHandler != null) {
									Message outmessge = Message.obtain();
									outmessge.what = 1;
									mHandler.handleMessage(outmessge);
								}
							} else if (mHandler != null) {
								mHandler.handleMessage(Message.obtain());
							}
						} else {
							if (mHandler != null)
								mHandler.handleMessage(Message.obtain());
						}
					}
				});
	}

	/**
	 * 判断 Service是否被启动
	 * */
	public static boolean isServiceRun(Context context) {
		boolean isRun = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 50 running services reported are checked.
		List<ActivityManager.RunningServiceInfo> list = am
				.getRunningServices(50);
		for (ActivityManager.RunningServiceInfo info : list) {
			System.out.println(info.service.getClassName());
			// Matches on the fully qualified class name of DownloadService.
			if (info.service.getClassName().equals(
					DownloadService.class.getName())) {
				isRun = true;
				break;
			}
		}
		return isRun;
	}

	private static void installApk(File apkFile, final AbActivity activity) {
		// A null or missing file is ignored without an error.
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkFile.toString()),
				"application/vnd.android.package-archive");
		activity.startActivity(i);
	}

	private static String getVersionUrl() {
		// Joins the host, "AppWebAPI" and the API path with File.separator.
		return String.format("https://update-host.example:443" + File.separator
				+ "AppWebAPI" + File.separator
				+ "SystemApi/ManagerCheckUpdate");
	}

	public static Bitmap getBitmapByRourceId(int rourceId) {
		Bitmap bitmap = null;
		// A cached entry is returned, so each resource is decoded once; a null decode result is
		// not reused and is decoded again next time.
		if (bitmaps.get(rourceId) != null) {
			bitmap = bitmaps.get(rourceId);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// the default node background is decoded at half size
			if (rourceId == R.drawable.node_defulat_bg) {
				// inSampleSize 2 halves each dimension; for example, 1080x1920 becomes 540x960, a
				// quarter of the pixels.
				options.inSampleSize = 2;
			}
			bitmap = BitmapFactory.decodeResource(getInstance().getResources(),
					rourceId, options);
			// Needs onCreate to have created the map; the bitmap is stored even when decoding
			// returns null.
			bitmaps.put(rourceId, bitmap);
		}
		return bitmap;
	}

}
