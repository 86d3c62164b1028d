/*
 * Supplies a caller-built list of fragments to a ViewPager and titles each page by position from a
 * five-entry title array.
 */
package com.zennelio.decoration.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class NodesDetailFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Titles are matched by index, so the fragment list must hold no more than five entries or
	 * getPageTitle goes out of bounds.
	 */
	private final String[] WORKER_TITLES = { "应知应做 ", "实景照片", "延误原因", "验收结果","回复" };
	private ArrayList<Fragment> fragmentsList;

	public NodesDetailFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public NodesDetailFragmentAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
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
