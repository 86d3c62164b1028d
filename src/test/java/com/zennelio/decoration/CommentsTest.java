/*
 * Drives the comment screens end to end under Robolectric: a project's node grid, a node's 回复 tab,
 * the comment list, the photo preview, the reply popup and the comment form, then the
 * my-evaluations screens and one JSON parse. The helpers chain: replyTab reaches a node's reply
 * tab, comments goes on to that node's comment list and keeps its controller in the static
 * listController, and row and clickItem find views by the text they show. shoot answers the form's
 * camera request by writing a small JPEG to the path the intent names. Tests check visible text,
 * toasts and what the test server received.
 */
package com.zennelio.decoration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.zennelio.decoration.activity.CommentListActivity;
import com.zennelio.decoration.activity.GridViewBigImagePreviewActivity;
import com.zennelio.decoration.activity.MainActivity;
import com.zennelio.decoration.activity.MyEvalutionDetailActivity;
import com.zennelio.decoration.activity.ReleasrCommentActivity;
import com.zennelio.decoration.activity.WorkerNodesActivity;
import com.zennelio.decoration.activity.WorkerNodesDetailActivity;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.CustomerEvaluationModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class CommentsTest extends AppTestBase {

	/** Opens project 11's node at grid position pos the way the node grid does, and shows its 回复 tab. */
	private static WorkerNodesDetailActivity replyTab(int pos) {
		// The project id is set on the application singleton before WorkerNodesActivity is built,
		// so the node grid is for project 11.
		login();
		DecorationEMApplication.getInstance().setProjectId("11");
		Intent in = new Intent(context(), WorkerNodesActivity.class).putExtra("title_name", "阳光小区3-201");
		WorkerNodesActivity w = Robolectric.buildActivity(WorkerNodesActivity.class, in).setup().get();
		GridView grid = (GridView) w.findViewById(R.id.home_node_GridView);
		// The grid fills only after its data arrives, so the cell at pos is awaited before it is
		// clicked; the click passes the cell's child index as its position.
		waitUntil(() -> nodeCell(grid, pos) != null);
		View cell = nodeCell(grid, pos);
		grid.performItemClick(cell, grid.indexOfChild(cell), 0);
		WorkerNodesDetailActivity d = next(w);
		// The tab is found by its visible text, and settle gives the tab's content time to load
		// before the activity is returned.
		click(d, "回复");
		settle(1500);
		return d;
	}

	/**
	 * Controller of the comment list last opened by comments(); it is static so a test can pause,
	 * stop, restart or destroy that screen after comments() has returned, and each call replaces
	 * it.
	 */
	private static ActivityController<CommentListActivity> listController;

	@Before
	public void sameExternalStorage() {
		// Runs before every test in this class, ahead of the photo tests that write camera files
		// and check shared storage.
		useConstantStorage();
	}

	/** 查看评论 on the 回复 tab of node pos: the comment list, loaded. */
	private static CommentListActivity comments(int pos) {
		WorkerNodesDetailActivity d = replyTab(pos);
		// The button starts the comment list; open(d) returns a controller rather than the bare
		// activity so it can be kept in listController.
		d.findViewById(R.id.query_reply_btn).performClick();
		listController = open(d);
		settle(1500);
		return listController.get();
	}

	private static void click(Activity a, String text) {
		// Searches the whole window view tree for the text; the assertion message is the text
		// itself when nothing is found.
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		// performClick returns false when no click listener ran, so a view that shows the text but
		// does nothing also fails the test.
		assertTrue(v.performClick());
	}

	/** The list row (group view) that shows the given comment text. */
	private static View row(CommentListActivity list, String comment) {
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.comment_listview);
		// Only rows that hold both the text and a releaseBtn count, so a view that shows the same
		// text without a reply button is skipped; only children on screen are searched.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (find(lv.getChildAt(i), comment) != null && lv.getChildAt(i).findViewById(R.id.releaseBtn) != null)
				return lv.getChildAt(i);
		// The failure message includes the whole screen text to show what was listed instead.
		throw new AssertionError("no row " + comment + " in\n" + screen(list));
	}

	private static void clickItem(AbsListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (find(lv.getChildAt(i), text) != null) {
				// Adds the first visible position so the adapter position stays right when the
				// list is scrolled: first visible 3 and child 1 give position 4.
				lv.performItemClick(lv.getChildAt(i), lv.getFirstVisiblePosition() + i, 0);
				return;
			}
		throw new AssertionError("no item " + text);
	}

	/** Taps the "+" cell of the comment form and answers the camera intent with a picture in the file it names; answers that file. */
	private static File shoot(ReleasrCommentActivity r) throws Exception {
		// Lets the MediaStore calls the form makes while handling the camera reach MediaProvider
		// in this test.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		GridView grid = (GridView) r.findViewById(R.id.take_photo_gridview);
		// The "+" cell is the adapter's last item; with no photos taken the count is 1, so plus is
		// 0.
		int plus = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(plus), plus, 0);
		ShadowActivity.IntentForResult cam = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The file path comes from EXTRA_OUTPUT, the place the form told the camera to write.
		File f = new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A real 8 by 6 JPEG is written so the form reads back an actual image, not an empty
			// file.
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries null data, since the picture is found through EXTRA_OUTPUT rather
		// than in the result intent.
		shadowOf(r).receiveResult(cam.intent, Activity.RESULT_OK, null);
		settle(200);
		return f;
	}

	@Test
	public void commentListShowsCommentsRepliesAndPreviewsPhotos() {
		CommentListActivity list = comments(1);
		String s = screen(list);
		// Node 1 holds the owner's comment and a manager's reply; both author lines end in a
		// newline in the screen text.
		assertTrue(s, s.contains("业主张先生\n") && s.contains("交底很清楚，辛苦了"));
		assertTrue(s, s.contains("李经理\n") && s.contains("不客气，有问题随时联系"));
		GridView photos = (GridView) row(list, "交底很清楚，辛苦了").findViewById(R.id.release_photo_gridview);
		// The first comment carries two photos.
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		GridViewBigImagePreviewActivity p = next(list);
		TextView counter = (TextView) p.findViewById(R.id.show_current_pagnum);
		assertEquals("1/2", counter.getText().toString());
		// The counter is one-based; previous is disabled on the first page and next on the last.
		assertFalse(p.findViewById(R.id.previous_btn).isEnabled());
		p.findViewById(R.id.next_btn).performClick();
		idle();
		assertEquals("2/2", counter.getText().toString());
		assertFalse(p.findViewById(R.id.next_btn).isEnabled());
		p.findViewById(R.id.previous_btn).performClick();
		idle();
		assertEquals("1/2", counter.getText().toString());
		// rightButton closes the preview.
		p.findViewById(R.id.rightButton).performClick();
		assertTrue(p.isFinishing());
	}

	/** The preview gets the tapped grid's cells, each once, at the index of its picture. */
	@Test
	public void previewGetsEachCellOfTheTappedGridOnce() {
		CommentListActivity list = comments(1);
		GridView photos = (GridView) row(list, "交底很清楚，辛苦了").findViewById(R.id.release_photo_gridview);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		// The tap records the grid's cells in a static list on the preview class, read here before
		// the preview activity is built.
		List<View> cells = GridViewBigImagePreviewActivity.getViewsList();
		assertEquals(2, cells.size());
		for (int i = 0; i < cells.size(); i++) {
			assertSame(photos.getChildAt(i), cells.get(i));
			// Each cell's tag holds its index as text, matching its picture's place in the list.
			assertEquals(String.valueOf(i), cells.get(i).getTag().toString());
		}
		GridViewBigImagePreviewActivity p = next(list);
		p.onBackPressed();
		assertTrue(p.isFinishing());
	}

	/** Back and the close button leave the preview on a page that has no thumbnail recorded. */
	@Test
	public void previewClosesOnAPageWithoutAThumbnail() {
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList("http://api.example/files/c701_1.jpg",
				"http://api.example/files/c701_2.jpg"));
		// Position 1 opens the second of the two pictures, so the counter reads 2/2.
		Intent in = new Intent(context(), GridViewBigImagePreviewActivity.class).putExtra("image_position_key", 1)
				.putExtra("image_url_list_key", urls);
		// The static cell list is emptied so the preview starts on a page with no thumbnail
		// recorded.
		GridViewBigImagePreviewActivity.getViewsList().clear();
		GridViewBigImagePreviewActivity p = Robolectric.buildActivity(GridViewBigImagePreviewActivity.class, in).setup().get();
		assertEquals("2/2", ((TextView) p.findViewById(R.id.show_current_pagnum)).getText().toString());
		p.onBackPressed();
		assertTrue(p.isFinishing());
		// A fresh preview is built because the first one has already finished.
		p = Robolectric.buildActivity(GridViewBigImagePreviewActivity.class, in).setup().get();
		p.findViewById(R.id.rightButton).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void replyIsPostedAndShownUnderTheComment() {
		CommentListActivity list = comments(1);
		PopupWindow pop = postReply(list, "明天上午九点到现场");
		// The popup closes once the post is answered.
		waitUntil(() -> !pop.isShowing());
		assertEquals("发表成功", toast());
		// After a successful post the popup's text box is cleared.
		assertEquals("", ((EditText) pop.getContentView().findViewById(R.id.pinglun)).getText().toString());
		settle(1000);
		String s = screen(list);
		// The screen text is in display order, so the new reply must come after the reply already
		// shown.
		assertTrue(s, s.indexOf("明天上午九点到现场") > s.indexOf("不客气，有问题随时联系"));
		// the server holds it: the list opened again shows it
		s = screen(comments(1));
		assertTrue(s, s.contains("明天上午九点到现场"));
	}

	/** Leaving the list before a posted reply is answered: the answer no longer reaches the closed screen. */
	@Test
	public void leavingBeforeTheReplyIsAnsweredIsSafe() {
		postReply(comments(1), "明天上午九点到现场");
		// The list is torn down before the reply is answered; after the wait the success toast
		// must not show.
		listController.pause().stop().destroy();
		settle(1500);
		assertNotEquals("发表成功", toast());
	}

	/** Opens the reply popup of the first comment, types the text and posts it. */
	private PopupWindow postReply(CommentListActivity list, String text) {
		row(list, "交底很清楚，辛苦了").findViewById(R.id.releaseBtn).performClick();
		settle(200);
		// The popup is not a child of the activity, so it is taken from the Application shadow as
		// the latest one shown.
		PopupWindow pop = shadowOf((Application) context()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((EditText) pop.getContentView().findViewById(R.id.pinglun)).setText(text);
		// fabiao posts the text; the popup is returned still open for the caller to wait on.
		pop.getContentView().findViewById(R.id.fabiao).performClick();
		return pop;
	}

	@Test
	public void postsCommentWithCameraPhotoFromTheReplyTab() throws Exception {
		// Node 2 is used for the form tests; release_comment on its reply tab opens the comment
		// form.
		WorkerNodesDetailActivity d = replyTab(2);
		d.findViewById(R.id.release_comment).performClick();
		ReleasrCommentActivity r = next(d);
		shoot(r);
		GridView grid = (GridView) r.findViewById(R.id.take_photo_gridview);
		// Two cells: the photo just taken plus the "+" cell.
		assertEquals(2, grid.getAdapter().getCount());
		((EditText) r.findViewById(R.id.comment)).setText("拆除垃圾请及时清运");
		r.findViewById(R.id.submit).performClick();
		waitUntil(() -> r.isFinishing());
		assertEquals("发表成功", toast());
		// The post reached ManagerComment/AddComment over TLS.
		assertTrue(server.servedOverTls("ManagerComment/AddComment"));
		// Posted from the reply tab, the form starts the comment list as it finishes.
		CommentListActivity list = next(r);
		settle(1500);
		assertTrue(screen(list), screen(list).contains("拆除垃圾请及时清运"));
		GridView photos = (GridView) row(list, "拆除垃圾请及时清运").findViewById(R.id.release_photo_gridview);
		// The new comment's row shows the one photo taken.
		assertEquals(1, photos.getAdapter().getCount());
	}

	@Test
	public void postedPhotoLeavesNoCopyInSharedStorage() throws Exception {
		WorkerNodesDetailActivity d = replyTab(2);
		d.findViewById(R.id.release_comment).performClick();
		ReleasrCommentActivity r = next(d);
		// The photo bytes are read before the post so sharedStorageHoldsUpload can compare by
		// content.
		byte[] photo = Files.readAllBytes(shoot(r).toPath());
		((EditText) r.findViewById(R.id.comment)).setText("拆除垃圾请及时清运");
		r.findViewById(R.id.submit).performClick();
		waitUntil(() -> r.isFinishing());
		assertEquals("发表成功", toast());
		assertFalse(sharedStorageHoldsUpload(photo));
	}

	/** A taken photo whose file is gone by the time of the post: the comment still goes up. */
	@Test
	public void commentPostsWhenATakenPhotoFileIsGone() throws Exception {
		WorkerNodesDetailActivity d = replyTab(2);
		d.findViewById(R.id.release_comment).performClick();
		ReleasrCommentActivity r = next(d);
		// The photo file is deleted after the form has recorded it and before submit.
		assertTrue(shoot(r).delete());
		((EditText) r.findViewById(R.id.comment)).setText("拆除垃圾请及时清运");
		r.findViewById(R.id.submit).performClick();
		waitUntil(() -> r.isFinishing());
		assertEquals("发表成功", toast());
	}

	@Test
	public void myEvaluationsListProjectsNodesAndScores() {
		MainActivity main = login();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		settle(1000);
		main.findViewById(R.id.my_evalutiton_layout).performClick();
		Activity projects = next(main);
		settle(1500);
		assertTrue(screen(projects), screen(projects).contains("阳光小区3-201"));
		assertTrue(screen(projects).contains("翠湖花园5-502"));
		// Project list, then the project's node list of 8 nodes.
		clickItem((AbsListView) projects.findViewById(R.id.project_layout_listview), "阳光小区3-201");
		Activity nodes = next(projects);
		settle(1500);
		String s = screen(nodes);
		assertTrue(s, s.contains("开工交底\n") && s.contains("拆除工程"));
		AbsListView lv = (AbsListView) nodes.findViewById(R.id.my_evalution_listview);
		assertEquals(8, lv.getAdapter().getCount());
		// 拆除工程 rated attitude 9, progress 7, satisfaction 8: shown as half stars
		View r2 = lv.getChildAt(1);
		assertEquals(4.5f, ((RatingBar) r2.findViewById(R.id.averageRatingBar)).getRating(), 0.01);
		assertEquals(3.5f, ((RatingBar) r2.findViewById(R.id.processRatingBar)).getRating(), 0.01);
		assertEquals(4.0f, ((RatingBar) r2.findViewById(R.id.satisfactionRatingBar)).getRating(), 0.01);
		clickItem(lv, "开工交底");
		MyEvalutionDetailActivity detail = next(nodes);
		settle(1500);
		// 开工交底: 10, 8, 9 and one evaluation photo
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.serRatingBar)).getRating(), 0.01);
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.proRatingBar)).getRating(), 0.01);
		assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.satisfacRatingBar)).getRating(), 0.01);
		// The sliding view's pager has one page for the node's one photo.
		assertEquals(1, ((AbSlidingPlayView) detail.findViewById(R.id.slidingPlayView)).getViewPager().getAdapter().getCount());
	}

	/** A customer evaluation reply: the project's details in data, the evaluations in array. */
	private static final String EVALUATION = "{\"status\":\"success\",\"message\":\"OK\",\"data\":{\"address\":\"阳光路88号\","
			+ "\"phone\":\"13800000000\",\"starttime\":\"2014-05-06 09:00\",\"nowstatus\":\"施工中\"},"
			+ "\"array\":[{\"id\":\"1\",\"attitude\":\"8\",\"satisfaction\":\"9\",\"comment\":\"很满意\",\"addtime\":\"2014-05-20\"}]}";

	@Test
	public void customerEvaluationReadsItsStatusAndKeepsAddressPhoneAndStartTime() throws Exception {
		// Status comes from the top level, address, phone and start time from data, and the
		// evaluation list from array, which has one entry.
		CustomerEvaluationModel m = JSONParserUtil.getCustomerEvaluationModelInfo(EVALUATION);
		assertEquals("success", m.getStatus());
		assertEquals("阳光路88号", m.getAddress());
		assertEquals("13800000000", m.getPhone());
		assertEquals("2014-05-06 09:00", m.getStarttime());
		assertEquals(1, m.getmList().size());
	}

	/** The evaluation detail made anew (the device turned) shows one reply view, not two. */
	@Test
	public void evaluationDetailRecreatedShowsOneReplyView() {
		// Project and node ids are set directly on the application instead of through the screens.
		DecorationEMApplication.getInstance().setProjectId("11");
		DecorationEMApplication.getInstance().setNodeId("1101");
		ActivityController<MyEvalutionDetailActivity> c = Robolectric.buildActivity(MyEvalutionDetailActivity.class).setup();
		settle(1500);
		// recreate builds a new activity instance as a rotation would; one child in the container
		// shows the reply view was not added twice.
		c.recreate();
		settle(1500);
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_container)).getChildCount());
	}

	@Test
	public void nodeWithoutCommentsToastsNoDataAndHidesTheList() {
		// Node 3 has no comments: the 暂无数据 toast shows and the list is hidden.
		CommentListActivity list = comments(3);
		assertEquals("暂无数据", toast());
		assertEquals(View.GONE, list.findViewById(R.id.comment_listview).getVisibility());
	}

	@Test
	public void replyOver40CharactersIsRefused() {
		CommentListActivity list = comments(1);
		row(list, "交底很清楚，辛苦了").findViewById(R.id.releaseBtn).performClick();
		idle();
		EditText box = (EditText) shadowOf((Application) context()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pinglun);
		// Four runs of ten characters, exactly 40.
		String forty = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
		// The 41st character is refused: a toast shows and the box is emptied rather than trimmed.
		box.setText(forty + "多");
		assertEquals("最多只能输入40个字", toast());
		assertEquals("", box.getText().toString());
		// Exactly 40 characters are kept as typed.
		box.setText(forty);
		assertEquals(forty, box.getText().toString());
	}

	/** 发表评论 from the list (flag 1): blank text is refused; a post closes the form and the list reloads on return. */
	@Test
	public void postFromTheListRefusesBlankTextAndListReloadsOnReturn() {
		CommentListActivity list = comments(3);
		// rightButton on the list opens the form; the list is paused and stopped as a real start
		// of another screen would do.
		list.findViewById(R.id.rightButton).performClick();
		listController.pause().stop();
		Intent in = shadowOf(list).getNextStartedActivity();
		assertEquals("1", in.getStringExtra("change_info_flag"));
		// The form is built from the intent the list started, so it carries flag 1.
		ReleasrCommentActivity r = Robolectric.buildActivity(ReleasrCommentActivity.class, in).setup().get();
		EditText text = (EditText) r.findViewById(R.id.comment);
		// Text of spaces only counts as blank and is refused with 说点什么吧.
		text.setText("   ");
		r.findViewById(R.id.submit).performClick();
		assertEquals("说点什么吧", toast());
		text.setText("水电定位请业主确认");
		r.findViewById(R.id.submit).performClick();
		waitUntil(() -> r.isFinishing());
		assertEquals("发表成功", toast());
		// From the list (flag 1) the form starts no other screen when it finishes, unlike the
		// reply-tab path, which opens the list.
		assertNull(shadowOf(r).getNextStartedActivity());
		idle();
		// Bringing the list back reloads it, so the hidden list now shows with the new comment.
		listController.restart().resume();
		settle(1500);
		assertEquals(View.VISIBLE, list.findViewById(R.id.comment_listview).getVisibility());
		assertTrue(screen(list), screen(list).contains("水电定位请业主确认"));
	}

	/** Leaving the form with a photo taken asks first, and confirming wipes the photo cache. */
	@Test
	public void leavingWithPhotosAsksAndWipesThem() throws Exception {
		WorkerNodesDetailActivity d = replyTab(1);
		d.findViewById(R.id.release_comment).performClick();
		ReleasrCommentActivity r = next(d);
		shoot(r);
		// The back key is dispatched as an event, not a direct finish, so the form's back handling
		// runs.
		r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		// The confirmation dialog is found by its tag in the support fragment manager.
		DialogFragment dialog = (DialogFragment) r.getSupportFragmentManager().findFragmentByTag("ReleasrCommentActivity");
		assertEquals("图片尚未提交，确定退出编辑？",
				((TextView) dialog.getView().findViewById(R.id.text_message)).getText().toString());
		dialog.getView().findViewById(R.id.btn_confirmation).performClick();
		idle();
		assertTrue(r.isFinishing());
		// the form opened again as the comment list opens it (no clearing on the way) holds no photo
		Intent in = new Intent(context(), ReleasrCommentActivity.class).putExtra("change_info_flag", "1");
		ReleasrCommentActivity again = Robolectric.buildActivity(ReleasrCommentActivity.class, in).setup().get();
		// One cell, only the "+" one, so the photo cache was wiped on confirm.
		assertEquals(1, ((GridView) again.findViewById(R.id.take_photo_gridview)).getAdapter().getCount());
	}
}
