/*
 * Content provider that serves one row describing the current city's present weather for its
 * single matched path. The row comes from CityCache, which loads from storage if needed, and holds
 * the icon code, temperature, observation time, text and a localized unit label. Insert, update,
 * delete and getType do nothing and return null or 0.
 */
package com.common.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import clean.TemperatureFormatter;

public class WeatherProvider extends ContentProvider {
	static final String TAG = WeatherProvider.class.getSimpleName();

	public static final Uri CONTENT_URI =
			Uri.parse("content://com.taldario.weather.provider/widget");
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Match code 0 is the only case query handles; any other URI gets null.
		URI_MATCHER.addURI("com.taldario.weather.provider", "widget", 0);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(
			Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) {

		switch (URI_MATCHER.match(uri)) {
			case 0:
				String[] columnNames = new String[]{
						"code",
						"temp",
						"date",
						"text",
						"temp_unit"
				};
				MatrixCursor matrixCursor = new MatrixCursor(columnNames);

				WeatherRecord cache = WeatherManager.CityCache.getOrLoad(getContext());

				// No cached record, no weather data or no observation each return null rather than
				// an empty cursor.
				if (cache == null || cache.getData() == null) {
					return null;
				}

				WeatherData weatherData = cache.getData();

				if (weatherData.getObservation() == null) {
					return null;
				}

				// The temperature follows the same unit as its label.
				WeatherData.UnitState state = new WeatherData.UnitState();
				// The unit goes into the data's State before the observation is read. setState
				// replaces the state on the cached object itself, so later readers of the same
				// WeatherData also see this unit.
				state.temperatureUnit = TemperatureFormatter.getTemperatureUnit(getContext());
				weatherData.setState(state);
				WeatherData.Observation observation = weatherData.getObservation();
				String tempUnit = TemperatureFormatter.getTemperatureUnit(getContext()) == 1
						? getContext().getResources().getString(R.string.temperature_unit_celsius)
						: getContext().getResources().getString(R.string.temperature_unit_fahrenheit);
				matrixCursor.addRow(
						new Object[]{
								observation.getIconCode(),
								observation.getTemp(),
								observation.getTime(),
								observation.getText(),
								tempUnit
						}
				);

				return matrixCursor;
		}

		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
