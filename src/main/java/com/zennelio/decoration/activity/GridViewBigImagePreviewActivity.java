/*
 * Full-screen pager for a list of images. The intent supplies a start position and an ArrayList of
 * image URLs. The caller may also set the static viewsList beforehand; onCreate keeps those views
 * that have a nonzero on-screen position in viewsMap, keyed by their integer tag, so back and the
 * close button can animate out to the matching view. Each page loads its image through
 * FinalBitmap, and a row of indicator dots, a page counter and previous/next buttons follow the
 * current position. Tapping a page toggles the top and bottom bars, and swiping hides them.
 */
package com.zennelio.decoration.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.ab.view.image.RotateableView;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decorationcm.R;
import com.kale.activityoptions.ActivityOptionsCompatICS;
import com.kale.activityoptions.transition.TransitionCompat;
import com.kale.activityoptions.transition.TransitionListenerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class GridViewBigImagePreviewActivity extends AbActivity implements
		View.OnClickListener, View.OnTouchListener {

	private Button mpreviousButton;
	private Button mNextButton;
	private LinearLayout mPagerIndicator; // 滑动图标栏
	private TextView mshowCurrentPagNum;

	private ViewPager mViewPager = null;
	/**
	 * Index of the page shown. It is updated in onPageSelected and read by the buttons,
	 * setButtonState and both close paths.
	 */
	private int position;
	private ArrayList<String> urlList = new ArrayList<String>();
	/**
	 * Static and read in onCreate, so it must be set through setViewsList before this activity is
	 * created.
	 */
	private static List<View> viewsList = new ArrayList<View>();
	/**
	 * Maps a tag, which must parse as an int and match a page index, to the view whose bounds the
	 * exit transition starts from.
	 */
	private Map<Integer, View> viewsMap = new HashMap<Integer, View>();

	/**
	 * True while the top and bottom bars are shown; showTabbar keeps it in step.
	 */
	private boolean isShowBar = true;

	/**
	 * Set after a previous or next press so the scroll it triggers does not hide the bars.
	 */
	private boolean isClicked = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_gridview_big_image_preview_layout);
		for (View view : viewsList) {
			// Views whose bounds sit at 0,0 are skipped, so closing from their page falls back to
			// a plain finish.
			int x = ActivityOptionsCompatICS.getBounds(view).left;
			int y = ActivityOptionsCompatICS.getBounds(view).top;
			if (!(x == 0 && y == 0)) {
				viewsMap.put(Integer.parseInt(view.getTag().toString()), view);
			}
		}
		TransitionCompat.startTransition(this,
				R.layout.activity_gridview_big_image_preview_layout);
		TransitionCompat.addListener(new TransitionListenerAdapter() {
			@Override
			public void onTransitionEnd(final Animator animator,
					final Animation animation, final boolean isEnter) {
				super.onTransitionEnd(animator, animation, isEnter);
			}
		});
		getTitleBar().setVisibility(View.GONE);
		// Falls back to 0 when the extra is absent, though getExtras itself must not be null.
		position = getIntent().getExtras().getInt("image_position_key", 0);
		// The URL list must have been put as a Serializable ArrayList of strings; the pager, dots
		// and counter all read it.
		urlList = (ArrayList<String>) getIntent().getExtras().getSerializable(
				"image_url_list_key");

		mViewPager = (ViewPager) findViewById(R.id.slidingPlayView);
		mViewPager.setAdapter(new MyPagerAdapter(getApplicationContext(),
				urlList));

		mPagerIndicator = (LinearLayout) findViewById(R.id.pager_indicator);
		mpreviousButton = (Button) findViewById(R.id.previous_btn);
		mNextButton = (Button) findViewById(R.id.next_btn);
		mNextButton.setOnClickListener(this);
		mpreviousButton.setOnClickListener(this);
		mshowCurrentPagNum = (TextView) findViewById(R.id.show_current_pagnum);
		findViewById(R.id.rightButton).setOnClickListener(this);
		setButtonState();
		initPagerIndicator();

	}

	/**
	 * 初始化滑动切换小图标
	 */
	private void initPagerIndicator() {
		// With a null or empty list nothing below runs: no dots, no page listener, no counter and
		// no touch handling on the bars.
		if (urlList != null && urlList.size() > 0) {
			mPagerIndicator.removeAllViews();
			for (int i = 0; i < urlList.size(); i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(AbViewUtil.dip2px(this, 3),
						AbViewUtil.dip2px(this, 3),
						AbViewUtil.dip2px(this, 3),
						AbViewUtil.dip2px(this, 3));
				// 添加图标
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(lp);
				iv.setBackgroundResource(R.drawable.pager_indicator_glay_icon);
				mPagerIndicator.addView(iv);
			}

			// The start page is set before the listener is attached, so that jump fires no
			// onPageSelected; the counter and dot are set by hand below instead.
			mViewPager.setCurrentItem(position);
			mViewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int arg0) {
							position = arg0;
							setCurPage(arg0);
							mshowCurrentPagNum.setText((position + 1) + "/"
									+ urlList.size());
							setButtonState();
							// A button sets the flag again after this call; it is cleared for good
							// in onPageScrollStateChanged once the move settles.
							isClicked = false;
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
							// arg1 is the offset toward the next page. Any nonzero drag hides the
							// bars once, since isShowBar then turns false.
							if (arg1 > 0 && !isClicked && isShowBar)
								showTabbar(false);
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
							// The move has settled, so the next swipe hides the bars again.
							if (arg0 == ViewPager.SCROLL_STATE_IDLE)
								isClicked = false;
						}
					});

			mshowCurrentPagNum.setText((position + 1) + "/" + urlList.size());
			// Touches that land on the bars themselves are consumed by onTouch, so they do not
			// reach the page behind.
			findViewById(R.id.topbar_view).setOnTouchListener(this);
			findViewById(R.id.bottombar_view).setOnTouchListener(this);
			setCurPage(position);
		}
	}

	/**
	 * 设置底部滑动图标状态
	 */
	private void setCurPage(int page) {

		// Example: with 4 dots and page 2, the third dot turns white and the other three grey.
		for (int i = 0; i < mPagerIndicator.getChildCount(); i++) {
			if (i == page) {
				((ImageView) mPagerIndicator.getChildAt(i))
						.setBackgroundResource(R.drawable.pager_indicator_white_icon);
			} else {
				((ImageView) mPagerIndicator.getChildAt(i))
						.setBackgroundResource(R.drawable.pager_indicator_glay_icon);
			}
		}
	}

	/**
	 * 导航页面Adapter
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Shadows the activity's urlList; the constructor replaces it with the list passed in.
		 */
		private List<String> urlList = new ArrayList<String>();

		private LayoutInflater inflater;

		public MyPagerAdapter(Context context, List<String> urlList) {
			this.urlList = urlList;
			// The inflater is built from the activity's application context rather than the
			// context argument.
			inflater = LayoutInflater
					.from(GridViewBigImagePreviewActivity.this
							.getApplicationContext());
		}

		/**
		 * 页面数量
		 */
		@Override
		public int getCount() {
			return urlList != null ? urlList.size() : 0;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			View mPlayView;

			// Inflated with no parent; the view is added to the container by hand below.
			mPlayView = inflater.inflate(R.layout.image_browse_layout_item,
					null);
			// The tag holds the page index. Clicks on the page reach onClick's default branch and
			// toggle the bars.
			mPlayView.setTag(position);
			mPlayView.setBackgroundColor(Color.BLACK);
			mPlayView.setOnClickListener(GridViewBigImagePreviewActivity.this);
			RotateableView loading = (RotateableView) mPlayView
					.findViewById(R.id.loading);
			loading.setBackgroundResource(R.drawable.common_loading6_0);
			loading.startAnmation();
			ImageView image = (ImageView) mPlayView
					.findViewById(R.id.imageView);

			// Each page creates its own FinalBitmap, sets the load-failure and loading images,
			// then shows the URL at this index.
			FinalBitmap finalBitmap = FinalBitmap
					.create(getApplicationContext());

			finalBitmap.configLoadfailImage(DecorationEMApplication
					.getBitmapByRourceId(R.drawable.defulat_big_bg));
			finalBitmap.configLoadingImage(DecorationEMApplication
					.getBitmapByRourceId(R.drawable.image_loading_big));

			finalBitmap.display(image, urlList.get(position));

			((ViewPager) container).addView(mPlayView);
			return mPlayView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same object instantiateItem returned, which isViewFromObject matches by
			// identity.
			container.removeView((View) object);
		}

		/**
		 * 判断页面视图与instantiateItem(ViewGroup, int)返回的对象是否相同
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous_btn:
			// setButtonState disables the buttons at the ends. For example, on page 0 of 5 only
			// next works, and it moves to page 1.
			mViewPager.setCurrentItem(position - 1);
			isClicked = true;
			break;
		case R.id.next_btn:
			mViewPager.setCurrentItem(position + 1);
			isClicked = true;
			break;

		case R.id.rightButton:
			// This closes through the reverse transition when the current page has a recorded
			// thumbnail view, and otherwise closes plainly.
			if (viewsMap != null && viewsMap.get(position) != null) {
				TransitionCompat.setmStartX(ActivityOptionsCompatICS.getBounds(
						viewsMap.get(position)).left);
				TransitionCompat.setmStartY(ActivityOptionsCompatICS.getBounds(
						viewsMap.get(position)).top);
				TransitionCompat.finishAfterTransition(this);
			} else {
				finish();
			}
			break;
		default:
			// Any other clicked view, such as a page, flips the bars: they hide if shown and show
			// if hidden.
			showTabbar(isShowBar ? false : true);
			break;
		}

	}

	/**
	 * 顶部和底部任务切换动画
	 * 
	 * @param isShow
	 */

	private void showTabbar(boolean isShow) {
		// Hiding slides the top bar up and the bottom bar down, each by its own height over 300
		// ms. Showing runs the reverse from those offsets back to rest.
		if (!isShow) {
			isShowBar = false;
			TranslateAnimation tAnimationTop = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1.0f);
			TranslateAnimation tAnimationBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1.0f);
			tAnimationTop.setDuration(300);
			tAnimationBottom.setDuration(300);
			findViewById(R.id.topbar_view).startAnimation(tAnimationTop);
			findViewById(R.id.bottombar_view).startAnimation(tAnimationBottom);
			findViewById(R.id.topbar_view).setVisibility(View.GONE);
			findViewById(R.id.bottombar_view).setVisibility(View.GONE);
		} else {
			isShowBar = true;
			TranslateAnimation tAnimationTop = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0);
			TranslateAnimation tAnimationBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0);
			tAnimationTop.setDuration(300);
			tAnimationBottom.setDuration(300);
			findViewById(R.id.topbar_view).startAnimation(tAnimationTop);
			findViewById(R.id.bottombar_view).startAnimation(tAnimationBottom);
			findViewById(R.id.topbar_view).setVisibility(View.VISIBLE);
			findViewById(R.id.bottombar_view).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置左右按钮显示状态
	 */
	private void setButtonState() {
		// Example: with 5 images at position 4 only previous is on; with 1 image both are off.
		if (urlList.size() == 1) {
			mpreviousButton.setEnabled(false);
			mNextButton.setEnabled(false);
		} else if (position == 0) {
			mpreviousButton.setEnabled(false);
			mNextButton.setEnabled(true);
		} else if (position == urlList.size() - 1) {
			mpreviousButton.setEnabled(true);
			mNextButton.setEnabled(false);
		} else {
			mpreviousButton.setEnabled(true);
			mNextButton.setEnabled(true);
		}
	}

	/**
	 * Touch事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true marks every touch on the bars as handled.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back finishes through the thumbnail transition. If the current page has no recorded
		// view, it finishes plainly.
		if (viewsMap != null && viewsMap.get(position) != null) {
			// The source view's current left and top are handed to TransitionCompat so the reverse
			// transition ends where that view sits now.
			TransitionCompat.setmStartX(ActivityOptionsCompatICS.getBounds(
					viewsMap.get(position)).left);
			TransitionCompat.setmStartY(ActivityOptionsCompatICS.getBounds(
					viewsMap.get(position)).top);
			TransitionCompat.finishAfterTransition(this);
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// Empties the shared static list before closing, so later opens start with no views unless
		// the caller sets them again. Because setViewsList stores the reference, this also empties
		// the list object the caller passed in.
		viewsList.clear();
		super.finish();
	}

	/**
	 * Returns the shared static list, which finish empties.
	 */
	public static List<View> getViewsList() {
		return viewsList;
	}

	/**
	 * Stores the list by reference. It must be called before onCreate runs for pages to get a
	 * return transition.
	 */
	public static void setViewsList(List<View> viewsList) {
		GridViewBigImagePreviewActivity.viewsList = viewsList;
	}

}
