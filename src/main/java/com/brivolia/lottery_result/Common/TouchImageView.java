/*
 * Zooms the picture with a pinch. Every touch goes to a scale detector. On the first pinch its
 * callback takes over the matrix that the current scale type produced, then rescales it about the
 * fingers' focus, keeping the total zoom between the fitted size and MAX_SCALE times it.
 */
package com.brivolia.lottery_result.Common;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that a pinch zooms, between its fitted size and five times that, about the fingers.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 5f;
    private final Matrix mMatrix = new Matrix();
    /**
     * Total zoom relative to the fitted picture; each pinch step is measured against it.
     */
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // Start from the fitted picture the current scale type shows.
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                float scale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                // Applies only the step. For example, mScale 4 with a factor of 1.5 gives 6, which
                // clamps to 5, so the matrix grows by 5/4 = 1.25.
                mMatrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
                mScale = scale;
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Claims every event, the first down included, so the gesture's later events keep
        // arriving.
        return true;
    }
}
