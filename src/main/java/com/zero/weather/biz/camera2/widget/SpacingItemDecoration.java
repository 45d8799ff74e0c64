/*
 * Adds the same pixel gap to the left and the right of every item, with no vertical offset.
 */
package com.zero.weather.biz.camera2.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A fixed gap, in pixels, on both sides of each item of a horizontal list. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The gaps of neighbouring items add up: spacing 8 leaves 16 px between items and 8 px at
        // each end.
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
