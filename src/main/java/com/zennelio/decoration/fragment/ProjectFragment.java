/*
 * Hosts three project-type list pages in a swipeable pager with a tab strip on top. Each page is a
 * ProjecTypeFragment built with a different type string, and the pager starts on the first one.
 * The tab strip is bound to the pager after the adapter is set, and its text is 15dp converted to
 * pixels.
 */
package com.zennelio.decoration.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.zennelio.decoration.adapter.ProjectRootAdapter;
import com.zennelio.decoration.view.CustomViewPager;
import com.zennelio.decoration.view.PagerSlidingTabStrip;
import com.zennelio.decorationcm.R;

import java.util.ArrayList;

public class ProjectFragment extends BasicFragment {

	private PagerSlidingTabStrip tabs;
	private CustomViewPager mPager;// 页卡内容
	private AbActivity mAbActivity;
	private ArrayList<Fragment> fragmentsList;
	/**
	 * Given to the tab strip through setHandler; its method only reads arg1.
	 */
	private Handler handler = new Handler(){
		public void handlerMessage(Message msg) {
			int change_index = msg.arg1;
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAbActivity = (AbActivity) getActivity();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_project_root_layout;
	}
	
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		
		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		mPager = (CustomViewPager) rootView.findViewById(R.id.vPager);
		tabs.setHandler(handler);
		fragmentsList = new ArrayList<Fragment>();
		Fragment workingNowFragment = ProjecTypeFragment.newInstance("1");
		Fragment workingDoneFragment = ProjecTypeFragment.newInstance("2");
		Fragment workingOrderFragment = ProjecTypeFragment.newInstance("0");
		fragmentsList.add(workingNowFragment);
		fragmentsList.add(workingDoneFragment);
		fragmentsList.add(workingOrderFragment);
		// The child pages live in this fragment's child manager, so they come and go with it.
		mPager.setAdapter(new ProjectRootAdapter(getChildFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// Bound after the adapter is set, so the strip can read the page count.
		tabs.setViewPager(mPager);
		tabs.setTextSize(AbViewUtil.dip2px(mAbActivity,15));
	}

}
