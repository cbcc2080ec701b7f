package com.brivolia.lottery_result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;

/**
 * WebView that decides on each touch whether its parent may take over the gesture.
 */
public class TouchyWebView extends WebView {
    public TouchyWebView(final Context context) {
        super(context);
    }

    public TouchyWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchyWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent evt) {
        // Work out the new state of our "we handled this event" flag.
        final int pointerIndex = MotionEventCompat.findPointerIndex(evt, MotionEvent.ACTION_DOWN);
        // Looks up pointer id 0. When that pointer is absent, the event is handled normally and
        // interception is left unchanged.
        if(pointerIndex == -1) {
            return super.onTouchEvent(evt);
        }
        final boolean currentFlagValue;
        final int pointerCount = evt.getPointerCount();
        //if two fingers touch inside the WebView, don't allow the parent to intercept.
        if(pointerCount >= 2) {
            currentFlagValue = true;

        } else {
            //otherwise, the parent may intercept the event.
            currentFlagValue = false;
        }
        // Single touches first allow interception. The scroll check below can still override that.
        requestDisallowInterceptTouchEvent(currentFlagValue);
        // Keep the event if the content is taller than the view and can scroll.
        if(this.computeVerticalScrollRange() > this.getMeasuredHeight()) {
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(evt);
    }

    /**
     * Once content hits an edge, the parent is kept from taking over the gesture.
     */
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        requestDisallowInterceptTouchEvent(true);
    }
}
