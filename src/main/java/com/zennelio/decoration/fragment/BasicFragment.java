/*
 * Builds a shared frame for subclass fragments: a content area that holds the layout named by
 * getContentViewId, plus panels for no network, load failure, empty data and timeout. The frame is
 * inflated once and kept in mBasicView, so later onCreateView calls return the same views and
 * initView runs only the first time. Subclasses report their loading progress through
 * setContentLayByLoadState, which toggles the panels, and answer panel taps by overriding the
 * click hooks. checkNetWork hides or shows the content at once and passes the network result to
 * fatherHandle, which shows or hides the network panel.
 */
package com.zennelio.decoration.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbAppUtil;
import com.zennelio.decorationcm.R;

public abstract class BasicFragment extends Fragment {

	/** 内容视图 */
	private View mRootView;

	/** 内容容器 */
	private LinearLayout mContentLay;

	/** 网络异常容器 */
	private LinearLayout mNetFiledLay;

	/** 内容错误容器 */
	private LinearLayout mContentFiledLay;

	/** 内容错误按钮 */
	private LinearLayout mContentLoadFailedBtn;

	/**
	 * Shown for LOADING_NOVALUE; a tap calls contentNoValueBtnClick.
	 */
	private LinearLayout mContentNoValueBtn;

	/** 视图请求数据值is null显示text */
	private TextView mNoValueText;

	/** 加载数据按钮 */
	private LinearLayout mContentLoadingBtn;

	/** 加载超时按钮 */
	private LinearLayout mContentOutTimeBtn;

	/**
	 * One listener serves all four tappable panels and tells them apart by view id.
	 */
	private OnViewClickListener mClickListener;

	/**
	 * Kept across view recreation, so the whole frame and its child views are built only once per
	 * fragment instance.
	 */
	private View mBasicView;

	/** 加载数据失败 */
	public static final int LOADING_FAILED = 3;

	/** 加载数据成功 */
	public static final int LOADING_SUNCCESS = 1;

	/** 加载数据中 */
	public static final int LOADING_GOING = 2;

	/** 加载数据为空 */
	public static final int LOADING_NOVALUE = 4;

	/** 超时 */
	public static final int LOADING_OUTTIME = 5;

	/** 网络检查 */
	public static final int CHECK_NET_WORK = 16777217;

	public interface Callbacks {

		void onCallback(String value);
	}

	/**
	 * Set true only by LOADING_SUNCCESS and false by the failure, empty and timeout states;
	 * LOADING_GOING leaves it unchanged.
	 */
	protected boolean isLoadSuccess = false;

