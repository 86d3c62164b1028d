/*
 * Shows the text of one common-problem answer under a title, both passed in as intent extras. The
 * title bar gets a fixed background, the title (shortened when long) and a back control that calls
 * finish. The answer text goes into a single text view, and closing plays a custom exit animation.
 */
package com.zennelio.decoration.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.adapter.CommonProblemAdater;
import com.zennelio.decoration.model.CommonProblemModel;
import com.zennelio.decorationcm.R;

/**
 * 常见问题详情页面
 * 
 */
public class CommonProblemDetailActivity extends AbActivity {

	/** 日志标记 */
	public static final String TAG = "CommonProblemActivity";

	private ListView mListView;
	private CommonProblemAdater mAdapter;
	private CommonProblemModel.CommonProblemDetailModel detailModel;
	private CommonProblemModel model;

	private String mTitle;
	private String mInfo;

	private AbTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.common_problem_detail_layout);

		// Both extras are read once in onCreate. mTitle is used right away through length(), so
		// the caller must supply the title_name extra.
		mInfo = getIntent().getStringExtra("message_type_key");
		// Titles over 8 characters are cut to their first 8 plus two dots, so a 12-character title
		// shows as 10 characters, while one of exactly 8 stays whole.
		mTitle = getIntent().getStringExtra("title_name");
		// 获得标题栏对象
		titleBar = this.getTitleBar();
		// 设置标题栏背景
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		// 标题过长时截取前8个字符
		titleBar.setTitleText(mTitle.length() > 8 ? mTitle.substring(0, 8) + ".." : mTitle);
		// 设置标题栏对齐方式
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		// The back control's click goes through finish, so it also gets the close animation below.
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		titleBar.setleftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTextView = (TextView) findViewById(R.id.commonProblemTextView);
		mTextView.setText(mInfo);

	}

	private TextView mTextView;

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish so this animation pair replaces the default exit
		// transition for every way the screen closes.
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

}
