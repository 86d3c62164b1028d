/*
 * Shows a DatePicker with OK and cancel buttons. On OK, the date goes to the listener as
 * yyyy-MM-dd, along with a quarter and a half-year index that are 0 unless their flags are set.
 * Both buttons close the dialog. The flags and title must be set before the view is built; the
 * listener is passed to each show call.
 */
package com.zennelio.decoration.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zennelio.decorationcm.R;

import java.util.Locale;

/**
 * 日期选择对话框，确定时把 yyyy-MM-dd 交给 DatePickerOnOkClickListener。选了显示季度或半年时，
 * 同时给出所选日期的季度（1-4）和半年（1-2），否则为0。
 */
public class DatePickerFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * When set, the quarter index (1 to 4) is passed to the listener.
	 */
	private boolean mShowQuatry;

	/**
	 * When set, the half-year index (1 to 2) is passed to the listener.
	 */
	private boolean mShowHalfYear;

	private String mTitleContext;

	private DatePicker mDatePicker;

	private DatePickerOnOkClickListener mListener;

	public static DatePickerFragment newInstance() {
		return new DatePickerFragment();
	}

	public void setShowQuatry(boolean showQuatry) {
		this.mShowQuatry = showQuatry;
	}

	public void setShowHalfYear(boolean showHalfYear) {
		this.mShowHalfYear = showHalfYear;
	}

	public void setTitleContext(String titleContext) {
		this.mTitleContext = titleContext;
	}

	public void show(FragmentManager manager, String tag, DatePickerOnOkClickListener listener) {
		// The listener is replaced even when the dialog is already open, so the latest caller gets
		// the result.
		this.mListener = listener;
		// The same instance is shown on every tap; a tap while it is open is ignored.
		if (!isAdded()) {
			super.show(manager, tag);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.dialog_date_picker_fragment, container, false);
		if (mTitleContext != null) {
			((TextView) view.findViewById(R.id.date_picker_title)).setText(mTitleContext);
		}
		// Kept so onClick can read the chosen date.
		mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
		view.findViewById(R.id.date_picker_ok_btn).setOnClickListener(this);
		view.findViewById(R.id.date_picker_cancel_btn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.date_picker_ok_btn && mListener != null) {
			// DatePicker months run from 0 to 11.
			int month = mDatePicker.getMonth();
			String date = String.format(Locale.US, "%04d-%02d-%02d", mDatePicker.getYear(),
					month + 1, mDatePicker.getDayOfMonth());
			// For month index 7, the quarter is 7/3+1 = 3 and the half-year is 7/6+1 = 2.
			mListener.onBack(date, mShowQuatry ? month / 3 + 1 : 0, mShowHalfYear ? month / 6 + 1 : 0);
		}
		// Cancel closes the dialog without calling the listener.
		dismissAllowingStateLoss();
	}

	/**
	 * Receives the formatted date and the two indexes; an index is 0 when its flag is off.
	 */
	public interface DatePickerOnOkClickListener {

		public void onBack(String selectDate, int quatry, int halfYearId);
	}
}
