/*
 * A CardView whose intercept hook claims every gesture, so the card's own touch and click handling
 * runs in place of its children's. The constructors mirror CardView's three, so it can be created
 * in code or inflated from XML.
 */
package com.rennotix.nevo.mobile.common.component;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *  A card that intercepts every touch event, so its children never receive them.
 */

public class BigContentCardView extends CardView {
    public BigContentCardView(Context context) {
        super(context);
    }

    public BigContentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigContentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true already on ACTION_DOWN means children never see the start of a gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
