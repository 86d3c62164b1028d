/*
 * Feeds a ViewPager its tab pages from a caller-supplied fragment list and titles each page by its
 * position in a three-entry array.
 */
package com.zennelio.decoration.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ProjectRootAdapter extends FragmentPagerAdapter {
	private final String[] WORKER_TITLES = { "正在施工", "已完成项目", "预约项目" };
	private ArrayList<Fragment> fragmentsList;

	public ProjectRootAdapter(FragmentManager fm) {
		super(fm);
	}

	public ProjectRootAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		// Only this constructor sets the list that getItem, getCount and getPageTitle read. The
		// list should hold at most three fragments to match the titles.
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	public CharSequence getPageTitle(int position) {
		Fragment fragment = this.fragmentsList.get(position);
		fragment.getTag();
		return this.WORKER_TITLES[position];
	}

	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
}
