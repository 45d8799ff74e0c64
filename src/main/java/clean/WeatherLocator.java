/*
 * Tries to get one network-provider location fix, waiting at most 5 seconds, and then has
 * WeatherManager fetch weather either for the caller's request or for an auto-location request
 * built from the fix. requestLocation resets the shared state (locationResolved, lastLocation,
 * pendingRequest, forceRefresh) and arms a timeout on a main-looper Handler. Whichever comes
 * first, the first fix or the timeout, sets locationResolved and starts the one fetch, and a fix
 * cancels the timeout. Without the coarse location permission, with the provider off, or if setup
 * throws, the fetch starts at once.
 */
package clean;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

public class WeatherLocator {
    private Context context;
    private LocationManager locationManager;
    private com.common.weather.WeatherManager weatherRepo;
    private Handler handler;
    /**
     * Set by whichever runs first, the timeout or the first fix, so the other path does not fetch
     * again.
     */
    private boolean locationResolved = false;
    private Location lastLocation;
    private com.common.weather.WeatherManager.Callback resultListener;
    /**
     * The caller's request. It is used instead of an auto-location request when the fix is near
     * the saved location and no refresh is forced.
     */
    private com.common.weather.WeatherManager.Request pendingRequest;
    private boolean forceRefresh;
    /**
     * The listener from the latest call, kept so that a following call can unregister it.
     */
    private LocationUpdateListener listener;

    public interface LocateCallback {
        void onLocated();
        void onUnlocated();
    }

    public WeatherLocator(Context context, com.common.weather.WeatherManager.Callback listener) {
        this.context = context;
        this.resultListener = listener;
        this.weatherRepo = com.common.weather.WeatherManager.getInstance();
        // The Handler is bound to the main looper, so the timeout runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void requestLocation(final com.common.weather.WeatherManager.Request request, final boolean force) {
        requestLocation(request, force, null);
    }

    public void requestLocation(final com.common.weather.WeatherManager.Request request, final boolean force, final LocateCallback callback) {
        locationResolved = false;
        lastLocation = null;
        pendingRequest = request;
        forceRefresh = force;

        boolean hasPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (hasPermission) {
            try {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // The listener of an earlier call that got no fix stops listening first.
                    if (listener != null) {
                        locationManager.removeUpdates(listener);
                    }
                    listener = new LocationUpdateListener(callback);
                    // Asks for updates at most every 1000 ms with no minimum distance, though only
                    // the first fix is used.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, listener);
                    handler.removeCallbacksAndMessages(null);
                    // Give up waiting for a fix after 5 seconds, stop listening and load the
                    // weather anyway
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            locationManager.removeUpdates(listener);
                            if (callback != null) {
                                if (lastLocation != null) {
                                    callback.onLocated();
                                } else {
                                    callback.onUnlocated();
                                }
                            }
                            locationResolved = true;
                            deliverWeather(request, force);
                        }
                    }, 5000);
                    return;
                }
            } catch (Throwable e) {
            }
        }

        deliverWeather(request, force);
    }

    private void deliverWeather(com.common.weather.WeatherManager.Request request, boolean force) {
        // An auto-location request is used when a refresh is forced, no request was given, or
        // CommonWeatherUtils reports no location this period. It carries lastLocation, which is
        // null if no fix came. Otherwise the caller's request goes through unchanged.
        if (force || request == null || !CommonWeatherUtils.hasLocationThisPeriod(context)) {
            weatherRepo.fetch(new com.common.weather.WeatherManager.Request(null, lastLocation, "MVP_AUTO_LOCATION"), resultListener);
        } else {
            weatherRepo.fetch(request, resultListener);
        }
    }

    private class LocationUpdateListener implements LocationListener {
        LocateCallback callback;

        public LocationUpdateListener(LocateCallback cb) {
            this.callback = cb;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                lastLocation = location;
                // Cancels the pending timeout, the only post this Handler carries.
                handler.removeCallbacksAndMessages(null);

                // The timeout or an earlier fix has already fetched, so a late fix only stops
                // updates.
                if (locationResolved) {
                    if (locationManager != null) {
                        locationManager.removeUpdates(this);
                        locationManager = null;
                    }
                    return;
                }

                locationResolved = true;
                double longitude = lastLocation.getLongitude();
                double latitude = lastLocation.getLatitude();

                // With force false, a request given and a fix near the saved spot, the cached
                // request is fetched. A fix anywhere else builds a new auto-location request from
                // that fix.
                if (!forceRefresh && pendingRequest != null && CommonWeatherUtils.isNearSavedLocation(context, longitude, latitude)) {
                    weatherRepo.fetch(pendingRequest, resultListener);
                } else {
                    com.common.weather.WeatherManager.Request request = new com.common.weather.WeatherManager.Request(null, lastLocation, "MVP_AUTO_LOCATION");
                    weatherRepo.fetch(request, resultListener);
                }

                // Coordinates are stored, as strings through PrefsUtil, only when
                // CommonWeatherUtils.isManualCity is false.
                if (!CommonWeatherUtils.isManualCity(context)) {
                    PrefsUtil.saveDouble(context, "key_weather_location_longitude", longitude);
                    PrefsUtil.saveDouble(context, "key_weather_location_latitude", latitude);
                }

                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                    locationManager = null;
                }

                if (callback != null) {
                    callback.onLocated();
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
