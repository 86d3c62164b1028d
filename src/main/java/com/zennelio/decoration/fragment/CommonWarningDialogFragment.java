/*
 * Shows a title, a message and one OK button. Both texts come from the arguments bundle, and OK
 * closes the dialog.
 */
package com.zennelio.decoration.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zennelio.decoration.global.Constant;
import com.zennelio.decorationcm.R;

/**
 * 提示对话框：标题、内容和一个确定按钮，文字来自参数 common_warning_dialog_title_key 和
 * common_warning_dialog_context_key。
 */
public class CommonWarningDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getDialog() is null when the fragment is embedded instead of shown as a dialog. The
		// title feature must be requested before the window's content is set, so it is done here.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.dialog_common_warning_fragment, container, false);
		Bundle args = getArguments();
		if (args != null) {
			String title = args.getString(Constant.COMMON_WARNING_DIALOG_TITLE_KEY);
			// Without a title argument, the layout's own title text is kept.
			if (title != null) {
				((TextView) view.findViewById(R.id.common_warning_title)).setText(title);
			}
			((TextView) view.findViewById(R.id.common_warning_message)).setText(args
					.getString(Constant.COMMON_WARNING_DIALOG_CONTEXT_KEY));
		}
		view.findViewById(R.id.common_warning_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Allowing state loss lets the tap close the dialog even after the activity has
				// saved its state.
				dismissAllowingStateLoss();
			}
		});
		return view;
	}
}
