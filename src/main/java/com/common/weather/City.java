/*
 * Holds one city's identity and place data and converts it to and from a JSON string. toJson
 * writes the shared fields and then lets the subclass add its own through writeExtras. fromJson
 * reads them back and always builds a GeoCity whose id is the stored woe_id, then calls
 * readExtras. Latitude and longitude start at 360, outside the valid range for either, and
 * fromJson falls back to 360 when a coordinate is absent.
 */
package com.common.weather;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class City {

	protected final String id;
	protected final String name;
	protected String country;
	protected String countryCode;
	protected String admin;
	protected String woeId;
	protected float lon = 360;
	protected float lat = 360;

	public City(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	String getWoeId() {
		return woeId;
	}

	public float getLon() {
		return lon;
	}

	public float getLat() {
		return lat;
	}

	/**
	 * Copies every field except id and name, which are final, so the receiver keeps its own
	 * identity while taking the other city's place data; returns this so calls can be chained.
	 */
	public City copyFrom(City other) {
		country = other.country;
		countryCode = other.countryCode;
		admin = other.admin;
		woeId = other.woeId;
		lon = other.lon;
		lat = other.lat;
		return this;
	}

	/**
	 * Two cities with null ids are equal; with non-null ids on both sides, woeIds are compared,
	 * not the ids; a missing woeId on either side gives false.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null
				&& o instanceof City
				&& ((((City) o).id == null && id == null)
				|| (((City) o).id != null && id != null && ((City) o).getWoeId() != null && ((City) o).getWoeId().equals(getWoeId())));
	}

	/**
	 * Only the id decides emptiness; a null city argument throws NullPointerException.
	 */
	public static boolean isEmpty(City city) {
		return city.id == null;
	}

	public static String toJson(City city) {
		try {
			JSONObject json = new JSONObject();
			json.put("source_type", getSourceType());
			json.put("id", city.id);
			json.put("city_name", city.name);
			json.put("woe_id", city.woeId);
			json.put("country", city.country);
			json.put("admin", city.admin);
			json.put("country_code", city.countryCode);
			// lat and lon are stored as strings, which matches fromJson parsing them back with
			// Float.parseFloat.
			json.put("lat", String.valueOf(city.lat));
			json.put("lon", String.valueOf(city.lon));
			city.writeExtras(json);
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static City fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			String name = object.getString("city_name");
			// woe_id is required because getString throws when it is absent, which ends in the
			// null return below; the same value becomes the new city's id.
			String woeId = object.getString("woe_id");
			City city = create(woeId, name);
			city.woeId = woeId;
			// optString gives an empty string, not null, for an absent key, so these three fields
			// are never null after a read.
			city.country = object.optString("country");
			city.admin = object.optString("admin");
			city.countryCode = object.optString("country_code");
			// A stored "12.5" parses to 12.5f; a missing key parses the default "360"; text that
			// is not a number throws and the whole read returns null.
			city.lat = Float.parseFloat(object.optString("lat", "360"));
			city.lon = Float.parseFloat(object.optString("lon", "360"));
			city.readExtras(object);
			return city;
		} catch (Exception e) {
			return null;
		}
	}

	protected void writeExtras(JSONObject object) throws JSONException {
	}

	protected void readExtras(JSONObject object) throws JSONException {
	}

	private static City create(String woeId, String name) {
		return new GeoCity(woeId, name);
	}

	private static String getSourceType() {
		return "launcher";
	}
}
