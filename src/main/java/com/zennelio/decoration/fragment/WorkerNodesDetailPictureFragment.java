/*
 * Shows the site photos of the current project node as an auto-playing carousel with a dot
 * indicator, plus the note, upload time and address of the page on screen. Each onResume posts
 * projectId and nodeId to a photo endpoint. onSuccess parses the reply into the shared model
 * field, and onFinish uses the model's status and message to build the carousel, show the empty
 * default background, or switch the base layout to a failed state. onFinish and the page listener
 * both write to the views found in initViews. The take-photo button clears locally stored photo
 * records and their files, then opens the photo editing screen.
 */
package com.zennelio.decoration.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
import com.zennelio.decoration.activity.WorkerNodesDetailEditPhotoActivity;
import com.zennelio.decoration.adapter.ImagePagerAdapter;
import com.zennelio.decoration.db.TakePhotoInfoDao;
import com.zennelio.decoration.db.TakePhotoInfoVO;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.RealPhotoModel;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WorkerNodesDetailPictureFragment extends BasicFragment implements
		View.OnClickListener {
	private static final String TAG = "WorkerNodesDetailPictureFragment";

	/**
	 * Holds the listener of the latest request so that onDestroy can detach it; each load replaces
	 * it with a new one.
	 */
	private AbStringHttpResponseListener mResponseListener;
	/**
	 * 轮播的图片
	 */
	private AbSlidingPlayView mSlidingPlayView = null;

	/**
	 * 显示当前第几页
	 */
	private LinearLayout mPagerIndicator;
	private TextView mDescription, mUploadTime, mAddress;
	private Button takePhoto;

	private AbActivity mContext;
	private ImagePagerAdapter mImagePagerAdapter;
	private AbHttpUtil mAbHttpUtil = null;
	private LoadingFragment dialog;
	private LinearLayout hasPicShow;
	/**
	 * Set to true only after a load with at least one photo has been shown.
	 */
	public boolean isTakePhoto;

	/**
	 * Builds the fragment with args as its arguments.
	 */
	public static WorkerNodesDetailPictureFragment newInstance(Bundle args,
			String fileUrl) {
		WorkerNodesDetailPictureFragment f = new WorkerNodesDetailPictureFragment();

		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The host must be an AbActivity; its support fragment manager is used to show the loading
		// dialog.
		mContext = (AbActivity) getActivity();
		// One LoadingFragment is reused by every request's onStart and onFinish.
		dialog=new LoadingFragment();
		mAbHttpUtil = AbHttpUtil.getInstance(mContext);
	}


	private void initViews(View rootView) {

		takePhoto = (Button) rootView.findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(this);
		// Node codes "3" and "4" disable the button, but the click listener stays attached.
		if("3".equals(DecorationEMApplication.getInstance().getNodeCode())||
				"4".equals(DecorationEMApplication.getInstance().getNodeCode()))
		{
			takePhoto.setEnabled(false);
		}
		hasPicShow=(LinearLayout)rootView.findViewById(R.id.worker_nodes_detail_picture_hasPicShow);
		mDescription = (TextView) rootView
				.findViewById(R.id.worker_nodes_detail_picture_description);// 描述
		mUploadTime = (TextView) rootView
				.findViewById(R.id.worker_nodes_detail_picture_time);// 上传时间
		mAddress = (TextView) rootView
				.findViewById(R.id.worker_nodes_detail_picture_place);// 位置

		mSlidingPlayView = (AbSlidingPlayView) rootView
				.findViewById(R.id.slidingPlayView);

		mSlidingPlayView.setPageLineHorizontalGravity(Gravity.CENTER);
		// 设置页面指示条图片，将其变为透明
		Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		// Both page-line images are the same transparent 1x1 bitmap, so the carousel's own line
		// draws nothing and mPagerIndicator's dots are used instead.
		mSlidingPlayView.setPageLineImage(image, image);
		mSlidingPlayView.setPadding(0, 0, 0, 0);

		mPagerIndicator = (LinearLayout) rootView
				.findViewById(R.id.pager_indicator);

		// Playing starts before any page exists; pages are added later by initPagerIndicator once
		// a reply arrives.
		mSlidingPlayView.startPlay();

		mSlidingPlayView
				.setOnPageChangeListener(new AbOnChangeListener() {

					@Override
					public void onChange(int position) {
						setCurPage(position);
						// model is null before the first reply and after a failure. The position
						// indexes model.getmList() directly because one page was built per list
						// entry, in the same order.
						if(model!=null){
							mUploadTime.setText(model.getmList().get(position).getUploadtime());
							mAddress.setText(model.getmList().get(position).getAddress());
							mDescription.setText(model.getmList().get(position).getNote());
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
			// The DAO is opened writable in a transaction. Each stored record's image file is
			// deleted before all rows are removed, and the transaction is marked successful before
			// closing so the deletions are kept.
			TakePhotoInfoDao takePhotoDao=new TakePhotoInfoDao(mContext);
			takePhotoDao.startWritableDatabase(true);
			List<TakePhotoInfoVO>photoList=takePhotoDao.queryList();
			if(photoList!=null&&photoList.size()>0)
			{
				for(int i=0;i<photoList.size();i++)
				{
					File file=new File(photoList.get(i).getIMAGE_PATH());
					file.delete();
				}
				takePhotoDao.deleteAll();
			}
			takePhotoDao.setTransactionSuccessful();
			takePhotoDao.closeDatabase(true);

		// The extras tell the edit screen to open its real-photo upload page and where to jump
		// afterwards.
		Intent intent = new Intent();
		String whereToJump = "jump_to_first_page";
		String mRealPicOrCheck = "commit_real_photo";
		
		intent.setClass(mContext, WorkerNodesDetailEditPhotoActivity.class);
		intent.putExtra("realpic_or_check", mRealPicOrCheck);//跳转的是上传现场照片的Fragment
		intent.putExtra("where_to_jump", whereToJump);
		startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 2) {

				Bundle extras = new Bundle();
			}
		}
	}

	/**
	 * 添加，改变底部的页码
	 * 
	 * @param position
	 */
	private void setCurPage(int position) {
		// Every child must be an ImageView, which initPagerIndicator guarantees. With three dots
		// and position 1, dot 1 turns white and dots 0 and 2 turn grey; an out-of-range position
		// leaves every dot grey.
		for (int i = 0; i < mPagerIndicator.getChildCount(); i++) {
			if (i == position) {
				((ImageView) mPagerIndicator.getChildAt(i))
						.setBackgroundResource(R.drawable.pager_indicator_white_icon);

			} else {
				((ImageView) mPagerIndicator.getChildAt(i))
						.setBackgroundResource(R.drawable.pager_indicator_glay_icon);

			}

		}
	}

	private RealPhotoModel model;
	/**
	 * 初始化底部页面指示效果
	 */
	private void initPagerIndicator(List<String> photoList) {

		// Old dots and pages are cleared first so a reload does not add to the previous set.
		mPagerIndicator.removeAllViews();
		mSlidingPlayView.removeAllViews();
		List<String> imageUrlList = new ArrayList<String>();
		// The tag is the same list object that is filled below, so it already holds every URL when
		// the image browser reads it.
		mSlidingPlayView.setTag(imageUrlList);

		if (photoList != null && photoList.size() > 0) {

			for (int i = 0; i < photoList.size(); i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// Each dot gets a 3dp margin on every side, converted to pixels for the device.
				params.setMargins(AbViewUtil.dip2px(mContext, 3),
						AbViewUtil.dip2px(mContext, 3),
						AbViewUtil.dip2px(mContext, 3),
						AbViewUtil.dip2px(mContext, 3));

				ImageView mImageView = new ImageView(mContext);
				mImageView.setLayoutParams(params);

				mImageView
						.setBackgroundResource(R.drawable.pager_indicator_glay_icon);
				mPagerIndicator.addView(mImageView);

				// 存储图片Url集合
				imageUrlList.add(photoList.get(i));
				// 添加视图到轮播中
				mSlidingPlayView.addView(new View(mContext));

			}
		}
		// A null or empty photoList gives the adapter an empty list and leaves no dots.
		mImagePagerAdapter = new ImagePagerAdapter(getActivity(), imageUrlList);
		mSlidingPlayView.getViewPager().setAdapter(mImagePagerAdapter);
		mImagePagerAdapter.setAbOnItemClickListener(new AbOnItemClickListener() {

			@Override
			public void onClick(int position) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						ImageBrowseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt(
						"image_position_key",
						position);
				// The cast holds because the tag was set to an ArrayList above; the browser
				// receives the full list and the tapped index.
				bundle.putSerializable(
						"image_url_list_key",
						(ArrayList<String>) mSlidingPlayView.getTag());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Returns to the first page and dot so they match the text that onFinish filled from entry
		// 0.
		mSlidingPlayView.getViewPager().setCurrentItem(0);
		// 设置页面指示器选中位置
		setCurPage(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading on every resume also refreshes the photos after returning from the edit
		// screen.
		loadDataFromServer();
	}

	private void loadDataFromServer() {
		// When offline, only the toast is shown; no request is made and the layout state is
		// unchanged.
		if (!checkNetWork(mContext)) {
			Toast.makeText(mContext, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
		}
		else {
			mResponseListener = new AbStringHttpResponseListener() {
				// The flag belongs to this listener, and each load creates a new listener, so it
				// starts false for every request.
				private boolean isOutTime = false;

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						// The parsed model is what onFinish and the page listener read afterwards.
						model=JSONParserUtil.getRealPhotoModelInfo(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, String content,
                                      Throwable error) {
					// The photos of an earlier load are not this request's reply. Only status 601
					// changes the layout state here; onFinish shows every other failure.
					model = null;
					switch (statusCode) {
					case 601:
						isOutTime = true;
						setContentLayByLoadState(LOADING_OUTTIME);
						break;

					default:
						break;
					}

				}

				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
					// isLoadSuccess comes from the base fragment; while it is false the dialog and
					// the loading state are shown, and onFinish applies the same check to dismiss
					// the dialog.
					if (!isLoadSuccess) {
						dialog.show(mContext.getSupportFragmentManager(), "LoadingFragment");
						setContentLayByLoadState(LOADING_GOING);
					}

				}

				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish");
					if (!isLoadSuccess) {
						dialog.dismiss();
					}


					// A "success" status with an empty list fails this test. If no 601 timeout
					// occurred, it ends in the last branch and shows the connection toast.
					if (model != null && "success".equals(model.getStatus())&&model.getmList().size()>0) {
						setContentLayByLoadState(LOADING_SUNCCESS);
						hasPicShow.setVisibility(View.VISIBLE);
						((View)mPagerIndicator.getParent()).setVisibility(View.VISIBLE);
						mSlidingPlayView.setBackgroundResource(0);
						mDescription.setText(model.getmList().get(0).getNote());
						mUploadTime.setText(model.getmList().get(0).getUploadtime());
						mAddress.setText(model.getmList().get(0).getAddress());
						// One URL per list entry, in order, so a page index equals its index in
						// model.getmList().
						List<String> picList=new ArrayList<String>();
						for(RealPhotoModel.RealPhotoDetailModel detailModel:model.getmList()){
							picList.add(detailModel.getPhoto());
						}

									 initPagerIndicator(picList);
							isTakePhoto = true;


					} else if (model != null && "error".equals(model.getStatus())) {

						// For "NullError" the pages of an earlier load are dropped, the indicator row
						// and the text block are hidden, the default background is shown, and
						// model.getData() is toasted.
						if ("NullError".equals(model.getMessage())) {
							setContentLayByLoadState(LOADING_SUNCCESS);
							mSlidingPlayView.getViewPager().setAdapter(null);
							((View)mPagerIndicator.getParent()).setVisibility(View.GONE);
							mSlidingPlayView.setBackgroundResource(R.drawable.defulat_big_bg);
							hasPicShow.setVisibility(View.GONE);
							Toast.makeText(mContext, model.getData(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
							setContentLayByLoadState(LOADING_FAILED);
						}
					}else if (!isOutTime) {
						Toast.makeText(mContext, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
						setContentLayByLoadState(LOADING_FAILED);
					}
				}
			};

			AbRequestParams params =new AbRequestParams();
			// Both ids are read from the application object at request time, so they follow the
			// node currently selected there.
			params.put("projectId", DecorationEMApplication.getInstance().getProjectId());
			params.put("nodeId", DecorationEMApplication.getInstance().getNodeId());

			mAbHttpUtil.post(getUrl(), params,mResponseListener);

		}
	}

	/**
	 * A fixed endpoint with no query string; the ids travel as POST parameters.
	 */
	private String getUrl() {

		StringBuilder url = new StringBuilder("http://server.example:80").append(File.separator).append(
				"AppWebAPI").append(File.separator);

		url.append("ManagerNode/GetRealPhotos");

		return String.format(url.toString());
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_worker_nodes_detail_picture_layout;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);

		// Base views are set up before this fragment's own views.
		initViews(rootView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mResponseListener != null) {
			// Only the latest listener is detached, since each load replaces mResponseListener.
			mResponseListener.setHandler(null);
		}
	}

	@Override
	protected void contentLoadFiledBtnClick() {
		// Each of the base layout's retry buttons (failed, empty, timed out) reruns the same load.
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
