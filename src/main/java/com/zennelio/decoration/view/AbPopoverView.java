/*
 * Shows a bubble popup as an overlay that is added on top of a ViewGroup and fills it. The caller
 * sets the drawables, content size, listener and content view; then showPopoverFromRectInViewGroup
 * picks an arrow direction that fits, places the bubble and arrow by margins inside this
 * RelativeLayout, and adds the overlay to the group. A touch on the overlay outside the clickable
 * bubble ends in dissmissPopover, which fades out and removes the overlay through
 * removeFromSuperview. mSuperview doubles as the shown flag, mDismissing blocks a second dismiss
 * during the fade, and the listener gets will/did callbacks around both showing and dismissing.
 */
package com.zennelio.decoration.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 气泡弹出框：盖在一个ViewGroup上，在给定矩形旁边显示内容和一个指向矩形的箭头，点击内容以外的
 * 地方关闭。箭头方向位：1 向上（弹框在矩形下方），2 向下，4 向左，8 向右，15 任意。
 */
public class AbPopoverView extends RelativeLayout implements View.OnTouchListener {

	/**
	 * Bit flags that can be combined with "|". Any (15) has all four bits set, and chooseDirection
	 * tests each bit with "&".
	 */
	public static final int PopoverArrowDirectionUp = 1;
	public static final int PopoverArrowDirectionDown = 2;
	public static final int PopoverArrowDirectionLeft = 4;
	public static final int PopoverArrowDirectionRight = 8;
	public static final int PopoverArrowDirectionAny = 15;

	/**
	 * Fade length in milliseconds for both show and dismiss. The delayed callbacks use the same
	 * value, so they run when the fade ends.
	 */
	private static final int ANIMATION_DURATION = 200;

	/** 弹框本体，装着内容视图 */
	private RelativeLayout mPopoverView;

	private ImageView mArrowView;

	private Drawable mBackgroundDrawable;
	private Drawable mArrowLeftDrawable;
	private Drawable mArrowRightDrawable;
	private Drawable mArrowDownDrawable;
	private Drawable mArrowUpDrawable;

	/**
	 * Pixel size given to the bubble's layout params. It stays (0, 0) until
	 * setContentSizeForViewInPopover is called, which lays the bubble out at zero size.
	 */
	private Point mContentSize = new Point(0, 0);

	private PopoverViewListener mListener;

	/**
	 * The group the overlay was added to. It is non-null only while the popover is shown, and it
	 * is used both to refuse a second show and to know which group to remove the overlay from.
	 */
	private ViewGroup mSuperview;

	/** 正在关闭（动画中） */
	private boolean mDismissing;

	/**
	 * Builds the bubble container and the arrow once. Each show clears this overlay with
	 * removeAllViews and adds both of them again.
	 */
	public AbPopoverView(Context context) {
		super(context);
		mPopoverView = new RelativeLayout(context);
		// touches on the popover itself must not reach the dismissing overlay
		mPopoverView.setClickable(true);
		mArrowView = new ImageView(context);
		// The overlay handles its own touches, so taps around the bubble reach onTouch.
		setOnTouchListener(this);
	}

