/*
 * Exercises the home tab's month calendar and picture pager, the day-plan screen opened by tapping
 * a day, and the add-plan form with its project and date pickers. Helpers find the home fragment
 * by its tag, locate a day's calendar cell by the Integer the adapter holds for it, and read a
 * cell's tip through a freshly made adapter view. openDay taps a day and waits until either the
 * content panel or the failure panel shows. returnTo plays a pause, stop, restart, start and
 * resume pass through the instrumentation; the tests use it to make a screen reload. Network loss
 * is simulated by stopping the test server and nulling it, or by clearing the active NetworkInfo.
 */
package com.zennelio.decoration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.decoration.activity.AddScheduleActivity;
import com.zennelio.decoration.activity.ImageBrowseActivity;
import com.zennelio.decoration.activity.MainActivity;
import com.zennelio.decoration.activity.WorkScheduleActivity;
import com.zennelio.decorationcm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The home tab's calendar and pictures, a day's plans, adding a plan. */
public class HomePlansTest extends AppTestBase {

	private static String fmt(String pattern, Calendar c) {
		// A new format per call uses the default locale and time zone, the same ones
		// Calendar.getInstance uses in the tests.
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	private static View home(MainActivity main) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("tabHome");
		return f.getView();
	}

	/** The position of the given day's cell in the month shown. */
	private static int cell(GridView grid, int day) {
		// Scans every adapter item and returns the first that equals the day as an Integer; an
		// item of any other type never matches.
		for (int p = 0; p < grid.getAdapter().getCount(); p++)
			if (Integer.valueOf(day).equals(grid.getAdapter().getItem(p)))
				return p;
		throw new AssertionError("no cell for day " + day);
	}

	/** Taps the calendar cell of the given day of the month shown. */
	private static void tapDay(View home, int day) {
		GridView grid = (GridView) home.findViewById(R.id.calendar_GridView);
		int p = cell(grid, day);
		// The view comes from the adapter, not from the grid's children, so a cell works even if
		// not laid out; p is passed as both position and id.
		grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
	}

