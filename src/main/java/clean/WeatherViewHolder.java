/*
 * Abstract RecyclerView holder whose bindItem does nothing unless a subclass overrides it to use
 * the payload.
 */
package clean;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class WeatherViewHolder extends RecyclerView.ViewHolder {
    public WeatherViewHolder(View itemView) {
        super(itemView);
    }

    public void bindItem(WeatherPayload payload) {
    }
}
