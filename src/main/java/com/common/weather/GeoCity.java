/*
 * A City that also carries a geo hash, which copyGeoFrom copies and which is written to and read
 * from JSON under the geo_hash key.
 */
package com.common.weather;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoCity extends City {

	String geoHash;

	public GeoCity(String id, String name) {
		super(id, name);
	}

	@Override
	public City copyFrom(City other) {
		return copyGeoFrom(other);
	}

	public GeoCity copyGeoFrom(City other) {
		super.copyFrom(other);

		// Only another GeoCity has a geo hash; copying from a different City subtype leaves this
		// object's geoHash unchanged.
		if (other instanceof GeoCity) {
			geoHash = ((GeoCity) other).geoHash;
		}

		return this;
	}

	@Override
	protected void writeExtras(JSONObject json) throws JSONException {
		json.put("geo_hash", geoHash);
	}

	@Override
	protected void readExtras(JSONObject object) throws JSONException {
		geoHash = object.optString("geo_hash");
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
