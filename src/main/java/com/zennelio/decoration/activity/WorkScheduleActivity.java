/*
 * Lists the work plan for one day and loads it from the server whenever the screen comes to the
 * front. The day comes from the "time_key" extra in yyyy-MM-dd form. initView builds the title
 * from that day, adds a button that opens AddScheduleActivity for the same day, and wires list
 * taps to a detail dialog. loadDataFromServer posts the user id and day to the plan endpoint. Its
 * listener's onFinish picks the content state from the parsed model's status: success fills the
 * list, an error with message NullError shows the empty state, and any other error is shown as a
 * toast. The failed and empty layouts' retry buttons both reload.
 */
package com.zennelio.decoration.activity;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.adapter.WorkSheduleAdapter;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.fragment.WorkScheduleDialogFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.CommonProblemModel;
import com.zennelio.decoration.util.DateUtil;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;

public class WorkScheduleActivity extends BasicAbActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = "WorkScheduleActivity";
	private String mTime;
	private CommonProblemModel model;
	// 自定义标题栏
	private AbTitleBar titleBar = null;
	private ListView mListView;
	private WorkSheduleAdapter mAdapter;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 indexes the adapter model's list directly; taps only reach here once a successful
		// load has attached the adapter.
		CommonProblemModel.CommonProblemDetailModel mModel = mAdapter.getModel().getmList().get(arg2);
		String msg = mModel.getmTitleInfo();
		// The dialog receives only the tapped item's title info.
		WorkScheduleDialogFragment dialog = new WorkScheduleDialogFragment(msg);
		dialog.show(getSupportFragmentManager(), "WorkScheduleDialogFragment");
	}

	@Override
	protected int getContentViewId() {
		return R.layout.common_problem_layout;
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadDataFromServer();
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		// The starting intent must carry time_key, because equals is called on it at once.
		mTime = this.getIntent().getStringExtra("time_key");
		titleBar = getTitleBar();
		// 设置标题栏样式
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		// A time_key equal to today's date in yyyy-MM-dd gives the fixed today title; any other
		// value is read with yyyy-MM-dd and rewritten as MM月dd日 plus the suffix.
		if (mTime.equals(DateUtil.getDateFormat("yyyy-MM-dd"))) {
			titleBar.setTitleText("今日工作安排");
		} else {
			titleBar.setTitleText(DateUtil.getDateFormat(DateUtil.getDateFormat(mTime, "yyyy-MM-dd"), "MM月dd日") + "工作安排");
		}
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		// 设置标题栏左侧布局中控件监听
		titleBar.setleftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkScheduleActivity.this.finish();
			}
		});
		titleBar.addRightView(R.layout.titlebar_right_view_layout);
		Button rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setText("新增安排");
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The add screen gets the same day, so a new entry targets the day shown here.
				intent.putExtra("time_key", mTime);
				intent.setClass(WorkScheduleActivity.this, AddScheduleActivity.class);
				WorkScheduleActivity.this.startActivity(intent);
				WorkScheduleActivity.this.overridePendingTransition(R.anim.activity_global_open_enter, R.anim.activity_global_open_exit);
			}
		});

		mListView = (ListView) rootView.findViewById(R.id.common_problem_listview);
		// The adapter is created here but only set on the list in onFinish, after a successful
		// load.
		mAdapter = new WorkSheduleAdapter(this);
		mListView.setOnItemClickListener(this);
		// On first display this call and the one in onResume each start a request.
		loadDataFromServer();

	}

	/**
	 * Holds only the latest listener, so onDestroy can detach its handler; each load replaces it.
	 */
	private AbStringHttpResponseListener mAbStringHttpResponseListener;


	private void loadDataFromServer() {
		// Each request gets its own loading dialog, which its own onStart shows and its own
		// onFinish dismisses.
		final LoadingFragment dialog = LoadingFragment.newInstance();
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Without a network connection only a toast appears; no request is sent and the load state
		// is unchanged.
		if (!checkNetWork(this)) {
			Toast.makeText(this, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
		} else {
			mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
				// This load's own model, so a failed reload does not show an earlier reply.
				CommonProblemModel model;

				@Override
				public void onSuccess(int statusCode, String content) {
					model = JSONParserUtil.GetWorkShedule(content);
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					// On failure the model is never set, so none of onFinish's branches replace
					// the failed layout.
					setContentLayByLoadState(LOADING_FAILED);

				}

				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
					dialog.show(getSupportFragmentManager(), "LoadingFragment");
					setContentLayByLoadState(LOADING_GOING);
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish");
					// The dialog is dismissed before the outcome is checked, so it closes whatever
					// the result.
					dialog.dismiss();
					// Putting the constant first lets a null status fall through instead of
					// throwing.
					if (model != null && "success".equals(model.getStatus())) {
						setContentLayByLoadState(LOADING_SUNCCESS);
						mAdapter.setModel(model);
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					} else if (model != null && "error".equals(model.getStatus()) && "NullError".equals(model.getMessage())) {
						setContentLayByLoadState(LOADING_NOVALUE);
					} else if (model != null && "error".equals(model.getStatus())) {
						// This error shows the server's data as a toast and leaves the going state
						// from onStart; a status that is neither success nor error changes
						// nothing.
						showToast(model.getData());
					}
				}
			};
			AbRequestParams mAbRequestParams = new AbRequestParams();
			mAbRequestParams.put("userId", DecorationEMApplication
					.getCurrentUserId());
			mAbRequestParams.put("time", mTime);
			mAbHttpUtil.post(getUrl(), mAbRequestParams, mAbStringHttpResponseListener);// 获取数据方法
		}
	}

	@Override
	protected void contentLoadFiledBtnClick() {
		// The failed and empty layouts' buttons both rerun the same load with the same day.
		loadDataFromServer();
	}

	@Override
	protected void contentNoValueBtnClick() {
		loadDataFromServer();
	}

	private String getUrl() {
		return String.format("http://server.example:80" + File.separator + "AppWebAPI" + File.separator + "ManagerHome/TodayPlan");
	}

	@Override
	public void finish() {
		// The close animation is applied after super.finish(), on back taps and any other exit.
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAbStringHttpResponseListener != null) {
			// Only the most recent request's listener is detached, so its callbacks are not
			// delivered after destruction.
			mAbStringHttpResponseListener.setHandler(null);
		}

	}

}
