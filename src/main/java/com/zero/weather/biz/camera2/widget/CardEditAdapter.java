/*
 * RecyclerView adapter over a list of StickerItem. Each row is a square ImageView built in code
 * and bound to the item's icon and enabled state. StickerListAdapter extends it and reuses both
 * the items list and the Holder.
 */
package com.zero.weather.biz.camera2.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import clean.StickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The card's stickers as thumbnails (StickerItem.iconRes is its drawable); a disabled one is dimmed.
 */
public class CardEditAdapter extends RecyclerView.Adapter<CardEditAdapter.Holder> {
    protected final Context context;
    protected List<StickerItem> items = new ArrayList<>();

    public CardEditAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<StickerItem> items) {
        // This only swaps the reference, so the caller must notify the adapter before the list
        // redraws. A null list counts as empty in getItemCount.
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // 56 dp converted to pixels and truncated: density 2.0 gives 112 px, and density 1.5 gives
        // 84 px.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        StickerItem item = items.get(position);
        holder.image.setImageResource(item.iconRes);
        // Both branches set the alpha, so a recycled holder never keeps the dimming of an earlier
        // item.
        holder.image.setAlpha(item.enabled ? 1f : 0.4f);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;

        Holder(ImageView view) {
            super(view);
            image = view;
        }
    }
}
