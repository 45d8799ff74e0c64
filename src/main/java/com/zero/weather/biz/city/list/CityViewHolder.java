/*
 * Looks up every view of one city row once, when the holder is created, so binding only sets their
 * content and visibility. The handle id passed to DragItemAdapter.ViewHolder marks the child that
 * starts a drag, and CityListAdapter passes the drag icon's id.
 */
package com.zero.weather.biz.city.list;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;
import com.zero.weather.R;

/**
 * Row views for one city. Normal-mode views (statusFrame, temperatureText, locationIcon) and
 * edit-mode views (dragIcon, editOrDeleteContainer) are toggled by the adapter.
 */
public class CityViewHolder extends DragItemAdapter.ViewHolder {
    /**
     * Whole-row click target; the adapter tags it with the row position in both modes.
     */
    public LinearLayout itemContainer;

    public FrameLayout statusFrame;

    public ImageView statusIcon;

    /**
     * Also the drag handle; on row 0 in edit mode it shows the location image instead.
     */
    public ImageView dragIcon;

    public ImageView locationIcon;

    public TextView cityNameText;

    /**
     * Shows the user's remark and is hidden when the remark is empty.
     */
    public TextView cityTagText;

    public TextView addressText;

    public TextView temperatureText;

    public LinearLayout editOrDeleteContainer;

    /**
     * Rename icon, tagged with its position in edit mode; row 0's icon also anchors the one-time
     * rename tip.
     */
    public ImageView modifyIcon;

    /**
     * Delete icon, hidden on row 0 so the current city cannot be removed.
     */
    public ImageView deleteIcon;

    public CityViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
        super(itemView, handleResId, dragOnLongPress);
        itemContainer =itemView.findViewById(R.id.city_list_item_container);

        statusFrame = itemView.findViewById(R.id.city_list_normal_weather_status_fl);
        statusIcon = itemView.findViewById(R.id.city_list_normal_weather_status_icon_iv);

        dragIcon = itemView.findViewById(R.id.city_list_edit_drag_icon_iv);
        locationIcon = itemView.findViewById(R.id.city_list_content_location_icon_iv);
        cityNameText = itemView.findViewById(R.id.city_list_content_city_name_tv);
        cityTagText = itemView.findViewById(R.id.city_list_content_city_tag_tv);
        addressText = itemView.findViewById(R.id.city_list_content_detail_address_tv);
        temperatureText = itemView.findViewById(R.id.city_list_normal_template_tv);

        editOrDeleteContainer = itemView.findViewById(R.id.city_list_edit_modify_or_delete_ll);
        modifyIcon = itemView.findViewById(R.id.city_list_edit_modify_tag_iv);
        deleteIcon = itemView.findViewById(R.id.city_list_edit_delete_iv);
    }
}
