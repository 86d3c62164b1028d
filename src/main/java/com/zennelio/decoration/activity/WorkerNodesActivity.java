/*
 * Shows a project's work nodes in an eight-column grid fetched from the server, and lets the user
 * open a node or start work on it. Each onResume calls loadDataFromServer, whose listener fills
 * the grid in onFinish and sets isLoadSuccess. onItemClick reads the tapped cell's NodesChildModel
 * tag and records the node id, name and position. A node whose code is not "0" opens
 * WorkerNodesDetailActivity at once, while code "0" shows a popover whose button calls startWork,
 * which opens the same screen once the server accepts. Both requests share one LoadingFragment,
 * and onDestroy detaches the handlers of both listeners.
 */
package com.zennelio.decoration.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.adapter.WorkNodeAdapter;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.BaseModel;
import com.zennelio.decoration.model.NodesModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decoration.view.AbPopoverView;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;

public class WorkerNodesActivity extends BasicAbActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "WorkerNodesActivity";
	/**
	 * Created in onCreate and used for both the node-list post and the start-work post.
	 */
	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * Root content view from initView; the popover is shown inside it and FinalBitmap draws the
	 * loaded image onto it.
	 */
	private ViewGroup rootView;
	private GridView mGridView;

	private WorkNodeAdapter workNodeAdapter;

	/**
	 * Replaced on every load and kept as a field only so onDestroy can detach its handler.
	 */
	private AbStringHttpResponseListener mAbStringHttpResponseListener;

	/**
	 * Replaced on every startWork call, kept for the same reason as the list listener.
	 */
	private AbStringHttpResponseListener mStartWorkAbStringHttpResponseListener;

	/**
	 * One dialog instance for both requests: each onStart shows it and each onFinish dismisses it.
	 */
	private LoadingFragment dialog;

	// 是否加载成功过
	private boolean isLoadSuccess;

	/**
	 * The title comes from the "title_name" extra, and the left title-bar view closes the screen
	 * through finish, so the close animation plays.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String titleName = getIntent().getStringExtra("title_name");
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		dialog = new LoadingFragment();

		AbTitleBar abTitleBar = getTitleBar();
		abTitleBar.setTitleText(titleName);
		abTitleBar.setTitleBarBackground(R.drawable.title_bar_bg);
		abTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		abTitleBar.addLeftView(R.layout.titlebar_left_view_layout);

		abTitleBar.setleftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reloads every time the screen returns to the foreground, so statuses changed on the detail
	 * screen are fetched again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadDataFromServer();
	}

	/**
	 * Recomputed only when node 36 is tapped; in every other case the last computed value is what
	 * goes to the detail screen.
	 */
	private boolean isWorkDone = false;// 是否已经竣工:否

	/**
	 * Set by the list listener only when the server returns a non-empty list; the node-36 check
	 * reads it.
	 */
	private List<NodesModel.NodesChildModel> tempList;

	/**
	 * The clicked view's tag is expected to be the NodesChildModel for that cell; its id is stored
	 * in the application object before either branch runs.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Intent intent = new Intent();

		NodesModel.NodesChildModel mNodesChildModel = (NodesModel.NodesChildModel) arg1
				.getTag();
		String code = mNodesChildModel.getCode();

		String needPay = mNodesChildModel.getNeedPay();

		String isPay = mNodesChildModel.getIsPay();

		nodeName = mNodesChildModel.getName();

		String nodeId = mNodesChildModel.getId();

		DecorationEMApplication.getInstance().setNodeId(nodeId);

		nodePosition = mNodesChildModel.getNodePosition();

		// Scans entries 0 to 34 and stops at the first one whose code is neither "3" nor "4". For
		// example, if all 35 are "3" the result is true, but if entry 5 is "1" it is false.
		if (nodePosition == 36) {// 最后一个
			for (int i = 0; i < 35; i++) {// 判断其他节点是否全部节点竣工
				if (("3".equals(tempList.get(i).getCode()))
						|| ("4".equals(tempList.get(i).getCode()))) {// 工作竣工

				} else {// 未竣工
					isWorkDone = false;
					break;
				}
				isWorkDone = true;
			}
		}
		// Any code other than "0" goes straight to the detail screen, passing the payment flags,
		// position and the completion flag.
		if (!"0".equals(mNodesChildModel.getCode())) {
			intent.setClass(this, WorkerNodesDetailActivity.class);

			intent.putExtra("node_status_needpay", needPay);
			intent.putExtra("node_status_ispay", isPay);
			intent.putExtra("node_position", nodePosition);
			intent.putExtra("is_work_done", isWorkDone);// 是否已经竣工
			DecorationEMApplication.getInstance().setNodeCode(code);
			DecorationEMApplication.getInstance().setNodeName(nodeName);
			startActivity(intent);
			this.overridePendingTransition(R.anim.activity_global_open_enter,
					R.anim.activity_global_open_exit);// 打开特效
		} else {
			// Code "0" is the planned state, so a popover offers to start construction instead of
			// opening details.
			final AbPopoverView popoverView = new AbPopoverView(this);

			popoverView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popover_bg));
			popoverView.setArrowLeftDrawable(getResources().getDrawable(
					R.drawable.popover_arrow_left));
			popoverView.setArrowRightDrawable(getResources().getDrawable(
					R.drawable.popover_arrow_right));
			popoverView.setArrowDownDrawable(getResources().getDrawable(
					R.drawable.popover_arrow_down));
			popoverView.setArrowUpDrawable(getResources().getDrawable(
					R.drawable.popover_arrow_up));

			// Content area is 200 by 110 dp, converted to pixels for this device.
			popoverView.setContentSizeForViewInPopover(new Point(AbViewUtil
					.dip2px(this, 200.0F), AbViewUtil.dip2px(this, 110.0F)));

			// 代理类
			popoverView
					.setPopoverViewListener(new AbPopoverView.PopoverViewListener() {
						@Override
						public void popoverViewWillShow(AbPopoverView view) {

						}

						@Override
						public void popoverViewDidShow(AbPopoverView view) {

						}

						@Override
						public void popoverViewWillDismiss(AbPopoverView view) {

						}

						@Override
						public void popoverViewDidDismiss(AbPopoverView view) {

						}
					});

			// 填充自定义视图
			LayoutInflater mInflater = LayoutInflater.from(this);
			View popoverInView = mInflater.inflate(
					R.layout.popover_showed_view, null);

			TextView mNodeId = (TextView) popoverInView
					.findViewById(R.id.show_popover_view_node_id);

			TextView mNodeName = (TextView) popoverInView
					.findViewById(R.id.show_popover_view_node_name);

			TextView mNodeState = (TextView) popoverInView
					.findViewById(R.id.show_popover_view_node_state);

			mNodeId.setText("节点" + mNodesChildModel.getNodePosition());
			mNodeName.setText(mNodesChildModel.getName());
			mNodeState.setText("  开始施工   ");
			// The button closes the popover first, then posts the start request for this node's
			// id.
			mNodeState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popoverView.dissmissPopover(false);
					startWork(nodeId);
				}
			});
			mNodeState.setBackgroundResource(R.drawable.button_red);

			popoverView.setPopoverContentView(popoverInView);

			// For the first cell, the frame of grid child 1 is shifted left by one cell width to
			// anchor the popover. For example, with cells 90 px wide and child 1 spanning 90 to
			// 180, the rect becomes 0 to 90.
			if (mNodesChildModel.getPosition() == 0) {
				Rect rect = AbPopoverView.getFrameForView(mGridView
						.getChildAt(1));
				rect.left -= arg1.getWidth();
				rect.right -= arg1.getWidth();
				popoverView
						.showPopoverFromRectInViewGroup(rootView, rect,
								1, true);
			} else {
				popoverView.showPopoverFromRectInViewGroup(rootView,
						AbPopoverView.getFrameForView(arg1),
						15, true);
			}
		}

	}

	/**
	 * Every exit, including the title-bar back view, plays the close animation.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);// 关闭特效
	}

	/**
	 * Without a network only a toast appears; otherwise a new listener is built and the current
	 * project id is posted.
	 */
	private void loadDataFromServer() {

		if (!checkNetWork(WorkerNodesActivity.this)) {
			Toast.makeText(WorkerNodesActivity.this, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
		} else {
			mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
				// Stays null if parsing throws or the request fails, in which case onFinish only
				// dismisses the dialog.
				NodesModel model;

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						model = JSONParserUtil.getNodesModelInfo(content);
						if (model != null) {
							if (model.getmList().size() > 0) {
								tempList = model.getmList();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				/**
				 * 失败
				 */
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					Log.d(TAG, "onFailure");
					switch (statusCode) {
					case 601:// 连接超时
						showToast("连接超时,请稍候再试!");
						break;
					default:
						break;
					}
				}

				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
					// The dialog and loading layout appear only until one load has succeeded, so
					// later reloads on resume happen silently.
					if (!isLoadSuccess) {
						dialog.show(getSupportFragmentManager(),
								"LoadingFragment");
						setContentLayByLoadState(LOADING_GOING);
					}
				}

				/**
				 * 完成
				 */
				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish");
					dialog.dismiss();

					// On success, the adapter is rebuilt from the returned list, and the image
					// named by getData is loaded into the root view, with node_defulat_bg shown
					// while loading or on failure.
					if (model != null && "success".equals(model.getStatus())) {

						setContentLayByLoadState(LOADING_SUNCCESS);
						workNodeAdapter = new WorkNodeAdapter(
								WorkerNodesActivity.this, model.getmList());

						mGridView.setAdapter(workNodeAdapter);
						// FinalBitmap
						isLoadSuccess = true;
						FinalBitmap fb = FinalBitmap
								.create(getBaseContext());

						fb.configLoadfailImage(DecorationEMApplication
								.getBitmapByRourceId(R.drawable.node_defulat_bg));
						fb.configLoadingImage(DecorationEMApplication
								.getBitmapByRourceId(R.drawable.node_defulat_bg));

						fb.display(rootView, model.getData());

					} else if (model != null
							&& "error".equals(model.getStatus())
							&& "NullError".equals(model.getMessage())) {
						// An empty result shows the no-value layout, whose button reloads through
						// contentNoValueBtnClick.
						setContentLayByLoadState(LOADING_NOVALUE);
					} else if (model != null
							&& "error".equals(model.getStatus())) {

						// For any other error, the server's data text is shown to the user.
						showToast(model.getData());
					}
				}

			};
			AbRequestParams params = new AbRequestParams();
			params.put("projectId", DecorationEMApplication.getInstance()
					.getProjectId());
			mAbHttpUtil.post(getUrl(), params, mAbStringHttpResponseListener);
		}
	}

	private String getUrl() {
		// The endpoint path is joined with File.separator; the format string has no arguments, so
		// it comes back unchanged.
		return String.format("http://api.example:80" + File.separator + "AppWebAPI" + File.separator
				+ "ManagerProject/DisplayNodeView");
	}

	@Override
	protected int getContentViewId() {

		return R.layout.acitivity_worker_nodes_layout;
	}

	@Override
	protected void initView(View rootView) {

		// Kept as a field because popovers and the image display need a ViewGroup container.
		this.rootView = (ViewGroup) rootView;
		// gridView
		mGridView = (GridView) rootView.findViewById(R.id.home_node_GridView);
		mGridView.setNumColumns(8);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mGridView.setOnItemClickListener(this);
	}

	/**
	 * The load-failed retry button simply repeats the request.
	 */
	@Override
	protected void contentLoadFiledBtnClick() {

		loadDataFromServer();
	}

	@Override
	protected void contentNoValueBtnClick() {
		loadDataFromServer();
	}

	/**
	 * Set by onItemClick and read by the start-work listener, so it always names the most recently
	 * tapped node.
	 */
	private String nodeName;

	private int nodePosition;

	/**
	 * 开始工作
	 * 
	 * @param nodeId
	 */
	private void startWork(final String nodeId) {

		// Network check uses AbAppUtil here, while the list load uses checkNetWork from the base
		// class.
		if (!AbAppUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
		} else {
			AbRequestParams params = new AbRequestParams();

			params.put("nodeId", nodeId);

			mStartWorkAbStringHttpResponseListener = new AbStringHttpResponseListener() {
				// Filled by onSuccess and read in onFinish; null after a failure or parse error.
				BaseModel model;

				@Override
				public void onSuccess(int statusCode, String content) {

					try {
						model = JSONParserUtil
								.getUploadDataFeedBackInfo(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				/**
				 * 失败
				 */
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					Log.d(TAG, "onFailure");
					switch (statusCode) {
					case 601:// 连接超时
						Toast.makeText(WorkerNodesActivity.this,
								"连接超时,请稍后再试!", Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}

				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
					dialog.setLoadMessage("正在加载\n请耐心等待");
					dialog.show(getSupportFragmentManager(), "LoadingFragment");
				}

				/**
				 * 完成
				 */
				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish");
					dialog.dismiss();

					// Success needs both status "success" and message "OK"; the node code is then
					// stored as "1" before the detail screen opens, with no payment extras.
					if (model != null
							&& model.getStatus().equals("success")
							&& model.getMessage().equals("OK")) {

						/**
						 * 节点对应的状态 code=1 施工中 code=2需要验收(楼号、业主信息) code=3 竣工 code=4
						 * 业主已验收 code=0施工计划
						 */

						String code = "1";
						Intent intent = new Intent();

						intent.putExtra("is_work_done", isWorkDone);// 是否已经竣工
						intent.putExtra("node_position", nodePosition);
						DecorationEMApplication.getInstance().setNodeCode(code);
						DecorationEMApplication.getInstance().setNodeName(
								nodeName);
						intent.setClass(WorkerNodesActivity.this,
								WorkerNodesDetailActivity.class);
						startActivity(intent);

					} else if (model != null
							&& model.getStatus().equals("error")) {
						// An error status shows the server's data text; any other result only
						// closes the dialog.
						Toast.makeText(WorkerNodesActivity.this,
								model.getData(), Toast.LENGTH_LONG).show();
					}

				}
			};

			mAbHttpUtil.post(getStartWorkUrl(), params,
					mStartWorkAbStringHttpResponseListener);
		}

	}

	private String getStartWorkUrl() {
		return "http://api.example:80" + File.separator + "AppWebAPI" + File.separator
				+ "ManagerNode/StartNode";
	}

	/**
	 * Detaches the handler from each listener that was created, if any.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAbStringHttpResponseListener != null) {
			mAbStringHttpResponseListener.setHandler(null);
		}
		if (mStartWorkAbStringHttpResponseListener != null) {
			mStartWorkAbStringHttpResponseListener.setHandler(null);
		}
	}
}
