/*
 * Shows a fixed contact text under a centred title bar whose left view closes the screen. Closing
 * goes through the overridden finish, so the left view and the system back key both leave with the
 * same close animation.
 */
package com.zennelio.decoration.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decorationcm.R;

/**
 * 联系客服页面
 * 
 */
public class ContactCustomerActivity extends AbActivity {

	/** 日志标记 */
	public static final String TAG = "ContactCustomerActivity";

	/**
	 * Kept from onCreate; it is assigned once and only configured there.
	 */
	private AbTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is set first, so the later findViewById for the contact text finds a view.
		setAbContentView(R.layout.contact_customer_layout);

		// 获得标题栏对象
		titleBar = this.getTitleBar();
		// 设置标题栏背景
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("联 系 客 服");
		// 设置标题栏对齐方式
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		// Calling finish() here goes through the override below, so the close animation also plays
		// for this tap.
		titleBar.setleftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.contactCustomerTextView))
				.setText(R.string.contact_customer_text);
	}

	/**
	 * Overridden so the back view and the system back both play the shared close animation.
	 */
	@Override
	public void finish() {
		super.finish();
		// The close animation is set right after super.finish(), as the platform requires.
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

}
