/*
 * Shows a title, a message, and confirm and cancel buttons. The texts come from setMessage and the
 * arguments, and onStart sizes the window. Either button dismisses the dialog. Confirm first sends
 * an empty message to the Handler set with setmHandler. A flag cleared by each show lets only the
 * first dismiss that follows do anything.
 */
package com.zennelio.decoration.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zennelio.decoration.global.Constant;
import com.zennelio.decorationcm.R;

/**
 * 确认对话框：标题、内容、确定和取消按钮。文字来自参数 dialog_title、dialog_context、dialog_confirm、
 * dialog_cancle 或 setMessage，缺省时用布局里的文字。确定时向 setmHandler 的 Handler 发一条消息。
 */
public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Held until the fragment is gone. A null handler means confirm only closes the dialog.
	 */
	private Handler mHandler;

	/** 对话框内容 */
	private String mMessage;

	/** 调用方给出的标记（版本更新时为"1"），保存备用 */
	private String mFlag;

	/** 已经关闭过，之后的关闭不再处理 */
	private boolean mDismissing;

	public static ConfirmDialogFragment newInstance() {
		return new ConfirmDialogFragment();
	}

	public void setmHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public void setFlag(String flag) {
		this.mFlag = flag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.dialog_confirm_fragment, container, false);
		TextView title = (TextView) view.findViewById(R.id.title_message);
		TextView message = (TextView) view.findViewById(R.id.text_message);
		Button confirm = (Button) view.findViewById(R.id.btn_confirmation);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);

		// setMessage is applied first, so a non-empty dialog_context argument set below replaces
		// it.
		if (mMessage != null) {
			message.setText(mMessage);
		}
		Bundle args = getArguments();
		if (args != null) {
			// Each argument replaces the layout's text only when it is non-empty.
			setTextIfGiven(title, args.getString(Constant.INTENT_PUT_VALUE_KEY_OF_DIALOG_TITLE));
			setTextIfGiven(message, args.getString(Constant.INTENT_PUT_VALUE_KEY_OF_DIALOG_CONTEXT));
			setTextIfGiven(confirm, args.getString(Constant.INTENT_PUT_VALUE_KEY_OF_DIALOG_CONFIRM));
			setTextIfGiven(cancel, args.getString(Constant.INTENT_PUT_VALUE_KEY_OF_DIALOG_CANCLE));
		}
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		return view;
	}

	private static void setTextIfGiven(TextView view, String text) {
		if (text != null && text.length() > 0) {
			view.setText(text);
		}
	}

	/**
	 * Gives the window a fixed size (4/5 of the screen width, 240dp high), which subclasses read
	 * back after super.onStart() and may shrink.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// For example, at density 2.0 the height is 480 px, and on a 1080 px wide screen the
			// width is 864 px.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, dm);
			getDialog().getWindow().setLayout(dm.widthPixels * 4 / 5, height);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirmation && mHandler != null) {
			// The message comes from obtainMessage with no what or data set. The handler learns
			// only that confirm was pressed.
			mHandler.sendMessage(mHandler.obtainMessage());
		}
		// This runs for both buttons, so cancel just closes the dialog.
		dismissAllowingStateLoss();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Resetting the flag lets the same instance be shown and dismissed again.
		mDismissing = false;
		super.show(manager, tag);
	}

	/**
	 * Callers also dismiss from their handler after the dialog closed itself, so only the first
	 * dismiss after a show does anything.
	 */
	@Override
	public void dismiss() {
		// When the fragment has no fragment manager, nothing happens and the flag stays false.
		if (!mDismissing && getFragmentManager() != null) {
			mDismissing = true;
			super.dismiss();
		}
	}

	@Override
	public void dismissAllowingStateLoss() {
		if (!mDismissing && getFragmentManager() != null) {
			mDismissing = true;
			super.dismissAllowingStateLoss();
		}
	}
}
