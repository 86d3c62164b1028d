/*
 * Shows the details of one construction node as five swipeable tabs and offers one title-bar
 * action: finish the construction or confirm the payment. onCreate reads the node's flags from the
 * intent and the application, picks which action applies and records it in type, then builds the
 * tab pager. A click on the action opens a confirmation dialog. Its handler calls finshWork, which
 * posts the node id to the URL that getFinishUrl picks from type. A parsed "success" reply closes
 * the screen. The pager index 2 (the delay-reason tab) is special-cased for back navigation in two
 * places.
 */
package com.zennelio.decoration.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.adapter.NodesDetailFragmentAdapter;
import com.zennelio.decoration.fragment.ConfirmDialogFragment;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.fragment.WorkerNodesDetailCheckFragment;
import com.zennelio.decoration.fragment.WorkerNodesDetailDelayReasonFragment;
import com.zennelio.decoration.fragment.WorkerNodesDetailPhotoStandardFragment;
import com.zennelio.decoration.fragment.WorkerNodesDetailPictureFragment;
import com.zennelio.decoration.fragment.WorkerNodesDetailReplyFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.BaseModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decoration.view.CustomViewPager;
import com.zennelio.decoration.view.PagerSlidingTabStrip;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 施工阶段节点详情信息
 */
public class WorkerNodesDetailActivity extends AbActivity implements OnClickListener {
    public static final String TAG = "WorkerNodesDetailActivity";
	private PagerSlidingTabStrip tabs;
	private CustomViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private AbHttpUtil mAbHttpUtil = null;
	private AbStringHttpResponseListener mAbStringHttpResponseListener;
	private LoadingFragment dialog;
	/**
	 * Stays null when the right button is hidden, so onClick and getFinishUrl only run with "1" or
	 * "2".
	 */
	private String type = null;// type =1表示完成施工，=2表示确认支付
	private View mRightView ;
	private Button mRightButton;

