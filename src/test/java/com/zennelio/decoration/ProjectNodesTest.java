/*
 * Robolectric tests that drive the 我的项目 pages of MainActivity and the node grid of
 * WorkerNodesActivity against the StubServer held in `server`. page() switches to the tab and
 * pager page and waits until the list has loaded, shows the empty panel or shows the failed panel.
 * openProject() taps a row and waits for the grid's 80 cells. cell(), tap() and colour() then read
 * and press single nodes by number. Several tests change server state, such as starting a node,
 * and read it back through a fresh activity or a second login.
 */
package com.zennelio.decoration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.widget.TabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennelio.decoration.activity.MainActivity;
import com.zennelio.decoration.activity.WorkerNodesActivity;
import com.zennelio.decoration.activity.WorkerNodesDetailActivity;
import com.zennelio.decoration.view.AbPopoverView;
import com.zennelio.decorationcm.R;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Projects by state on 我的项目, the node grid, starting a node from the popover. */
public class ProjectNodesTest extends AppTestBase {
	/**
	 * Opaque ARGB values compared with what colour() reads from a cell's fill; the tests read grey
	 * as planned, blue as running, green as done and red as done late.
	 */
	private static final int GREY = 0xFF9E9E9E, BLUE = 0xFF1E88E5, GREEN = 0xFF43A047, RED = 0xFFE53935;

	@Before
	public void oneSdCard() {
		useConstantStorage();
	}

	/** Opens 我的项目 and the page of the given index; answers the page's fragment once its load has ended. */
	private static Fragment page(MainActivity main, int index) {
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		// The pause lets tab 1 finish switching before its tab strip is looked up and clicked.
		settle(200);
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(index).performClick();
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// finds page `index` inside the project fragment's child manager.
		final String tag = "android:switcher:" + R.id.vPager + ":" + index;
		final Fragment project = main.getSupportFragmentManager().findFragmentByTag("tabProject");
		// Loading has ended once the page is resumed and shows either list rows, the empty panel
		// or the failed panel, so this wait also returns for a failed load.
		waitUntil(() -> {
			Fragment f = project.getChildFragmentManager().findFragmentByTag(tag);
			return f != null && f.isResumed() && (list(f).getChildCount() > 0 || shown(f.getView(), R.id.content_no_value)
					|| shown(f.getView(), R.id.content_load_failed));
		});
		settle(300);
		// The page is looked up again because `f` exists only inside the lambda.
		return project.getChildFragmentManager().findFragmentByTag(tag);
	}

