/*
 * Decides when weather data and location fixes are due, and adapts weather codes to the city's
 * time of day. needsUpdate picks one of three staleness rules from the update-switch setting,
 * while isOutdatedHour applies a simpler clock-hour rule; both reuse one static Calendar and reset
 * it to now before reading the current hour. adjustWeatherCode moves the clock to the city's UTC
 * offset through parseOffsetCalendar and swaps codes against the sunrise-sunset window. Location
 * freshness uses the saved longitude and latitude for distance, plus three preference keys, one
 * per six-hour slot from 6:00, which markLocationTime writes and hasLocationThisPeriod reads.
 */
package clean;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import com.common.weather.WeatherData;
import com.common.weather.WeatherRecord;
import com.common.weather.WeatherSettings;
import com.taldario.lock.weather.other.SharedPrefs;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class CommonWeatherUtils {
    /**
     * cityLocked is a public static flag.
     */
    public static boolean cityLocked;
    /**
     * Shared by needsUpdate and isOutdatedHour. Each call overwrites its time.
     */
    private static Calendar calendar;

    /**
     * Reads in 8192-char chunks. Returns null on any failure, and the reader is always closed.
     */
    public static String readFileToString(File file) {
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            CharArrayWriter caw = new CharArrayWriter();
            char[] c = new char[8192];
            // The loop ends when read returns -1 at end of file; a 20,000-char file takes reads of
            // 8192, 8192 and 3616.
            for (int i; (i = fileReader.read(c)) > 0; ) {
                caw.write(c, 0, i);
            }
            return caw.toString();
        } catch (Exception e) {

        } finally {
            StreamUtils.closeQuietly(fileReader);
        }
        // Reached only when an exception was caught above, including a missing or unreadable file.
        return null;
    }

    /**
     * A zero timestamp or one from another day always needs an update. The update interval is the expiry in minutes
     * and is 0 when data is absent.
     */
    public static boolean needsUpdate(Context context, WeatherRecord record, boolean useUpdatedAt) {
        // The caller picks which stored time is judged: the update time or the expiry time.
        long timestamp = useUpdatedAt ? record.getUpdatedAt() : record.getExpiresAt();

        int expires = 0;
        if (record.getData() != null) {
            // Used only by mode 2 below, as minutes.
            expires = record.getData().getUpdateInterval();
        }

        if (timestamp == 0) {
            return true;
        }

        if (calendar == null) {
            // Created on first use and kept for every later call of this method and of
            // isOutdatedHour.
            calendar = Calendar.getInstance();
        }

        // Reset to now, because an earlier call may have left the calendar at a stored timestamp.
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Read now, because the mode 1 and period branches below move this same calendar to the
        // timestamp before reading its hour.
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        if (!DateUtils.isToday(timestamp)) {
            return true;
        }

        long now = calendar.getTimeInMillis();
        int mode = WeatherSettings.getInstance(context).getUpdateSwitch();

        // 2: fixed interval in minutes, 1: configured update hours, otherwise: period of the day
        if (mode == 2) {
            long diff = now - timestamp;
            // With expires 30 and a timestamp 40 minutes old, 2,400,000 > 1,800,000, so it is
            // stale. A negative diff (clock set back) also counts as stale.
            if (diff > (expires * 60 * 1000) || diff < 0) {
                return true;
            }
        } else if (mode == 1) {
            // With hours {8, 12, 18}, a 9:00 timestamp gives 12 and now 13:00 gives 18, so it is
            // stale. No later hour gives -1.
            int checkHour = findNextHour(context, currentHour);
            // Moves the shared calendar to the stored time only after currentHour has been taken.
            calendar.setTimeInMillis(timestamp);
            if (checkHour > findNextHour(context, calendar.get(Calendar.HOUR_OF_DAY))) {
                return true;
            }
        } else {
            // Periods are 0 (0-5), 1 (6-11), 2 (12-17) and 3 (18-23). Stale once now is in a later
            // period than the timestamp.
            int currentPeriod = getTimePeriod(context, currentHour, true);
            calendar.setTimeInMillis(timestamp);
            // A timestamp at 11:00 (period 1) with now at 14:00 (period 2) is stale; 13:00 and
            // 17:00 both sit in period 2, so they are not.
            if (currentPeriod > getTimePeriod(context, calendar.get(Calendar.HOUR_OF_DAY), false)) {
                return true;
            }
        }

        // Same day and still inside the same interval, next update hour or period of the day.
        return false;
    }

    /**
     * The UTC offset gives the city's clock. Inside the sunrise-sunset window 27, 29, 31 and 33
     * become 28, 30, 32 and 34. Outside it the reverse applies.
     */
    public static int adjustWeatherCode(WeatherData data, int code) {
        // The returned calendar's fields read as the city's wall-clock hour and minute, not the
        // device's.
        Calendar cal = parseOffsetCalendar(data.getUtcOffset());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        // With sunrise 06:00 and sunset 18:00, a city time of 12:00 counts as day and 18:01 as
        // night.
        if (isInTimeRange(data.getAstronomy(), hour, min)) {
            if (code == 27 || code == 29 || code == 31 || code == 33) {
                return WeatherIconMapper.toDayCode(code);
            }
        } else {
            if (code == 28 || code == 30 || code == 32 || code == 34) {
                return WeatherIconMapper.toNightCode(code);
            }
        }

        // Codes outside both sets, and codes that already match day or night, come back unchanged.
        return code;
    }

    /**
     * Works in minutes since midnight, so 06:30 is 390. Sunrise is excluded and sunset included.
     * Missing astronomy gives false.
     */
    private static boolean isInTimeRange(WeatherData.Astronomy astronomy, int hour, int min) {
        if (astronomy == null || astronomy.getSunrise() == null || astronomy.getSunset() == null) {
            return false;
        }

        int currentTime = hour * 60 + min;
        Calendar cal = Calendar.getInstance();

        // Sunrise and sunset become wall-clock minutes in the device zone, which are then compared
        // with the city-clock minutes.
        cal.setTime(astronomy.getSunrise());
        int sunrise = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

        cal.setTime(astronomy.getSunset());
        int sunset = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

        // A window that wraps past midnight, with sunset earlier than sunrise, never counts as
        // day.
        return currentTime > sunrise && currentTime <= sunset;
    }

    /**
     * Compares clock hours, not elapsed time: a 9:59 timestamp is outdated at 10:00.
     */
    public static boolean isOutdatedHour(long timestamp) {
        if (timestamp == 0) {
            return true;
        }

        if (!DateUtils.isToday(timestamp)) {
            return true;
        }

        // Shared with needsUpdate, which may have left it at an old timestamp; the next line
        // resets it.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        calendar.setTimeInMillis(timestamp);
        // A 10:30 timestamp stays current until 11:00, when 11 >= 10 + 1 turns true.
        return currentHour >= (calendar.get(Calendar.HOUR_OF_DAY) + 1);
    }

    /**
     * Returns the first hour in iteration order that is later than currentHour. This is the next
     * hour only if the set iterates in ascending order.
     */
    private static int findNextHour(Context context, int currentHour) {
        // Null hours, or an exception while iterating, give -1, the same as having no later hour.
        Set<Integer> hours = WeatherSettings.getInstance(context).getUpdateHours();

        if (hours != null) {
            try {
                for (Integer hour : hours) {
                    // Strictly later: at 12:00 with hours {8, 12, 18} the result is 18.
                    if (currentHour < hour) {
                        return hour;
                    }
                }
            } catch (Exception e) {
            }
        }

        return -1;
    }

    // Haversine distance in meters, rounded to four decimals
    private static double distanceMeters(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lon1 - lon2);
        // s is the central angle in radians; one degree of longitude along the equator gives s =
        // 0.0174533, about 111,319.4908 m.
        double s = 2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0), 2.0) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2.0), 2.0)));
        // 6.378137E6 is the sphere radius in meters. Multiplying by 10000, rounding and dividing
        // keeps four decimals.
        return Math.round(s * 6.378137E6 * 10000.0) / 10000.0;
    }

    /**
     * -1 marks "no saved location" but is checked on longitude only. The configured distance is
     * multiplied by 1000, so 2 means 2000 m.
     */
    public static boolean isNearSavedLocation(Context context, double longitude, double latitude) {
        double lastLon = PrefsUtil.getDouble(context, "key_weather_location_longitude", -1);
        double lastLat = PrefsUtil.getDouble(context, "key_weather_location_latitude", -1);

        if (lastLon == -1) {
            return false;
        }

        double distance = distanceMeters(lastLon, lastLat, longitude, latitude);

        // With a setting of 2 the bound is 2000 m and exclusive: a point 1,500 m away is near, one
        // 2,000 m away is not.
        return Math.abs(distance) >= 0 && Math.abs(distance) < WeatherSettings.getInstance(context).getAutoLocationDistance() * 1000;
    }

    /**
     * Hours 0-5 belong to no period, so this always returns false then. The keys must match
     * markLocationTime.
     */
    public static boolean hasLocationThisPeriod(Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // Each slot has its own key, so a fix at 8:00 does not count for the 12-17 slot.
        if (hour >= 6 && hour < 12) {
            long lastTime = PrefsUtil.getLong(context, "key_weather_location_hour_1", -1L);
            // isToday rejects a time saved in the same slot on an earlier day, so every slot
            // empties at midnight.
            if (lastTime != -1 && DateUtils.isToday(lastTime)) {
                return true;
            }
        } else if (hour >= 12 && hour < 18) {
            long lastTime = PrefsUtil.getLong(context, "key_weather_location_hour_2", -1L);
            if (lastTime != -1 && DateUtils.isToday(lastTime)) {
                return true;
            }
        } else if (hour >= 18 && hour < 24) {
            long lastTime = PrefsUtil.getLong(context, "key_weather_location_hour_3", -1L);
            if (lastTime != -1 && DateUtils.isToday(lastTime)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Whether the weather may follow the device: auto location is on (the default) and the
     * location permission the locator checks is held.
     */
    public static boolean canUseLocation(Context context) {
        return SharedPrefs.getBoolean(context, "key_weather_auto_location", true)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Records whether a locate for the weather is under way. */
    public static void setLocating(Context context, boolean locating) {
        PrefsUtil.saveBoolean(context, "key_weather_locating", locating);
    }

    /**
     * Nothing is recorded between 0:00 and 5:59.
     */
    public static void markLocationTime(Context context) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // The slots match hasLocationThisPeriod; a later fix in the same slot overwrites the
        // earlier time.
        if (hour >= 6 && hour < 12) {
            PrefsUtil.saveLong(context, "key_weather_location_hour_1", System.currentTimeMillis());
        } else if (hour >= 12 && hour < 18) {
            PrefsUtil.saveLong(context, "key_weather_location_hour_2", System.currentTimeMillis());
        } else if (hour >= 18 && hour < 24) {
            PrefsUtil.saveLong(context, "key_weather_location_hour_3", System.currentTimeMillis());
        }
    }

    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    private static int getTimePeriod(Context context, int hour, boolean isCurrent) {
        // Unlike the location slots, hours 0-5 form their own period 0 here; hours outside 0-23
        // give -1.
        if (hour >= 0 && hour < 6) {
            return 0;
        } else if (hour >= 6 && hour < 12) {
            return 1;
        } else if (hour >= 12 && hour < 18) {
            return 2;
        } else if (hour >= 18 && hour < 24) {
            return 3;
        } else {
            return -1;
        }
    }

    // Shifts the current time from the device time zone to the given UTC offset ("+05:30")
    public static Calendar parseOffsetCalendar(String utcOffset) {
        Calendar cal = Calendar.getInstance();
        // The offset in minutes
        int value = 0;

        try {
            // substring(1) drops the sign, which is applied later; "-03" with no minutes gives 180
            // minutes.
            String[] hm = utcOffset.substring(1).split(":");
            // On a parse failure value stays 0, so the result is the UTC clock.
            value = Integer.valueOf(hm[0]) * 60 + (hm.length > 1 ? Integer.valueOf(hm[1]) : 0);
        } catch (Exception e) {
        }

        int localOffset = 0;

        try {
            if (utcOffset.charAt(0) == '-') {
                value = -1 * value;
            }

            // A short standard-time name; the parsing below expects the form "GMT+08:00".
            String gmt = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);

            try {
                // For "GMT+08:00" this takes the characters between the sign and the colon, giving
                // 8.
                localOffset = Integer.valueOf(gmt.substring(gmt.indexOf("GMT") + 4, gmt.indexOf(":")));
            } catch (Exception e) {
            }

            // Negated so that adding it moves the clock from device time back to UTC.
            if (gmt.charAt(3) == '+') {
                localOffset = -1 * localOffset;
            }

            // With "+05:30" on a device at GMT+08:00, localOffset becomes -8 and value 330, so the
            // clock moves by -480 + 330 = -150 minutes.
            cal.setTimeInMillis(System.currentTimeMillis() + localOffset * 60 * 60 * 1000 + value * 60 * 1000);
        } catch (Exception e) {
            try {
                // Used when the zone name cannot be read: the zone's raw offset in ms, negated to
                // step back to UTC.
                int rawOffset = -1 * TimeZone.getDefault().getRawOffset();
                cal.setTimeInMillis(System.currentTimeMillis() + rawOffset + value * 60 * 1000);
            } catch (Exception ex) {
                // Last resort, using whatever localOffset held when the failure came.
                cal.setTimeInMillis(System.currentTimeMillis() + localOffset * 60 * 60 * 1000 + value * 60 * 1000);
            }
        }

        return cal;
    }

    public static boolean isManualCity(Context context) {
        // A null context reads as not manual, and setManualCity ignores a null context.
        if (context == null) {
            return false;
        }
        return PrefsUtil.getBoolean(context, "sp_key_manual_city", false);
    }

    public static void setManualCity(Context context, boolean isManual) {
        if (context == null) {
            return;
        }
        PrefsUtil.saveBoolean(context, "sp_key_manual_city", isManual);
    }

    /**
     * The colon is removed so "+08:00" becomes "+0800", which the Z pattern accepts. Returns null
     * on a parse failure.
     */
    public static Date parseDateWithZone(String dateStr, String offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
        // offset must be non-null, since replace runs before the try and its exception is not
        // caught.
        String clean = offset.replace(":", "");

        try {
            // The joined text has the form "yyyy-MM-dd HH:mm:ss+0800", and the zone is taken from
            // the suffix.
            return format.parse(dateStr + clean);
        } catch (ParseException e) {
        }

        return null;
    }

    /**
     * Parsed in the device time zone. Returns 0 on a parse failure.
     */
    public static long parseTimestamp(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        try {
            // The result is milliseconds since the epoch; parse ignores any text after the
            // seconds.
            return format.parse(dateStr).getTime();
        } catch (ParseException e) {
        }

        return 0L;
    }
}
