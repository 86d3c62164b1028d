/*
 * A ViewPager with no added behaviour. It only provides the two usual constructors, for code and
 * for layout inflation.
 */
package com.zennelio.decoration.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 页面容器，用于标签页下方的内容切换。
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
