/*
 * Fetches a building node's picture standard from the server each time the fragment resumes, and
 * shows the returned standard text, duty text and a photo carousel with one dot per photo. The
 * request sends the project and node ids held by the application object. A new response listener
 * is built for each load: onSuccess and onFailure only store the parsed model, and onFinish then
 * picks the content state and fills the views. Because onFinish writes to the views, initViews
 * must have run before any load completes. Tapping a photo opens ImageBrowseActivity with the URL
 * list that was stored as the carousel's tag.
 */
package com.zennelio.decoration.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbViewUtil;
import com.ab.view.listener.AbOnChangeListener;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.zennelio.decoration.activity.ImageBrowseActivity;
import com.zennelio.decoration.adapter.ImagePagerAdapter;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.StandardPictureModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkerNodesDetailPhotoStandardFragment extends BasicFragment
		implements View.OnClickListener {
	private static final String TAG = "WorkerNodesDetailPhotoStandardFragment";
	private AbActivity mContext;
	/**
	 * 图片标准制度
	 */
	private TextView mStandard;
	/**
	 * 图片责任分工
	 */
	private TextView mDuty;
	/**
	 * 图片轮播控件
	 */
	private AbSlidingPlayView mSlidingPlayView = null;
	private LinearLayout mPagerIndicator;
	private LoadingFragment dialog;
	private AbHttpUtil mAbHttpUtil = null;
	private ImagePagerAdapter mImagePagerAdapter;
	private StandardPictureModel model;
	private AbStringHttpResponseListener mResponseListener;

	/**
	 * Attaches args as the fragment's arguments.
	 */
	public static WorkerNodesDetailPhotoStandardFragment newInstance(
			Bundle args, String tag) {
		WorkerNodesDetailPhotoStandardFragment fragment = new WorkerNodesDetailPhotoStandardFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs a host activity of type AbActivity; its support fragment manager is later
		// used to show the loading dialog.
		mContext = (AbActivity) getActivity();
		dialog = new LoadingFragment();
		mAbHttpUtil = AbHttpUtil.getInstance(mContext);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.photo_standard_layout;
	}

	private void initViews(View view) {
		mStandard = (TextView) view
				.findViewById(R.id.worker_nodes_detail_picture_standard);
		mDuty = (TextView) view
				.findViewById(R.id.worker_nodes_detail_picture_duty);
		mSlidingPlayView = (AbSlidingPlayView) view
				.findViewById(R.id.slidingPlayView);
		mSlidingPlayView.setPageLineHorizontalGravity(Gravity.CENTER);
		// A blank 1x1 bitmap is used for both page-line images, so the carousel's own page line
		// draws nothing visible; position is shown by the dots in mPagerIndicator instead.
		Bitmap nullBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		mSlidingPlayView.setPageLineImage(nullBitmap, nullBitmap);
		mSlidingPlayView.setPadding(0, 0, 0, 0);

		mPagerIndicator = (LinearLayout) view.findViewById(R.id.pager_indicator);
		// Playback starts before any pages exist; initPagerIndicator adds the pages after a
		// successful load.
		mSlidingPlayView.startPlay();  //开始轮播
		mSlidingPlayView
				.setOnPageChangeListener(new AbOnChangeListener() {
					@Override
					public void onChange(int position) {
						setCurPage(position);
					}
				});
	}

	/**
	 * Colours the dot at curItem white and every other dot gray. With 3 dots and curItem 1, dots 0
	 * and 2 are gray. If curItem is outside the range, or there are no dots, no dot is white. The
	 * cast is valid because initPagerIndicator adds only ImageViews.
	 */
	private void setCurPage(int curItem){
		for (int i = 0; i < mPagerIndicator.getChildCount(); i++) {
			if (i==curItem){
				((ImageView) mPagerIndicator.getChildAt(i))
						.setBackgroundResource(R.drawable.pager_indicator_white_icon);
			}else{
				((ImageView) mPagerIndicator.getChildAt(i))
						.setBackgroundResource(R.drawable.pager_indicator_glay_icon);
			}
		}
	}

	/**
	 * 更新图片视图
	 *
	 * @param photoList 图片地址列表
	 */
	private void initPagerIndicator(final List<String> photoList) {
		// Loads repeat on every resume, so both containers are cleared first; otherwise dots and
		// pages would pile up.
		mPagerIndicator.removeAllViews();
		mSlidingPlayView.removeAllViews();
		final List<String> imageUrlList = new ArrayList<String>(); // 网络图片地址
		// The tag holds the same list instance that goes to the adapter, so the click handler
		// below reads back exactly the displayed URLs.
		mSlidingPlayView.setTag(imageUrlList);
		if (photoList != null && photoList.size() > 0) {
			for (int i = 0; i < photoList.size(); i++) {
				// 初始化图片资源
				LinearLayout.LayoutParams pagerIndicatorParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each dot gets a 3dp margin on all four sides.
				pagerIndicatorParams.setMargins(AbViewUtil.dip2px(mContext,
						3.0f), AbViewUtil.dip2px(mContext, 3.0f), AbViewUtil
						.dip2px(mContext, 3.0f), AbViewUtil.dip2px(mContext,
						3.0f));
				ImageView indicatorView = new ImageView(mContext);
				indicatorView.setLayoutParams(pagerIndicatorParams);
				indicatorView
						.setBackgroundResource(R.drawable.pager_indicator_glay_icon);
				mPagerIndicator.addView(indicatorView);
				imageUrlList.add(photoList.get(i));
				View view = new View(mContext);
				mSlidingPlayView.addView(view);
			}
		}
		// A new adapter is built for each load and replaces the view pager's previous adapter.
		mImagePagerAdapter = new ImagePagerAdapter(getActivity(), imageUrlList);
		mSlidingPlayView.getViewPager().setAdapter(mImagePagerAdapter);
		mImagePagerAdapter.setAbOnItemClickListener(new AbOnItemClickListener() {

			@Override
			public void onClick(int position) {
				// 跳转到浏览大图
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						ImageBrowseActivity.class);
				// 传递参数
				Bundle bundle = new Bundle();
				// The tapped index is sent together with the whole URL list, so the browser can
				// show the full set and open at the tapped image.
				bundle.putInt("image_position_key", position);
				bundle.putSerializable("image_url_list_key",
						(ArrayList<String>) mSlidingPlayView
								.getTag());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Each rebuild resets the carousel to the first page and highlights dot 0 to match.
		mSlidingPlayView.getViewPager().setCurrentItem(0);
		setCurPage(0);
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		initViews(rootView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the load runs on every resume, returning from ImageBrowseActivity also refetches
		// the data.
		loadDataFromServer();
	}

	/**
	 * 从服务器中加载节点的图片标准数据
	 */
	private void loadDataFromServer() {
		// 先判断网络是否可用
		if (!checkNetWork(mContext)) {
			// No request is sent here, so the content state stays as it was.
			Toast.makeText(mContext, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
		} else {
			mResponseListener = new AbStringHttpResponseListener() {
				// Each load creates a new listener, so this flag starts out false for every
				// request.
				private boolean isOutTime = false;

				@Override
				public void onSuccess(int statusCode, String responseBody) {
					// 解析服务器返回的JSON信息，获取StandardPictureModel对象
					model = JSONParserUtil.getStandardPictureModel(responseBody);
				}

				// 加载失败
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					// The pictures of an earlier load are not this request's reply.
					model = null;
					// Only status 601 is handled. Any other failure leaves isOutTime false, so
					// onFinish shows the failure toast and state.
					switch (statusCode){
						case 601:
							isOutTime = true;
							setContentLayByLoadState(LOADING_OUTTIME);
							break;
					}
				}

				// 加载开始
				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
					// 初始化参数
					if (!isLoadSuccess) {
						// 显示对话框
						dialog.show(mContext.getSupportFragmentManager(),
								"LoadingFragment");
						// Both the dialog and the loading state depend on the inherited
						// isLoadSuccess flag; onFinish checks the same flag before dismissing the
						// dialog.
						setContentLayByLoadState(LOADING_GOING);
					}

				}

				// 加载完成
				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish");
					if (!isLoadSuccess) {
						// 关闭对话框
						dialog.dismiss();
					}
					// A "success" status shows content, an "error" status with "NullError" shows
					// state 4, and anything else, including a null model, shows a toast and state
					// 3, unless status 601 has shown state 5.
					if (model != null
							&& "success".equals(model.getStatus())) {
						// 请求数据成功
						if (model.getmPicList().size()>0){
							// When there are pictures, the dot row and carousel containers are
							// shown and rebuilt from the list.
							setContentLayByLoadState(LOADING_SUNCCESS);
							((View)mPagerIndicator.getParent()).setVisibility(View.VISIBLE);
							((View)mSlidingPlayView.getParent()).setVisibility(View.VISIBLE);
							initPagerIndicator(model.getmPicList());
							mStandard.setText(model.getmStandard());
							mDuty.setText(model.getmDuty());
						}else{
							// With an empty picture list, both containers are hidden, but the
							// standard and duty text are still shown.
							setContentLayByLoadState(LOADING_SUNCCESS);
							((View)mPagerIndicator.getParent()).setVisibility(View.GONE);
							((View)mSlidingPlayView.getParent()).setVisibility(View.GONE);
							mStandard.setText(model.getmStandard());
							mDuty.setText(model.getmDuty());
						}
					} else if (model != null
							&& "error".equals(model.getStatus())
							&& "NullError".equals(model.getMessage())) {
						setContentLayByLoadState(LOADING_NOVALUE);
					} else if (!isOutTime) {
						Toast.makeText(mContext, "请求服务器失败，请重试", Toast.LENGTH_SHORT).show();
						setContentLayByLoadState(LOADING_FAILED);
					}
				}
			};
			AbRequestParams params = new AbRequestParams();
			params.put("projectId", DecorationEMApplication.getInstance()
					.getProjectId());
			params.put("nodeId",
					DecorationEMApplication.getInstance().getNodeId());
			// The listener is passed in here, so its onStart, onSuccess/onFailure and onFinish
			// callbacks drive the whole UI update.
			mAbHttpUtil.post(getUrl(), params, mResponseListener);
		}
	}

	/**
	 * 请求的URL地址
	 *
	 * @return URL字符串
	 */
	private String getUrl() {
		// On Android, File.separator is "/". String.format receives no arguments, so the text is
		// returned as written.
		return String.format("http://app-server.example:80" + File.separator + "AppWebAPI"
				+ File.separator + "ManagerNode/GetStandardPhotos");
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mResponseListener != null) {
			// mResponseListener is replaced on each load, so only the most recent request's
			// listener has its handler cleared here.
			mResponseListener.setHandler(null);
		}
	}

	/**
	 * Every retry button simply repeats the request.
	 */
	@Override
	protected void contentLoadFiledBtnClick() {
		loadDataFromServer();
	}

	@Override
	protected void contentNoValueBtnClick() {
		loadDataFromServer();
	}

	@Override
	protected void contentOutTimeBtnClick() {
		loadDataFromServer();
	}

	

}
