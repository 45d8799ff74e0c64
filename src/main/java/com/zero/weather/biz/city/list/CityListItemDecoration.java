/*
 * Adds a 0.5 dp bottom offset under every row, converted to pixels per view, leaving a thin gap
 * between rows.
 */
package com.zero.weather.biz.city.list;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import clean.DisplayUtils;

public class CityListItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = DisplayUtils.dpToPx(view.getContext(), 0.5f);
    }
}
