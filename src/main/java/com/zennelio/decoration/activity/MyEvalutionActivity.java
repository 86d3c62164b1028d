/*
 * Shows the current user's project evaluations in a list and opens a detail screen for a tapped
 * entry. loadDataFromServer posts the user id, and onSuccess parses the reply into model. onFinish
 * then switches the base class's content state to success, no-value or failed, and on success
 * hands model to the adapter. The base class's retry hooks and the date picker callback call
 * loadDataFromServer again, so every reload runs through the same listener flow.
 */
package com.zennelio.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.zennelio.decoration.adapter.MyEvalutionAdapter;
import com.zennelio.decoration.fragment.DatePickerFragment;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.MyEvalutionModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;

import org.json.JSONException;

public class MyEvalutionActivity extends BasicAbActivity
		implements AdapterView.OnItemClickListener, DatePickerFragment.DatePickerOnOkClickListener {

	/**
	 * Holds the application context rather than the activity, and is what the adapter receives.
	 */
	private Context mContext;
	private ListView mListView;
	private MyEvalutionAdapter mAdapter;
	private AbStringHttpResponseListener mAbStringHttpResponseListener;

	private MyEvalutionModel.MyEvalutionDetailModel detailModel;
	/**
	 * Latest parsed reply; it is assigned only in onSuccess and read by onFinish and onBack.
	 */
	private MyEvalutionModel model;

	private AbHttpUtil mAbHttpUtil = null;

	private AbTitleBar titleBar;

	public static final String TAG = "MyEvalutionActivity";

	private LoadingFragment dialog;
	private DatePickerFragment dateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.my_evalution_builder_detail);
		mContext = getApplication();
		dialog = LoadingFragment.newInstance();
		dateDialog = DatePickerFragment.newInstance();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 标题栏
		titleBar = getTitleBar();
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("我的评价");
		titleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		titleBar.setleftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEvalutionActivity.this.finish();
			}
		});

		// initView runs first so mAdapter exists before the first reply reaches onFinish.
		initView();

		loadDataFromServer();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.project_layout_listview);
		// The transparent selector removes the default highlight when a row is pressed.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new MyEvalutionAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void loadDataFromServer() {
		// 获得网络连接信息
		if (!AbAppUtil.isNetworkAvailable(this))
			Toast.makeText(this, "网络异常\n无法加载数据！", Toast.LENGTH_LONG).show();

		mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					model = JSONParserUtil.GetReplysList(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 开始执行前
			@Override
			public void onStart() {
				Log.d(TAG, "onStart");

				// Shows the loading dialog and puts the base layout into its loading state until
				// onFinish picks the final state.
				dialog.show(getSupportFragmentManager(), "LoadingFragment");

				// 加载中
				setContentLayByLoadState(LOADING_GOING);
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Log.d(TAG, "onFailure");
				switch (statusCode) {
				// 连接超时：加载失败
				case 601:
					// Other failure codes change nothing here and leave the choice of state to
					// onFinish.
					setContentLayByLoadState(LOADING_FAILED);
					break;
				default:
					break;
				}
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				// 移除 LoadingFragment
				dialog.dismiss();
				// 验证模型防止服务器返回的数据交换格式发生变化的时候，导致的空指针异常
				if (model != null && "success".equals(model.getStatus())) {
					// 加载成功
					setContentLayByLoadState(LOADING_SUNCCESS);
					// Hands the whole reply to the adapter; notifyDataSetChanged then makes the
					// list re-read it.
					mAdapter.setModel(model);
					mAdapter.notifyDataSetChanged();
				} else if (model != null && "error".equals(model.getStatus())
						&& "NullError".equals(model.getMessage())) {
					// 无数据
					setContentLayByLoadState(LOADING_NOVALUE);
					showToast(model.getData());
				} else {
					// 加载失败
					setContentLayByLoadState(LOADING_FAILED);
				}
			}
		};

		AbRequestParams params = new AbRequestParams();
		params.put("userId", DecorationEMApplication.getCurrentUserId());
		mAbHttpUtil.post(getUrl(), params, mAbStringHttpResponseListener);
	}

	@Override
	public void onBack(String selectDate, int quatry, int halfYearId) {
		// Compares the picked date with the reply's data string before re-setting the adapter, and
		// reloads from the server in either case.
		if(model.getData().equals(selectDate))
			mAdapter.setModel(model);
		loadDataFromServer();
	}

	private String getUrl() {
		// File.separator joins the pieces with "/" on Android; String.format has no arguments here
		// and returns the joined string.
		return String.format("http://api.example:80" + File.separator
				+ "AppWebAPI" + File.separator + "ManagerComment/GetCommentsProject");
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		// arg2 is the tapped row's position, used to fetch the matching item from the adapter.
		MyEvalutionModel.MyEvalutionDetailModel detailModel = (MyEvalutionModel.MyEvalutionDetailModel) mAdapter.getItem(arg2);
		// The project id is stored on the application singleton before the detail screen starts,
		// alongside the model passed as the intent extra.
		DecorationEMApplication.getInstance().setProjectId(detailModel.getId());
		intent.putExtra("my_replay_detail_model", detailModel);
		intent.setClass(this, MyNoteEvalutionActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_global_open_enter,
				R.anim.activity_global_open_exit);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.my_evalution_builder_detail;
	}

	@Override
	protected void contentLoadFiledBtnClick() {
		// Both retry hooks from the base class repeat the same request with the current user id.
		loadDataFromServer();
	}

	@Override
	protected void contentNoValueBtnClick() {
		loadDataFromServer();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter,
				R.anim.activity_global_close_exit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the handler of the last listener built by loadDataFromServer, which onCreate
		// always calls.
		if (mAbStringHttpResponseListener != null)
			mAbStringHttpResponseListener.setHandler(null);
	}
}
