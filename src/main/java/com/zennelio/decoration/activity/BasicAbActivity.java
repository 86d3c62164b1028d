/*
 * Base class for activities that show their own layout inside a shared frame with panels for
 * loading, load failed, no data, timeout and no network. A subclass supplies its layout through
 * getContentViewId and switches panels with setContentLayByLoadState as a request progresses.
 * checkNetWork reports connectivity and posts it to fatherHandle, which shows or hides the network
 * banner through changeNetConnectState. Taps on the failed, no-data and timeout panels reach
 * overridable hooks, and a tap on the banner opens system settings.
 */
package com.zennelio.decoration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbAppUtil;
import com.zennelio.decorationcm.R;

public abstract class BasicAbActivity extends AbActivity {
	/** 加载过程中，显示加载样式*/
	public static final int LOADING_GOING = 2;
	/** 加载完成，切换到正常显示界面*/
	public static final int LOADING_SUNCCESS = 1;
	/** 加载失败，提示用户是否重新加载*/
	public static final int LOADING_FAILED = 3;
	/** 加载完成，但是没有数据*/
	public static final int LOADING_NOVALUE = 4;
	/** 加载超时，提示用户是否重新加载*/
	public static final int LOADING_OUTTIME = 5;


	/** 判断当前加载界面是否加载成功*/
	protected boolean isLoadSuccess = false;
	/** 根据状态显示提示界面的内容*/
	private LinearLayout mContentLay, /**显示当前页面处于显示内容的布局*/
		mContentFiledLay, /**显示当前页面处于人为操作界面的布局*/
		mContentLoadingBtn,/**显示当前页面处于加载中样式的布局  */
		mContentLoadFailedBtn,/**加载失败界面  */
		mContentNoValueBtn, /**加载完成，没有数据*/
		mContentOutTimeBtn; /**加载超时界面 */
	//断网时显示提示文字
	private LinearLayout mNetFiledLay;
	private TextView mNoValueText;
	private OnViewClickListener mClickListener;
	private View mRootView;
	/** 检查网络消息  */
	public static final int CHECK_NET_WORK = 0x01000001;
	/**
	 * Handles only CHECK_NET_WORK, whose obj is the Boolean set by checkNetWork. Returning false
	 * lets Handler's own handleMessage run too, which does nothing here because it is not
	 * overridden.
	 */
	Handler fatherHandle = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_NET_WORK:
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The shared frame must be set before the findViewById calls below, which look up its
		// panels.
		setAbContentView(R.layout.basic_fragment_view);
		// Has the same id as mContentLay, so hiding the content panel also hides the subclass
		// layout added here.
		LinearLayout frgmentContainer = (LinearLayout) findViewById(R.id.content_layout);
		
