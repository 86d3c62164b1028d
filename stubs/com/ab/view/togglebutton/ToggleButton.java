// Stand-in for the AndBase library (com.ab.*): an on/off switch drawn as a coloured track (green
// on, grey off) with a white knob; a click toggles it.
package com.ab.view.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private static final int ON_COLOR = 0xFF4CD964;
	private static final int OFF_COLOR = 0xFFCCCCCC;
	private boolean toggleOn;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public void toggle() {
		if (toggleOn) {
			toggleOff();
		} else {
			toggleOn();
		}
	}

	/** Switches on and tells the listener. */
	public void toggleOn() {
		setToggleOn();
		if (listener != null) {
			listener.onToggle(true);
		}
	}

	/** Switches off and tells the listener. */
	public void toggleOff() {
		setToggleOff();
		if (listener != null) {
			listener.onToggle(false);
		}
	}

	/** Switches on without telling the listener. */
	public void setToggleOn() {
		toggleOn = true;
		invalidate();
	}

	/** Switches off without telling the listener. */
	public void setToggleOff() {
		toggleOn = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(toggleOn ? w - r : r, r, r - 2, paint);
	}
}
