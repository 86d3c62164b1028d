/*
 * Shows the detail of one evaluation by hosting WorkerNodesDetailReplyFragment in the layout's
 * fragment container, under a title bar whose left view closes the screen. The fragment is added
 * only on a fresh start, and finish plays the shared close animation.
 */
package com.zennelio.decoration.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.fragment.WorkerNodesDetailReplyFragment;
import com.zennelio.decorationcm.R;

public class MyEvalutionDetailActivity extends AbActivity {

	private FrameLayout mFrameLayoutContainer;
	
	public static final String TAG = "MyEvalutionDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.my_evalution_customer_detail_layout);
		mFrameLayoutContainer = (FrameLayout) findViewById(R.id.fragment_container);
		// 标题栏
		AbTitleBar titleBar = getTitleBar();
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("评价详情");
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		titleBar.setleftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEvalutionDetailActivity.this.finish();
			}
		});
		// 评价回复内容 (after a recreation the fragment manager restores the one added before)
		if (savedInstanceState == null) {
			WorkerNodesDetailReplyFragment freamgent = new WorkerNodesDetailReplyFragment();
			// commit() schedules the add rather than running it at once, so the fragment's views
			// appear after onCreate returns.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, freamgent).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		// Every call to finish, including the one from the title bar button, plays the same close
		// animation as the other screens.
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

}
