/*
 * Shows a manager's home screen: a month calendar grid, which starts on the device date and is
 * replaced by the date the server returns, and a picture carousel filled by a home-data request
 * that runs on every resume. The two requests run independently, so their results are joined
 * through shared fields: todayStr holds the server's today, todayTipNum holds the server's work
 * count, and whichever response comes second puts that count on the calendar. Month buttons
 * rebuild the calendar adapter around a shifted date, and tapping a flagged day opens the work
 * schedule for it.
 */
package com.zennelio.decoration.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.listener.AbOnChangeListener;
import com.ab.view.listener.AbOnItemClickListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.zennelio.decoration.activity.ImageBrowseActivity;
import com.zennelio.decoration.activity.WorkScheduleActivity;
import com.zennelio.decoration.adapter.CalendarAdapter;
import com.zennelio.decoration.adapter.ImagePagerAdapter;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decoration.model.HomeModel;
import com.zennelio.decoration.util.DateUtil;
import com.zennelio.decoration.util.JSONParserUtil;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 类描述：经理首页 
 */
public class ManagerHomeFragment extends BasicFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String TAG = "ManagerHomeFragment";
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts as the device date, is replaced by the server time, and is moved a month at a time by
	 * the month buttons; every calendar adapter is built around it.
	 */
	private Date currentDate = new Date();
	
	/**
	 * Today's work count from the home response, kept as the raw string; null until that response
	 * succeeds.
	 */
	private String todayTipNum;
	/**
	 * Server-side today as yyyyMMdd; it stays null until the server time arrives, so date
	 * comparisons before then never match.
	 */
	private String todayStr;
	
	/** 日历控件 */
	private GridView mGridView;
	/** 图片切换 */
	private AbSlidingPlayView mSlidingPlayView;
	/** 指示器容器 */
	private LinearLayout mPagerIndicator;
	/** 切换上个月 */
	private View mLastMonthView;
	/** 切换下个月 */
	private View mNextMonthView;
	/** 显示当前年月 */
	private TextView mCurrentDateView;
	/** 日历适配器 */
	private CalendarAdapter mCalendarAdapter;
	/** 图片切换适配器 */
	private ImagePagerAdapter mImagePagerAdapter;
	/** 默认图 */
	private View mDefaultView;
	
	private AbHttpUtil mAbHttpUtil = null;
	private AbStringHttpResponseListener mAbStringHttpResponseListener;
	private LoadingFragment dialog; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mInflater = LayoutInflater.from(mContext);
		mAbHttpUtil = AbHttpUtil.getInstance(mContext);
		// One loading dialog is reused for every load; it is shown and dismissed only while
		// isLoadSuccess is still false.
		dialog = new LoadingFragment();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only cells whose tag is Boolean true react to a click; the date passed on comes from the
		// adapter's position mapping.
		if ((Boolean) view.getTag()) {
			//跳转到工作日程
			Intent it = new Intent();
			it.setClass(getActivity(), WorkScheduleActivity.class);
			/*取日历控件当前位置日期*/
			it.putExtra("time_key", mCalendarAdapter.getDateByClickItem(position));
			getActivity().startActivity(it);
			getActivity().overridePendingTransition(R.anim.activity_global_open_enter, R.anim.activity_global_open_exit);
		}
	}
	
	/** 加载本面板 数据请求 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the pictures and today's count are refreshed each time the
		// fragment comes back into view.
		loadDataFromServer();
	}
	
	/** 初始化图片显示指示器 */
	private void initPagerIndicator(List<String> picList) {
		// The dot row's parent is hidden for zero or one picture, since there is nothing to page
		// between.
		if (picList.size() > 1) {
			((View) mPagerIndicator.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) mPagerIndicator.getParent()).setVisibility(View.GONE);
		}
		
		List<String> imageUrlList = new ArrayList<String>();
		// Old dots and pages are cleared first, so repeated loads on resume don't stack up.
		mPagerIndicator.removeAllViews();
		mSlidingPlayView.removeAllViews();
		// The tag holds this same list, which the click handler reads back, so a click always sees
		// the list from the latest load.
		mSlidingPlayView.setTag(imageUrlList);
		for (int i = 0; i < picList.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(AbViewUtil.dip2px(mContext, 3), AbViewUtil.dip2px(mContext, 3), 
					AbViewUtil.dip2px(mContext, 3), AbViewUtil.dip2px(mContext, 3));
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(lp);
			iv.setBackgroundResource(R.drawable.pager_indicator_glay_icon);
			mPagerIndicator.addView(iv);
			
			imageUrlList.add(picList.get(i));
			
			// Each picture gets one empty placeholder page in the play view; with 3 pictures this
			// loop adds 3 dots, 3 URLs and 3 placeholders.
			mSlidingPlayView.addView(new View(getActivity()));
		}
		
		mImagePagerAdapter = new ImagePagerAdapter(getActivity(), imageUrlList);
		mSlidingPlayView.getViewPager().
			setAdapter(mImagePagerAdapter);
		mImagePagerAdapter.setAbOnItemClickListener(new AbOnItemClickListener() {
			
			@Override
			public void onClick(int position) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ImageBrowseActivity.class);
				Bundle bundle = new Bundle();
		        bundle.putInt("image_position_key", position);
		        bundle.putSerializable("image_url_list_key", (ArrayList<String>)mSlidingPlayView.getTag());
		        intent.putExtras(bundle);  
		        
		        startActivity(intent);
			}
		});

		mSlidingPlayView.getViewPager().setCurrentItem(0);
		setCurPage(0);
	}
	
	/** 设置当前显示图片的指示器下标 */
	private void setCurPage(int page) {
		// Exactly one dot turns white; a page outside the dot count leaves every dot grey.
		for (int i = 0; i < mPagerIndicator.getChildCount(); i++) {
			if (i == page) {
				((ImageView) mPagerIndicator.getChildAt(i)).
					setBackgroundResource(R.drawable.pager_indicator_white_icon);
			} else {
				((ImageView) mPagerIndicator.getChildAt(i)).
					setBackgroundResource(R.drawable.pager_indicator_glay_icon);
			}
		}
	}
	
	/** 加载首页底部图片数据 */
	private void loadDataFromServer() {
		// With no network, the request is skipped and the screen keeps whatever it showed before.
		if (!AbAppUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "网络异常\n请稍候", Toast.LENGTH_LONG).show();
			return;
		}

		/** 设置 回调 */
		mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
			// A new listener is made for each load, so a model parsed by an earlier load can't
			// leak into this one.
			HomeModel model;

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// If parsing throws, model stays null and onFinish treats the load like a
					// failed one by showing the default picture.
					model = JSONParserUtil.getHomeModelInfo(content);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Log.d(TAG, "onFailure");
				switch (statusCode) {
				// Status 601 is the only code that switches the content to the LOADING_OUTTIME
				// state; every failure shows the default picture.
				case 601:
					setContentLayByLoadState(LOADING_OUTTIME);
					break;
				default:
					break;
				}
				mDefaultView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				if (!isLoadSuccess) {
					dialog.show(((AbActivity) mContext).getSupportFragmentManager(), "LoadingFragment");
				}
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				// The dialog is dismissed before isLoadSuccess can change below, so the first
				// successful load still closes it.
				if(!isLoadSuccess)
					dialog.dismiss();

				if (model != null && "success".equals(model.getStatus())) {
					setContentLayByLoadState(LOADING_SUNCCESS);
					if (model.getTodayWorksNum().length() > 0) {
						// isLoadSuccess becomes true only when the count is non-empty, so later
						// loads no longer show the dialog.
						isLoadSuccess = true;
						todayTipNum = model.getTodayWorksNum();
						mCalendarAdapter.notifyDataSetChanged();
						// If the server time has not arrived, todayStr is null, this test fails
						// and the count is cleared; the server-time callback sets it again
						// afterwards.
						if (DateUtil.getDateFormat(currentDate, "yyyyMMdd").equals(todayStr)) {
							mCalendarAdapter.setCurrentDateTipNum(todayTipNum);
						} else {
							mCalendarAdapter.setCurrentDateTipNum(null);
						}
					}
					if (model.getHomePicList().size() > 0) {
						initPagerIndicator(model.getHomePicList());
						mDefaultView.setVisibility(View.GONE);
					} else {
						mDefaultView.setVisibility(View.VISIBLE);
					}
				} else {
					mDefaultView.setVisibility(View.VISIBLE);
				}
			}

		};

		AbRequestParams params = new AbRequestParams();
		params.put("userId", DecorationEMApplication.getCurrentUserId());
		mAbHttpUtil.post(getUrl(), params, mAbStringHttpResponseListener);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.fragment_manager_home_layout;
	}
	
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		mGridView = (GridView) rootView.findViewById(R.id.calendar_GridView);
		// Seven columns give one per weekday.
		mGridView.setNumColumns(7);
		// 设置GRIDVIEW点击时的背景颜色为透明色
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mCalendarAdapter = new CalendarAdapter(mContext, currentDate);
		mSlidingPlayView = (AbSlidingPlayView) rootView.findViewById(R.id.slidingPlayView);
		mSlidingPlayView.setPageLineHorizontalGravity(Gravity.CENTER);
		// A 1x1 bitmap is used for both page-line states, so the play view's own indicator is
		// effectively replaced by the mPagerIndicator dots.
		Bitmap nullBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		mSlidingPlayView.setPageLineImage(nullBitmap, nullBitmap);
		mSlidingPlayView.setPadding(0, 0, 0, 0);
		
		mGridView.setAdapter(mCalendarAdapter);
		mGridView.setOnItemClickListener(this);
		
		mDefaultView = rootView.findViewById(R.id.default_pic_view);
		mPagerIndicator = (LinearLayout) rootView.findViewById(R.id.pager_indicator);
		
		mLastMonthView = rootView.findViewById(R.id.last_month);
		mLastMonthView.setOnClickListener(this);
		mNextMonthView = rootView.findViewById(R.id.next_month);
		mNextMonthView.setOnClickListener(this);
		mCurrentDateView = (TextView) rootView.findViewById(R.id.current_date_textview);
		mCurrentDateView.setText(DateUtil.getDateFormat(currentDate, "yyyy年MM月"));
		
		mSlidingPlayView.startPlay();
		mSlidingPlayView.setOnPageChangeListener(new AbOnChangeListener() {
			
			@Override
			public void onChange(int position) {
				setCurPage(position);
			}
		});
		
		// The server time is requested once per view creation, while the home data reloads on
		// every resume.
		getNetworkDate();
	}
	
	@Override
	public void onClick(View v) {
		Calendar calendar = Calendar.getInstance();
		int id = v.getId();

		switch (id) {
		case R.id.last_month: /** 上月 */
			calendar.setTime(currentDate);
			// Calendar.add clamps the day to the new month's length, so going back from March 31
			// lands on the last day of February.
			calendar.add(Calendar.MONTH, -1);
			currentDate = new Date(calendar.getTimeInMillis());
			mCalendarAdapter = new CalendarAdapter(mContext, currentDate);
			mCurrentDateView.setText(DateUtil.getDateFormat(currentDate, "yyyy年MM月"));
			// The count shows only when the shifted date equals server today exactly: from January
			// 15, next then previous comes back to January 15 and shows it again, but from January
			// 31 the round trip comes back to January 28 or 29 and does not.
			if (DateUtil.getDateFormat(currentDate, "yyyyMMdd").equals(todayStr)) {
				mCalendarAdapter.setCurrentDateTipNum(todayTipNum);
			} else {
				mCalendarAdapter.setCurrentDateTipNum(null);
			}
			mGridView.setAdapter(mCalendarAdapter);
			
			break;

		case R.id.next_month: /** 下月 */
			calendar.setTime(currentDate);
			calendar.add(Calendar.MONTH, 1);
			currentDate = new Date(calendar.getTimeInMillis());
			// The adapter is rebuilt, not updated, so it must be set on the grid again below.
			mCalendarAdapter = new CalendarAdapter(mContext, currentDate);
			mCurrentDateView.setText(DateUtil.getDateFormat(currentDate, "yyyy年MM月"));
			if (DateUtil.getDateFormat(currentDate, "yyyyMMdd").equals(todayStr)) {
				mCalendarAdapter.setCurrentDateTipNum(todayTipNum);
			} else {
				mCalendarAdapter.setCurrentDateTipNum(null);
			}
			mGridView.setAdapter(mCalendarAdapter);
			
			break;
		}
	}
	
	/** 获取服务器时间 */
	private void getNetworkDate() {
		mAbHttpUtil.post(getServerTimeUrl() , new AbStringHttpResponseListener(){

			@Override
			public void onSuccess(int statusCode, String content) {
				currentDate = JSONParserUtil.getSystemTime(content);
				// Server time replaces the device date and resets the calendar to the server's
				// current month, even if the month buttons were pressed already.
				mCalendarAdapter = new CalendarAdapter(mContext, currentDate);
				mCurrentDateView.setText(DateUtil.getDateFormat(currentDate, "yyyy年MM月"));
				todayStr = DateUtil.getDateFormat(currentDate, "yyyyMMdd");
				// 首页数据可能先于服务器时间返回
				mCalendarAdapter.setCurrentDateTipNum(todayTipNum);
				
				mGridView.setAdapter(mCalendarAdapter);
			}

			@Override
			public void onFinish() {
				
			}
			
		});
	}
	
	private String getUrl() {
		// Builds the home-data endpoint from the base address plus two path segments joined with
		// File.separator, which is "/" on Android.
		return String.format("http://releaseserver.example:80" + File.separator + "AppWebAPI" + File.separator
				+ "ManagerHome/DisplayHomeView");
	}
	
	/**
	 * Same base and separator as getUrl, but for the server-time endpoint.
	 */
	private String getServerTimeUrl() {
		return "http://releaseserver.example:80" + File.separator + "AppWebAPI" + File.separator
				+ "SystemApi/GetSystemTime";
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the handler from the current home-data listener when the fragment is destroyed;
		// it stays null if no load was started.
		if (mAbStringHttpResponseListener != null) {
			mAbStringHttpResponseListener.setHandler(null);
		}
	}
}
