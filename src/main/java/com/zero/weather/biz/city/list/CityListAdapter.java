/*
 * Binds each CityListItem to a row in one of two layouts chosen by editMode: a normal row with a
 * weather icon and low/high temperatures, or an edit row with a drag handle and rename and delete
 * icons. Row 0 gets the location icon and no delete icon. Three shared listeners read the row
 * position from a view tag set at bind time and pass it to the CityItemActionListener. The host
 * flips editMode and must then refresh the rows itself. A one-time rename tip is anchored on row
 * 0's rename icon.
 */
package com.zero.weather.biz.city.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import clean.ActivityUtils;
import clean.GuideDialog;
import clean.CityListItem;
import clean.TemperatureFormatter;
import clean.WeatherIconResolver;

import com.woxthebox.draglistview.DragItemAdapter;
import com.zero.weather.R;
import com.zero.weather.utils.SpUtils;

public class CityListAdapter extends DragItemAdapter<CityListItem, CityViewHolder> {
    private Context context;
    private boolean editMode;
    private CityItemActionListener listener;
    /**
     * Mirrors the stored preference so the rename tip is offered once across launches; it is set
     * true before the tip is built.
     */
    private boolean customNameGuideShown;
    private GuideDialog guideDialog;

    /**
     * One listener instance serves every row, and the position comes from the tag set in
     * onBindViewHolder. Taps are ignored in edit mode, so editing never picks a city.
     */
    private View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null && !editMode) {
                listener.onCityClick((int) view.getTag());
            }
        }
    };

    /**
     * The rename and delete listeners are attached only to edit-mode views, so they fire only
     * while editing.
     */
    private View.OnClickListener remarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onEditRemark((int) v.getTag());
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDeleteCity((int) v.getTag());
            }
        }
    };


    public CityListAdapter(Context context, CityItemActionListener listener) {
        super();
        // Stable ids come from getUniqueItemId, the hash of the city id, so a row keeps its id
        // when it is moved.
        setHasStableIds(true);
        this.context = context;
        this.listener = listener;
        customNameGuideShown = SpUtils.getBoolean(
                this.context,
                "sp_key_city_list_custom_name_guide_has_show", false);
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate 视图
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_city_list_view, parent, false);
        // The drag icon view doubles as the drag handle; with dragOnLongPress false a drag starts
        // from the handle rather than from a long press.
        return new CityViewHolder(itemView, R.id.city_list_edit_drag_icon_iv, false);
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CityListItem cityItem = mItemList.get(position);

        // Edit layout: handle shown, weather and temperature hidden. Row 0 shows the location
        // image in the handle slot and has no delete icon, so the current city can be renamed but
        // not removed.
        if (editMode) {
            holder.statusFrame.setVisibility(View.GONE);
            holder.dragIcon.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.dragIcon.setImageResource(R.drawable.city_list_edit_location_icon);
            } else {
                holder.dragIcon.setImageResource(R.drawable.city_list_edit_drag_icon);
            }

            holder.locationIcon.setVisibility(View.GONE);
            holder.temperatureText.setVisibility(View.GONE);

            holder.editOrDeleteContainer.setVisibility(View.VISIBLE);
            holder.modifyIcon.setTag(position);
            holder.modifyIcon.setOnClickListener(remarkClickListener);
            // Every bind of row 0 in edit mode calls this; only the first call ever shows the tip,
            // and later binds close it.
            if (position == 0){ //第一个显示备注edit小贴士
                showCustomNameGuide(holder.modifyIcon);
            }
            if (position == 0) {
                holder.deleteIcon.setVisibility(View.GONE);
            } else {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setTag(position);
                holder.deleteIcon.setOnClickListener(deleteClickListener);
            }
        } else {
            holder.statusFrame.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(WeatherIconResolver.getIconResource(context, context.getResources(), cityItem.conditionCode));

            holder.dragIcon.setVisibility(View.GONE);
            if (position == 0) {
                holder.locationIcon.setVisibility(View.VISIBLE);
            } else {
                holder.locationIcon.setVisibility(View.GONE);
            }

            holder.temperatureText.setVisibility(View.VISIBLE);
            // E.g. if the formatter returns 12 and 20, the text is "12°/20°" with the slash at
            // index 3, so characters 0 to 3 ("12°/") take the first color and the rest ("20°") the
            // second. Temperatures are cast to int before formatting.
            String temperature =  TemperatureFormatter.formatTemperature(context, (int) cityItem.lowTemp) + "°/"
                    + TemperatureFormatter.formatTemperature(context, (int) cityItem.highTemp) + "°";
            int index = temperature.indexOf("/");
            SpannableString ss = new SpannableString(temperature);
            ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#FFC410"));
            ss.setSpan(colorSpan1, 0, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#CCCCCC"));
            ss.setSpan(colorSpan2, index + 1, temperature.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.temperatureText.setText(ss);

            holder.editOrDeleteContainer.setVisibility(View.GONE);
        }

        // The row click target is tagged in both modes, but cityClickListener ignores it while
        // editing.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(cityClickListener);
        // The city's name field holds the user's remark; an empty one hides the tag line.
        String remark = cityItem.city.getName();
        if (TextUtils.isEmpty(remark)) {
            holder.cityTagText.setVisibility(View.GONE);
        } else {
            holder.cityTagText.setVisibility(View.VISIBLE);
            holder.cityTagText.setText(remark);
        }

        holder.cityNameText.setText(cityItem.city.getCityName());
        holder.addressText.setText(cityItem.city.getDetailAddress());

    }

    /**
     * On the first call it marks the tip as shown in memory and in preferences, posts its creation
     * to the anchor so it runs later on the main thread, and closes it 5000 ms after that. Later
     * calls close any tip still open, so a refresh that rebinds row 0 ends the tip early.
     */
    private void showCustomNameGuide(final View anchorView){
        if (!customNameGuideShown) {
            customNameGuideShown = true;
            SpUtils.putBoolean(context, "sp_key_city_list_custom_name_guide_has_show", true);
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    if (!ActivityUtils.isAlive(context)) {
                        return;
                    }
                    // If the string resource is missing, the error is printed and no tip is built;
                    // guideDialog stays null and the timed dismiss finds nothing to close.
                    try{
                        guideDialog = new GuideDialog(context,
                                anchorView,
                                context.getResources().getString(R.string.city_list_add_custom_name));
                    } catch (Resources.NotFoundException e){
                        e.printStackTrace();
                    }

                    // 5 s 后消失
                    Task.delay(5000L).continueWith(
                            new Continuation<Void, Void>() {
                                @Override
                                public Void then(Task<Void> task) throws Exception {
                                    dismissGuide();
                                    return null;
                                }
                            },
                            Task.UI_THREAD_EXECUTOR);
                }
            });
        } else {
            dismissGuide();
        }
    }


    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).city.getId().hashCode();
    }

    /**
     * Only stores the flag; rows switch layout after the caller calls notifyDataSetChanged, as
     * toggleEditMode does.
     */
    public void setEditMode(boolean newEditMode) {
        if (editMode != newEditMode) {
            editMode = newEditMode;
        }
    }

    /**
     * Clearing the field makes repeated calls, including the timer after a manual close, do
     * nothing.
     */
    public void dismissGuide(){
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

}
