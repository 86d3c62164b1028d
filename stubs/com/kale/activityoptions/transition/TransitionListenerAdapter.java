// Stand-in for the ActivityOptionsICS library: an empty TransitionCompat.TransitionListener.
package com.kale.activityoptions.transition;

import android.animation.Animator;
import android.view.animation.Animation;

public class TransitionListenerAdapter implements TransitionCompat.TransitionListener {

	@Override
	public void onTransitionStart(Animator animator, Animation animation, boolean isEnter) {
	}

	@Override
	public void onTransitionEnd(Animator animator, Animation animation, boolean isEnter) {
	}
}
