/*
 * Sends weather requests for a city and handles their responses. requestWeather builds a plain
 * parameter string, and sendRequest encrypts it into a single q query value and queues a Volley
 * request with listeners from successListener and createErrorListener. A successful response is
 * parsed into WeatherInfo, its city is merged with the requested one and saved, and the callback
 * receives the result. Each failure path first calls WeatherManager.CityCache.loadCurrent and then
 * reports a numeric code. findWeather reads the cached response that WeatherInfo.writeCacheFile
 * stores.
 */
package com.common.weather;

import android.content.Context;
import android.text.TextUtils;

import clean.AppInfo;
import clean.CityStore;
import clean.ClientInfo;
import clean.CryptoKeys;
import clean.PackageUtils;
import clean.PrefsUtil;
import clean.CryptoUtils;
import clean.JsonWeatherRequest;
import clean.TimeZoneUtils;
import clean.CommonWeatherUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WeatherRequester implements WeatherLoader {
    /**
     * Taken from WeatherEnv once at construction; when it is null, requestWeather returns without
     * calling the callback.
     */
    private Context context;

    WeatherRequester() {
        context = WeatherEnv.getContext();
    }

    @Override
    public void requestWeather(final WeatherManager.Request request, final WeatherManager.Callback callback) {
        if (context == null) return;
        Locale configLocale = WeatherEnv.getConfig().getLocale();
        // lang uses the configured locale, giving for example en_US; the locale parameter uses the
        // device default instead, in lowercase.
        String locale = configLocale.getLanguage() + "_" + configLocale.getCountry();
        StringBuilder params = new StringBuilder();
        City city = request.getCity();
        params.append("cityId=");
        // A null city still sends cityId, with an empty value.
        if (city != null) {
            params.append(city.getId());
        }
        params.append("&lang=");
        params.append(locale);
        params.append("&v=");
        params.append(2);
        params.append(buildCommonParams());
        // Coordinates are added only when the request carries a location.
        if(request.location!=null){
            params.append("&lat=");
            params.append(request.location.getLatitude());
            params.append("&lon=");
            params.append(request.location.getLongitude());
        }
        sendRequest(city, request, callback, params);
    }

    /**
     * Values are appended as they are, with no URL encoding, because encodeParams later encrypts
     * and encodes the whole string.
     */
    private String buildCommonParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("&clientId=");
        sb.append(ClientInfo.getClientId(context, ""));
        sb.append("&pid=");
        sb.append(WeatherEnv.getConfig().getAppId());
        sb.append("&channelId=");
        sb.append(ClientInfo.getChannelId(context));
        sb.append("&versionCode=");
        sb.append(PackageUtils.getVersionCode(context));
        sb.append("&versionName=");
        sb.append(WeatherEnv.getConfig().getVersion());
        sb.append("&locale=");
        sb.append(getLocaleTag());
        sb.append("&sigHash=");
        sb.append(AppInfo.getSigHash());
        sb.append("&packageName=");
        sb.append(context.getPackageName());
        sb.append("&localTime=");
        // The device clock at request time as fourteen digits, followed by the zone offset from
        // TimeZoneUtils in minutes as an int.
        sb.append(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        sb.append("&localZone=");
        sb.append((int) TimeZoneUtils.getZoneOffset(TimeUnit.MINUTES));
        return sb.toString();
    }

    private String getLocaleTag() {
        Locale locale = Locale.getDefault();
        if (locale == null)
            return "";
        String localeTag = locale.getLanguage() + "_" + locale.getCountry();
        try {
            // Lowercasing with Locale.ENGLISH keeps the result independent of the device's own
            // case rules.
            return localeTag.toLowerCase(Locale.ENGLISH);
        } catch (NoSuchFieldError e) {
            return "";
        }
    }

    /**
     * An empty host ends the request at once with onError(-4), and nothing is queued.
     */
    private void sendRequest(City city, final WeatherManager.Request request, final WeatherManager.Callback callback, Object params) {
        final String host = WeatherSettings.getInstance(context).getHost();
        if (TextUtils.isEmpty(host)) {
            callback.onError(-4);
            return;
        }
        StringBuilder url = new StringBuilder(host).append("/api/v3/weatherv2/get_data?q=");
        // The whole parameter string becomes the one q value.
        String requestUrl = url.append(encodeParams(params.toString())).toString();
        JsonWeatherRequest jsonRequest = new JsonWeatherRequest(requestUrl, null,
                successListener(city, request, callback), createErrorListener(callback));
        // The tag lets cancelRequests cancel queued requests that carry the same key.
        if (request.source != null) jsonRequest.setTag(request.source);
        WeatherRequestQueue.getQueue(context).add(jsonRequest);
    }

    private Response.ErrorListener createErrorListener(final WeatherManager.Callback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The preference flag is cleared the first time a sampled failure reaches this
                // block, so later failures skip the block while the flag stays false.
                if (isSampled(context)) {
                    boolean unreported = PrefsUtil.getBoolean(context, "key_weather_e_l_err", true);
                    if (unreported) {
                        StringBuffer sb = new StringBuffer();
                        StackTraceElement[] stack = error.getStackTrace();
                        if (stack != null) {
                            for (int i = 0; i < stack.length; ++i) {
                                sb.append(stack[i]);
                                sb.append("  /n");
                            }
                        }
                        PrefsUtil.saveBoolean(context,
                                "key_weather_e_l_err", false);
                    }
                }
                // Every Volley error, sampled or not, reloads the current city cache and then
                // reports 0.
                WeatherManager.CityCache.loadCurrent(context);
                callback.onError(0);
            }
        };
    }

    /**
     * Sampling happens only when the settings error code is 1. percent is uniform over 1..100, so
     * a setting of 20 passes for 20 of the 100 values, 0 never passes and 100 or more always does.
     */
    protected boolean isSampled(Context context) {
        boolean sampled = false;
        int errCode = WeatherSettings.getInstance(context).getErrorCode();
        if (errCode == 1) {
            int per = WeatherSettings.getInstance(context).getErrorPercent();
            Random random = new Random();
            int percent = random.nextInt(100) + 1;
            sampled = percent <= per;
        }
        return sampled;
    }

    private Response.Listener<JSONObject> successListener(City city, final WeatherManager.Request request, final WeatherManager.Callback callback) {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    WeatherInfo weather = WeatherInfo.parse(response);
                    // A missing city or observation is reported as -1, after the same cache reload
                    // as the other failures.
                    if (weather == null || weather.getCity() == null || weather.getObservation() == null) {
                        if (isSampled(context)) {
                            boolean unreported = PrefsUtil.getBoolean(context, "key_weather_e_l_succ", true);
                            if (unreported) {
                                PrefsUtil.saveBoolean(context,
                                        "key_weather_e_l_succ", false);
                            }
                        }
                        WeatherManager.CityCache.loadCurrent(context);
                        callback.onError(-1);
                        return;
                    }
                    CommonWeatherUtils.adjustWeatherCode(weather, weather.getObservation().getIconCode());
                    // When the woeIds match, the returned city takes the requested coordinates and
                    // is merged with the stored city entry.
                    if (request.getCity() != null && request.getCity().woeId != null
                            && weather.getCity().woeId.equals(request.getCity().woeId)) {
                        weather.getCity().lat = request.getCity().lat;
                        weather.getCity().lon = request.getCity().lon;
                        // A requested city without a name or id is replaced by the returned city
                        // as it stands.
                        if (TextUtils.isEmpty(request.getCity().getName()) || TextUtils.isEmpty(request.getCity().getId())) {
                            WeatherManager.FileStore.CityFiles.writeCity(weather.getCity());
                        } else {
                            // A GeoCity request keeps its own object and name and takes the geo
                            // fields from the response.
                            if (request.getCity() instanceof GeoCity) {
                                ((GeoCity) request.getCity()).copyGeoFrom(weather.getCity());
                                weather.setCity((GeoCity) request.getCity());
                                WeatherManager.FileStore.CityFiles.writeCity(request.getCity());
                            } else {
                                // Otherwise a new GeoCity joins the returned id with the requested
                                // name, and CityStore swaps the old id for the new one.
                                GeoCity newCity = new GeoCity(weather.getCity().getId(), request.getCity().getName());
                                newCity.copyGeoFrom(weather.getCity());
                                weather.setCity(newCity);
                                CityStore.replaceCity(context, request.getCity().getId(), newCity.getId());
                                WeatherManager.FileStore.CityFiles.writeCity(newCity);
                            }
                        }
                    } else {
                        // A city that does not match, for example one found by location, is added
                        // to CityStore only when the response gives it an id.
                        if (request.getCity() != null || request.getLocation() != null) {
                            if (weather.getCity().id != null) {
                                CityStore.addCity(context, weather.getCity());
                                WeatherManager.FileStore.CityFiles.writeCity(weather.getCity());
                            }
                        }
                    }
                    callback.onSuccess(weather, request);
                } catch (Exception e) {
                    // ApiException, thrown for status 4 or 5, reports -3; any other failure,
                    // including other statuses and JSON errors, reports -1.
                    if (e instanceof WeatherInfo.ApiException) {
                        WeatherManager.CityCache.loadCurrent(context);
                        callback.onError(-3);
                    } else {
                        WeatherManager.CityCache.loadCurrent(context);
                        callback.onError(-1);
                    }
                }
            }

        };
    }

    private String encodeParams(String params) {
        // The parameters are encrypted with the key from CryptoKeys, encoded by CryptoUtils, then
        // URL-encoded as UTF-8 so they fit in the query. UTF-8 is supported on every Java
        // platform, so the catch does not run in practice.
        String encoded = CryptoUtils.encrypt(params, CryptoKeys.getKey());
        encoded = CryptoUtils.encode(encoded);
        try {
            encoded = URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return encoded;
    }

    @Override
    public void cancelRequests(String tag) {
        WeatherRequestQueue.getQueue(context).cancelAll(tag);
    }

    /**
     * Reads the file written by writeCacheFile. A missing, unreadable or unparsable file gives null, and so
     * does a cached response whose status is not "1".
     */
    @Override
    public WeatherData findWeather(City city) {
        // The cache file is keyed only by the city id.
        File target = WeatherInfo.getCacheFile(city);
        String json = CommonWeatherUtils.readFileToString(target);
        if (json != null) {
            try {
                return WeatherInfo.parse(new JSONObject(json));
            } catch (Exception e) {
            }
        }
        return null;
    }

}
