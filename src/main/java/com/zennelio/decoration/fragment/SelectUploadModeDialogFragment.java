/*
 * Offers two photo sources and a cancel button. A source tap sends that button's view id as
 * Message.what to the Handler, if one is set. Every tap then closes the dialog.
 */
package com.zennelio.decoration.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zennelio.decorationcm.R;

/**
 * 选择头像来源：拍照或从相册选择。点击后把按钮 id 作为 Message.what 发给 Handler，然后关闭。
 */
public class SelectUploadModeDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * With no handler, the buttons only close the dialog.
	 */
	private Handler mHandler;

	public void setmHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.dialog_select_upload_mode_fragment, container, false);
		view.findViewById(R.id.take_photo_btn).setOnClickListener(this);
		view.findViewById(R.id.open_album_btn).setOnClickListener(this);
		view.findViewById(R.id.select_upload_mode_cancel_btn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if ((id == R.id.take_photo_btn || id == R.id.open_album_btn) && mHandler != null) {
			Message msg = mHandler.obtainMessage();
			// The receiver compares what with R.id.take_photo_btn or R.id.open_album_btn to choose
			// the source.
			msg.what = id;
			mHandler.sendMessage(msg);
		}
		// Cancel reaches only this line, so it closes without sending anything.
		dismissAllowingStateLoss();
	}
}