		mNetFiledLay = (LinearLayout) this.findViewById(R.id.net_failed_lay);
		mContentFiledLay = (LinearLayout) this.findViewById(R.id.content_failed_lay);
		mContentLay = (LinearLayout) this.findViewById(R.id.content_layout);
		mContentLoadFailedBtn = (LinearLayout) this.findViewById(R.id.content_load_failed);
		mContentNoValueBtn = (LinearLayout) this.findViewById(R.id.content_no_value);
		mNoValueText = (TextView) this.findViewById(R.id.loading_novalue);
		mContentLoadingBtn = (LinearLayout) this.findViewById(R.id.content_loading);
		mContentOutTimeBtn = (LinearLayout) this.findViewById(R.id.content_out_time);
		//初始化界面
		mClickListener = new OnViewClickListener();
		mNetFiledLay.setOnClickListener(mClickListener);
		mContentLoadFailedBtn.setOnClickListener(mClickListener);
		mContentNoValueBtn.setOnClickListener(mClickListener);
		mContentOutTimeBtn.setOnClickListener(mClickListener);
		// Inflated with no parent, so the root's XML layout params are dropped and addView
		// supplies MATCH_PARENT for both sides. getContentViewId and initView run inside the
		// subclass's super.onCreate, before the subclass's own onCreate code.
		mRootView = inflater.inflate(getContentViewId(), null);
		frgmentContainer.addView(mRootView,FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		initView(mRootView);
	}
	/** 子类复写此方法，以实现对View的初始化  */
	protected void initView (View rootView){
		
	}
	/**
	 * The loading panel gets no listener, so taps on it do nothing.
	 */
	private class OnViewClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.net_failed_lay:	//断网显示界面
				openConnectedManage(BasicAbActivity.this);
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
			default:
				break;
			}
		}
	}
	
	/**
	 * 当前界面加载失败，点击重新加载时的响应方法
	 */
	protected void contentLoadFiledBtnClick() {

	}
	
	/**
	 * 当前没有数据时，点击提交按钮触发
	 */
	protected void contentNoValueBtnClick() {

	}

	/**
	 * 
	 * 当前界面加载超时，点击加载时触发
	 */
	protected void contentOutTimeBtnClick() {

	}
	/**
	 * <p>
	 * 当网络状态改变时，触发此方法
	 * 
	 */
	protected void changeNetConnectState(boolean isNetWork) {

		// Subclasses may override this to react to connectivity; the base only toggles the banner.
		if (!isNetWork) {
			mNetFiledLay.setVisibility(View.VISIBLE);
		} else {
			mNetFiledLay.setVisibility(View.GONE);
		}

	}
	/**
	 * <p>
	 * 手动检查当前网络是否连接<wifi,cmnet,cmwap>
	 * 
	 * @return
	 */
	protected  boolean checkNetWork(Context context) {
		boolean isNetWork = AbAppUtil.isNetworkAvailable(this);
		final Message msg = new Message();
		msg.what = CHECK_NET_WORK;
		msg.obj = isNetWork;
		// The banner changes later, when the handler processes this message, while the root view
		// below changes at once.
		fatherHandle.sendMessage(msg);
		// The root view is hidden while there is no network and shown again once there is.
		if (!isNetWork) {
			mRootView.setVisibility(View.INVISIBLE);
		} else {
			mRootView.setVisibility(View.VISIBLE);
		}
		return isNetWork;
	}
	/**
	 * <p>
	 * 打开系统设置界面，以便用户连接网络<wifi,cmnet,cmwap>
	 * 
	 * @param context
	 */
	public void openConnectedManage(Context context) {
		context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
	}
	/**
	 * LOADING_GOING hides every panel, including the loading one, so only the frame shows.
	 * LOADING_SUNCCESS touches only the content and the failed container, leaving the child panels
	 * as they were. isLoadSuccess becomes true only on success; LOADING_GOING leaves it unchanged,
	 * and unknown values change nothing.
	 */
	protected void setContentLayByLoadState(int loadState) {
		// 参数loadState表示，五种状态 ： 加载中，加载完成，加载失败点击重新加载，加载完成但是没有数据，加载超时加载失败.
		switch (loadState) {
		case LOADING_GOING:
			// 如果正在加载，那么隐藏所有布局
			mContentLay.setVisibility(View.GONE);
			mContentFiledLay.setVisibility(View.GONE);
			mContentLoadingBtn.setVisibility(View.GONE);
			mContentLoadFailedBtn.setVisibility(View.GONE);
			mContentNoValueBtn.setVisibility(View.GONE);
			mContentOutTimeBtn.setVisibility(View.GONE);
			break;
		case LOADING_SUNCCESS:
			// 加载成功后，隐藏提示布局，显示正常布局
			this.isLoadSuccess = true;
			mContentLay.setVisibility(View.VISIBLE);
			mContentFiledLay.setVisibility(View.GONE);
			break;
		case LOADING_FAILED:
			// 加载失败，隐藏正常布局，显示加载失败布局
			this.isLoadSuccess = false;
			mContentLay.setVisibility(View.GONE);
			mContentFiledLay.setVisibility(View.VISIBLE);
			mContentLoadingBtn.setVisibility(View.GONE);
			mContentLoadFailedBtn.setVisibility(View.VISIBLE);
			mContentNoValueBtn.setVisibility(View.GONE);
			mContentOutTimeBtn.setVisibility(View.GONE);
			break;
		case LOADING_NOVALUE:
			// 加载完成，但是没有数据
			this.isLoadSuccess = false;
			mContentLay.setVisibility(View.GONE);
			mContentFiledLay.setVisibility(View.VISIBLE);
			mContentLoadingBtn.setVisibility(View.GONE);
			mContentLoadFailedBtn.setVisibility(View.GONE);
			mContentNoValueBtn.setVisibility(View.VISIBLE);
			mContentOutTimeBtn.setVisibility(View.GONE);
			break;
		case LOADING_OUTTIME:// 加载超时
			// 隐藏正常布局，显示加载超时布局
			this.isLoadSuccess = false;
			mContentLay.setVisibility(View.GONE);
			mContentFiledLay.setVisibility(View.VISIBLE);
			mContentLoadingBtn.setVisibility(View.GONE);
			mContentLoadFailedBtn.setVisibility(View.GONE);
			mContentNoValueBtn.setVisibility(View.GONE);
			mContentOutTimeBtn.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}
	}
	/**
	 * 获得该界面所关联的布局id
	 * @return
	 */
	protected abstract int getContentViewId();
}
