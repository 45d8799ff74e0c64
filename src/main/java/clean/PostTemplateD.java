/*
 * Post card layout showing the selected city's current temperature over a circular background. The
 * temperature block and the background image are pushed up by the circle's bottom margin. refresh
 * sets the text only when weather exists, but always posts the margin adjustment to the circle
 * view's queue.
 */
package clean;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.ui.WeatherModel;
import com.ruicb.commonwithres.weight.drawable.CameraBackgroundView;
import com.zero.weather.R;

public class PostTemplateD extends BasePostTemplate {

    TextView shareTempValue;
    LinearLayout tempLayout;
    CameraBackgroundView circleBackground;
    ImageView postBackground;

    public PostTemplateD() {
        layoutRes = R.layout.d_post_item;
    }

    @Override
    public void bindViews(View rootView) {
        shareTempValue = rootView.findViewById(R.id.weather_share_temperature_value);
        tempLayout = rootView.findViewById(R.id.temp_layout);
        circleBackground = rootView.findViewById(R.id.circle_bg);
        postBackground = rootView.findViewById(R.id.post_bg);
    }

    @Override
    public void refresh() {
        WeatherModel model = WeatherManager.CityStore.getSelectedCity();
        if (model != null) {
            WeatherInfo info = model.getWeather();
            if (info != null) {
                shareTempValue.setText(
                        "" + TemperatureFormatter.formatTemperature(AppContextHolder.getContext(), info.getCurrent().getTemperature()));
            }
        }
        // place the layouts above the circle once it has been laid out
        circleBackground.post(new Runnable() {
            @Override
            public void run() {
                // Both casts assume the views sit directly in FrameLayout parents; any other
                // parent type would throw ClassCastException inside the posted task.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tempLayout.getLayoutParams();
                // If dpToPx(70) gives 140 pixels and the circle reports a bottom margin of 50, the
                // block sits 190 pixels from the bottom; the sum is truncated to int.
                params.bottomMargin = (int) (DisplayUtils.dpToPx(AppContextHolder.getContext(), 70.0F) + circleBackground.getBottomMargin());
                // setLayoutParams is called again after the margin is edited, so the view lays
                // itself out with the new value.
                tempLayout.setLayoutParams(params);
                FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) postBackground.getLayoutParams();
                // The background image uses a 20 dp offset, so it sits lower than the temperature
                // block by the gap between the two offsets.
                backgroundParams.bottomMargin = (int) (DisplayUtils.dpToPx(AppContextHolder.getContext(), 20.0F) + circleBackground.getBottomMargin());
                postBackground.setLayoutParams(backgroundParams);
            }
        });
    }
}
