/*
 * Holds one city's identity, names, region and coordinates, and converts it to and from a JSON
 * string. toJson writes the base fields and then lets writeExtras add more. fromJson needs
 * city_name and woe_id, builds a SimpleCity whose id is the woe id, fills the optional fields and
 * then calls readExtras. getName reads a display name saved in WeatherPrefs under the location's
 * id, but only when none is held yet.
 */
package com.taldario.lock.weather;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CityLocation {
    final String id;
    final String cityName;
    String woeId;
    String country;
    String countryCode;
    String admin;
    String name;
    String town;

    /**
     * 360 lies outside the range of real latitudes and longitudes; fromJson falls back to the same
     * value when the key is absent.
     */
    float lat = 360;
    float lon = 360;

    public CityLocation(String id, String cityName) {
        this.id = id;
        this.cityName = cityName;
    }

    // Note that the "id" and the result of toJson() + fromJson() may be different.
    public String getId() {
        return id;
    }

    public String getCityName() {
        return cityName;
    }

    String getWoeId() {
        return woeId;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAdmin() {
        return admin;
    }

    public String getName() {
        // A missing or empty name triggers a WeatherPrefs lookup keyed by id on every call, until
        // a non-empty value is found or set.
        if (TextUtils.isEmpty(name)) {
            name = WeatherPrefs.getString(getId());
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTown() {
        return town;
    }

    /**
     * The region and the country, as "admin, country", leaving out an empty one.
     */
    public String getDetailAddress() {
        if (TextUtils.isEmpty(admin)) {
            return country;
        }
        return TextUtils.isEmpty(country) ? admin : admin + ", " + country;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof CityLocation) {
            CityLocation location = (CityLocation) object;
            // The ids themselves are never compared. Two locations match when both ids are null,
            // or when both are set and their woe ids are equal, so any two fromCityName results
            // are equal whatever their city names.
            return (location.id == null && id == null) || (location.id != null && id != null
                    && location.getWoeId().equals(getWoeId()));
        }
        return false;
    }

    public static CityLocation fromCityName(final String cityName) {
        // An empty anonymous subclass is needed because the class is abstract; its id is null and
        // only cityName is set.
        return new CityLocation(null, cityName) {
        };
    }

    public static String toJson(CityLocation value) {
        try {
            JSONObject json = new JSONObject();
            json.put("source_type", getSourceType());
            json.put("id", value.id);
            json.put("city_name", value.cityName);
            json.put("woe_id", value.woeId);
            json.put("country", value.country);
            json.put("admin", value.getAdmin());
            json.put("town", value.getTown());
            json.put("country_code", value.countryCode);
            json.put("lat", String.valueOf(value.lat));
            json.put("lon", String.valueOf(value.lon));
            // Runs after the base fields, so a subclass that puts a key of the same name replaces
            // the base value.
            value.writeExtras(json);

            return json.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    public static CityLocation fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);

            // getString throws when either key is missing, and the catch turns that into a null
            // result.
            String city = object.getString("city_name");
            String woeId = object.getString("woe_id");

            CityLocation value = create(woeId, city);
            value.woeId = woeId;

            value.country = object.optString("country");
            // admin stays null when the key is absent or JSON null, while the other optional
            // strings become empty through optString.
            if (!object.isNull("admin")) {
                value.admin = object.optString("admin");
            }
            value.town = object.optString("town");
            value.countryCode = object.optString("country_code");

            value.lat = Float.parseFloat(object.optString("lat", "360"));
            value.lon = Float.parseFloat(object.optString("lon", "360"));

            value.readExtras(object);

            return value;
        } catch (Exception ignored) {
        }
        return null;
    }

    public String getDisplayNameOrCity() {
        if (TextUtils.isEmpty(getName())) {
            return cityName;
        } else {
            return name;
        }
    }

    private static CityLocation create(String woeId, String city) {
        return new SimpleCity(woeId, city);
    }

    private static String getSourceType() {
        return "apus";
    }

    protected void writeExtras(JSONObject json) throws JSONException {
    }

    protected void readExtras(JSONObject json) throws JSONException {
    }
}
