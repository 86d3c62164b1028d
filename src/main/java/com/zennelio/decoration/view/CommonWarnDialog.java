/*
 * Builds an alert dialog whose content is an inflated layout with a title, a message, an OK button
 * and a cancel button. Each constructor stores its strings in fields and then calls
 * initDialogView, which reads those fields, so they must be set before that call. The listener
 * setters work on the button views found there and can be called after construction.
 */
package com.zennelio.decoration.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zennelio.decorationcm.R;

public class CommonWarnDialog extends AlertDialog.Builder {
	/** 弹窗的标题 */
	private String mDialogTitleStr;
	/** 弹窗的内容 */
	private String mDialogMsgStr;
	/** 弹窗的确定按钮内容 */
	private String mDialogOkStr;
	/** 弹窗的取消按钮内容 */
	private String mDialogCancelStr;

	private OnClickListener mDialogOkClickListener;

	private TextView mDialogTitle;
	private TextView mDialogMessage;
	private Button mDialogOk;
	private Button mDialogCancel;

	public CommonWarnDialog(Context context, String title, String msg) {
		super(context);
		this.mDialogTitleStr = title;
		this.mDialogMsgStr = msg;
		initDialogView(context);
	}

	public CommonWarnDialog(Context context, String title, String msg,
			String ok, String cancel) {
		super(context);
		this.mDialogTitleStr = title;
		this.mDialogMsgStr = msg;
		this.mDialogOkStr = ok;
		this.mDialogCancelStr = cancel;
		initDialogView(context);
	}

	/**
	 * Like the first constructor, with a dialog theme and the OK button's listener.
	 */
	@SuppressLint("NewApi")
	public CommonWarnDialog(Context context, String title, String msg,
			OnClickListener onClickListener, int theme) {
		super(context, theme);

		this.mDialogTitleStr = title;
		this.mDialogMsgStr = msg;
		this.mDialogOkClickListener = onClickListener;
		initDialogView(context);
	}

	/**
	 * Inflates with a null parent, so the layout root gets no parent layout params; setView then
	 * hands it to the builder.
	 */
	private void initDialogView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_dialog_warn_view, null);
		this.setView(view);
		mDialogTitle = (TextView) view.findViewById(R.id.warn_title);
		mDialogMessage = (TextView) view.findViewById(R.id.warn_msg);
		mDialogOk = (Button) view.findViewById(R.id.dialog_button_ok);
		mDialogCancel = (Button) view.findViewById(R.id.dialog_button_cancel);

		mDialogTitle.setText(mDialogTitleStr);
		mDialogMessage.setText(mDialogMsgStr);
		
		// Null or empty button text keeps the text the layout defines; for example, the
		// three-argument constructors pass no OK text, so the layout's own label stays.
		if(mDialogOkStr != null && !mDialogOkStr.equals("")){
			mDialogOk.setText(mDialogOkStr);
		}
		
		if(mDialogCancelStr != null && !mDialogCancelStr.equals("")){
			mDialogCancel.setText(mDialogCancelStr);
		}
		// Under the first two constructors the listener field is still null here, so OK has no
		// handler until setOkListener is called.
		mDialogOk.setOnClickListener(mDialogOkClickListener);
	}

	public void setOkListener(OnClickListener onClickListener) {
		mDialogOk.setOnClickListener(onClickListener);
	}

	/**
	 * The cancel button only gets a handler through this method, and each call replaces the
	 * previous one.
	 */
	public void setCancelListener(OnClickListener onClickListener) {
		mDialogCancel.setOnClickListener(onClickListener);
	}
}
