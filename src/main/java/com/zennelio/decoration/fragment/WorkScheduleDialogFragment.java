/*
 * Shows one work-schedule text, passed through the arguments bundle, with a close button.
 */
package com.zennelio.decoration.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zennelio.decorationcm.R;

/**
 * 显示一条工作安排的内容。
 */
public class WorkScheduleDialogFragment extends DialogFragment {

	/**
	 * The key for the text in the arguments bundle.
	 */
	private static final String MSG_KEY = "work_schedule_msg";

	/**
	 * The arguments bundle is kept by the fragment manager and restored on a rebuild, so the text
	 * survives even through this constructor.
	 */
	public WorkScheduleDialogFragment() {
	}

	public WorkScheduleDialogFragment(String msg) {
		Bundle args = new Bundle();
		args.putString(MSG_KEY, msg);
		// The text goes into the arguments, not a field, so it is restored along with them.
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.dialog_work_schedule_fragment, container, false);
		// Without arguments, the layout's own text is kept.
		if (getArguments() != null) {
			((TextView) view.findViewById(R.id.work_schedule_message)).setText(getArguments()
					.getString(MSG_KEY));
		}
		view.findViewById(R.id.work_schedule_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		return view;
	}
}
