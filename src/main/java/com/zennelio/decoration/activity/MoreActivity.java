/*
 * Settings screen where most rows open another screen through startIntent, the version row runs an
 * update check, and two toggle switches store notification preferences. The toggles take their
 * start state from the "notification_setting" preferences and write every change back at once, so
 * later reads of the same keys see the current choice. The version check shows a loading dialog
 * and hands a Handler to DecorationEMApplication.checkVersionUpdate. The message code that Handler
 * receives picks between an up-to-date dialog, no reaction, and a failure toast.
 */
package com.zennelio.decoration.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.ab.view.togglebutton.ToggleButton;
import com.zennelio.decoration.fragment.CommonWarningDialogFragment;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decorationcm.R;

public class MoreActivity extends AbActivity implements View.OnClickListener {
	private LinearLayout soundLayout;
	private LinearLayout shakeLayout;
	private LinearLayout editionLayout;
	private LinearLayout disclaimerLayout;
	private LinearLayout feedBackLayout;
	private LinearLayout contactServerLayout;
	private LinearLayout mAccountSecurity;
	private LinearLayout commonProblemLayout;
	/** 标题栏对象 */
	private AbTitleBar titleBar;
	/** 声音，振动 */
	private SharedPreferences mSp;
	/** 是否振动、是否有声音提示 */
	boolean mVibrate;
	/**
	 * Read once in onCreate only to set the toggles' starting state; later toggles change the
	 * preferences, not these fields.
	 */
	boolean mSound;
	private AbHttpUtil mAbHttpUtil = null;
	public static final String TAG = "MoreActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.more_layout);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 标题栏
		AbTitleBar titleBar = getTitleBar();
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("更    多");
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		titleBar.setleftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoreActivity.this.finish();
			}
		});

		soundLayout = (LinearLayout) findViewById(R.id.sound_layout);
		shakeLayout = (LinearLayout) findViewById(R.id.shake_layout);
		editionLayout = (LinearLayout) findViewById(R.id.edition_layout);
		disclaimerLayout = (LinearLayout) findViewById(R.id.disclaimer_layout);
		feedBackLayout = (LinearLayout) findViewById(R.id.feedBack_layout);
		commonProblemLayout = (LinearLayout) findViewById(R.id.commonProblem_layout);
		contactServerLayout = (LinearLayout) findViewById(R.id.contactServer_layout);
		mAccountSecurity = (LinearLayout)findViewById(R.id.account_security_layout);
		// Each of these rows shares this activity's onClick, which branches on the clicked view's
		// id.
		editionLayout.setOnClickListener(this);
		disclaimerLayout.setOnClickListener(this);
		feedBackLayout.setOnClickListener(this);
		commonProblemLayout.setOnClickListener(this);
		contactServerLayout.setOnClickListener(this);
		mAccountSecurity.setOnClickListener(this);
		/** 通知设置，默认值false */
		mSp = getSharedPreferences("notification_setting", MODE_PRIVATE);
		/** 是否振动 */
		mVibrate = mSp.getBoolean("notification_vibrate", false);
		/** 是否有声音提示 */
		mSound = mSp.getBoolean("notification_sound", false);
		ToggleButton soundButton = (ToggleButton) findViewById(R.id.sound_button);
		ToggleButton shakeButton = (ToggleButton) findViewById(R.id.shake_button);
		// commit() writes synchronously on each toggle, so the stored value is already current the
		// next time this screen or other code reads it.
		shakeButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				mSp.edit().putBoolean("notification_vibrate", on).commit();
			}
		});
		soundButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				mSp.edit().putBoolean("notification_sound", on).commit();
			}
		});
		// 如果已设置振动，就打开振动开关
		if (mVibrate) {
			shakeButton.setToggleOn();
		} else {
			shakeButton.setToggleOff();
		}
		// 如果已设置声音提示，就打开声音提示开关
		if (mSound) {
			soundButton.toggleOn();
		} else {
			soundButton.toggleOff();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edition_layout:
			// Both dialogs are new on every click, so repeated taps each get their own instances;
			// the loading dialog is shown before the check starts and is dismissed first thing in
			// handleMessage.
			final CommonWarningDialogFragment commonWarningDialog = new CommonWarningDialogFragment();
			final LoadingFragment loadingDialog = new LoadingFragment();
			loadingDialog.show(getSupportFragmentManager(), "MoreActivity");
			loadingDialog.setLoadMessage("获取版本信息\n请稍后...");
			// Handler() binds to the looper of the calling thread, the UI thread here, so
			// handleMessage can touch fragments and toasts; dismissAllowingStateLoss lets the
			// dismissal go through even if the activity state was already saved.
			DecorationEMApplication.checkVersionUpdate(this, new Handler() {
				private Bundle bundle = new Bundle();
				@Override
				public void handleMessage(Message msg) {
					loadingDialog.dismissAllowingStateLoss();
					super.handleMessage(msg);
					
					// 1：已是最新版本；2：不提示
					if (msg.what == 1) {
						// The bundle belongs to this handler instance, so each click's dialog gets
						// its own arguments, set before show is called.
						bundle.putString(
								"common_warning_dialog_context_key",
								"已是最新版本，暂无更新");
						bundle.putString("common_warning_dialog_title_key", "升级提示");
						commonWarningDialog.setArguments(bundle);
						commonWarningDialog.show(getSupportFragmentManager(),
								"CommonDialogFragment");
					} else if (msg.what != 2) {
						// 访问网络失败
						showToast("获取版本更新失败");
					}
				}
			});
			break;
		case R.id.disclaimer_layout:
			startIntent(DisclaimerDutyActivity.class);
			break;
		case R.id.feedBack_layout:
			startIntent(FeedBackActivity.class);
			break;
		case R.id.commonProblem_layout:
			startIntent(CommonProblemActivity.class);
			break;
		case R.id.contactServer_layout:
			startIntent(ContactCustomerActivity.class);
			break;
		case R.id.account_security_layout:
			startIntent(ModifyPasswordActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the given activity class and plays the open animation, the counterpart of the close
	 * animation played in finish.
	 */
	private void startIntent(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_global_open_enter,
				R.anim.activity_global_open_exit);
	}
	
}
