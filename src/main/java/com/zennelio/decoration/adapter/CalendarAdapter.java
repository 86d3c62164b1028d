/*
 * Builds one month of cells for a seven-column grid from any date in that month. The constructor
 * works out the blank cells before the 1st, the month length, the given day and today's day.
 * getView, getItem and getDateByClickItem then turn a position into a day by subtracting the
 * blanks and adding one. setCurrentDateTipNum changes the tip and redraws the grid.
 */
package com.zennelio.decoration.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelio.decorationcm.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日历适配器：给7列的GridView提供一个月的日期格子，周日在第一列，1号之前空出相应的格子。
 * 日期格子的tag为Boolean.TRUE，空格子为Boolean.FALSE。
 */
public class CalendarAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private int mYear;

	/** 0-11 */
	private int mMonth;

	/** 传入日期是当月第几天，工作数提示显示在这一格 */
	private int mDay;

	/** 1号之前的空格数 */
	private int mLeadingBlanks;

	/**
	 * This is the real length of the month (28 to 31), read before the calendar is moved to the
	 * 1st.
	 */
	private int mDaysInMonth;

	/** 今天在本月里是第几天，不在本月时为0 */
	private int mToday;

	/** 当天的工作数，为空时不显示 */
	private String mTipNum;

	public CalendarAdapter(Context context, Date date) {
		mInflater = LayoutInflater.from(context);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mDaysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// This runs after the day and the month length are read, because it moves the calendar to
		// the 1st.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. If the 1st is a Wednesday (4), there
		// are 3 blanks, and position 3 shows day 1.
		mLeadingBlanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

		Calendar now = Calendar.getInstance();
		// When the date is in another month, mToday stays 0. Date cells start at day 1, so no cell
		// is highlighted.
		if (now.get(Calendar.YEAR) == mYear && now.get(Calendar.MONTH) == mMonth) {
			mToday = now.get(Calendar.DAY_OF_MONTH);
		}
	}

	@Override
	public int getCount() {
		// The last row is not padded. For example, 3 blanks plus 31 days gives 34 cells.
		return mLeadingBlanks + mDaysInMonth;
	}

	/** 日期格子返回当月第几天，空格子返回null */
	@Override
	public Object getItem(int position) {
		int day = position - mLeadingBlanks + 1;
		return day >= 1 ? Integer.valueOf(day) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.calendar_day_cell_item, parent, false);
		}
		TextView dayView = (TextView) convertView.findViewById(R.id.calendar_day_text);
		TextView tipView = (TextView) convertView.findViewById(R.id.calendar_day_tip);
		int day = position - mLeadingBlanks + 1;
		// A recycled cell may have been today's cell or the tip cell, so its tip, background and
		// colour are reset before use.
		tipView.setVisibility(View.GONE);
		dayView.setBackgroundColor(Color.TRANSPARENT);
		dayView.setTextColor(Color.rgb(51, 51, 51));
		if (day < 1) {
			dayView.setText("");
			convertView.setTag(Boolean.FALSE);
			return convertView;
		}
		dayView.setText(String.valueOf(day));
		convertView.setTag(Boolean.TRUE);
		if (day == mToday) {
			dayView.setBackgroundColor(Color.rgb(74, 144, 226));
			dayView.setTextColor(Color.WHITE);
		}
		// The tip appears only on the cell of the date passed to the constructor, not on today's
		// cell.
		if (day == mDay && mTipNum != null) {
			tipView.setText(mTipNum);
			tipView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/** 取点击位置的日期，格式 yyyy-MM-dd */
	public String getDateByClickItem(int position) {
		// Calendar months start at 0, hence the +1. With 3 blanks, position 5 in month index 2
		// gives day 3, formatted as yyyy-03-03.
		return String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth + 1, position
				- mLeadingBlanks + 1);
	}

	/** 在当天的格子上显示工作数，null 或 "0" 时不显示 */
	public void setCurrentDateTipNum(String num) {
		// An empty string also clears the tip, the same as null or "0".
		if (num == null || num.length() == 0 || "0".equals(num)) {
			mTipNum = null;
		} else {
			mTipNum = num;
		}
		// This redraws the visible cells so the tip appears or disappears at once.
		notifyDataSetChanged();
	}
}
