/*
 * Shows the list of comments for the current project. On create it sets up the title bar, binds an
 * adapter to the list and posts the project id held by the application object to the server. The
 * response listener parses the body into model in onSuccess, and onFinish then picks one of three
 * content states from that model's status and message. Tapping a row copies that row's node and
 * project ids into the application object before opening the detail screen. The retry buttons of
 * the failed and empty states repeat the same request.
 */
package com.zennelio.decoration.activity;

import android.content.Context;
import android.content.Intent;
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
import com.zennelio.decoration.adapter.MyEvalutionNoteAdapter;
import com.zennelio.decoration.fragment.LoadingFragment;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.MyEvalutionModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;

public class MyNoteEvalutionActivity extends BasicAbActivity implements AdapterView.OnItemClickListener{
	
	public static final String TAG = "MyEvalutionActivity";
	
	private AbTitleBar titleBar;

	private AbHttpUtil mAbHttpUtil = null;

	private ListView mListView;

	private Context mContext;
	
	private LoadingFragment dialog ;
	
	private MyEvalutionNoteAdapter mAdapter;
	
	private MyEvalutionModel model;
	private MyEvalutionModel.MyEvalutionDetailModel detailModel;
	
	private AbStringHttpResponseListener mAbStringHttpResponseListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.my_evalution_note_layout);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// The adapter and the network check are given the application context, not the activity.
		mContext = this.getApplication();
		dialog = LoadingFragment.newInstance();
		
		titleBar = this.getTitleBar();
		titleBar.setTitleBarBackground(R.drawable.top_bar);
		titleBar.setTitleText("评价列表");
		titleBar.setTitleBarGravity(Gravity.CENTER,
				Gravity.RIGHT);
		// 标题
		titleBar.addLeftView(R.layout.titlebar_left_view_layout);
		titleBar.setleftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyNoteEvalutionActivity.this.finish();
			}
		});
		
		initView();
		loadDataFromService();
	}
	
	private void initView(){
		mListView = (ListView) this.findViewById(R.id.my_evalution_listview);
		mAdapter = new MyEvalutionNoteAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private void loadDataFromService() {
		if (!AbAppUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常\n" + "无法加载数据！",
					Toast.LENGTH_LONG).show();
		}
		mAbStringHttpResponseListener = new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				// Parsing happens here because onFinish receives no content; onFinish runs after
				// both success and failure and only reads the model stored by this step.
				model = JSONParserUtil.GetCommentsProjectNode(content);
				super.onSuccess(statusCode, content);
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog.show(getSupportFragmentManager(), "LoadingFragment");
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only status 601 gets its own toast; every failure still reaches onFinish, where
				// a null model selects the failed state.
				Log.d(TAG,"onFailure");
				switch (statusCode) {
				case 601: // 连接超时
					showToast("连接超时,请稍候再试!");
					break;
				}
			}
			@Override
			public void onFinish() {
				dialog.dismiss();
				// Three outcomes: "success" fills the adapter; "error" with message "NullError"
				// shows the empty state and the server's data text; anything else, including a
				// model that was never parsed, shows the failed state.
				if (model != null && "success".equals(model.getStatus())) {
					setContentLayByLoadState(LOADING_SUNCCESS);//刷新界面
					mAdapter.setModel(model);
					mAdapter.notifyDataSetChanged();
				}else if(model != null && "error".equals(model.getStatus())
						&& "NullError".equals(model.getMessage())){//内容为空
					setContentLayByLoadState(LOADING_NOVALUE);
					showToast(model.getData());
				}else {
					setContentLayByLoadState(LOADING_FAILED);
				}
			}
			
		};
		AbRequestParams params = new AbRequestParams();
		// onItemClick overwrites this application-wide project id, so a later retry sends whatever
		// id the last tapped row carried.
		params.put("projectId", DecorationEMApplication.getInstance().getProjectId());
		mAbHttpUtil.post(getUrl(), params, mAbStringHttpResponseListener);
	}
	
	private String getUrl() {
		// String.format has no arguments here and returns the concatenation unchanged; on Android
		// File.separator is "/", giving ".../AppWebAPI/ManagerComment/GetCommentsProjectNode".
		return String.format("http://api.example:80" + File.separator
				+ "AppWebAPI" + File.separator
				+ "ManagerComment/GetCommentsProjectNode");
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent it = new Intent();
		// arg2 is the tapped row position and indexes the model's list directly, so the list order
		// must match the adapter rows.
		detailModel = model.getmList().get(arg2);
		// The detail screen is started with an empty intent, so these application fields are how
		// it learns which node and project were chosen.
		DecorationEMApplication.getInstance().setNodeId(detailModel.getmNodeId());
		DecorationEMApplication.getInstance().setProjectId(detailModel.getmProjectId());
		it.setClass(this, MyEvalutionDetailActivity.class);
		this.startActivity(it);
		overridePendingTransition(R.anim.activity_global_open_enter, R.anim.activity_global_open_exit);
	}
    
	@Override
	protected void contentLoadFiledBtnClick() {
		// Retry from the failed state repeats the whole request, including the loading dialog.
		loadDataFromService();
	}

	@Override
	protected void contentNoValueBtnClick() {
		loadDataFromService();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.my_evalution_note_layout;
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_global_close_enter, R.anim.activity_global_close_exit);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAbStringHttpResponseListener!= null){
			// Detaches the listener from its handler once the activity is gone.
			mAbStringHttpResponseListener.setHandler(null);
		}
	}

}
