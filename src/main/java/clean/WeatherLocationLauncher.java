/*
 * Front for a LocationWeatherUpdater: refresh and retry pass straight through, and openCityPicker
 * starts the city search screen for a result.
 */
package clean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taldario.lock.weather.ui.QueryCityActivity;

public class WeatherLocationLauncher {

    Context context;
    LocationRefresher refresher;
    public WeatherLocationLauncher(Context context) {
        this.context = context;
        this.refresher = new LocationWeatherUpdater(context);
    }

    public void refresh(boolean force){
        this.refresher.refresh(force);
    }

    public void retry(){
        if(this.refresher instanceof LocationWeatherUpdater){
            ((LocationWeatherUpdater)this.refresher).retry();
        }
    }

    public void openCityPicker(){
        // context must be an Activity or the cast throws ClassCastException; the picker's result
        // reaches that Activity with request code 1000.
        Intent intent = new Intent(context, QueryCityActivity.class);
        ((Activity) context).startActivityForResult(intent, 1000);
    }
}
