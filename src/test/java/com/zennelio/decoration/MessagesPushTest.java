/*
 * Exercises MainActivity's message tab, its unread badge on the tab indicator, and the path from
 * PushManager.sendPush to a posted notification, against the stub server. By default the server
 * holds three messages, two of them unread. Before each test the local MessageDao store is
 * emptied, so what the list shows comes from the fetch made at login. Helpers find the badge
 * through the TabHost shadow, select tab 2 to reach the XListView, and map list positions to child
 * rows. Further helpers send synthetic touch sequences for pulling and swiping, confirm the shared
 * "ConfirmDialogFragment", and push a new server message until its notification appears.
 */
package com.zennelio.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zennelio.decoration.activity.BackgroundActivity;
import com.zennelio.decoration.activity.LoginActivity;
import com.zennelio.decoration.activity.MainActivity;
import com.zennelio.decoration.activity.MessageDetailActivity;
import com.zennelio.decoration.activity.MoreActivity;
import com.zennelio.decoration.db.MessageDao;
import com.zennelio.decoration.db.MessageVO;
import com.zennelio.decorationcm.R;
import com.example.afinal4listview.XListView;
import com.igexin.sdk.PushManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

/** Messages, their badge, detail and deletion; pushed messages, notifications and their settings. */
public class MessagesPushTest extends AppTestBase {

	/**
	 * Titles of the server's three default messages, from newest to oldest; tests check their
	 * order and presence in the list's text.
	 */
	private static final String NEWEST = "滨江公寓8-1103 预约开工", MIDDLE = "翠湖花园5-502 业主已评价",
			OLDEST = "阳光小区3-201 水电验收已完成";

	/** The local database may outlive a test: each one starts with no stored messages, as on a fresh install. */
	@Before
	public void clearLocalMessages() {
		MessageDao dao = new MessageDao(context());
		dao.deleteAll();
		dao.closeDatabase(false);
	}

	@Test
	public void startFetchesMessagesShowsBadgeAndNewestFirst() {
		MainActivity main = login();
		// The badge appears only after the fetch made at login; "2" counts unread messages, not
		// the three rows.
		waitUntil(() -> badge(main).getVisibility() == View.VISIBLE);
		assertEquals("2", badge(main).getText().toString());
		XListView list = messageTab(main);
		// Every title must be present and their indexes must rise from NEWEST to OLDEST, which
		// proves newest-first order.
		String shown = texts(list);
		assertTrue(shown, shown.indexOf(NEWEST) >= 0 && shown.indexOf(NEWEST) < shown.indexOf(MIDDLE)
				&& shown.indexOf(MIDDLE) < shown.indexOf(OLDEST));
		// Position 0 holds no message, so the first message is at position 1.
		assertTrue(texts(row(list, 1)).contains("系统通知"));
		assertTrue(texts(row(list, 2)).contains("评价通知"));
		// The newest default message is dated one day back (86400000 ms) and shown with its
		// yyyy-MM-dd date.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		assertTrue(texts(row(list, 1)).contains(yesterday));
		// mPicture marks an unread row: row 1 is unread, row 3 is read.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.mPicture).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.mPicture).getVisibility());
	}

	@Test
	public void pullToRefreshShowsNewerMessages() {
		MainActivity main = login();
		XListView list = messageTab(main);
		// Saved only in the local database with the current time, so it stays out of the list
		// until a refresh.
		MessageVO vo = new MessageVO();
		vo.setId(90);
		vo.setTitleContent("刚收到的消息");
		vo.setTypeDesc("系统通知");
		vo.setCreateDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		new MessageDao(context()).saveMessage(vo);
		assertFalse(texts(list).contains("刚收到的消息"));
		View first = row(list, 1);
		// The vertical centre of the first row, where the drag starts.
		float y = (first.getTop() + first.getBottom()) / 2f;
		// Down, a 300 px drag straight down, then up at the same x pulls the list past its top and
		// triggers a refresh.
		touch(list, MotionEvent.ACTION_DOWN, 160, y);
		touch(list, MotionEvent.ACTION_MOVE, 160, y + 300);
		touch(list, MotionEvent.ACTION_UP, 160, y + 300);
		settle(300);
		assertTrue(texts(row(list, 1)).contains("刚收到的消息"));
		// getCount() minus the two non-message positions: three server messages plus the local one
		// make 4.
		assertEquals(4, list.getCount() - 2);
	}

