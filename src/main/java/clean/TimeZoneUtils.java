/*
 * Takes the offset at the current instant, so the result changes when daylight saving starts or
 * ends; coarse units truncate, so +05:30 in hours gives 5.
 */
package clean;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneUtils {

    /**
     * Current offset of the default time zone from UTC, daylight saving included: +08:00 in
     * minutes gives 480.
     */
    public static long getZoneOffset(TimeUnit unit) {
        return unit.convert(TimeZone.getDefault().getOffset(System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }
}
