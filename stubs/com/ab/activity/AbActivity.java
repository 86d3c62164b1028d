// Stand-in for the AndBase library (com.ab.*): the base screen. Its window holds ab_base, a
// RelativeLayout with the AbTitleBar on top and the content area under it; setAbContentView fills
// the content area, while setContentView (not overridden) replaces the whole window, title bar
// included.
package com.ab.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends FragmentActivity {

	public RelativeLayout ab_base;
	public LayoutInflater mInflater;
	/** The preferences file "app_share". */
	public SharedPreferences abSharedPreferences;
	private AbTitleBar mAbTitleBar;
	private RelativeLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		abSharedPreferences = getSharedPreferences("app_share", Context.MODE_PRIVATE);

		ab_base = new RelativeLayout(this);
		mAbTitleBar = new AbTitleBar(this);
		mAbTitleBar.setId(View.generateViewId());
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ab_base.addView(mAbTitleBar, barParams);

		contentLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.BELOW, mAbTitleBar.getId());
		ab_base.addView(contentLayout, contentParams);

		setContentView(ab_base, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Replaces the content area's views with the inflated layout. */
	public void setAbContentView(int layoutResId) {
		contentLayout.removeAllViews();
		contentLayout.addView(mInflater.inflate(layoutResId, null),
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** A toast showing the inflated layout, with text in its first TextView. */
	public void showToast(int layoutResId, String text) {
		View view = mInflater.inflate(layoutResId, null);
		TextView textView = findTextView(view);
		if (textView != null) {
			textView.setText(text);
		}
		Toast toast = new Toast(this);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
