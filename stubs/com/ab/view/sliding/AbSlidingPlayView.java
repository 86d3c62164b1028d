// Stand-in for the AndBase library (com.ab.*): a ViewPager over the views given to addView, with a
// row of page dots under it and auto-play. addView(View) adds a page and removeAllViews() clears
// the pages; the pager and the dots row stay.
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.view.listener.AbOnChangeListener;
import com.ab.view.listener.AbOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingPlayView extends LinearLayout {

	private static final long PLAY_INTERVAL = 5000;

	private final ViewPager viewPager;
	private final LinearLayout pageLine;
	private final List<View> pages = new ArrayList<View>();
	private final PagesAdapter adapter = new PagesAdapter();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Drawable displayDot;
	private Drawable hideDot;
	private AbOnChangeListener changeListener;
	private AbOnItemClickListener itemClickListener;
	private boolean playing;

	private final Runnable playNext = new Runnable() {
		@Override
		public void run() {
			PagerAdapter current = viewPager.getAdapter();
			int count = current != null ? current.getCount() : 0;
			if (count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
			}
			handler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AbSlidingPlayView(Context context) {
		this(context, null);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		displayDot = dot(Color.WHITE);
		hideDot = dot(Color.GRAY);

		viewPager = new ViewPager(context);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageLine(position);
				if (changeListener != null) {
					changeListener.onChange(position);
				}
			}
		});
		super.addView(viewPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		pageLine = new LinearLayout(context);
		pageLine.setGravity(Gravity.CENTER);
		super.addView(pageLine, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	private Drawable dot(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(color);
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		d.setSize(size, size);
		return d;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/** Adds a page (and its dot). */
	@Override
	public void addView(View page) {
		final int position = pages.size();
		pages.add(page);
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onClick(position);
				}
			}
		});
		ImageView dotView = new ImageView(getContext());
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin, margin, margin, margin);
		pageLine.addView(dotView, lp);
		adapter.notifyDataSetChanged();
		showPageLine(viewPager.getCurrentItem());
	}

	/** Removes every page (and dot). */
	@Override
	public void removeAllViews() {
		pages.clear();
		pageLine.removeAllViews();
		adapter.notifyDataSetChanged();
	}

	public void setPageLineHorizontalGravity(int gravity) {
		pageLine.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	/** The dot images of the shown page and of the others. */
	public void setPageLineImage(Bitmap displayImage, Bitmap hideImage) {
		displayDot = new BitmapDrawable(getResources(), displayImage);
		hideDot = new BitmapDrawable(getResources(), hideImage);
		showPageLine(viewPager.getCurrentItem());
	}

	private void showPageLine(int position) {
		for (int i = 0; i < pageLine.getChildCount(); i++) {
			((ImageView) pageLine.getChildAt(i)).setImageDrawable(i == position ? displayDot
					: hideDot);
		}
	}

	/** Moves to the next page every few seconds while the view is attached. */
	public void startPlay() {
		playing = true;
		handler.removeCallbacks(playNext);
		handler.postDelayed(playNext, PLAY_INTERVAL);
	}

	public void setOnPageChangeListener(AbOnChangeListener listener) {
		changeListener = listener;
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (playing) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(playNext);
		super.onDetachedFromWindow();
	}

	private class PagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
