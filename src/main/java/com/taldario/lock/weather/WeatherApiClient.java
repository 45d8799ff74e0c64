/*
 * Fetches weather and city-search results through a Volley queue, and reads cached weather back
 * from disk, as a WeatherProvider. loadWeather builds a plain query of city id, locale, shared
 * parameters, optional coordinates and package name, and sendRequest queues it. sendRequest and
 * searchCities both pass their query through encodeQuery, which encrypts it and URL-escapes it
 * into the single q parameter. Replies are parsed by WeatherInfoImpl, or by parseCities and
 * parseCity, inside the listeners. Results or integer error codes go back through the caller's
 * callback, and weather results are also handed to WeatherManager's city store and preference
 * helpers.
 */
package com.taldario.lock.weather;

import android.content.Context;
import android.text.TextUtils;

import clean.AppContextHolder;
import clean.CryptoKeys;
import clean.CryptoUtils;
import clean.JsonWeatherRequest;
import clean.LogFacade;
import clean.WeatherUtils;
import clean.WidgetSettings;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.taldario.lock.weather.other.ParamsBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherApiClient implements WeatherProvider {

    /**
     * Kept for the client's lifetime; when it is null, loadWeather returns without ever calling
     * the callback.
     */
    private Context context;

    WeatherApiClient(Context context) {
        this.context = context;
    }

    /**
     * Builds the query in plain text and hands it to sendRequest, so the callback fires later from
     * the queued request, or at once with 2 in the no-city case. With a city, its id follows
     * cityId=; without one, cityId= is sent empty and only the lat/lon pair, if present, names the
     * place.
     */
    @Override
    public void loadWeather(final WeatherManager.WeatherRequest request,
                                  final WeatherManager.WeatherCallback callback) {
        if (context == null) {
            return;
        }

        Locale locale = Locale.getDefault();
        // A US English default locale gives en-US; a locale with no country gives a trailing dash,
        // such as en-.
        String lang = locale.getLanguage() + "-" + locale.getCountry();
        StringBuilder builder = new StringBuilder();
        CityLocation city = request.getCity();
        builder.append("cityId=");
        if (city != null) {
            builder.append(city.getId());
        } else {
            // With no city, the call ends with error 2 when no update was forced, a current city
            // name is stored, and there is no usable location. A location with both coordinates
            // within 3.0 of zero counts as unusable.
            if (!request.needUpdate &&
                    !TextUtils.isEmpty(WeatherManager.CityStore.getCurrentCityName())
                    && (request.location == null
                    || (Math.abs(request.location.getLatitude()) < 3.0 && Math.abs(request.location.getLongitude()) < 3.0))) {
                callback.onError(2);
                return;
            }
        }
        builder.append("&lang=");
        builder.append(lang);
        builder.append("&v=");
        // A fixed v=2, the same value searchCities sends.
        builder.append(2);
        builder.append("&");
        // The same shared parameter block that searchCities uses, built from the context on each
        // call.
        builder.append(ParamsBuilder.getInstance().buildQueryString(context));

        // Coordinates are added whenever a location exists, even next to a city id; the response
        // listener later checks request.location to decide whether to call persistCityName.
        if (request.location != null) {
            builder.append("&lat=");
            builder.append(request.location.getLatitude());
            builder.append("&lon=");
            builder.append(request.location.getLongitude());
        }
        builder.append("&source=").append(context.getPackageName());
        // The StringBuilder travels as an Object and becomes text only inside sendRequest.
        sendRequest(city, request, callback, builder);

    }

    /**
     * Encrypts the whole query into the q parameter of the get_data path under WeatherConfig's
     * host, then enqueues it. Tagging with request.source lets a caller cancel it through the
     * queue's cancelAll(tag); untagged requests can't be cancelled that way.
     */
    private void sendRequest(final CityLocation city, WeatherManager.WeatherRequest request,
                             final WeatherManager.WeatherCallback callback, Object query) {
        // If encodeQuery returns null, StringBuffer.append writes the text null into the URL.
        StringBuffer builder = new StringBuffer(WeatherConfig.getInstance(context).getHost())
                .append("/api/v3/weatherv2/get_data?q=")
                .append(encodeQuery(query.toString()));

        JsonWeatherRequest obsReq = new JsonWeatherRequest(
                builder.toString(),
                null,
                responseListener(city, request, callback),
                errorListener(callback));
        if (request.source != null) {
            obsReq.setTag(request.source);
        }
        RequestQueueProvider.getQueue(context).add(obsReq);
    }

    /**
     * Logs at most one code, chosen by the Volley error class, then always resets the city weather
     * holder and reports 0. A NoConnectionError is a NetworkError in Volley, so it takes the
     * network-type branch.
     */
    private Response.ErrorListener errorListener(final WeatherManager.WeatherCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError) {
                    LogFacade.logCodeFrom(context, 1080);
                } else if (error instanceof ServerError) {
                    LogFacade.logCodeFrom(context, 1086);
                } else if (error instanceof NetworkError) {
                    // log code depends on the current network type
                    byte networkType = org.interlaken.common.net.b.b(context);
                    // Only types 2, 3, 4 and 9 are logged; any other value logs nothing but still
                    // reaches onError(0).
                    switch (networkType) {
                        case 2:
                            LogFacade.logCodeFrom(context, 1081);
                            break;
                        case 3:
                            LogFacade.logCodeFrom(context, 1082);
                            break;
                        case 4:
                            LogFacade.logCodeFrom(context, 1083);
                            break;
                        case 9:
                            LogFacade.logCodeFrom(context, 1084);
                            break;
                    }
                } else if (error instanceof AuthFailureError) {
                    LogFacade.logCodeFrom(context, 1087);
                } else if (error instanceof ParseError) {
                    LogFacade.logCodeFrom(context, 1088);
                }
                WeatherManager.CityHolder.initCityWeather(context);
                callback.onError(0);
            }
        };
    }

    /**
     * A reply without a city or a current condition gives -1 and log code 1089. A WeatherException
     * from parsing gives -3. Any other exception, such as the IllegalArgumentException for other
     * statuses or a JSONException, gives -1 with log code 1085.
     */
    private Response.Listener<JSONObject> responseListener(final CityLocation city,
                                                                   final WeatherManager.WeatherRequest request,
                                                                   final WeatherManager.WeatherCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    WeatherInfoImpl info = WeatherInfoImpl.create(response);
                    if (info == null || info.getCity() == null ||
                            info.getCurrent() == null) {
                        WeatherManager.CityHolder.initCityWeather(context);
                        callback.onError(-1);
                        LogFacade.logCodeFrom(context, 1089);
                    } else {
                        // Runs before the weather is stored or returned, so every consumer below
                        // sees the result of this call.
                        WeatherUtils.adjustIconForNight(info, (info.getCurrent()).getIconCode());
                        // When the woeId matches the requested city, the reply is taken as that
                        // city. Its lat and lon are copied from the request because
                        // WeatherInfoImpl.parseCity sets no coordinates.
                        if (request.getCity() != null && request.getCity().woeId != null
                                && info.getCity().woeId.equals(request.getCity().woeId)) {

                            info.getCity().lat = request.getCity().lat;
                            info.getCity().lon = request.getCity().lon;
                            if (request.location != null) {
                                // Only when a device location was also sent is the returned city's
                                // id passed to persistCityName.
                                WeatherManager.CityStore.persistCityName(info.getCity().getId());
                            }
                            WeatherManager.CityStore.updateWeather(info);

                            WeatherManager.WeatherPrefs.WeatherDataPrefs.
                                    saveWeather(AppContextHolder.getContext(), info.getCity(), info);

                            WeatherManager.WeatherPrefs.CityPrefs.saveCityToPrefs(info.getCity());
                        } else {
                            // When the woeId differs or the request has none: if a city was
                            // requested and the reply names a city id, that city is saved to
                            // widget settings and prefs, but the weather is not stored here.
                            if (request.getCity() != null && info.getCity().id != null) {
                                WidgetSettings.saveCity(context, info.getCity());
                                WeatherManager.WeatherPrefs.CityPrefs.saveCityToPrefs(info.getCity());
                            }
                        }
                        // Location-only lookup, so the city the server resolved becomes the
                        // current one. When both a city and a location were sent and the woeIds
                        // matched, persistCityName has already run above.
                        if (request.location != null && request.getCity() == null) {
                            WeatherManager.CityStore.persistCityName(info.getCity().getId());
                        }
                        callback.onSuccess(info);
                    }
                } catch (WeatherInfoImpl.WeatherException e) {
                    WeatherManager.CityHolder.initCityWeather(context);
                    callback.onError(-3);
                } catch (Exception e) {
                    LogFacade.logCodeFrom(context, 1085);
                    WeatherManager.CityHolder.initCityWeather(context);
                    callback.onError(-1);
                }
            }
        };
    }

    /**
     * Cancels pending requests tagged with status.tag, then tags the new one with the same tag,
     * so at most one search per tag is live. onSuccess can receive null.
     */
    @Override
    public void searchCities(final WeatherManager.LoadStatus status, final WeatherManager.CitiesCallback callback) {
        if (status.tag != null) {
            RequestQueue queue = RequestQueueProvider.getQueue(context);
            queue.cancelAll(status.tag);
        }
        final RequestQueue queue = RequestQueueProvider.getQueue(context);
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage() + "-" + locale.getCountry();
        String query = status.query;
        String paramsQuery = ParamsBuilder.getInstance().buildQueryString(context);
        // Name, lang, v and the shared parameters are joined in plain text and encrypted together,
        // so only the encrypted result is URL-escaped.
        String url = WeatherConfig.getInstance(context).getHost() + "/api/v3/cityv2/search?q=" + encodeQuery(("name=" + query +
                "&lang=" + lang + "&v=2" + "&" + paramsQuery));
        JsonWeatherRequest request = new JsonWeatherRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing data object makes parseCities return null, which reaches
                            // onSuccess instead of onError.
                            JSONObject data = response.optJSONObject("data");
                            List<CityLocation> cities = parseCities(data);
                            callback.onSuccess(cities);
                        } catch (Exception error) {
                            // 1 marks a parse failure here, apart from 0 for transport errors in
                            // the listener below.
                            callback.onError(1);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(0);
                    }
                });
        if (status.tag != null) {
            request.setTag(status.tag);
        }
        queue.add(request);
    }

    /**
     * Encrypts with the key from CryptoKeys, turns the result into a string with
     * CryptoUtils.encode, then URL-escapes it as UTF-8. Every Java platform must support UTF-8, so
     * the null fallback is not expected to run.
     */
    private String encodeQuery(String query) {
        String queryString = CryptoUtils.encode(CryptoUtils.encrypt(query, CryptoKeys.getKey()));
        String encode;
        try {
            encode = URLEncoder.encode(queryString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encode = null;
        }
        return encode;
    }

    /**
     * Reads the cache written by writeCacheFile. Returns null when the file is missing, the JSON
     * is invalid, or the stored status is not "1".
     */
    @Override
    public WeatherInfo getWeather(CityLocation location) {
        WeatherInfo info = null;
        // The file name comes from the location's id, through WeatherInfoImpl.cacheFile.
        String content = WeatherUtils.readFile(WeatherInfoImpl.cacheFile(location));
        if (content != null) {
            try {
                JSONObject value = new JSONObject(content);
                // The cache holds the full server reply, so it passes through the same constructor
                // and status checks as a live reply.
                info = WeatherInfoImpl.create(value);
            } catch (Exception ex) {
                info = null;
            }
        }
        return info;
    }

    /**
     * Returns a list only when status is "1", count is positive and the place array holds exactly
     * count entries; any other case returns null. Entries that parseCity rejects are dropped. For
     * example, count 3 with one place of another type gives a list of 2. A missing result or place
     * array throws NullPointerException, which searchCities reports as error 1.
     */
    private List<CityLocation> parseCities(JSONObject data) throws JSONException {
        if (data == null) {
            return null;
        } else {
            String status = data.optString("status");
            if ("1".equals(status)) {
                JSONObject result = data.optJSONObject("result");
                int count = result.optInt("count");
                if (count > 0) {
                    ArrayList<CityLocation> cities = new ArrayList<>();
                    JSONArray placeArray = result.optJSONArray("place");
                    if (placeArray.length() == count) {
                        for (int i = 0; i < count; i++) {
                            CityLocation city = parseCity(placeArray.optJSONObject(i));
                            if (city != null)
                                cities.add(city);
                        }
                        return cities;
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * woeId mirrors the id. state, town and country become null when missing or JSON null, while a
     * missing code becomes an empty string. Absent lat or lon parse as 360; a non-numeric value
     * throws NumberFormatException, which searchCities reports as error 1.
     */
    private CityLocation parseCity(JSONObject json) throws JSONException {
        String placeType = json.optString("placeType");
        // only places of type 7 are accepted
        if (!"7".equals(placeType))
            return null;
        SimpleCity city = new SimpleCity(json.optString("cityId"), json.optString("name"));
        city.woeId = city.id;
        city.admin = json.isNull("state") ? null : json.optString("state");
        city.town = json.isNull("town") ? null : json.optString("town");
        city.country = json.isNull("country") ? null : json.optString("country");
        city.countryCode = json.optString("code");
        String lat = json.optString("lat", "360");
        String lon = json.optString("lon", "360");
        city.lat = Float.parseFloat(lat);
        city.lon = Float.parseFloat(lon);
        return city;
    }
}