	/**
	 * Compared as the strings "1" and "0" when choosing the payment action; a missing extra is
	 * null and simply fails those checks.
	 */
	private String needPay;
	private String isPay;
	private String nodeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_worker_nodes_detail_layout);

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		dialog = LoadingFragment.newInstance();

		needPay = getIntent().getStringExtra("node_status_needpay");
		isPay = getIntent().getStringExtra("node_status_ispay");
		nodeName = DecorationEMApplication.getInstance().getNodeName();

		// Defaults mean an intent without these extras counts as work done at position 0, so the
		// onClick guard never fires.
		isWorkDone = getIntent().getBooleanExtra("is_work_done", true);
		nodePosition = getIntent().getIntExtra("node_position", 0);
		final AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleBarBackground(R.drawable.top_bar);

		mAbTitleBar.setTitleText(DecorationEMApplication.getInstance().getNodeName());
		// Titles longer than seven characters wrap after the seventh; a 10-character name shows 7
		// characters, a line break, then the last 3.
		if (nodeName.length() > 7) {
			Button button = mAbTitleBar.getTitleTextButton();
			button.setGravity(Gravity.CENTER);
			button.setSingleLine(false);
			button.setText(nodeName.substring(0, 7) + "\n" + nodeName.substring(7, nodeName.length()));
		}
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		mAbTitleBar.addLeftView(R.layout.titlebar_left_view_layout);
		mAbTitleBar.setleftViewOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab 2 handles back itself, so the left title view forwards to it instead of
				// closing; this cast relies on initViewPager placing the delay-reason fragment at
				// index 2.
				if(mPager.getCurrentItem() == 2) {
					((WorkerNodesDetailDelayReasonFragment) fragmentsList.get(2)).onBackPressed();
				} else {
					WorkerNodesDetailActivity.this.finish();
				}
			}
		});

		mRightView = mInflater.inflate(R.layout.titlebar_right_view_layout, null);
		mAbTitleBar.addRightView(mRightView);
		mRightButton = (Button) mRightView.findViewById(R.id.rightButton);
		View mRightLine = mRightView.findViewById(R.id.rightLine);

		// Node codes "1" and "2" take priority: they get the finish action even if payment is also
		// pending. Only otherwise is payment offered, and then only when needPay is "1" and isPay
		// is "0".
		if("1".equals(DecorationEMApplication.getInstance().getNodeCode())
				||"2".equals(DecorationEMApplication.getInstance().getNodeCode())){
			mRightButton.setText("完成施工");
			type = "1";
			mRightButton.setOnClickListener(this);
		} else if("1".equals(needPay) && "0".equals(isPay)){
			mRightButton.setText("确认付款");
			type = "2";
			mRightButton.setOnClickListener(this);
		} else {
			// With no action available, both the button and its divider are removed.
			mRightLine.setVisibility(View.GONE);
			mRightButton.setVisibility(View.GONE);
		}
		// The same bundle with project and node ids is handed to all five fragments; each is told
		// apart by its own code string.
		Bundle bundle = new Bundle();
		bundle.putString("project_id", getIntent().getStringExtra("project_id"));
		bundle.putString("node_id", getIntent().getStringExtra("node_id"));
		initViewPager(bundle);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The order of fragmentsList is the tab order, and code elsewhere depends on index 2 being the
	 * delay-reason fragment.
	 */
	private void initViewPager(Bundle bundle) {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mPager = (CustomViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		Fragment picFragment = WorkerNodesDetailPhotoStandardFragment.newInstance(bundle,"20005");
		Fragment workers = WorkerNodesDetailPictureFragment.newInstance(bundle, "20001");
		Fragment delay_reason = WorkerNodesDetailDelayReasonFragment.newInstance(bundle, "20002");
		Fragment project_check = WorkerNodesDetailCheckFragment.newInstance(bundle, "20003");
		Fragment boss_reply = WorkerNodesDetailReplyFragment.newInstance(bundle, "20004");

		fragmentsList.add(picFragment);
		fragmentsList.add(workers);
		fragmentsList.add(delay_reason);
		fragmentsList.add(project_check);
		fragmentsList.add(boss_reply);

		mPager.setAdapter(new NodesDetailFragmentAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		tabs.setViewPager(mPager);
		tabs.setViewPager(mPager);
		tabs.setTextSize(AbViewUtil.dip2px(WorkerNodesDetailActivity.this, 15));
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter, R.anim.activity_global_close_exit);
	}

	/**
	 * 提交完成施工或确认付款
	 */
	private void finshWork() {
		// With no network, the user is told and nothing is sent; otherwise one POST carries the
		// application's current node id.
		if (!AbAppUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
		} else {
			AbRequestParams params = new AbRequestParams();
			params.put("nodeId", DecorationEMApplication.getInstance().getNodeId());

			// The parsed reply is kept in model between callbacks: onSuccess fills it and onFinish
			// acts on it, so the result is judged only after the request ends.
			mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
				BaseModel model;

				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
                    try {
                        // If parsing throws, model stays null and onFinish only closes the loading
                        // dialog, with no message.
                        model = JSONParserUtil.getUploadDataFeedBackInfo(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

				// 开始执行前
				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
					dialog.setLoadMessage("正在上传\n请稍后");
					dialog.show(getSupportFragmentManager(), "LoadingFragment");
				}

				// 失败，调用
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					Log.d(TAG, "onFailure");
					// Only status 601 produces a toast; any other failure is just logged, and
					// onFinish then shows nothing because model is null.
					switch (statusCode) {
					case 601:
						Toast.makeText(WorkerNodesDetailActivity.this, "连接超时,请稍后再试!", Toast.LENGTH_LONG).show();
						break;
					}
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish");
					dialog.dismiss();
					// "success" shows the message for the current action and closes the screen;
					// "error" shows the server's data text; any other status leaves the screen
					// open with no message.
					if (model != null && "success".equals(model.getStatus())) {
						if ("1".equals(type)) {
							Toast.makeText(WorkerNodesDetailActivity.this, "完成施工成功", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(WorkerNodesDetailActivity.this, "确认付款成功", Toast.LENGTH_LONG).show();
						}
						WorkerNodesDetailActivity.this.finish();
					} else if (model != null && "error".equals(model.getStatus())) {
						Toast.makeText(WorkerNodesDetailActivity.this, model.getData(), Toast.LENGTH_LONG).show();
					}

				}

			};
			mAbHttpUtil.post(getFinishUrl(), params, mAbStringHttpResponseListener);
		}
	}

	/**
	 * Builds the base address, port and API folder, then appends the finish endpoint for type "1"
	 * and the pay endpoint for anything else.
	 */
	private String getFinishUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://server.example");
		sb.append(":");
		sb.append("80");
		sb.append(File.separator);
		sb.append("AppWebAPI");
		sb.append(File.separator);
		if ("1".equals(type)) {
			sb.append("ManagerNode/EndNode");
		} else {
			sb.append("ManagerNode/PayNode");
		}
		return sb.toString();
	}

	private boolean isWorkDone = true;
	private int nodePosition = 0;
	@Override
	public void onClick(View v) {
		// Blocks the action only for the node at position 36 while isWorkDone is false; every
		// other position goes straight to the dialog.
		if ((nodePosition == 36 && !isWorkDone)) {
			Toast.makeText(WorkerNodesDetailActivity.this, "还有未完成的节点，请先完成！", Toast.LENGTH_LONG).show();
			return;
		}
		// An anonymous subclass customises the shared confirm dialog: it sets an animation, scales
		// the height and rewrites the texts to match type.
		final ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment() {
			@Override
			public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				getDialog().getWindow().getAttributes().windowAnimations = R.style.ConfirmDialogAnimation;
			}

			@Override
			public void onStart() {
				super.onStart();

                WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                int width = params.width;
                int height = params.height;

                // Keeps the current width and scales the height to three quarters, e.g. a height
                // of 400 becomes 300.
                getDialog().getWindow().setLayout(width, height * 3 / 4);
			}

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = super.onCreateView(inflater, container, savedInstanceState);

                if("1".equals(type)){
                    //完成施工
                    ((Button)view.findViewById(R.id.btn_confirmation)).setText("完成施工");
                    ((TextView)view.findViewById(R.id.text_message)).setText("您确认完成施工了？");
                } else {
                    ((Button)view.findViewById(R.id.btn_confirmation)).setText("确认付款");
                    ((TextView)view.findViewById(R.id.text_message)).setText("您确认收到款了？");
                }
                ((Button)view.findViewById(R.id.btn_cancel)).setText("点错了");
                ((TextView)view.findViewById(R.id.title_message)).setText("警告");

                return view;
            }
        };
        // The dialog is given this handler; any message it receives closes the dialog and starts
        // the upload. Cancelling sends nothing here, so nothing is submitted.
        Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				confirmDialog.dismiss();
				finshWork();
			}
		};
		confirmDialog.setmHandler(handler);

		confirmDialog.show(getSupportFragmentManager(), "ConfirmDialogFragment");
	}

	@Override
	public void onBackPressed() {
		// Same rule as the title-bar back view: tab 2 gets first say. Elsewhere the screen closes
		// with the closing animation.
		if (mPager.getCurrentItem() == 2) {
			((WorkerNodesDetailDelayReasonFragment) fragmentsList.get(2)).onBackPressed();
		} else {
			finish();
			overridePendingTransition(R.anim.activity_global_close_enter, R.anim.activity_global_close_exit);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener exists only after a submit was attempted, so the null check covers a screen
		// closed without one.
		if(mAbStringHttpResponseListener != null) {
			mAbStringHttpResponseListener.setHandler(null);
		}
	}
}
