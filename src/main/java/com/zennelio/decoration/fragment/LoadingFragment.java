/*
 * Shows a spinner and a message that the user cannot close by back or by touch. One instance is
 * shown and dismissed again for each request. A flag set in show and cleared on dismiss ignores
 * repeated shows and dismisses. The message can be changed while the view exists or kept for the
 * next view.
 */
package com.zennelio.decoration.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zennelio.decorationcm.R;

/**
 * 加载中对话框：一个转圈和一行提示文字。同一个实例会在每次请求时再次显示和关闭。
 */
public class LoadingFragment extends DialogFragment {

	/** 提示文字，显示前后都可设置 */
	private String mLoadMessage;

	/**
	 * Non-null only between onCreateView and onDestroyView.
	 */
	private TextView mMessageView;

	/** 已调用show且尚未关闭 */
	private boolean mShowing;

	public static LoadingFragment newInstance() {
		return new LoadingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the back key would close the spinner while a request runs.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// Touches outside the window are ignored too.
			getDialog().setCanceledOnTouchOutside(false);
		}
		View view = inflater.inflate(R.layout.dialog_loading_fragment, container, false);
		mMessageView = (TextView) view.findViewById(R.id.loading_fragment_message);
		if (mLoadMessage != null) {
			mMessageView.setText(mLoadMessage);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so setLoadMessage does not write to a view that is no longer shown. The text
		// stays in mLoadMessage for the next onCreateView.
		mMessageView = null;
	}

	public void setLoadMessage(String message) {
		this.mLoadMessage = message;
		if (mMessageView != null) {
			mMessageView.setText(message);
		}
	}

	/**
	 * A second show while this instance is still showing is ignored.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		if (mShowing) {
			return;
		}
		// The flag is set before super.show, because show only commits a transaction. Until that
		// runs, isAdded() is still false, so a quick second call would get through without the
		// flag.
		mShowing = true;
		super.show(manager, tag);
	}

	/**
	 * Harmless when the dialog is not showing. The spinner holds no state, so the removal is
	 * allowed after the activity saved its state.
	 */
	@Override
	public void dismiss() {
		dismissAllowingStateLoss();
	}

	@Override
	public void dismissAllowingStateLoss() {
		if (!mShowing) {
			return;
		}
		// The flag is cleared first, so even without a fragment manager the next show is allowed.
		mShowing = false;
		if (getFragmentManager() != null) {
			super.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// This also runs when the dialog closes by other paths, which keeps the flag in step.
		mShowing = false;
		super.onDismiss(dialog);
	}
}
