package com.brivolia.lottery_result.RecyclerView;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces a grid's items: the first value on each side, the second below each item.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {
    private final int mSide;
    private final int mBelow;

    public SpaceDecoration(int side, int below) {
        mSide = side;
        mBelow = below;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = mSide;
        outRect.right = mSide;
        outRect.bottom = mBelow;
    }
}