	private static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.project_layout_listview);
	}

	/**
	 * True only when the view exists and it and each ancestor below `root` are VISIBLE; the root's
	 * own visibility is not checked, and a missing id gives false.
	 */
	private static boolean shown(View root, int id) {
		View v = root.findViewById(id);
		for (; v != null && v != root; v = (View) v.getParent())
			if (v.getVisibility() != View.VISIBLE)
				return false;
		return v != null;
	}

	/** Taps the project row of the given name and opens the node grid it starts. */
	private static ActivityController<WorkerNodesActivity> openProject(MainActivity main, int pageIndex, String name) {
		ListView l = list(page(main, pageIndex));
		// A row matches when its first text line is exactly `name`; each matching row is clicked.
		for (int i = 0; i < l.getChildCount(); i++)
			if (texts(l.getChildAt(i)).startsWith(name + "\n"))
				l.performItemClick(l.getChildAt(i), i, 0);
		ActivityController<WorkerNodesActivity> c = open(main);
		// The grid always has 80 cells, 8 columns by 10 rows, of which only the project's nodes
		// are visible.
		waitUntil(() -> grid(c.get()).getChildCount() == 80);
		return c;
	}

	private static GridView grid(Activity nodes) {
		return (GridView) nodes.findViewById(R.id.home_node_GridView);
	}

	/** The grid cell of node number n (1..36). */
	private static View cell(Activity nodes, int n) {
		View v = nodeCell(grid(nodes), n);
		// A missing cell fails here with the node number instead of a NullPointerException later.
		if (v == null)
			throw new AssertionError("no cell " + n);
		return v;
	}

	private static void tap(Activity nodes, int n) {
		View v = cell(nodes, n);
		GridView g = grid(nodes);
		// The child index is passed as both the position and the id.
		g.performItemClick(v, g.indexOfChild(v), g.indexOfChild(v));
		settle(300);
	}

	private static int colour(View cell) {
		// Each cell's background must be a StateListDrawable whose current state is a
		// GradientDrawable; otherwise the casts throw ClassCastException.
		return ((GradientDrawable) ((StateListDrawable) cell.getBackground()).getCurrent()).getColor().getDefaultColor();
	}

	@Test
	public void projectPagesListProjectsByState() {
		MainActivity main = login();
		String[][] rows = { { "阳光小区3-201", "施工中", "阳光小区3栋201室", "10/36" },
				{ "翠湖花园5-502", "已完成", "翠湖花园5栋502室", "36/36" }, { "滨江公寓8-1103", "预约中", "滨江公寓8栋1103室", "0/36" } };
		// Page i (施工中, 已完成, 预约中) must list exactly the project in rows[i], with its state,
		// address, any start date of the form yyyy年MM月dd日 and its progress, e.g. 10/36.
		for (int i = 0; i < 3; i++) {
			ListView l = list(page(main, i));
			assertEquals(1, l.getChildCount());
			String row = texts(l.getChildAt(0));
			assertTrue(row, row.matches(rows[i][0] + "\n" + rows[i][1] + "\n地        址：" + rows[i][2]
					+ "\n开工日期：\\d{4}年\\d\\d月\\d\\d日\n工程进度：" + rows[i][3] + "\n"));
			// The picture loads after the row appears, so the test waits until it has a bitmap 96
			// pixels wide.
			waitUntil(() -> ((ImageView) l.getChildAt(0).findViewById(R.id.project_listview_item_picture)).getDrawable() != null
					&& ((BitmapDrawable) ((ImageView) l.getChildAt(0).findViewById(R.id.project_listview_item_picture))
							.getDrawable()).getBitmap().getWidth() == 96);
		}
	}

	@Test
	public void projectOpensNodeGridLaidOutFromBaseDbAndColouredByCode() {
		ActivityController<WorkerNodesActivity> c = openProject(login(), 0, "阳光小区3-201");
		WorkerNodesActivity nodes = c.get();
		assertTrue(texts(nodes.getWindow().getDecorView()).contains("阳光小区3-201\n"));
		GridView g = grid(nodes);
		int visible = 0;
		for (int i = 0; i < 80; i++)
			if (g.getChildAt(i).getVisibility() == View.VISIBLE)
				visible++;
		// Of the 80 cells exactly 36 are visible, one per node.
		assertEquals(36, visible);
		// base.db lays the nodes out as a snake: 1..8 on row 0, 9 at row 1 column 7, 10..17 back along row 2, 36 at row 7
		assertEquals(0, g.indexOfChild(cell(nodes, 1)));
		assertEquals(15, g.indexOfChild(cell(nodes, 9)));
		assertEquals(16, g.indexOfChild(cell(nodes, 17)));
		assertEquals(56, g.indexOfChild(cell(nodes, 36)));
		// A cell's only text is its node number.
		assertEquals("13", texts(cell(nodes, 13)).trim());
		// nodes 1-10 done (4 and 9 late), 11 running late, 12 running, 13-36 planned
		assertEquals(GREEN, colour(cell(nodes, 1)));
		assertEquals(RED, colour(cell(nodes, 4)));
		assertEquals(BLUE, colour(cell(nodes, 11)));
		assertEquals(BLUE, colour(cell(nodes, 12)));
		assertEquals(GREY, colour(cell(nodes, 13)));
	}

	@Test
	public void popoverStartsPlannedNodeAndTheProjectLeavesTheBookedPage() {
		MainActivity main = login();
		ActivityController<WorkerNodesActivity> c = openProject(main, 2, "滨江公寓8-1103");
		WorkerNodesActivity nodes = c.get();
		// Node 1 of the booked project is planned, so tapping it opens the popover instead of the
		// detail screen.
		tap(nodes, 1);
		ViewGroup root = (ViewGroup) nodes.findViewById(R.id.home_node_GridView).getParent();
		// The popover is added as the last child of the grid's parent.
		View popover = root.getChildAt(root.getChildCount() - 1);
		assertTrue(popover instanceof AbPopoverView);
		assertEquals("节点1\n开工交底\n  开始施工   \n", texts(popover));
		// Opening the popover alone must start no activity.
		assertNull(shadowOf(nodes).peekNextStartedActivity());
		popover.findViewById(R.id.show_popover_view_node_state).performClick();
		waitUntil(() -> shadowOf(nodes).peekNextStartedActivity() != null);
		// Pressing start both removes the popover and opens the detail screen.
		assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof AbPopoverView);
		WorkerNodesDetailActivity detail = next(nodes);
		String screen = texts(detail.getWindow().getDecorView());
		assertTrue(screen, screen.contains("开工交底\n") && screen.contains("完成施工\n"));
		// back on the grid the node is in progress
		c.pause().resume();
		waitUntil(() -> grid(nodes).getChildCount() == 80 && colour(cell(nodes, 1)) == BLUE);
		// reopened, 我的项目 lists the project as under construction, and 预约项目 has none left
		MainActivity again = login();
		ListView building = list(page(again, 0));
		// The started project joins the one already under construction as the second row.
		waitUntil(() -> building.getChildCount() == 2);
		assertEquals("滨江公寓8-1103", texts(building.getChildAt(1)).split("\n")[0]);
		Fragment booked = page(again, 2);
		waitUntil(() -> shown(booked.getView(), R.id.content_no_value));
		// On the booked page the empty panel is shown and the list is hidden.
		assertFalse(shown(booked.getView(), R.id.project_layout_listview));
	}

	@Test
	public void otherNodesOpenTheirDetail() {
		ActivityController<WorkerNodesActivity> c = openProject(login(), 0, "阳光小区3-201");
		WorkerNodesActivity nodes = c.get();
		// Node 8 is done, so a tap opens its detail directly, without the popover.
		tap(nodes, 8);
		Intent intent = shadowOf(nodes).peekNextStartedActivity();
		assertEquals(WorkerNodesDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The extra holds the node number (8), not its grid index.
		assertEquals(8, intent.getIntExtra("node_position", 0));
		WorkerNodesDetailActivity detail = next(nodes);
		String screen = texts(detail.getWindow().getDecorView());
		// node 8 is done and awaits the payment
		assertTrue(screen, screen.contains("确认付款\n"));
	}

	@Test
	public void startRefusedByTheServerToastsAndOpensNothing() {
		MainActivity main = login();
		WorkerNodesActivity stale = openProject(main, 0, "阳光小区3-201").get();
		// Two grid activities for the same project; only `fresh` learns that node 13 was started.
		WorkerNodesActivity fresh = openProject(main, 0, "阳光小区3-201").get();
		tap(fresh, 13);
		fresh.findViewById(R.id.show_popover_view_node_state).performClick();
		// getNextStartedActivity consumes the started intent, so `fresh` has none left afterwards.
		waitUntil(() -> shadowOf(fresh).getNextStartedActivity() != null);
		// the first grid still shows node 13 as planned; the server has started it meanwhile
		assertEquals(GREY, colour(cell(stale, 13)));
		// The stale grid still offers start, and the server's refusal must show as a toast while
		// no activity starts.
		tap(stale, 13);
		stale.findViewById(R.id.show_popover_view_node_state).performClick();
		waitUntil(() -> "该节点已开工".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(stale).peekNextStartedActivity());
	}

	@Test
	public void lastNodeCountsAsDoneOnlyWhenTheOther35Are() {
		MainActivity main = login();
		WorkerNodesActivity done = openProject(main, 1, "翠湖花园5-502").get();
		tap(done, 36);
		// In the completed project node 36 is done, so its detail opens at once with is_work_done
		// true.
		assertTrue(shadowOf(done).getNextStartedActivity().getBooleanExtra("is_work_done", false));
		// in the running project node 36 is planned: started from the popover, it cannot be finished yet
		WorkerNodesActivity running = openProject(main, 0, "阳光小区3-201").get();
		tap(running, 36);
		running.findViewById(R.id.show_popover_view_node_state).performClick();
		waitUntil(() -> shadowOf(running).peekNextStartedActivity() != null);
		// The default true makes the test fail if the extra is missing, not only if it is true.
		assertFalse(shadowOf(running).peekNextStartedActivity().getBooleanExtra("is_work_done", true));
		WorkerNodesDetailActivity detail = next(running);
		// Finishing node 36 while other nodes are unfinished is refused with a toast.
		detail.findViewById(R.id.rightButton).performClick();
		assertEquals("还有未完成的节点，请先完成！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedListLoadShowsTheRetryPanelThatReloads() throws Exception {
		MainActivity main = login();
		int port = server.getPort();
		// With the server stopped, the page's load fails and the failed panel is shown.
		server.stop();
		Fragment building = page(main, 0);
		assertTrue(shown(building.getView(), R.id.content_load_failed));
		server = null; // if the port cannot be had again, the next test starts a new server
		// The same port is used again, so the app's configured server address still reaches the
		// new server.
		server = StubServer.start(port);
		// Clicking the failed panel reloads the list, which then holds its one project and hides
		// the panel.
		building.getView().findViewById(R.id.content_load_failed).performClick();
		waitUntil(() -> list(building).getChildCount() == 1);
		assertFalse(shown(building.getView(), R.id.content_load_failed));
	}
}
