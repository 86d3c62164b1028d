// Stand-in for the ActivityOptionsICS library: the entering activity scales up from the thumbnail
// recorded by ActivityOptionsCompatICS (a plain view animation); finishAfterTransition finishes.
package com.kale.activityoptions.transition;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.kale.activityoptions.ActivityOptionsCompatICS;

import java.util.ArrayList;
import java.util.List;

public class TransitionCompat {

	public interface TransitionListener {
		void onTransitionStart(Animator animator, Animation animation, boolean isEnter);

		void onTransitionEnd(Animator animator, Animation animation, boolean isEnter);
	}

	private static final List<TransitionListener> sListeners = new ArrayList<TransitionListener>();

	private static int mStartX;

	private static int mStartY;

	/**
	 * Plays the enter animation on the activity's content. The layout is the one the activity has
	 * already set, so layoutResId is not inflated again.
	 */
	public static void startTransition(Activity activity, int layoutResId) {
		sListeners.clear();
		Bundle extras = activity.getIntent().getExtras();
		if (extras == null || !extras.containsKey(ActivityOptionsCompatICS.KEY_WIDTH)) {
			return;
		}
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		mStartX = extras.getInt(ActivityOptionsCompatICS.KEY_START_X);
		mStartY = extras.getInt(ActivityOptionsCompatICS.KEY_START_Y);
		float scaleX = extras.getInt(ActivityOptionsCompatICS.KEY_WIDTH) / (float) metrics.widthPixels;
		float scaleY = extras.getInt(ActivityOptionsCompatICS.KEY_HEIGHT) / (float) metrics.heightPixels;
		final AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(scaleX, 1f, scaleY, 1f));
		set.addAnimation(new TranslateAnimation(mStartX, 0, mStartY, 0));
		set.setDuration(300);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				for (TransitionListener listener : new ArrayList<TransitionListener>(sListeners)) {
					listener.onTransitionStart(null, set, true);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				for (TransitionListener listener : new ArrayList<TransitionListener>(sListeners)) {
					listener.onTransitionEnd(null, set, true);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		View content = activity.findViewById(android.R.id.content);
		if (content != null) {
			content.startAnimation(set);
		}
	}

	public static void addListener(TransitionListener listener) {
		sListeners.add(listener);
	}

	/** Where the exit would shrink back to; the stand-in finishes without the reverse animation. */
	public static void setmStartX(int startX) {
		mStartX = startX;
	}

	public static void setmStartY(int startY) {
		mStartY = startY;
	}

	public static void finishAfterTransition(Activity activity) {
		sListeners.clear();
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}
}