	@Test
	public void loadMoreShowsTheRowsPastThirty() {
		// 33 added to the 3 defaults make 36 messages on the server.
		for (int i = 1; i <= 33; i++)
			server.addMessage("批量消息" + i, "1", "系统通知");
		MainActivity main = login();
		// 33 new unread plus the 2 default unread make 35.
		waitUntil(() -> "35".equals(badge(main).getText().toString()));
		XListView list = messageTab(main);
		// The first page holds 30 rows, so 6 are still to load, OLDEST among them.
		assertEquals(30, list.getCount() - 2);
		// Scrolling to the end brings the row with the load-more text into the layout, so find()
		// can reach it.
		list.setSelection(list.getCount() - 2);
		settle(200);
		find(list, "加载更多").performClick();
		waitUntil(() -> list.getCount() - 2 == 36);
		list.setSelection(list.getCount() - 2);
		settle(200);
		assertTrue(texts(list).contains(OLDEST));
	}

	@Test
	public void tappingAMessageOpensItsDetailAndMarksItRead() {
		MainActivity main = login();
		XListView list = messageTab(main);
		waitUntil(() -> "2".equals(badge(main).getText().toString()));
		// Clicks the first message row at adapter position 1.
		list.performItemClick(row(list, 1), 1, 0);
		MessageDetailActivity detail = next(main);
		TextView content = (TextView) detail.findViewById(R.id.message_content);
		waitUntil(() -> content.getText().length() > 0);
		assertEquals("滨江公寓8-1103 已预约，计划十天后开工，请提前安排开工交底。", content.getText().toString());
		assertEquals("系统通知", text(detail, R.id.message_type));
		assertEquals("系统管理员", text(detail, R.id.message_sender));
		// Only the time part is checked, because the date part depends on today.
		assertTrue(text(detail, R.id.message_detail_time).endsWith(" 16:05:00"));
		settle(300);
		// Opening the detail marks the message read: the badge drops from 2 to 1 and row 1's
		// unread mark is hidden.
		assertEquals("1", badge(main).getText().toString());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.mPicture).getVisibility());
	}

	@Test
	public void swipeDeleteRemovesTheRowHereAndOnTheServer() {
		MainActivity main = login();
		XListView list = messageTab(main);
		View first = row(list, 1);
		float y = (first.getTop() + first.getBottom()) / 2f;
		// A leftward drag from x 300 to 100 on the first row opens its swipe menu, which scrolls
		// the row so getScrollX turns positive.
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		settle(400);
		assertTrue(first.getScrollX() > 0);
		find(first, "删除").performClick();
		settle(1500);
		assertFalse(texts(list).contains(NEWEST));
		// Two messages remain; the badge falls to 1 because the deleted row was unread.
		assertEquals(2, list.getCount() - 2);
		assertEquals("1", badge(main).getText().toString());
		// reopen() builds a new MainActivity that fetches again, so the deleted message must stay
		// absent while the others remain.
		String again = texts(messageTab(reopen()));
		assertFalse(again, again.contains(NEWEST));
		assertTrue(again.contains(MIDDLE));
	}

	@Test
	public void bulkDeleteRemovesTheSelectedRowsHereAndOnTheServer() {
		MainActivity main = login();
		XListView list = messageTab(main);
		Button edit = (Button) main.findViewById(R.id.rightButton);
		// The first click enters edit mode; once rows are selected the button reads "删除", and
		// clicking it then asks for confirmation.
		edit.performClick();
		list.performItemClick(row(list, 1), 1, 0);
		list.performItemClick(row(list, 2), 2, 0);
		assertEquals("删除", edit.getText().toString());
		edit.performClick();
		confirm(main);
		// After the confirmation the button returns to its "编辑" label.
		assertEquals("编辑", edit.getText().toString());
		String shown = texts(list);
		assertFalse(shown.contains(NEWEST) || shown.contains(MIDDLE));
		assertTrue(shown.contains(OLDEST));
		String again = texts(messageTab(reopen()));
		assertFalse(again, again.contains(NEWEST) || again.contains(MIDDLE));
	}

	@Test
	public void aRefusedDeleteIsSentAgainAMinuteLater() {
		String action = "MessageApi/DeleteManagerMessage";
		// The next reply to the delete action has HTTP 200 but an error status in its body, so the
		// app treats the delete as refused.
		server.answerNext(action, 1000, 200, "{\"status\":\"error\",\"message\":\"SystemError\",\"data\":\"\"}");
		MainActivity main = login();
		XListView list = messageTab(main);
		Button edit = (Button) main.findViewById(R.id.rightButton);
		edit.performClick();
		list.performItemClick(row(list, 1), 1, 0);
		edit.performClick();
		confirm(main);
		// Exactly one request so far: no retry goes out at once.
		assertEquals(1, server.requests(action));
		// Queues a second reply, for the retry.
		server.answerNext(action, 0, 200, "");
		// Advances the main looper's clock by one minute, so a retry scheduled on it runs without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		waitUntil(() -> server.requests(action) == 2);
		// The count is checked again after the settle, so any further request would fail the test.
		settle(500);
		assertEquals(2, server.requests(action));
	}

	@Test
	public void clientIdIsStoredAndBoundToTheUser() {
		login();
		String cid = context().getSharedPreferences("app_share", Context.MODE_PRIVATE).getString("client_id_key", "");
		assertTrue(cid.length() > 0);
		// The client id stored at login must reach the server as this user's binding; the wait
		// allows for that call finishing after login returns.
		waitUntil(() -> cid.equals(server.boundClientId()));
	}

	@Test
	public void pushShowsANotificationAndFetchesTheMessage() throws Exception {
		MainActivity main = login();
		XListView list = messageTab(main);
		// push() returns the server message id, which the app also uses as the notification id.
		int id = push("三号楼水电验收提醒");
		Notification n = notifications().getNotification(id);
		assertNotNull(n);
		// contentView is a RemoteViews; apply() inflates it into a real view so its texts can be
		// read.
		String shown = texts(n.contentView.apply(context(), new FrameLayout(context())));
		assertTrue(shown, shown.contains("三号楼水电验收提醒") && shown.contains("验收通知"));
		// The two default unread messages plus the pushed one make 3.
		waitUntil(() -> "3".equals(badge(main).getText().toString()));
		assertTrue(texts(row(list, 1)).contains("三号楼水电验收提醒"));
		// With the default settings neither the vibrate flag nor the sound flag is set.
		assertEquals(0, n.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND));
	}

	@Test
	public void failedFetchAfterAPushIsRetriedAMinuteLater() throws Exception {
		MainActivity main = login();
		// Counted before the push, so the check below does not depend on how many fetches login
		// made.
		int before = server.requests("MessageApi/GetManagerrMessages");
		// Only the next fetch gets a 503.
		server.answerNext("MessageApi/GetManagerrMessages", 1, 503, "");
		push("服务器暂时不可用");
		settle(1500);
		// Exactly one fetch followed the push, and it failed.
		assertEquals(before + 1, server.requests("MessageApi/GetManagerrMessages"));
		// Advancing the main looper 60 seconds runs the retry; a badge of 3 shows that it
		// succeeded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitUntil(() -> "3".equals(badge(main).getText().toString()));
	}

	@Test
	public void tappingTheNotificationOpensTheAppAndClearsUnreadNotifications() throws Exception {
		MainActivity main = login();
		int id = push("第一条推送");
		push("第二条推送");
		// The two default unread messages plus the two pushes make 4.
		waitUntil(() -> "4".equals(badge(main).getText().toString()));
		assertEquals(2, notifications().size());
		// The notification's pending intent holds two intents in order: LoginActivity with message
		// type "1", then BackgroundActivity.
		Intent[] intents = shadowOf(notifications().getNotification(id).contentIntent).getSavedIntents();
		assertEquals(LoginActivity.class.getName(), intents[0].getComponent().getClassName());
		assertEquals("1", intents[0].getStringExtra("message_type_key"));
		assertEquals(BackgroundActivity.class.getName(), intents[1].getComponent().getClassName());
		// Building BackgroundActivity with the second intent acts out the tap; it finishes at once
		// and the app's notifications are cleared.
		Activity background = Robolectric.buildActivity(BackgroundActivity.class, intents[1]).setup().get();
		assertTrue(background.isFinishing());
		assertEquals(0, notifications().size());
	}

	@Test
	public void vibrateSwitchInMoreMakesTheNotificationVibrate() throws Exception {
		MainActivity main = login();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		settle(300);
		main.findViewById(R.id.more_layout).performClick();
		MoreActivity more = next(main);
		// The vibrate switch sets DEFAULT_VIBRATE and a vibrate pattern on the next notification
		// while sound stays off; the sound switch then adds DEFAULT_SOUND.
		more.findViewById(R.id.shake_button).performClick();
		Notification n = notifications().getNotification(push("振动提醒"));
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertNotNull(n.vibrate);
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		more.findViewById(R.id.sound_button).performClick();
		n = notifications().getNotification(push("声音提醒"));
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
	}

	@Test
	public void knownOrBrokenPushesShowNoNotification() throws Exception {
		login();
		PushManager pm = PushManager.getInstance();
		// Three payloads follow: one with every field, one without an id, and a null payload; none
		// of them may post a notification.
		pm.sendPush(context(), "{\"id\":33,\"content\":\"x\",\"pushtime\":\"2000-01-01 00:00:00\",\"type\":\"1\",\"typedesc\":\"t\"}"
				.getBytes("UTF-8"), "t1", "m1");
		pm.sendPush(context(), "{\"content\":\"no id\"}".getBytes("UTF-8"), "t2", "m2");
		pm.sendPush(context(), null, "t3", "m3");
		settle(500);
		assertEquals(0, notifications().size());
	}

	@Test
	public void editButtonFollowsTheSelectionAndCancelKeepsRows() {
		MainActivity main = login();
		XListView list = messageTab(main);
		Button edit = (Button) main.findViewById(R.id.rightButton);
		edit.performClick();
		// Edit mode with nothing selected labels the button "取消" and shows select_image on each
		// row.
		assertEquals("取消", edit.getText().toString());
		settle(100);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.select_image).getVisibility());
		View first = row(list, 1);
		float y = (first.getTop() + first.getBottom()) / 2f;
		// The swipe that opens the delete menu elsewhere is ignored in edit mode, so scrollX stays
		// 0.
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		assertEquals(0, first.getScrollX());
		// Selecting and then deselecting row 1 switches the label to "删除" and back, because the
		// label follows whether anything is selected.
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals("删除", edit.getText().toString());
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals("取消", edit.getText().toString());
		// Clicking while nothing is selected leaves edit mode: all three rows remain and their
		// select marks are GONE.
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		settle(100);
		assertEquals(3, list.getCount() - 2);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.select_image).getVisibility());
	}

	@Test
	public void deletingEveryRowShowsTheEmptyStateAndHidesTheBadge() {
		MainActivity main = login();
		XListView list = messageTab(main);
		Button edit = (Button) main.findViewById(R.id.rightButton);
		edit.performClick();
		// Positions 1 to 3 cover all three default messages.
		for (int i = 1; i <= 3; i++)
			list.performItemClick(row(list, i), i, 0);
		edit.performClick();
		confirm(main);
		assertTrue(texts(main.getWindow().getDecorView()).contains("暂无数据"));
		// With no messages left the badge is hidden rather than showing 0.
		assertEquals(View.GONE, badge(main).getVisibility());
		// A new MainActivity fetches again and still finds nothing to show.
		MainActivity again = reopen();
		messageTab(again);
		assertTrue(texts(again.getWindow().getDecorView()).contains("暂无数据"));
	}

	// ---------------------------------------------------------------- helpers

	private static TextView badge(MainActivity main) {
		// The badge lives in the custom indicator view of the tab tagged "tabMessage"; the TabHost
		// shadow returns that spec and its indicator view.
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		View indicator = shadowOf(shadowOf(tabs).getSpecByTag("tabMessage")).getIndicatorAsView();
		return (TextView) indicator.findViewById(R.id.notification_tip_num);
	}

	private static XListView messageTab(MainActivity main) {
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		settle(300);
		return (XListView) main.findViewById(R.id.notice_listview);
	}

	/** MainActivity opened again, as after the next login, with its fetch done. */
	private static MainActivity reopen() {
		// A new activity, separate from the one under test, so its list comes from a new fetch;
		// the 1500 ms let that fetch finish.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(1500);
		return main;
	}

	private static View row(XListView list, int position) {
		// getChildAt counts only laid-out children, starting at the first visible position, so
		// adapter position p is child p minus that position; a row scrolled off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now; the event goes back to the pool after dispatch.
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Waits 200 ms for the dialog to be added, clicks its confirm button, then waits 1500 ms for
	 * the server call that follows.
	 */
	private static void confirm(MainActivity main) {
		settle(200);
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment");
		assertNotNull(dialog);
		dialog.getDialog().findViewById(R.id.btn_confirmation).performClick();
		settle(1500);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** A new server message announced through the push stand-in; answers its id once its notification shows. */
	private static int push(String content) throws Exception {
		// The server returns the new message as JSON, and its "id" field becomes both the return
		// value and the notification id waited on.
		String payload = server.addMessage(content, "1", "验收通知");
		int id = new JSONObject(payload).getInt("id");
		PushManager.getInstance().sendPush(context(), payload.getBytes("UTF-8"), "task" + id, "msg" + id);
		waitUntil(() -> notifications().getNotification(id) != null);
		// The extra 500 ms let the fetch the push triggers update the list and the badge.
		settle(500);
		return id;
	}
}
