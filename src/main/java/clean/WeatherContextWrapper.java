/*
 * Context holder whose constructor sets the inherited mode field to 0.
 */
package clean;

import android.content.Context;

public class WeatherContextWrapper extends ContextHolder {
    public WeatherContextWrapper(Context base) {
        super(base);
        mode = 0;
    }
}
