/*
 * A TextView that only adds a public offset field. Nothing in this class reads it; callers set it
 * and read it themselves.
 */
package com.zennelio.decoration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 回复内容的TextView，offset 为行内文字左侧（头像一栏）所占的宽度，像素。
 */
public class MyTextView extends TextView {

	public int offset;

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
