/*
 * Shows a fixed list of common questions and answers read from two string-array resources.
 * onCreate sets up the title bar, and initial gives both arrays side by side to
 * CommonProblemAdater for the list view. Nothing is fetched from the network. The title-bar back
 * arrow calls finish, which adds the closing animation.
 */
package com.zennelio.decoration.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.adapter.CommonProblemAdater;
import com.zennelio.decoration.model.CommonProblemModel;
import com.zennelio.decorationcm.R;

/**
 * 
 * 常见问题列表Activity
 * 
 */
public class CommonProblemActivity extends AbActivity {

	public static final String TAG = "CommonProblemActivity";

	/** 标题栏*/
	private AbTitleBar titleBar;
	/** 常见问题列表*/
	private ListView mListView;
	/** Data*/
	private CommonProblemModel model;
	private CommonProblemModel.CommonProblemDetailModel detailModel;
	/** Adapter*/
	private CommonProblemAdater mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.common_problem_manager_layout);

		// TitleBar
		titleBar = this.getTitleBar();
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("常 见 问 题");
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);

		titleBar.setleftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonProblemActivity.this.finish();
			}
		});

		// 初始化相关View
		initial();
	}

	/**
	 * 初始化相关View
	 */
	private void initial() {
		
		// 初始化常见问题列表
		Resources res = getResources();
		// The questions and answers come from two separate resources and are passed together, so
		// their order in the two arrays should match.
		String[] problemList = res.getStringArray(R.array.common_problem_list);
		String[] answerList = res.getStringArray(R.array.common_answer_list);
		mListView = new ListView(getApplicationContext());
		// The list used is the one from the inflated layout.
		mListView = (ListView) findViewById(R.id.common_problem_listview);
		mAdapter = new CommonProblemAdater(this, problemList, answerList);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void finish() {
		super.finish();
		// Uses the global close transition, so leaving this screen animates the same way as the
		// comment list.
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

}
