// Stand-in for the afinal4listview library: a ListView whose rows reveal a menu on their right
// when swiped to the left; a tap on a menu item calls OnMenuItemClickListener with the row's data
// position and the item's index.
package com.example.afinal4listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int MODE_NONE = 0;
	private static final int MODE_SWIPE = 1;
	private static final int MODE_VERTICAL = 2;
	private static final int MODE_CLOSING = 3;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private boolean mSlide = true;
	private Interpolator mOpenInterpolator;
	private Interpolator mCloseInterpolator;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mMode = MODE_NONE;
	private SwipeMenuLayout mTouchRow;
	private SwipeMenuLayout mOpenRow;

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	/** Turns the swipe on or off; turning it off closes an open menu. */
	public void setSlide(boolean slide) {
		mSlide = slide;
		if (!slide && mOpenRow != null) {
			mOpenRow.smoothClose();
		}
	}

	public void setOpenInterpolator(Interpolator interpolator) {
		mOpenInterpolator = interpolator;
	}

	public void setCloseInterpolator(Interpolator interpolator) {
		mCloseInterpolator = interpolator;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** A vertical drag of dy pixels since the touch went down; true if the subclass used it. */
	protected boolean onPull(float dy) {
		return false;
	}

	/** The vertical drag ended; true if the subclass used the gesture. */
	protected boolean onPullEnd() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMode = MODE_NONE;
			if (mOpenRow != null) {
				// a touch outside the open menu closes it and does nothing else
				mOpenRow.smoothClose();
				mMode = MODE_CLOSING;
				return true;
			}
			mTouchRow = rowAt(ev.getX(), ev.getY());
			if (mTouchRow != null) {
				mTouchRow.startDrag();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_CLOSING) {
				return true;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mMode == MODE_NONE) {
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && canSwipe()) {
					mMode = MODE_SWIPE;
					cancelList(ev);
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				} else if (Math.abs(dy) > mTouchSlop) {
					mMode = MODE_VERTICAL;
				}
			}
			if (mMode == MODE_SWIPE) {
				mTouchRow.drag(dx);
				return true;
			}
			if (mMode == MODE_VERTICAL && onPull(dy)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int mode = mMode;
			mMode = MODE_NONE;
			if (mode == MODE_SWIPE) {
				mTouchRow.release();
				return true;
			}
			if (mode == MODE_CLOSING) {
				return true;
			}
			if (mode == MODE_VERTICAL && onPullEnd()) {
				cancelList(ev);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean canSwipe() {
		return mSlide && mMenuCreator != null && mTouchRow != null && mTouchRow.menuWidth() > 0;
	}

	private SwipeMenuLayout rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
	}

	/** Ends the ListView's own handling of the gesture (no press, click or scroll). */
	private void cancelList(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void onMenuItemClick(SwipeMenuLayout row, int index) {
		if (mOnMenuItemClickListener == null
				|| !mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index)) {
			row.smoothClose();
		}
	}

	/** Wraps each row of the app's adapter in a SwipeMenuLayout once a menu creator is set. */
	private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mMenuCreator == null) {
				return mAdapter.getView(position,
						convertView instanceof SwipeMenuLayout ? null : convertView, parent);
			}
			SwipeMenuLayout row;
			if (convertView instanceof SwipeMenuLayout) {
				row = (SwipeMenuLayout) convertView;
				row.setContent(mAdapter.getView(position, row.mContent, parent));
			} else {
				SwipeMenu menu = new SwipeMenu();
				mMenuCreator.create(menu);
				row = new SwipeMenuLayout(menu, mAdapter.getView(position, convertView, parent));
			}
			if (row.mPosition != position) {
				row.closeNow();
			}
			row.mPosition = position;
			return row;
		}
	}

	/** A row: the app's view, with the menu laid out to its right and shown by scrolling. */
	private class SwipeMenuLayout extends ViewGroup {

		private final SwipeMenu mMenu;
		private final LinearLayout mMenuView;
		private View mContent;
		private int mPosition = -1;
		private int mDownScroll;
		private Scroller mScroller;

		SwipeMenuLayout(SwipeMenu menu, View content) {
			super(SwipeMenuListView.this.getContext());
			mMenu = menu;
			mContent = content;
			addView(content);
			mMenuView = new LinearLayout(getContext());
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView itemView = new TextView(getContext());
				itemView.setGravity(Gravity.CENTER);
				itemView.setText(item.getTitle());
				itemView.setTextColor(item.getTitleColor());
				if (item.getTitleSize() > 0) {
					itemView.setTextSize(item.getTitleSize());
				}
				itemView.setBackgroundDrawable(item.getBackground());
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuItemClick(SwipeMenuLayout.this, index);
					}
				});
				mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView);
		}

		void setContent(View content) {
			if (content != mContent) {
				removeView(mContent);
				mContent = content;
				addView(content, 0);
			}
		}

		int menuWidth() {
			int width = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		void startDrag() {
			if (mScroller != null) {
				mScroller.abortAnimation();
			}
			mDownScroll = getScrollX();
		}

		void drag(float dx) {
			int x = (int) (mDownScroll - dx);
			scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
		}

		void release() {
			if (getScrollX() > menuWidth() / 2) {
				smoothOpen();
			} else {
				smoothClose();
			}
		}

		void smoothOpen() {
			mOpenRow = this;
			smoothScrollTo(menuWidth(), mOpenInterpolator);
		}

		void smoothClose() {
			if (mOpenRow == this) {
				mOpenRow = null;
			}
			smoothScrollTo(0, mCloseInterpolator);
		}

		void closeNow() {
			if (mOpenRow == this) {
				mOpenRow = null;
			}
			if (mScroller != null) {
				mScroller.abortAnimation();
			}
			scrollTo(0, 0);
		}

		private void smoothScrollTo(int x, Interpolator interpolator) {
			mScroller = new Scroller(getContext(), interpolator);
			mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
			invalidate();
		}

		@Override
		public void computeScroll() {
			if (mScroller != null && mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postInvalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, mContent.getLayoutParams().height));
			int height = mContent.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			mContent.layout(0, 0, width, height);
			mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
		}
	}
}
