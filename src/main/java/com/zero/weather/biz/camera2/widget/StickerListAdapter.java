/*
 * Adds a selection mark and a click handler to the thumbnail binding. The selection is read from
 * the static StickerItem.selectedPage on every bind.
 */
package com.zero.weather.biz.camera2.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import clean.StickerItem;

/**
 * The sticker strip: the sticker of the page shown (StickerItem.selectedPage) is marked, and a
 * tap runs the item's select(), which switches the card page.
 */
public class StickerListAdapter extends CardEditAdapter {

    public StickerListAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        final StickerItem item = items.get(position);
        // pageNumber counts from 1 and selectedPage counts from 0, so page 1 is selected when
        // selectedPage is 0.
        boolean selected = item.pageNumber - 1 == StickerItem.selectedPage;
        holder.image.setSelected(selected);
        holder.image.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
        // A new listener is set on every bind, because holders are reused and each listener must
        // capture the item now at this position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.select();
            }
        });
    }
}
