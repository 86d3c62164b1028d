// Stand-in for the AndBase library (com.ab.*): the title bar of AbActivity, a row of a left area,
// the title (a Button) and a right area.
package com.ab.view.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class AbTitleBar extends LinearLayout {

	private final LinearLayout leftLayout;
	private final LinearLayout titleLayout;
	private final LinearLayout rightLayout;
	private final Button titleTextButton;
	private View.OnClickListener leftListener;

	public AbTitleBar(Context context) {
		this(context, null);
	}

	public AbTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.DKGRAY);
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density + 0.5f));

		leftLayout = new LinearLayout(context);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(leftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		titleLayout = new LinearLayout(context);
		titleLayout.setGravity(Gravity.CENTER);
		titleTextButton = new Button(context);
		titleTextButton.setBackgroundColor(Color.TRANSPARENT);
		titleTextButton.setTextColor(Color.WHITE);
		titleTextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTextButton.setSingleLine(true);
		titleLayout.addView(titleTextButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(titleLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

		rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public Button getTitleTextButton() {
		return titleTextButton;
	}

	public void setTitleText(String text) {
		titleTextButton.setText(text);
	}

	public void setTitleBarBackground(int resId) {
		setBackgroundResource(resId);
	}

	@SuppressWarnings("deprecation")
	public void setTitleBarBackgroundDrawable(Drawable drawable) {
		setBackgroundDrawable(drawable);
	}

	/** Places the title inside its area and the right views inside theirs. */
	public void setTitleBarGravity(int titleGravity, int rightGravity) {
		titleLayout.setGravity(titleGravity | Gravity.CENTER_VERTICAL);
		rightLayout.setGravity(rightGravity | Gravity.CENTER_VERTICAL);
	}

	/** Inflates the layout into the left area. */
	public void addLeftView(int layoutResId) {
		View view = LayoutInflater.from(getContext()).inflate(layoutResId, leftLayout, false);
		leftLayout.addView(view);
		applyLeftListener(view);
	}

	/** The listener for the left views and their clickable children. */
	public void setleftViewOnClickListener(View.OnClickListener listener) {
		leftListener = listener;
		for (int i = 0; i < leftLayout.getChildCount(); i++) {
			applyLeftListener(leftLayout.getChildAt(i));
		}
	}

	private void applyLeftListener(View view) {
		if (leftListener != null) {
			view.setOnClickListener(leftListener);
			applyToClickableChildren(view);
		}
	}

	private void applyToClickableChildren(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.isClickable()) {
					child.setOnClickListener(leftListener);
				}
				applyToClickableChildren(child);
			}
		}
	}

	public void addRightView(View view) {
		rightLayout.addView(view);
	}

	/** Inflates the layout into the right area. */
	public void addRightView(int layoutResId) {
		addRightView(LayoutInflater.from(getContext()).inflate(layoutResId, rightLayout, false));
	}
}
