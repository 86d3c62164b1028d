// Stand-in for the AndBase library (com.ab.*): a view whose background spins as a loading sign.
package com.ab.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class RotateableView extends View {

	public RotateableView(Context context) {
		super(context);
	}

	public RotateableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts turning the view round its centre, once a second, until it is cleared. */
	public void startAnmation() {
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		startAnimation(rotate);
	}
}
