/*
 * Shows a version-upgrade screen whose button hands the update check to the application's static
 * checkVersionUpdate. The screen also has a title bar with a left view that closes it. The other
 * helpers run only when called: a dialog closed by its own button, a download of a URL to SD
 * storage, the check endpoint address, and a scan of running services for DownloadService. Every
 * exit goes through the overridden finish, which plays the close animation.
 */
package com.zennelio.decoration.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbFileUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.fragment.ConfirmDialogFragment;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.VersionUpdateModel;
import com.zennelio.decoration.service.DownloadService;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.util.List;

/**
 * @description 版本升级
 */
public class VersionUpdateActivity extends AbActivity {

	public static final String TAG = "VersionUpdateActivity";

	// 自定义标题栏
	private AbTitleBar titleBar = null;
	// Http请求工具类
	private AbHttpUtil mAbHttpUtil = null;
	private VersionUpdateModel model;
	private ConfirmDialogFragment confirmDialogFragment;
	// 全局的Context
	private Context mContext;
	private Button versionUpdateBtn;
	private LoadingFragment dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.version_update_layout);
		confirmDialogFragment = ConfirmDialogFragment.newInstance();
		// Holds the application context rather than the activity, so it stays valid after this
		// screen is finished.
		mContext = this.getApplication();
		dialog = LoadingFragment.newInstance();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 获取自定义标题栏
		titleBar = this.getTitleBar();
		// 设置标题栏样式
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("版 本 升 级");
		titleBar.setTitleBarGravity(Gravity.CENTER,
				Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		// 设置标题栏左侧布局中控件监听
		titleBar.setleftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VersionUpdateActivity.this.finish();
			}
		});

		// Must run after setAbContentView, or findViewById cannot find the upgrade button.
		initial();
	}

	private void initial() {

		versionUpdateBtn = (Button) findViewById(R.id.vesionUpdateButton);
		versionUpdateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap starts a separate check with this activity as the first argument.
				DecorationEMApplication.checkVersionUpdate(VersionUpdateActivity.this, null);
			}
		});
	}


	private void showCustomDialog() {
		// This local dialog hides the LoadingFragment field of the same name; it is final so the
		// click listener can dismiss it.
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_version_view);
		Button okBtn;
		okBtn = (Button) dialog.findViewById(R.id.dialog_positive_button);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private void downLoadApp(String url) {
		// The target file name is taken from the URL by AbFileUtil and then passed with the URL to
		// downFileToSD.
		String fileName = AbFileUtil.getRealFileNameFromUrl(url);
		AbFileUtil.downFileToSD(url, fileName);
	}


	// 版本检查接口地址
	private String getUrl() {
		// String.format gets no arguments, so it returns the joined text as long as it contains no
		// percent sign; File.separator is a slash on Android, so the pieces join into a URL path.
		return String.format("https://server.example:443" + File.separator + "AppWebAPI" + File.separator
				+ "SystemApi/ManagerCheckUpdate");
	}

	@Override
	public void finish() {
		// The transition is set after super.finish() so it replaces the default exit animation,
		// including when the title bar's left view is tapped.
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

	/**
	 * 判断下载服务是否启动
	 */
	public boolean isServiceRun(Context context) {
		boolean isRun = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningServices returns at most 50 entries, so a download service beyond the fiftieth
		// is not found.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(50);
		// An empty list means no service can match, so the result is false.
		if (!(serviceList.size() > 0)) {
			return false;
		}
		int i = 0;
		while (i < serviceList.size()) {
			// Each class name checked up to the match is printed to standard output.
			System.out
					.println(serviceList.get(i).service.getClassName());
			// Only an exact match on the fully qualified name of DownloadService counts.
			if (serviceList.get(i).service.getClassName().equals(
					DownloadService.class.getName())) {
				isRun = true;
				break;
			}
			i++;
		}
		return isRun;
	}

}