	/** 弹框本体的背景（不是整个遮盖层的背景） */
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		if (mPopoverView == null) {
			// called by View while this object is being constructed
			super.setBackgroundDrawable(background);
			return;
		}
		// Only stored here. It is applied to mPopoverView in showPopoverFromRectInViewGroup, so a
		// change made while the popover is shown takes effect on the next show.
		mBackgroundDrawable = background;
	}

	public void setArrowLeftDrawable(Drawable drawable) {
		mArrowLeftDrawable = drawable;
	}

	public void setArrowRightDrawable(Drawable drawable) {
		mArrowRightDrawable = drawable;
	}

	public void setArrowDownDrawable(Drawable drawable) {
		mArrowDownDrawable = drawable;
	}

	public void setArrowUpDrawable(Drawable drawable) {
		mArrowUpDrawable = drawable;
	}

	public void setContentSizeForViewInPopover(Point size) {
		// Copies the point, so later changes to the caller's Point do not resize the popover.
		mContentSize = new Point(size);
	}

	public void setPopoverViewListener(PopoverViewListener listener) {
		mListener = listener;
	}

	public void setPopoverContentView(View content) {
		// Replaces any earlier content. The content fills the bubble, whose size comes from
		// mContentSize.
		mPopoverView.removeAllViews();
		mPopoverView.addView(content, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 视图在屏幕上的位置和大小 */
	public static Rect getFrameForView(View view) {
		// Gives screen coordinates, the form showPopoverFromRectInViewGroup expects. For example,
		// a 100x40 view at screen (20, 300) gives Rect(20, 300, 120, 340).
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1]
				+ view.getHeight());
	}

	/**
	 * 在 group 上显示，rect 为屏幕坐标下要指向的矩形。
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirections,
			boolean animated) {
		// When the popover is already shown, the call is ignored instead of adding the overlay to
		// a group twice.
		if (mSuperview != null) {
			return;
		}
		mSuperview = group;
		int[] groupLocation = new int[2];
		group.getLocationOnScreen(groupLocation);
		// Copied so that the offset below does not shift the caller's rect. For example, a group
		// at screen y 50 with top padding 0 turns a target top of 300 into 250.
		Rect target = new Rect(rect);
		// this overlay fills the group inside its padding
		target.offset(-groupLocation[0] - group.getPaddingLeft(), -groupLocation[1]
				- group.getPaddingTop());

		// Usable area inside the padding. A 1080x1920 group with 16 px padding on every side gives
		// 1048x1888.
		int groupWidth = group.getWidth() - group.getPaddingLeft() - group.getPaddingRight();
		int groupHeight = group.getHeight() - group.getPaddingTop() - group.getPaddingBottom();
		int width = mContentSize.x;
		int height = mContentSize.y;
		int direction = chooseDirection(target, arrowDirections, groupWidth, groupHeight, width,
				height);

		Drawable arrow = getArrowDrawable(direction);
		// A 10 dp fallback for arrow width and height when the chosen drawable is null or has no
		// intrinsic size, for example 30 px at density 3.
		int defaultArrow = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		int arrowWidth = arrow != null && arrow.getIntrinsicWidth() > 0 ? arrow.getIntrinsicWidth()
				: defaultArrow;
		int arrowHeight = arrow != null && arrow.getIntrinsicHeight() > 0 ? arrow
				.getIntrinsicHeight() : defaultArrow;

		int popoverX, popoverY, arrowX, arrowY;
		if (direction == PopoverArrowDirectionUp || direction == PopoverArrowDirectionDown) {
			// Vertical arrow: the bubble is centred on the target and clamped into the group, but
			// the arrow is not clamped, so it stays at the target's centre. With target centre x
			// 50, width 300 and groupWidth 1000, clamp(-100, 0, 700) gives 0.
			popoverX = clamp(target.centerX() - width / 2, 0, groupWidth - width);
			arrowX = target.centerX() - arrowWidth / 2;
			if (direction == PopoverArrowDirectionUp) {
				// Up means the bubble sits below the target: the arrow starts at the target's
				// bottom and the bubble starts below the arrow.
				arrowY = target.bottom;
				popoverY = arrowY + arrowHeight;
			} else {
				// Down puts the stack above the target: the arrow ends at the target's top and the
				// bubble ends at the arrow's top.
				popoverY = target.top - arrowHeight - height;
				arrowY = target.top - arrowHeight;
			}
		} else {
			// Horizontal arrow: the same centring and clamping, on the y axis.
			popoverY = clamp(target.centerY() - height / 2, 0, groupHeight - height);
			arrowY = target.centerY() - arrowHeight / 2;
			if (direction == PopoverArrowDirectionLeft) {
				arrowX = target.right;
				popoverX = arrowX + arrowWidth;
			} else {
				// Right puts the bubble to the left of the target, with the arrow between them,
				// ending at the target's left edge.
				popoverX = target.left - arrowWidth - width;
				arrowX = target.left - arrowWidth;
			}
		}

		// Drops the children from any earlier show before adding the bubble and arrow again with
		// new margins.
		removeAllViews();
		if (mBackgroundDrawable != null) {
			setViewBackground(mPopoverView, mBackgroundDrawable);
		}
		RelativeLayout.LayoutParams popoverParams = new RelativeLayout.LayoutParams(width, height);
		popoverParams.leftMargin = popoverX;
		popoverParams.topMargin = popoverY;
		addView(mPopoverView, popoverParams);

		mArrowView.setImageDrawable(arrow);
		RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(arrowWidth,
				arrowHeight);
		arrowParams.leftMargin = arrowX;
		arrowParams.topMargin = arrowY;
		addView(mArrowView, arrowParams);

		// popoverViewWillShow runs before the overlay joins the group.
		if (mListener != null) {
			mListener.popoverViewWillShow(this);
		}
		// MATCH_PARENT makes the overlay cover the group and catch outside taps. The margins above
		// were computed in that padded area.
		group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (animated) {
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(ANIMATION_DURATION);
			startAnimation(animation);
			// popoverViewDidShow is posted for the end of the fade. The mSuperview check skips it
			// if the popover was removed in the meantime.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mListener != null && mSuperview != null) {
						mListener.popoverViewDidShow(AbPopoverView.this);
					}
				}
			}, ANIMATION_DURATION);
		} else if (mListener != null) {
			mListener.popoverViewDidShow(this);
		}
	}

	/** 关闭弹框 */
	public void dissmissPopover(boolean animated) {
		// When nothing is shown or a fade-out is already running, the call is ignored, so repeated
		// taps give one dismiss.
		if (mSuperview == null || mDismissing) {
			return;
		}
		mDismissing = true;
		if (mListener != null) {
			mListener.popoverViewWillDismiss(this);
		}
		if (animated) {
			AlphaAnimation animation = new AlphaAnimation(1f, 0f);
			animation.setDuration(ANIMATION_DURATION);
			// Keeps the overlay transparent after the fade until the posted removal runs, instead
			// of it returning to full alpha.
			animation.setFillAfter(true);
			startAnimation(animation);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					removeFromSuperview();
				}
			}, ANIMATION_DURATION);
		} else {
			removeFromSuperview();
		}
	}

	/**
	 * Resets mDismissing and mSuperview before removeView and popoverViewDidDismiss, so the
	 * listener may show the popover again from that callback.
	 */
	private void removeFromSuperview() {
		if (mSuperview == null) {
			return;
		}
		mDismissing = false;
		clearAnimation();
		ViewGroup superview = mSuperview;
		mSuperview = null;
		superview.removeView(this);
		if (mListener != null) {
			mListener.popoverViewDidDismiss(this);
		}
	}

	/** 点击弹框以外的地方关闭 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_UP but returns true for every event, so views under the overlay
		// receive no touches while it is shown.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dissmissPopover(true);
		}
		return true;
	}

	/**
	 * 在允许的方向里选第一个放得下的（上、下、左、右的顺序），都放不下时选空间最大的。
	 */
	private static int chooseDirection(Rect target, int allowed, int groupWidth, int groupHeight,
			int width, int height) {
		int[] directions = { PopoverArrowDirectionUp, PopoverArrowDirectionDown,
				PopoverArrowDirectionLeft, PopoverArrowDirectionRight };
		// Each entry is the room left after placing the bubble in that direction, ignoring the
		// arrow size. With groupHeight 1000, target bottom 700 and height 200, Up has 100 left, so
		// Up wins if it is allowed.
		int[] space = { (groupHeight - target.bottom) - height, target.top - height,
				(groupWidth - target.right) - width, target.left - width };
		int best = -1;
		for (int i = 0; i < directions.length; i++) {
			if ((allowed & directions[i]) == 0) {
				continue;
			}
			if (space[i] >= 0) {
				return directions[i];
			}
			if (best < 0 || space[i] > space[best]) {
				best = i;
			}
		}
		// If no bit of allowed matches any of the four directions, Up is used.
		return best < 0 ? PopoverArrowDirectionUp : directions[best];
	}

	private Drawable getArrowDrawable(int direction) {
		switch (direction) {
		case PopoverArrowDirectionUp:
			return mArrowUpDrawable;
		case PopoverArrowDirectionDown:
			return mArrowDownDrawable;
		case PopoverArrowDirectionLeft:
			return mArrowLeftDrawable;
		// Right and any other value use the right arrow.
		default:
			return mArrowRightDrawable;
		}
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(value, max));
	}

	@SuppressWarnings("deprecation")
	private static void setViewBackground(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}

	public interface PopoverViewListener {

		public void popoverViewWillShow(AbPopoverView view);

		public void popoverViewDidShow(AbPopoverView view);

		public void popoverViewWillDismiss(AbPopoverView view);

		public void popoverViewDidDismiss(AbPopoverView view);
	}
}
