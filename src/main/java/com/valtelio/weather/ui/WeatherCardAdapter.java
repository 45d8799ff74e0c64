/*
 * A RecyclerView adapter over an ordered list of WeatherDetailItem cards, where each card's int
 * type is also its view type. createHolder maps 0 to the header, 1 to hours, 2 to conditions, 3 to
 * the ad holder and 4 to source. clearCards, addCard and addSummaryCard change the list without
 * notifying, so callers must call notifyDataSetChanged afterwards. insertCard notifies by itself,
 * and its positional branch scrolls through the layout manager, so setLayoutManager must run
 * first.
 */
package com.valtelio.weather.ui;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clean.WeatherAdViewHolder;
import clean.WeatherConditionViewHolder;
import clean.WeatherDetailHeaderHolder;
import clean.WeatherDetailItem;
import clean.WeatherDetailViewHolder;
import clean.WeatherHoursHolder;
import clean.WeatherSourceViewHolder;

import com.common.weather.City;
import com.common.weather.WeatherData;

import java.util.LinkedList;

public class WeatherCardAdapter extends RecyclerView.Adapter<WeatherDetailViewHolder> {

    private Context context;
    private LinearLayoutManager layoutManager;
    /**
     * List order is adapter position; LinkedList.get walks the list, so each lookup by index costs
     * linear time.
     */
    private final LinkedList<WeatherDetailItem> items = new LinkedList<WeatherDetailItem>();

    public WeatherCardAdapter(Activity activity) {
        context = activity;
    }

    /**
     * Appends at the end and does not notify the RecyclerView.
     */
    public void addCard(WeatherData data, City city, boolean autoLoc, int type) {
        items.add(new WeatherDetailItem(data, city, autoLoc, type));
    }

    // inserts next to the last card of afterType; nothing happens if a card of adViewType already exists
    public synchronized void insertCard(Object adData, int adViewType, boolean after, int afterType) {
        int index = -1;
        // The scan returns the moment it meets a card of adViewType, even if later afterType cards
        // remain unseen.
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).getType() == afterType) {
                index = i;
            }
            if(items.get(i).getType() == adViewType) {
                return;
            }
        }

        // When no afterType card exists, the card is appended at the end and the whole list is
        // redrawn.
        if(index < 0 || index >= items.size()) {
            items.add(new WeatherDetailItem(adData, adViewType));
            notifyDataSetChanged();
        } else {
            // Example: with types [0,1,2,4], afterType 0 and after true, index 0 becomes 1, so the
            // card lands between header and hours; with after false it takes position 0, ahead of
            // the header.
            index = (after ? index + 1 : index);
            items.add(index, new WeatherDetailItem(adData, adViewType));
            notifyItemInserted(index);
            // This dereferences layoutManager, so setLayoutManager must have been called before
            // this branch runs.
            layoutManager.scrollToPosition(0);
        }
    }

    public void clearCards() {
        items.clear();
    }

    public void addSummaryCard(WeatherData data, int cardType, String speedUnit, String distanceUnit) {
        items.add(new WeatherDetailItem(data, cardType, speedUnit, distanceUnit));
    }

    @Override
    public void onBindViewHolder(WeatherDetailViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public WeatherDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public WeatherDetailViewHolder createHolder(ViewGroup parent, int viewType) {
        WeatherDetailViewHolder holder = null;
        // viewType comes from getItemViewType; any unmapped value, including the -1 returned for a
        // bad position, yields a null holder.
        switch (viewType) {
            case 0:
                holder = new WeatherDetailHeaderHolder(context, parent);
                break;
            case 1:
                holder = new WeatherHoursHolder(context, parent);
                break;
            case 2:
                holder = new WeatherConditionViewHolder(context, parent);
                break;
            case 3:
                holder = new WeatherAdViewHolder(context, parent);
                break;
            case 4:
                holder = new WeatherSourceViewHolder(context, parent);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (position >= 0 && position < getItemCount() && items.get(position) != null) {
            type = items.get(position).getType();
        }
        return type;
    }

    public void bindHolder(WeatherDetailViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Each header card (type 0) is notified on its own, so only those rows rebind, for example
     * after the temperature unit changes.
     */
    public void refreshHeaderCards() {
        for(int index = 0; index < items.size(); index++) {
            if(items.get(index).getType() == 0){
                notifyItemChanged(index);
            }
        }
    }

}
