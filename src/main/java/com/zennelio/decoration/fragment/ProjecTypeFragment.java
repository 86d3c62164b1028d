/*
 * Shows the server's project list for a single project type and opens a project's work-node screen
 * on tap. The type string is set by newInstance, saved in onSaveInstanceState and restored in
 * onCreate. It is then posted with the current user id on every resume or retry-button press. The
 * response's status and message pick success, empty, toast or failed layouts.
 */
package com.zennelio.decoration.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.zennelio.decoration.activity.WorkerNodesActivity;
import com.zennelio.decoration.adapter.ProjectDetailAdapter;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.ProjectModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;

import org.json.JSONException;

public class ProjecTypeFragment extends BasicFragment implements AdapterView.OnItemClickListener{

	private static final String TAG = "WorkingNowFragment";
	private ProjectModel model;
	private ProjectModel.ProjectDetailModel detailModel;
	private ProjectDetailAdapter mAdapter;
	private AbStringHttpResponseListener mAbStringHttpResponseListener;
	private AbHttpUtil mAbHttpUtil = null;
	private AbActivity mContext;
	private LoadingFragment dialog;
	private ListView mListView;
	private ViewGroup rootView;
	private String projectType;
	/**
	 * Bundle key under which projectType survives recreation; the arguments bundle set in
	 * newInstance stays empty.
	 */
	private String projectTypeKey="projectTypeKey";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (AbActivity) getActivity();
		mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		dialog = new LoadingFragment();
		// After recreation the type comes only from saved state, because newInstance's field
		// assignment is lost.
		if(savedInstanceState!=null){
			projectType = savedInstanceState.getString(projectTypeKey);
		}
		
	}

	/**
	 * Stores the type in a field instead of the arguments, so onSaveInstanceState is what carries
	 * it across recreation.
	 */
	public static ProjecTypeFragment newInstance(String type) {
		ProjecTypeFragment newFragment = new ProjecTypeFragment();
		newFragment.projectType=type;
		Bundle bundle = new Bundle();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ProjectModel.ProjectDetailModel detailModel = (ProjectModel.ProjectDetailModel) mAdapter.getItem(position);
		String titleName = detailModel.getmName();
		Intent intent = new Intent();
		intent.setClass(getActivity(), WorkerNodesActivity.class);
		intent.putExtra("title_name", titleName);
		// The project id is handed over through the application object, and only the title travels
		// in the intent.
		DecorationEMApplication.getInstance().setProjectId(detailModel.getId());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_global_open_enter,
				R.anim.activity_global_open_exit);
	}

	private void loadDataFromServer() {
		// When offline it only shows a toast and leaves the current layout as it is.
		if (!checkNetWork(mContext)) {
			Toast.makeText(mContext, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
		} else {
			mAbStringHttpResponseListener = new AbStringHttpResponseListener(){

				ProjectModel model;
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						model =JSONParserUtil.getProjectModelInfo(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					setContentLayByLoadState(LOADING_FAILED);
				}
				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
					// isLoadSuccess comes from BasicFragment; the dialog and loading layout appear
					// only until a first successful load.
					if (!isLoadSuccess) {
						dialog.show(mContext.getSupportFragmentManager(),
								"LoadingFragment");
						setContentLayByLoadState(LOADING_GOING);
					}
				}
				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish");
					if (!isLoadSuccess) {
						dialog.dismiss();
					}
					// A success status shows the data. An error status whose message is
					// "NullError" means an empty list. Any other error shows its data as a toast.
					// A null model, from a parse or network failure, shows the failed layout.
					if (model != null 
							&& "success".equals(model.getStatus())) {
						setContentLayByLoadState(LOADING_SUNCCESS);
						mAdapter.setModel(model);
						mAdapter.notifyDataSetChanged();
					}else if(model != null 
							&& "error".equals(model.getStatus())
							&& "NullError".equals(model.getMessage())){
						setContentLayByLoadState(LOADING_NOVALUE);
					}else if (model != null 
							&& "error".equals(model.getStatus())) {
						mContext.showToast(model.getData());
					} else {
						setContentLayByLoadState(LOADING_FAILED);
					}
				}
			};
			AbRequestParams params = new AbRequestParams();
			params.put("userId", DecorationEMApplication.getCurrentUserId());
			params.put("type", projectType);
			mAbHttpUtil.post(getUrl(),params,mAbStringHttpResponseListener);
		}
	}
	
	private String getUrl() {
		// The string has no format specifiers, so String.format returns it unchanged.
		return String.format("http://api.example:80"
				+ File.separator
				+ "AppWebAPI" + File.separator
				+ "ManagerProject/GetProjectLists"
				);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.fragment_project_detail_layout;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		mListView = (ListView) rootView
				.findViewById(R.id.project_layout_listview);
		mAdapter = new ProjectDetailAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Both the failed and empty layouts' buttons simply repeat the request.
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
	 * Reloads on every resume, so returning from a project screen shows fresh data.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadDataFromServer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mAbStringHttpResponseListener!=null){
			mAbStringHttpResponseListener.setHandler(null);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(projectTypeKey,projectType);
	}

}
