/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager installs a page listener and
 * builds one equal-width tab per adapter page. onPageScrolled stores the page and fraction,
 * scrolls the strip and redraws, and onDraw then blends the underline between the current and next
 * tab. onPageSelected recolours the tabs and sends the page number to the handler, and the idle
 * scroll state snaps the underline back to the current item. The strip has no tabs and follows no
 * paging until setViewPager is called.
 */
package com.zennelio.decoration.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签条：标签文字取自ViewPager适配器的 getPageTitle，点击标签切换页面，页面切换时标签跟随，
 * 选中的标签文字变色并在下方画一条横线。每次切换到新页面时向 setHandler 的 Handler 发一条
 * arg1 为页码的消息。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Used for the selected tab's text and for the underline.
	 */
	private static final int SELECTED_COLOR = Color.rgb(229, 57, 53);

	private static final int NORMAL_COLOR = Color.rgb(102, 102, 102);

	private LinearLayout mTabsContainer;

	private ViewPager mPager;

	private Handler mHandler;

	private final Paint mIndicatorPaint = new Paint();

	private int mIndicatorHeight;

	/** 文字大小，像素 */
	private int mTextSize;

	private int mCurrentPosition;

	/**
	 * Fraction from 0 to 1 of the way from mCurrentPosition toward the next page, as the pager
	 * reports it during a swipe.
	 */
	private float mCurrentPositionOffset;

	/**
	 * The tab whose text is highlighted. It changes only in onPageSelected, while mCurrentPosition
	 * follows the finger.
	 */
	private int mSelectedPosition;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFillViewport lets the weighted tabs stretch to the strip's width.
		// setWillNotDraw(false) is needed for this container's onDraw to run and paint the
		// underline.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics());
		mIndicatorPaint.setColor(SELECTED_COLOR);
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void setViewPager(ViewPager pager) {
		this.mPager = pager;
		// Replaces any page change listener already set on the pager with this strip's own.
		pager.setOnPageChangeListener(new PageListener());
		mCurrentPosition = pager.getCurrentItem();
		mSelectedPosition = mCurrentPosition;
		mCurrentPositionOffset = 0f;
		notifyDataSetChanged();
	}

	public void setTextSize(int textSizePx) {
		this.mTextSize = textSizePx;
		updateTabStyles();
	}

	private void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		// A pager without an adapter gives an empty strip.
		int count = adapter != null ? adapter.getCount() : 0;
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			// Titles are trimmed, and a null title gives an empty tab.
			tab.setText(title != null ? title.toString().trim() : "");
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 shares the strip's width equally among the tabs.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1.0f));
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mSelectedPosition ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	/**
	 * Scrolls so that the tab's left edge plus offset sits at the strip's left.
	 * HorizontalScrollView clamps this to its scroll range.
	 */
	private void scrollToChild(int position, int offset) {
		View child = mTabsContainer.getChildAt(position);
		if (child != null) {
			scrollTo(child.getLeft() + offset, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		if (mCurrentPositionOffset > 0f && next != null) {
			// Linear blend between the two tabs: halfway from a tab spanning 0..200 to one
			// spanning 200..400 gives 100..300.
			left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
			right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
		}
		int height = getHeight();
		// The underline is mIndicatorHeight tall and sits at the strip's bottom edge.
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			View child = mTabsContainer.getChildAt(position);
			if (child != null) {
				// The strip scrolls by the same fraction of the current tab's width as the swipe.
				scrollToChild(position, (int) (positionOffset * child.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling stops, any fraction left from the last onPageScrolled is dropped, so
			// the underline rests exactly under the current item.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				mCurrentPosition = mPager.getCurrentItem();
				mCurrentPositionOffset = 0f;
				invalidate();
			}
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			updateTabStyles();
			if (mHandler != null) {
				// The message's what field stays 0, and arg1 carries the page index.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}
		}
	}
}
