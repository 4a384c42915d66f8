/*
 * Wraps child views in a FrameLayout that takes every touch gesture for itself, so the content
 * stays visible but cannot be interacted with.
 */
package com.rennotix.nevo.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Frame layout that intercepts all touch events, so its children never receive them. */
public class FrameLayoutTouchDisabled extends FrameLayout {

	private Paint paint = new Paint();

	private Rect bounds = new Rect();

	public FrameLayoutTouchDisabled(final Context context) {
		super(context);
	}

	public FrameLayoutTouchDisabled(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameLayoutTouchDisabled(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Returning true for every event, including ACTION_DOWN, sends the gesture to this layout's
	 * own onTouchEvent, and a child already in a gesture receives ACTION_CANCEL.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		return true;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}
}
