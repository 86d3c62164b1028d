// Stand-in for the afinal4listview library: a SwipeMenuListView with a pull-to-refresh header
// (a downward drag at the top past 50dp calls onRefresh) and a "load more" footer (a tap calls
// onLoadMore while loading is enabled).
package com.example.afinal4listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

public class XListView extends SwipeMenuListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_REFRESHING = "正在刷新";
	private static final String TEXT_LOAD_MORE = "加载更多";
	private static final String TEXT_LOADING = "正在加载";

	private IXListViewListener mListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRefreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText(TEXT_PULL);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText(TEXT_LOAD_MORE);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mRefreshHeight));
		// Only a tap starts loading here; XListView also starts it when the list is pulled up past
		// the footer.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading && mListener != null) {
					mPullLoading = true;
					mFooterView.setText(TEXT_LOADING);
					mListener.onLoadMore();
				}
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/** A disabled footer is hidden and does nothing. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		setHeight(mFooterView, enable ? mRefreshHeight : 0);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setText(TEXT_PULL);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(TEXT_LOAD_MORE);
	}

	@Override
	protected boolean onPull(float dy) {
		if (!mEnablePullRefresh || mPullRefreshing || getFirstVisiblePosition() != 0) {
			return false;
		}
		int height = (int) Math.max(0, dy / 2);
		if (height == 0 && mHeaderView.getLayoutParams().height == 0) {
			return false;
		}
		setHeaderHeight(height);
		return true;
	}

	@Override
	protected boolean onPullEnd() {
		int height = mHeaderView.getLayoutParams().height;
		if (mPullRefreshing || height == 0) {
			return false;
		}
		// The header snaps straight to 0 or to the 50dp refresh height; XListView scrolls it back
		// with a Scroller and shows a release prompt once dragged past that height, neither of
		// which this stub does.
		if (height < mRefreshHeight) {
			setHeaderHeight(0);
			return true;
		}
		mPullRefreshing = true;
		mHeaderView.setText(TEXT_REFRESHING);
		setHeaderHeight(mRefreshHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		setHeight(mHeaderView, height);
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}
}
