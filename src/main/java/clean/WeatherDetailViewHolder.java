/*
 * Base holder for weather detail rows; bind does nothing unless a subclass overrides it.
 */
package clean;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class WeatherDetailViewHolder extends RecyclerView.ViewHolder {
    public WeatherDetailViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(WeatherDetailItem weatherDetailItem) {

    }
}
