/*
 * Formats with a new SimpleDateFormat per call, in Locale.US so digits and month names ignore the
 * device language.
 */
package clean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * The time in the device's zone in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd".
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