	/** The tip text on the cell of the given day, or null when none shows. */
	private static String tip(View home, int day) {
		GridView grid = (GridView) home.findViewById(R.id.calendar_GridView);
		// A fresh view made with no convertView reflects the adapter's current data.
		TextView t = (TextView) grid.getAdapter().getView(cell(grid, day), null, grid).findViewById(R.id.calendar_day_tip);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	private static WorkScheduleActivity openDay(MainActivity main, int day) {
		tapDay(home(main), day);
		WorkScheduleActivity w = next(main);
		// Either panel ends the wait, so callers can test both a load that worked and one that
		// failed.
		waitUntil(() -> w.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE
				|| w.findViewById(R.id.content_failed_lay).getVisibility() == View.VISIBLE);
		return w;
	}

	private static String rows(Activity a) {
		return texts(a.findViewById(R.id.common_problem_listview));
	}

	private static AddScheduleActivity openAdd(WorkScheduleActivity w) {
		w.findViewById(R.id.rightButton).performClick();
		AddScheduleActivity add = next(w);
		// The project field fills only when the projects have loaded, so the form is ready once it
		// has text.
		waitUntil(() -> ((TextView) add.findViewById(R.id.add_schedule_layout_by_project)).getText().length() > 0);
		return add;
	}

	/** The user comes back to a screen: it pauses, stops, restarts and resumes. */
	private static void returnTo(Activity a) {
		android.app.Instrumentation i = ShadowInstrumentation.getInstrumentation();
		// This order mirrors leaving a screen and coming back to it; the restart, start and resume
		// steps are what trigger a reload.
		i.callActivityOnPause(a);
		i.callActivityOnStop(a);
		i.callActivityOnRestart(a);
		i.callActivityOnStart(a);
		i.callActivityOnResume(a);
	}

	@Test
	public void homeTabShowsTheMonthTodaysCountAndThePictures() {
		View home = home(login());
		Calendar today = Calendar.getInstance();
		assertEquals(fmt("yyyy年MM月", today), ((TextView) home.findViewById(R.id.current_date_textview)).getText().toString());
		// Today's tip shows the count of today's plans on the test server, two.
		assertEquals("2", tip(home, today.get(Calendar.DAY_OF_MONTH)));
		ViewPager pager = ((com.ab.view.sliding.AbSlidingPlayView) home.findViewById(R.id.slidingPlayView)).getViewPager();
		assertEquals(2, pager.getAdapter().getCount());
		// The indicator has one dot per picture.
		assertEquals(2, ((android.view.ViewGroup) home.findViewById(R.id.pager_indicator)).getChildCount());
		assertEquals(View.GONE, home.findViewById(R.id.default_pic_view).getVisibility());
	}

	@Test
	public void monthArrowsMoveTheCalendar() {
		View home = home(login());
		Calendar c = Calendar.getInstance();
		TextView header = (TextView) home.findViewById(R.id.current_date_textview);
		home.findViewById(R.id.last_month).performClick();
		c.add(Calendar.MONTH, -1);
		assertEquals(fmt("yyyy年MM月", c), header.getText().toString());
		GridView grid = (GridView) home.findViewById(R.id.calendar_GridView);
		// The month's last cell holds its day count, for example 30 for a 30-day month.
		assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getItem(grid.getAdapter().getCount() - 1));
		// Caps the day at 28 so it exists in every month; the previous month shows no tips.
		assertNull(tip(home, Math.min(c.get(Calendar.DAY_OF_MONTH), 28)));
		// Two steps forward from the previous month land on the next month.
		home.findViewById(R.id.next_month).performClick();
		home.findViewById(R.id.next_month).performClick();
		c.add(Calendar.MONTH, 2);
		assertEquals(fmt("yyyy年MM月", c), header.getText().toString());
		assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getItem(grid.getAdapter().getCount() - 1));
	}

	@Test
	public void tappingAPictureOpensTheImageBrowserOnIt() {
		MainActivity main = login();
		ViewPager pager = ((com.ab.view.sliding.AbSlidingPlayView) home(main).findViewById(R.id.slidingPlayView)).getViewPager();
		pager.setCurrentItem(1, false);
		idle();
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
		page.performClick();
		Intent it = shadowOf(main).peekNextStartedActivity();
		// The browser gets position 1 of the two picture URLs and shows 2/2.
		assertEquals(1, it.getIntExtra("image_position_key", -1));
		assertEquals(2, ((ArrayList<?>) it.getSerializableExtra("image_url_list_key")).size());
		ImageBrowseActivity browse = next(main);
		assertEquals("2/2", ((TextView) browse.findViewById(R.id.show_current_pagnum)).getText().toString());
	}

	@Test
	public void tappingADayListsItsPlansAndAPlanShowsItsText() {
		MainActivity main = login();
		WorkScheduleActivity w = openDay(main, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// The day screen gets the tapped date as yyyy-MM-dd under time_key.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), w.getIntent().getStringExtra("time_key"));
		assertTrue(texts(w.getWindow().getDecorView()).contains("今日工作安排"));
		String rows = rows(w);
		assertTrue(rows, rows.contains("09:00 检查墙面贴砖进度") && rows.contains("14:00 与业主确认开工日期"));
		ListView list = (ListView) w.findViewById(R.id.common_problem_listview);
		// Tapping the second row opens a dialog with that plan's text.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(texts(dialogView(w, "WorkScheduleDialogFragment")).contains("14:00 与业主确认开工日期"));
	}

	/** A reload on return that fails, after the plans loaded, shows the failure panel rather than the old plans. */
	@Test
	public void failedReloadShowsTheFailurePanel() {
		WorkScheduleActivity w = openDay(login(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		assertTrue(rows(w).contains("09:00 检查墙面贴砖进度"));
		// The server is stopped and set to null so the reload on return fails.
		server.stop();
		server = null;
		returnTo(w);
		settle(1500);
		assertEquals(View.VISIBLE, w.findViewById(R.id.content_failed_lay).getVisibility());
		// The failure panel replaces the plans that had already loaded.
		assertEquals(View.GONE, w.findViewById(R.id.content_layout).getVisibility());
	}

	@Test
	public void dayPlansComeBackWhenTheNetworkReturns() {
		MainActivity main = login();
		WorkScheduleActivity w = openDay(main, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		ListView list = (ListView) w.findViewById(R.id.common_problem_listview);
		ConnectivityManager cm = (ConnectivityManager) w.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current NetworkInfo is saved so it can be put back.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the return shows the network panel and hides the list.
		shadowOf(cm).setActiveNetworkInfo(null);
		returnTo(w);
		idle();
		assertEquals(View.VISIBLE, w.findViewById(R.id.net_failed_lay).getVisibility());
		assertFalse(list.isShown());
		// Restoring the network and returning again reloads the plans.
		shadowOf(cm).setActiveNetworkInfo(online);
		returnTo(w);
		idle();
		waitUntil(() -> w.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, w.findViewById(R.id.net_failed_lay).getVisibility());
		assertTrue(list.isShown());
		assertTrue(rows(w), rows(w).contains("09:00 检查墙面贴砖进度"));
	}

	@Test
	public void aDayWithoutPlansShowsTheNoDataPanel() {
		MainActivity main = login();
		// The previous month's day 1 has no plans.
		home(main).findViewById(R.id.last_month).performClick();
		WorkScheduleActivity w = openDay(main, 1);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// The header reads the tapped date as MM月dd日 followed by 工作安排.
		assertTrue(texts(w.getWindow().getDecorView()).contains(fmt("MM月dd日", c) + "工作安排"));
		assertEquals(View.VISIBLE, w.findViewById(R.id.content_no_value).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.content_layout).getVisibility());
	}

	@Test
	public void addingAPlanForTodayShowsInTheDayAndRaisesTheHomeCount() {
		MainActivity main = login();
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		WorkScheduleActivity w = openDay(main, day);
		AddScheduleActivity add = openAdd(w);
		// The form defaults to today's date and the first project.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				((TextView) add.findViewById(R.id.add_schedule_layout_by_time)).getText().toString());
		assertEquals("阳光小区3-201", ((TextView) add.findViewById(R.id.add_schedule_layout_by_project)).getText().toString());
		((EditText) add.findViewById(R.id.feedback_content)).setText("16:00 复查水电");
		add.findViewById(R.id.commitBtn).performClick();
		waitUntil(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Coming back to the day screen reloads it with the new plan.
		returnTo(w);
		waitUntil(() -> rows(w).contains("16:00 复查水电"));
		// Finishing the day screen and returning to the main screen refreshes the home calendar,
		// so today's tip goes from 2 to 3.
		w.finish();
		returnTo(main);
		waitUntil(() -> "3".equals(tip(home(main), day)));
	}

	@Test
	public void homeTabShowsTheDefaultPictureWhenThereAreNone() {
		// With no pictures the default picture shows, and the calendar tip is unaffected.
		server.clearHomePictures();
		View home = home(login());
		assertEquals(View.VISIBLE, home.findViewById(R.id.default_pic_view).getVisibility());
		assertEquals("2", tip(home, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
	}

	@Test
	public void pickersChooseTheProjectAndDateOfTheNewPlan() {
		MainActivity main = login();
		AddScheduleActivity add = openAdd(openDay(main, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		add.findViewById(R.id.add_schedule_layout_by_project).performClick();
		View picker = dialogView(add, "AddScheduleActivity");
		ListView list = (ListView) picker.findViewById(R.id.item_dialog_listview);
		// Three projects are offered; index 1 is chosen and confirmed.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		picker.findViewById(R.id.project_dialog_positive).performClick();
		idle();
		assertEquals("翠湖花园5-502", ((TextView) add.findViewById(R.id.add_schedule_layout_by_project)).getText().toString());

		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 2);
		add.findViewById(R.id.add_schedule_layout_by_time).performClick();
		View date = dialogView(add, "AddScheduleActivity");
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 2);
		date.findViewById(R.id.date_picker_ok_btn).performClick();
		assertEquals(fmt("yyyy-MM-dd", c), ((TextView) add.findViewById(R.id.add_schedule_layout_by_time)).getText().toString());

		((EditText) add.findViewById(R.id.feedback_content)).setText("验收吊顶");
		add.findViewById(R.id.commitBtn).performClick();
		waitUntil(() -> add.isFinishing());
		home(main).findViewById(R.id.last_month).performClick();
		// Day 2 of the previous month lists the plan as project name, a space, then the text.
		assertTrue(rows(openDay(main, 2)).contains("翠湖花园5-502 验收吊顶"));
	}

	@Test
	public void projectPickerStillAnswersAfterTheScreenIsRecreated() {
		WorkScheduleActivity w = openDay(login(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		w.findViewById(R.id.rightButton).performClick();
		org.robolectric.android.controller.ActivityController<AddScheduleActivity> c = open(w);
		settle(1000);
		c.get().findViewById(R.id.add_schedule_layout_by_project).performClick();
		dialogView(c.get(), "AddScheduleActivity");
		// The picker is open when the screen is recreated; the dialog comes back in the new
		// instance, and a choice there still sets the new screen's field.
		AddScheduleActivity add = c.recreate().get();
		settle(1000);
		View picker = dialogView(add, "AddScheduleActivity");
		ListView list = (ListView) picker.findViewById(R.id.item_dialog_listview);
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		picker.findViewById(R.id.project_dialog_positive).performClick();
		idle();
		assertEquals("翠湖花园5-502", ((TextView) add.findViewById(R.id.add_schedule_layout_by_project)).getText().toString());
	}

	@Test
	public void emptyContentIsRefusedWithAToast() {
		AddScheduleActivity add = openAdd(openDay(login(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		// Committing with no text is refused with a toast, and the form stays open.
		add.findViewById(R.id.commitBtn).performClick();
		settle(300);
		assertEquals("请输入工作内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void refusedOrFailedPlanKeepsTheScreenAndItsProjects() {
		AddScheduleActivity add = openAdd(openDay(login(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		EditText content = (EditText) add.findViewById(R.id.feedback_content);
		// Spaces only are refused like empty text.
		content.setText("   ");
		add.findViewById(R.id.commitBtn).performClick();
		waitUntil(() -> "请输入工作内容！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		add.findViewById(R.id.add_schedule_layout_by_project).performClick();
		ListView list = (ListView) dialogView(add, "AddScheduleActivity").findViewById(R.id.item_dialog_listview);
		// After the refusal the picker still offers all three projects; negative closes it.
		assertEquals(3, list.getAdapter().getCount());
		dialogView(add, "AddScheduleActivity").findViewById(R.id.project_dialog_negative).performClick();

		// The server is stopped, so the next commit fails with 添加工作安排失败 and the form stays open.
		server.stop();
		server = null;
		content.setText("10:00 量房");
		add.findViewById(R.id.commitBtn).performClick();
		waitUntil(() -> "添加工作安排失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}
}