	/** 网络状态消息处理 */
	Handler fatherHandle = new Handler(new Handler.Callback() {

		// Returning false lets the Handler's own handleMessage also run after this callback.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_NET_WORK:
				// msg.obj holds the Boolean that checkNetWork put there.
				boolean flag = (Boolean) msg.obj;
				changeNetConnectState(flag);
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/** 复用已创建的视图 */
		if (mBasicView != null) {
			// A view can have only one parent, so the reused frame is detached from its old
			// container before it is returned again; adding it while still attached would throw.
			ViewGroup parent = (ViewGroup) mBasicView.getParent();
			if (parent != null) {
				parent.removeView(mBasicView);
			}

		} else {
			mBasicView = (ViewGroup) inflater.inflate(R.layout.basic_fragment_view, null);
			/** 加载主体 */
			LinearLayout frgmentContainer = (LinearLayout) mBasicView.findViewById(R.id.content_layout);
			mNetFiledLay = (LinearLayout) mBasicView.findViewById(R.id.net_failed_lay);

			mContentFiledLay = (LinearLayout) mBasicView.findViewById(R.id.content_failed_lay);
			// This is the same view as frgmentContainer, since both look up content_layout.
			mContentLay = (LinearLayout) mBasicView.findViewById(R.id.content_layout);

			mContentLoadFailedBtn = (LinearLayout) mBasicView.findViewById(R.id.content_load_failed);

			mContentNoValueBtn = (LinearLayout) mBasicView.findViewById(R.id.content_no_value);
			mNoValueText = (TextView) mBasicView.findViewById(R.id.loading_novalue);

			// Unlike the other panels, this one gets no click listener.
			mContentLoadingBtn = (LinearLayout) mBasicView.findViewById(R.id.content_loading);

			mContentOutTimeBtn = (LinearLayout) mBasicView.findViewById(R.id.content_out_time);

			mClickListener = new OnViewClickListener();

			mNetFiledLay.setOnClickListener(mClickListener);

			mContentLoadFailedBtn.setOnClickListener(mClickListener);

			mContentNoValueBtn.setOnClickListener(mClickListener);

			mContentOutTimeBtn.setOnClickListener(mClickListener);

			/** 主体内容加载 */
			mRootView = inflater.inflate(getContentViewId(), null);
			// The subclass layout fills the content area, and initView then sees only this
			// subtree, not the status panels.
			frgmentContainer.addView(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			/** 主容器内容加载 */
			initView(mRootView);
		}

		return mBasicView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** 获取根view的布局 */
	protected abstract int getContentViewId();

	/** 加载内容initview */
	protected void initView(View rootView) {

	}

	/** 加载失败点击事件 */
	protected void contentLoadFiledBtnClick() {

	}

	/** 没有数据点击事件 */
	protected void contentNoValueBtnClick() {

	}

	/** 超时响应 */
	protected void contentOutTimeBtnClick() {

	}

	/** 点击view */
	private class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ids other than these four fall through with no effect.
			switch (v.getId()) {

			case R.id.net_failed_lay:

				/** 打开系统设置界面 */
				openConnectedManage(getActivity());
				break;

			case R.id.content_load_failed:

				contentLoadFiledBtnClick();
				break;

			case R.id.content_no_value:

				contentNoValueBtnClick();
				break;

			case R.id.content_out_time:

				contentOutTimeBtnClick();
				break;
			}
		}
	}

	/** 根据网络状态显示或隐藏网络异常提示 */
	protected void changeNetConnectState(boolean isNetWork) {
		// False shows the network panel; true hides it with GONE, so it takes no space.
		if (!isNetWork)
			mNetFiledLay.setVisibility(View.VISIBLE);
		else
			mNetFiledLay.setVisibility(View.GONE);
	}

	/** 网络可用检查 */
	protected boolean checkNetWork(Context context) {
		// The network panel changes only when the handler processes the message, but the root's
		// visibility changes right away; INVISIBLE hides the content but keeps its space.
		boolean isConnect = AbAppUtil.isNetworkAvailable(getActivity());
		Message msg = new Message();
		msg.what = CHECK_NET_WORK;
		msg.obj = isConnect;
		fatherHandle.sendMessage(msg);
		if (!isConnect) {
			mRootView.setVisibility(View.INVISIBLE);
		} else {
			mRootView.setVisibility(View.VISIBLE);
		}
		return isConnect;
	}

	/** 进入系统设置界面 */
	public void openConnectedManage(Context context) {
		// Opens the general system settings screen, not a network-specific one.
		context.startActivity(
				new Intent(android.provider.Settings.ACTION_SETTINGS));
	}

	/**
	 * 根据loading的情况 view的变换情况
	 * */
	protected void setContentLayByLoadState(int result) {

		// Values other than the five constants change nothing.
		switch (result) {
		case LOADING_SUNCCESS:

			isLoadSuccess = true;
			mContentLay.setVisibility(View.VISIBLE);
			mContentFiledLay.setVisibility(View.GONE);
			break;

		case LOADING_GOING:

			// Loading hides the content area, the status container and every panel inside it, the
			// loading view included.
			mContentLay.setVisibility(View.GONE);
			mContentFiledLay.setVisibility(View.GONE);

			mContentLoadingBtn.setVisibility(View.GONE);
			mContentLoadFailedBtn.setVisibility(View.GONE);
			mContentNoValueBtn.setVisibility(View.GONE);
			mContentOutTimeBtn.setVisibility(View.GONE);
			break;

		case LOADING_FAILED:

			isLoadSuccess = false;
			mContentLay.setVisibility(View.GONE);
			// Each failure state shows the status container with exactly one panel inside it.
			mContentFiledLay.setVisibility(View.VISIBLE);

			mContentLoadingBtn.setVisibility(View.GONE);
			mContentLoadFailedBtn.setVisibility(View.VISIBLE);
			mContentNoValueBtn.setVisibility(View.GONE);
			mContentOutTimeBtn.setVisibility(View.GONE);
			break;

		case LOADING_NOVALUE:

			isLoadSuccess = false;
			mContentLay.setVisibility(View.GONE);
			mContentFiledLay.setVisibility(View.VISIBLE);

			mContentLoadingBtn.setVisibility(View.GONE);
			mContentLoadFailedBtn.setVisibility(View.GONE);
			mContentNoValueBtn.setVisibility(View.VISIBLE);
			mContentOutTimeBtn.setVisibility(View.GONE);
			break;

		case LOADING_OUTTIME:

			isLoadSuccess = false;
			mContentLay.setVisibility(View.GONE);
			mContentFiledLay.setVisibility(View.VISIBLE);

			mContentLoadingBtn.setVisibility(View.GONE);
			mContentLoadFailedBtn.setVisibility(View.GONE);
			mContentNoValueBtn.setVisibility(View.GONE);
			mContentOutTimeBtn.setVisibility(View.VISIBLE);
			break;
		}
	}
}
