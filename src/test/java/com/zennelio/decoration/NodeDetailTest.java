/*
 * Covers a project's node grid and the five-tab node detail (standard, real photos, delay reason,
 * check, reply), plus the photo editor and the image browser, against the stub server. grid() logs
 * in, opens the first project and returns its WorkerNodesActivity controller; tap() opens a node's
 * detail and tab() turns its ViewPager and returns that page. The editor starts the camera at
 * once, so shoot() answers the camera intent with a small JPEG written to the file it names. Tests
 * pause and resume a controller to make its screen fetch again, often after queuing a failing
 * reply with server.answerNext.
 */
package com.zennelio.decoration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;

import com.ab.view.sliding.AbSlidingPlayView;
import com.zennelio.decoration.activity.ImageBrowseActivity;
import com.zennelio.decoration.activity.MainActivity;
import com.zennelio.decoration.activity.WorkerNodesActivity;
import com.zennelio.decoration.activity.WorkerNodesDetailActivity;
import com.zennelio.decoration.activity.WorkerNodesDetailEditPhotoActivity;
import com.zennelio.decoration.model.NodesModel;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class NodeDetailTest extends AppTestBase {

	@Before
	public void sameExternalStorage() {
		// Runs before every test, so every camera file the editor names falls under the storage
		// set here.
		useConstantStorage();
	}

	/** login() -> 我的项目 -> the first project in progress (阳光小区3-201): its node grid. */
	private static ActivityController<WorkerNodesActivity> grid() {
		MainActivity main = login();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		// Tab 1 is the project list; the wait covers its fetch finishing.
		waitUntil(() -> {
			ListView l = (ListView) main.findViewById(R.id.project_layout_listview);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
		});
		ListView list = (ListView) main.findViewById(R.id.project_layout_listview);
		// Clicks item 0 with a view built from the adapter rather than a laid-out child.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// open() returns the started WorkerNodesActivity wrapped in its controller, so tests can
		// pause and resume it later.
		ActivityController<WorkerNodesActivity> c = open(main);
		GridView g = (GridView) c.get().findViewById(R.id.home_node_GridView);
		waitUntil(() -> g.getAdapter() != null);
		return c;
	}

	/** The grid cell of node n (1..36), its model in the tag. */
	private static View cell(WorkerNodesActivity nodes, int n) {
		GridView g = (GridView) nodes.findViewById(R.id.home_node_GridView);
		// Builds every cell from the adapter and matches on the model's node position rather than
		// the adapter index. Cells without a NodesChildModel tag are skipped, and a missing node
		// fails the test.
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View cell = g.getAdapter().getView(i, null, g);
			if (cell.getTag() instanceof NodesModel.NodesChildModel && model(cell).getNodePosition() == n)
				return cell;
		}
		throw new AssertionError("no cell for node " + n);
	}

	private static NodesModel.NodesChildModel model(View cell) {
		return (NodesModel.NodesChildModel) cell.getTag();
	}

	private static ActivityController<WorkerNodesDetailActivity> tap(WorkerNodesActivity nodes, int n) {
		View cell = cell(nodes, n);
		GridView g = (GridView) nodes.findViewById(R.id.home_node_GridView);
		// Clicks with the model's own position, not with n.
		g.performItemClick(cell, model(cell).getPosition(), 0);
		ActivityController<WorkerNodesDetailActivity> d = open(nodes);
		// The 1500 ms let the detail load its first tab.
		settle(1500);
		return d;
	}

	/** Shows tab i of the detail and answers its page. */
	private static View tab(WorkerNodesDetailActivity d, int i) {
		((ViewPager) d.findViewById(R.id.vPager)).setCurrentItem(i);
		settle(1500);
		// A FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<index>", so this
		// finds page i's fragment.
		return d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + i).getView();
	}

	/** Opens the photo editor from a detail page's 拍照 button; it starts the camera at once. */
	private static ActivityController<WorkerNodesDetailEditPhotoActivity> editor(Activity d, View page) {
		// Registers the test MediaProvider under MediaStore's authority so the editor's media
		// calls resolve.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		page.findViewById(R.id.take_photo).performClick();
		return open(d);
	}

	/** Answers the camera intent the edit screen started: writes a picture to the file it names, and answers that file. */
	private static File shoot(ActivityController<WorkerNodesDetailEditPhotoActivity> c) throws Exception {
		// The camera intent must be ACTION_IMAGE_CAPTURE and name its output file through
		// EXTRA_OUTPUT.
		ShadowActivity.IntentForResult r = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			// Writes an 8 by 6 bitmap, compressed as JPEG at quality 90, to that file.
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// RESULT_OK is delivered, then the editor goes through pause and resume as it would on
		// returning from the camera.
		shadowOf(c.get()).receiveResult(r.intent, Activity.RESULT_OK, null);
		c.pause().resume();
		return new File(out.getPath());
	}

	/** Taps the "+" cell of the edit screen's grid. */
	private static void plus(WorkerNodesDetailEditPhotoActivity e) {
		GridView g = (GridView) e.findViewById(R.id.take_photo_gridview);
		// The last cell is the "+" cell while fewer than nine photos exist; clicking it starts the
		// camera again.
		int last = g.getAdapter().getCount() - 1;
		g.performItemClick(g.getAdapter().getView(last, null, g), last, 0);
	}

	private static void confirm(DialogFragment dialog) {
		dialog.getDialog().findViewById(R.id.btn_confirmation).performClick();
		settle(200);
	}

	/** Taps the first picture of a page's carousel; answers the ImageBrowseActivity intent it starts. */
	private static Intent tapPicture(Activity a, View page) {
		ViewPager vp = ((AbSlidingPlayView) page.findViewById(R.id.slidingPlayView)).getViewPager();
		waitUntil(() -> vp.getChildCount() > 0);
		// Clicks the first carousel page; the activity it starts must be ImageBrowseActivity.
		vp.getChildAt(0).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Turns a page's carousel to picture i; answers the texts then shown. */
	private static String show(View page, int i) {
		((AbSlidingPlayView) page.findViewById(R.id.slidingPlayView)).getViewPager().setCurrentItem(i, false);
		return texts(page);
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<String> pictures(View page) {
		// The carousel's tag holds the list of picture URLs; it is null when the page has no
		// pictures, as with node 12's check tab.
		return (ArrayList<String>) page.findViewById(R.id.slidingPlayView).getTag();
	}

	@Test
	public void fiveTabsShowAFinishedNode() {
		// Node 7 (电线铺设) is done and needs no payment: read-only, with one picture in each picture tab.
		WorkerNodesDetailActivity d = tap(grid().get(), 7).get();
		// A finished, paid node offers no action, so the right-hand button is GONE.
		assertEquals(View.GONE, d.findViewById(R.id.rightButton).getVisibility());
		View std = tab(d, 0);
		assertTrue(texts(std).contains("电线铺设标准：按图施工"));
		assertTrue(texts(std).contains("电线铺设责任分工：项目经理现场监督"));
		assertEquals(1, pictures(std).size());
		View real = tab(d, 1);
		assertTrue(texts(real).contains("电线铺设完成情况\n"));
		assertTrue(texts(real).contains("阳光小区3栋201室"));
		// Taking photos is disabled on a finished node.
		assertFalse(real.findViewById(R.id.take_photo).isEnabled());
		View delay = tab(d, 2);
		EditText reason = (EditText) delay.findViewById(R.id.worker_nodes_detail_reason_text);
		assertEquals("请填写延误原因", reason.getHint().toString());
		// The delay field shows its hint, and both the field and its commit button are disabled.
		assertFalse(reason.isEnabled());
		assertFalse(delay.findViewById(R.id.worker_nodes_detail_reason_commit).isEnabled());
		View check = tab(d, 3);
		assertTrue(texts(check).contains("电线铺设验收合格"));
		assertFalse(check.findViewById(R.id.take_photo).isEnabled());
		View reply = tab(d, 4);
		// The three ratings are 5, 3 and 4.5, compared within 0.01.
		assertEquals(5f, ((RatingBar) reply.findViewById(R.id.serRatingBar)).getRating(), 0.01);
		assertEquals(3f, ((RatingBar) reply.findViewById(R.id.proRatingBar)).getRating(), 0.01);
		assertEquals(4.5f, ((RatingBar) reply.findViewById(R.id.satisfacRatingBar)).getRating(), 0.01);
		assertEquals(1, pictures(reply).size());
	}

	@Test
	public void timedOutStandardAndReplyTabsShowTheTimeoutPanelAndReload() {
		// Status 601 for the next standard-photo reply and the next score reply; each page then
		// shows content_out_time instead of its content.
		server.answerNext("ManagerNode/GetStandardPhotos", 1, 601, "");
		server.answerNext("ManagerComment/GetNodeScore", 1, 601, "");
		WorkerNodesDetailActivity d = tap(grid().get(), 7).get();
		View std = tab(d, 0);
		assertEquals(View.VISIBLE, std.findViewById(R.id.content_out_time).getVisibility());
		// Clicking the timeout panel fetches again and gets the server's normal answer.
		std.findViewById(R.id.content_out_time).performClick();
		settle(1500);
		assertTrue(texts(std).contains("电线铺设标准：按图施工"));
		View reply = tab(d, 4);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.content_out_time).getVisibility());
		reply.findViewById(R.id.content_out_time).performClick();
		settle(1500);
		assertEquals(5f, ((RatingBar) reply.findViewById(R.id.serRatingBar)).getRating(), 0.01);
	}

	@Test
	public void realPhotosShowATimeoutOrAFailedReloadAsSuch() {
		// Node 12 is in progress and has two real photos on the server.
		server.answerNext("ManagerNode/GetRealPhotos", 1, 601, "");
		ActivityController<WorkerNodesDetailActivity> d = tap(grid().get(), 12);
		View real = tab(d.get(), 1);
		assertEquals(View.VISIBLE, real.findViewById(R.id.content_out_time).getVisibility());
		// After the timeout, a click on the panel reloads both photos.
		real.findViewById(R.id.content_out_time).performClick();
		settle(1500);
		assertEquals(2, pictures(real).size());
		// A 500 on the next reload shows content_load_failed with a connection toast, a different
		// panel from the timeout one.
		server.answerNext("ManagerNode/GetRealPhotos", 1, 500, "");
		d.pause().resume();
		settle(1500);
		assertEquals(View.VISIBLE, real.findViewById(R.id.content_load_failed).getVisibility());
		assertEquals("连接服务器失败，请重试", toast());
	}

	@Test
	public void realPhotosGoneOnReloadLeaveNoOldPages() {
		ActivityController<WorkerNodesDetailActivity> d = tap(grid().get(), 12);
		View real = tab(d.get(), 1);
		assertEquals(2, pictures(real).size());
		// An error body whose data is the no-photo text; the toast shows that data.
		server.answerNext("ManagerNode/GetRealPhotos", 1, 200, "{\"status\":\"error\",\"message\":\"NullError\",\"data\":\"暂无照片\"}");
		d.pause().resume();
		settle(1500);
		assertEquals("暂无照片", toast());
		// Page 1 must no longer hold the earlier photo's caption.
		assertFalse(show(real, 1).contains("开始贴砖"));
	}

	@Test
	public void takenPhotosUploadAsRealPhotos() throws Exception {
		ActivityController<WorkerNodesDetailActivity> d = tap(grid().get(), 12);
		View real = tab(d.get(), 1);
		assertEquals(2, pictures(real).size());
		ActivityController<WorkerNodesDetailEditPhotoActivity> e = editor(d.get(), real);
		shoot(e);
		plus(e.get());
		shoot(e);
		GridView g = (GridView) e.get().findViewById(R.id.take_photo_gridview);
		// Two photos plus the "+" cell make 3 cells.
		assertEquals(3, g.getAdapter().getCount());
		((EditText) e.get().findViewById(R.id.edit_photo_description)).setText("墙砖铺贴完成");
		e.get().findViewById(R.id.commit_button).performClick();
		waitUntil(() -> e.get().isFinishing());
		assertEquals("上传成功", toast());
		assertTrue(server.servedOverTls("ManagerNode/AddRealPhotos"));
		d.pause().resume();
		settle(1500);
		// 2 earlier photos plus 2 uploaded make 4; the new photos come first, so the new
		// description is on page 1 and the earlier caption on page 2.
		assertEquals(4, pictures(real).size());
		assertTrue(show(real, 1).contains("墙砖铺贴完成\n"));
		assertTrue(show(real, 2).contains("开始贴砖\n"));
	}

	@Test
	public void uploadLeavesNoCopyOfThePhotoInSharedStorage() throws Exception {
		ActivityController<WorkerNodesDetailActivity> d = tap(grid().get(), 12);
		ActivityController<WorkerNodesDetailEditPhotoActivity> e = editor(d.get(), tab(d.get(), 1));
		// The bytes are read before the upload; after success, no file with those bytes may remain
		// in shared storage.
		byte[] photo = Files.readAllBytes(shoot(e).toPath());
		e.get().findViewById(R.id.commit_button).performClick();
		waitUntil(() -> e.get().isFinishing());
		assertEquals("上传成功", toast());
		assertFalse(sharedStorageHoldsUpload(photo));
	}

	@Test
	public void failedUploadKeepsThePhotosForAnotherTry() throws Exception {
		ActivityController<WorkerNodesDetailActivity> d = tap(grid().get(), 12);
		View real = tab(d.get(), 1);
		ActivityController<WorkerNodesDetailEditPhotoActivity> e = editor(d.get(), real);
		File photo = shoot(e);
		((EditText) e.get().findViewById(R.id.edit_photo_description)).setText("墙砖铺贴完成");
		// The stopped server makes the upload fail; startServer below brings it back.
		server.stop();
		server = null;
		e.get().findViewById(R.id.commit_button).performClick();
		waitUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failure keeps the editor open and the photo file on disk; after pause and resume the
		// grid still shows the photo plus "+", 2 cells.
		assertFalse(e.get().isFinishing());
		assertTrue(photo.exists());
		e.pause().resume();
		assertEquals(2, ((GridView) e.get().findViewById(R.id.take_photo_gridview)).getAdapter().getCount());
		// The server is back: the same photo goes up with a second tap.
		startServer();
		e.get().findViewById(R.id.commit_button).performClick();
		waitUntil(() -> e.get().isFinishing());
		assertEquals("上传成功", toast());
		d.pause().resume();
		settle(1500);
		// 2 earlier photos plus the one retried make 3.
		assertEquals(3, pictures(real).size());
	}

	@Test
	public void checkPhotosUploadAfterALongPressRemovesOne() throws Exception {
		ActivityController<WorkerNodesDetailActivity> d = tap(grid().get(), 12);
		View check = tab(d.get(), 3);
		// The check tab of node 12 starts with no pictures.
		assertNull(pictures(check));
		ActivityController<WorkerNodesDetailEditPhotoActivity> e = editor(d.get(), check);
		// Three shots, with a tap on "+" before each shot after the first.
		for (int k = 0; k < 3; k++) {
			if (k > 0)
				plus(e.get());
			shoot(e);
		}
		GridView g = (GridView) e.get().findViewById(R.id.take_photo_gridview);
		// 3 photos plus "+" make 4 cells.
		assertEquals(4, g.getAdapter().getCount());
		// A long press on cell 0 enters delete mode, which shows delete_mark_view; clicking the
		// mark removes that photo and leaves 3 cells.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(0, null, g), 0, 0);
		View first = g.getAdapter().getView(0, null, g);
		assertEquals(View.VISIBLE, first.findViewById(R.id.delete_mark_view).getVisibility());
		first.findViewById(R.id.delete_mark_view).performClick();
		assertEquals(3, g.getAdapter().getCount());
		((EditText) e.get().findViewById(R.id.edit_photo_description)).setText("贴砖验收合格");
		e.get().findViewById(R.id.commit_button).performClick();
		waitUntil(() -> e.get().isFinishing());
		assertEquals("上传成功", toast());
		assertTrue(server.servedOverTls("ManagerNode/AddCheckResult"));
		d.pause().resume();
		settle(1500);
		// 2 photos uploaded, since one of the three was removed.
		assertEquals(2, pictures(check).size());
		assertTrue(show(check, 1).contains("贴砖验收合格\n"));
	}

	/** With nine photos the grid has no "+" cell: tapping the ninth shows it rather than opening the camera. */
	@Test
	public void ninthPhotoOpensTheBrowserNotTheCamera() throws Exception {
		ActivityController<WorkerNodesDetailActivity> d = tap(grid().get(), 12);
		ActivityController<WorkerNodesDetailEditPhotoActivity> e = editor(d.get(), tab(d.get(), 3));
		// Nine shots leave nine cells and no "+".
		for (int k = 0; k < 9; k++) {
			if (k > 0)
				plus(e.get());
			shoot(e);
		}
		GridView g = (GridView) e.get().findViewById(R.id.take_photo_gridview);
		assertEquals(9, g.getAdapter().getCount());
		// Cell 8 is a photo, so the click opens ImageBrowseActivity at image_position_key 8.
		g.performItemClick(g.getAdapter().getView(8, null, g), 8, 0);
		Intent last = shadowOf(e.get()).getNextStartedActivity();
		assertNotNull("the camera opened", last.getComponent());
		assertEquals(ImageBrowseActivity.class.getName(), last.getComponent().getClassName());
		assertEquals(8, last.getIntExtra("image_position_key", -1));
	}

	@Test
	public void delayReasonIsEditedAndSaved() {
		ActivityController<WorkerNodesActivity> g = grid();
		WorkerNodesDetailActivity d = tap(g.get(), 11).get();
		View page = tab(d, 2);
		EditText reason = (EditText) page.findViewById(R.id.worker_nodes_detail_reason_text);
		// Node 11 already has a saved delay reason.
		assertEquals("业主更改地面材料，等待到货", reason.getText().toString());
		// A reason of spaces only counts as empty and is refused with the hint text as a toast.
		reason.setText("   ");
		page.findViewById(R.id.worker_nodes_detail_reason_commit).performClick();
		assertEquals("请填写延误原因", toast());
		reason.setText("瓷砖缺货，顺延三天");
		page.findViewById(R.id.worker_nodes_detail_reason_commit).performClick();
		waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Back leaves at once because the reason was saved.
		d.onBackPressed();
		assertTrue(d.isFinishing());
		// Reopened from the same grid, the detail shows the new reason from the server.
		d = tap(g.get(), 11).get();
		reason = (EditText) tab(d, 2).findViewById(R.id.worker_nodes_detail_reason_text);
		assertEquals("瓷砖缺货，顺延三天", reason.getText().toString());
	}

	@Test
	public void finishingWorkMarksTheNodeDone() {
		ActivityController<WorkerNodesActivity> g = grid();
		WorkerNodesDetailActivity d = tap(g.get(), 12).get();
		View right = d.findViewById(R.id.rightButton);
		// Node 12 is in progress, so its button offers to finish the work.
		assertEquals("完成施工", ((android.widget.Button) right).getText().toString());
		right.performClick();
		settle(200);
		DialogFragment dialog = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment");
		assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains("您确认完成施工了？"));
		confirm(dialog);
		waitUntil(() -> d.isFinishing());
		assertEquals("完成施工成功", toast());
		// Resuming the grid fetches again; node 12's code is then "3".
		g.pause().resume();
		settle(1500);
		assertEquals("3", model(cell(g.get(), 12)).getCode());
	}

	@Test
	public void lastNodeWaitsForTheOthers() {
		// Node 36 is planned: its popover starts it and opens the detail, which refuses to finish it.
		ActivityController<WorkerNodesActivity> g = grid();
		// Clicking the planned node opens a popover, and its state view starts the node.
		View cell = cell(g.get(), 36);
		((GridView) g.get().findViewById(R.id.home_node_GridView)).performItemClick(cell, model(cell).getPosition(), 0);
		g.get().findViewById(R.id.show_popover_view_node_state).performClick();
		// peek leaves the intent in place, so next() can still take it.
		waitUntil(() -> shadowOf(g.get()).peekNextStartedActivity() != null);
		WorkerNodesDetailActivity d = next(g.get());
		d.findViewById(R.id.rightButton).performClick();
		settle(200);
		// A toast refuses the action and no confirmation dialog opens.
		assertEquals("还有未完成的节点，请先完成！", toast());
		assertNull(d.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment"));
		assertFalse(d.isFinishing());
	}

	@Test
	public void paymentIsConfirmed() {
		ActivityController<WorkerNodesActivity> g = grid();
		WorkerNodesDetailActivity d = tap(g.get(), 8).get();
		View right = d.findViewById(R.id.rightButton);
		// Node 8 is awaiting payment, so its button offers to confirm it.
		assertEquals("确认付款", ((android.widget.Button) right).getText().toString());
		right.performClick();
		settle(200);
		DialogFragment dialog = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment");
		assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains("您确认收到款了？"));
		confirm(dialog);
		waitUntil(() -> d.isFinishing());
		assertEquals("确认付款成功", toast());
		g.pause().resume();
		settle(1500);
		// After confirming, the grid shows isPay "1", and the reopened detail hides the button.
		assertEquals("1", model(cell(g.get(), 8)).getIsPay());
		WorkerNodesDetailActivity again = tap(g.get(), 8).get();
		assertEquals(View.GONE, again.findViewById(R.id.rightButton).getVisibility());
	}

	@Test
	public void picturesOpenTheImageBrowser() {
		// Node 8 has two standard pictures and one real and one check photo.
		WorkerNodesDetailActivity d = tap(grid().get(), 8).get();
		// The real (1) and check (3) tabs hold one picture each; the standard tab (0) holds two.
		for (int i : new int[] {1, 3}) {
			Intent browse = tapPicture(d, tab(d, i));
			assertEquals(1, ((ArrayList<?>) browse.getSerializableExtra("image_url_list_key")).size());
		}
		Intent browse = tapPicture(d, tab(d, 0));
		assertEquals(2, ((ArrayList<?>) browse.getSerializableExtra("image_url_list_key")).size());
		ImageBrowseActivity b = Robolectric.buildActivity(ImageBrowseActivity.class, browse).setup().get();
		// The browser shows index/count; previous is disabled on the first picture and next on the
		// last.
		assertTrue(texts(b.getWindow().getDecorView()).contains("1/2"));
		assertFalse(b.findViewById(R.id.previous_btn).isEnabled());
		b.findViewById(R.id.next_btn).performClick();
		settle(500);
		assertTrue(texts(b.getWindow().getDecorView()).contains("2/2"));
		assertFalse(b.findViewById(R.id.next_btn).isEnabled());
		b.findViewById(R.id.previous_btn).performClick();
		settle(500);
		assertTrue(texts(b.getWindow().getDecorView()).contains("1/2"));
	}

	@Test
	public void editorCancelAndBackRules() throws Exception {
		ActivityController<WorkerNodesDetailActivity> d = tap(grid().get(), 12);
		View real = tab(d.get(), 1);
		// Cancelling the first shot closes the editor.
		ActivityController<WorkerNodesDetailEditPhotoActivity> e = editor(d.get(), real);
		// RESULT_CANCELED on the first camera start finishes the editor, since it has no photo
		// yet.
		ShadowActivity.IntentForResult r = shadowOf(e.get()).getNextStartedActivityForResult();
		shadowOf(e.get()).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertTrue(e.get().isFinishing());
		// Back first leaves the delete mode, then asks before dropping the photos taken.
		ActivityController<WorkerNodesDetailEditPhotoActivity> e2 = editor(d.get(), real);
		// peek keeps the intent for shoot() and records the file it names, so its deletion can be
		// checked.
		String file = ((Uri) shadowOf(e2.get()).peekNextStartedActivityForResult().intent
				.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		shoot(e2);
		GridView g = (GridView) e2.get().findViewById(R.id.take_photo_gridview);
		g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(0, null, g), 0, 0);
		e2.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, g.getAdapter().getView(0, null, g).findViewById(R.id.delete_mark_view).getVisibility());
		assertFalse(e2.get().isFinishing());
		e2.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(200);
		// This dialog is tagged with the editor's class name rather than "ConfirmDialogFragment".
		DialogFragment dialog = (DialogFragment) e2.get().getSupportFragmentManager()
				.findFragmentByTag("WorkerNodesDetailEditPhotoActivity");
		assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains("图片尚未提交，确定退出编辑？"));
		confirm(dialog);
		assertTrue(e2.get().isFinishing());
		// Confirming drops the taken photo's file as well.
		assertFalse(new java.io.File(file).exists());
	}

	@Test
	public void delayReasonRules() {
		WorkerNodesDetailActivity d = tap(grid().get(), 11).get();
		View page = tab(d, 2);
		EditText reason = (EditText) page.findViewById(R.id.worker_nodes_detail_reason_text);
		// An edit past 200 characters is dropped whole.
		String long200 = new String(new char[200]).replace('\0', '延');
		reason.setText(long200);
		reason.getText().append("超出");
		assertEquals(long200, reason.getText().toString());
		assertEquals(context().getString(R.string.setting_text_maxsize), toast());
		// Leaving with an unsaved reason asks first.
		d.onBackPressed();
		settle(200);
		assertFalse(d.isFinishing());
		DialogFragment dialog = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment");
		assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains("返回将不保存本次数据，确定返回吗?"));
		confirm(dialog);
		assertTrue(d.isFinishing());
	}
}
