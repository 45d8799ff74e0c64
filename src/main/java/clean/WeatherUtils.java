/*
 * Static helpers for the weather screens. They decide whether cached weather is stale, format and
 * shift times between time zones, choose day or night icons from sunrise and sunset, size and
 * style TextViews and bitmaps, look up condition names, and compose the today or tomorrow
 * notification sentence from the daily forecasts. The staleness checks run in a fixed order: a
 * zero timestamp, then not today, then the update mode from WeatherConfig. isWeatherExpiredSince
 * and isHourChanged share one cached Calendar, and formatHour and formatMonthDay share static
 * SimpleDateFormat objects. Neither class is thread-safe, so these methods expect calls from one
 * thread at a time.
 */
package clean;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ScaleXSpan;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taldario.lock.weather.CityLocation;
import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherConfig;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;
import com.taldario.lock.weather.other.SharedPrefs;
import com.taldario.lock.weather.ui.WeatherModel;
import com.taldario.lock.weather.widget.RefreshAnimationService;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class WeatherUtils {

    /**
     * The pattern and locale are fixed when the class loads, so a later locale change does not
     * reach formatHour.
     */
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
            Locale.getDefault());

    /**
     * Month and day separated by a space, as read by formatMonthDay.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("MM dd",
            Locale.getDefault());

    /**
     * Created on first use and reset by every staleness call, so its value between calls means
     * nothing.
     */
    private static Calendar calendar = null;

    /**
     * 读取文件
     *
     * @param file 文件
     */
    public static String readFile(File file) {
        // Returns null if the file cannot be opened or read, and an empty string for an empty
        // file. Text is copied in chunks of up to 8192 chars until read returns -1.
        String result = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            CharArrayWriter charArrayWriter = new CharArrayWriter();
            char[] buf = new char[8192];
            for (int len; (len = fileReader.read(buf)) > 0; ) {
                charArrayWriter.write(buf, 0, len);
            }
            result = charArrayWriter.toString();
        } catch (Exception e) {
        } finally {
            CryptoUtils.closeQuietly(fileReader);
        }
        return result;
    }

    /**
     * 该天气是否过期
     *
     * @param context
     * @param weatherModel
     * @return 是否过期
     */
    public static boolean isWeatherExpired(Context context, WeatherModel weatherModel) {

        // Checks against the model's last update time rather than its last refresh time.
        return isWeatherExpiredSince(context, weatherModel, false);
    }

    /**
     * 更新时间使用第几个
     *
     * @param context
     * @param weatherModel
     * @param second       true使用第二个时间戳，false使用第一个时间戳
     */
    public static boolean isWeatherExpiredSince(Context context, WeatherModel weatherModel, boolean second) {
        long lastUpdateTime = 0;
        if (!second) {
            lastUpdateTime = weatherModel.getLastUpdateTime();
        } else {
            lastUpdateTime = weatherModel.getLastRefreshTime();
        }
        // With no weather info the interval stays 0, so in interval mode any later time counts as
        // expired.
        int updateInterval = 0;
        if (weatherModel.getWeatherInfo() != null)
            updateInterval = weatherModel.getWeatherInfo().getUpdateInterval();
        if (lastUpdateTime == 0) {
            return true;
        }
        if (null == calendar) {
            calendar = Calendar.getInstance();
        }
        final Calendar cal = calendar;
        cal.setTimeInMillis(System.currentTimeMillis());
        // The hour is read now because cal is moved to lastUpdateTime further down.
        int hourNow = cal.get(Calendar.HOUR_OF_DAY);
        // isToday compares in the device's time zone, so an update from before local midnight
        // always counts as expired.
        if (!DateUtils.isToday(lastUpdateTime)) {
            return true;
        }
        // Read before cal is reused for the last update time.
        long now = cal.getTimeInMillis();
        final int updateMode = WeatherConfig.getInstance(context).getUpdateSwitch();
        if (updateMode == 2) {
            // The interval is in minutes, so updateInterval 30 gives 1,800,000 ms. A negative gap, where
            // the clock moved backwards, also counts as expired.
            if (now - lastUpdateTime > updateInterval * 60 * 1000 || now - lastUpdateTime < 0) {
                return true;
            }
        } else if (updateMode == 1) {
            // Expired once now falls under a later configured hour than the last update did. With
            // hours {8,12,18}, an update at 9 maps to 12 and now at 13 maps to 18, so it is
            // expired. The set ends past hour 23 (WeatherConfig adds the first hour plus 24), so
            // every hour of the day has a later slot.
            int slotNow = findNextHourSlot(context, hourNow);
            cal.setTimeInMillis(lastUpdateTime);
            int slotLast = findNextHourSlot(context, cal.get(Calendar.HOUR_OF_DAY));
            if (slotNow > slotLast) {
                return true;
            }
        } else {
            // Otherwise the day splits into four slots: 0-5, 6-11, 12-17 and 18-23 o'clock. An
            // update at 11 (slot 1) is expired at 12 (slot 2), while an update at 7 checked at 10
            // stays fresh.
            int slotNow = getDaySlot(context, hourNow, true);
            cal.setTimeInMillis(lastUpdateTime);
            int slotLast = getDaySlot(context, cal.get(Calendar.HOUR_OF_DAY), false);
            if (slotNow > slotLast) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHourChanged(String cityId, long updateTime) {

        // Zero means never updated, so it counts as changed.
        if (updateTime == 0) {
            return true;
        }
        if (!DateUtils.isToday(updateTime)) {
            return true;
        }
        if (null == calendar) {
            calendar = Calendar.getInstance();
        }
        final Calendar cal = calendar;
        cal.setTimeInMillis(System.currentTimeMillis());
        int hourNow = cal.get(Calendar.HOUR_OF_DAY);
        cal.setTimeInMillis(updateTime);
        // True once the current hour is later than the update hour on the same day. An update at
        // 9:59 counts as changed at 10:00, but one at 9:01 does not at 9:59.
        if (hourNow >= cal.get(Calendar.HOUR_OF_DAY) + 1) {
            return true;
        }
        return false;
    }

    public static String formatWeekday(Date d) {
        if (d == null) {
            return null;
        } else {
            // EEEE gives the full weekday name in the default locale, for example Monday in
            // English.
            SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
            return format.format(d);
        }
    }

    public static String formatHourMinute(Date d) {
        if (d == null) {
            return null;
        } else {
            // Uses a 24-hour clock, so 3 PM formats as 15:00.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return format.format(d);
        }
    }

    /**
     * 保证返回值不为负即可
     *
     * @param weatherInfo
     * @return
     */
    public static int findTodayStartIndex(WeatherInfo weatherInfo) {
        // A null info or a null forecast list gives 0.
        if (weatherInfo == null || weatherInfo.getDailyForecasts() == null) {
            return 0;
        }
        // Stays Integer.MAX_VALUE when the list is empty or its last forecast is before that
        // midnight, so callers must range-check the result.
        int todayStartIndex = Integer.MAX_VALUE;
        long updateTime = weatherInfo.getUpdateTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(updateTime);
        // Midnight, in the device zone, of the day weatherInfo was updated.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startTime = cal.getTimeInMillis();
        //从尾向头部查找
        for (int i = weatherInfo.getDailyForecasts().size() - 1; i >= 0; i--) {
            // The list is expected to run in time order. Walking backwards, the index moves down
            // while forecasts fall on or after midnight, so forecasts for yesterday, today and
            // tomorrow give 1.
            if (weatherInfo.getDailyForecasts().get(i).getTime() >= startTime) {
                todayStartIndex = i;
            } else {
                break;
            }
        }
        return todayStartIndex;
    }

    private static int getDaySlot(Context context, int hour, boolean log) {
        // Maps hours 0..23 to quarter-day slots 0..3 and logs a code with the hour. Any other hour
        // gives -1.
        if (hour >= 0 && hour < 6) {
            LogFacade.logCodePairFrom(context.getApplicationContext(), 1059, hour);
            return 0;

        } else if (hour >= 6 && hour < 12) {
            LogFacade.logCodePairFrom(context.getApplicationContext(), 1051, hour);
            return 1;

        } else if (hour >= 12 && hour < 18) {
            LogFacade.logCodePairFrom(context.getApplicationContext(), 1052, hour);
            return 2;

        } else if (hour >= 18 && hour < 24) {
            LogFacade.logCodePairFrom(context.getApplicationContext(), 1053, hour);
            return 3;
        }
        return -1;
    }

    private static int findNextHourSlot(Context context, int hour) {
        // Returns the first configured hour above the given hour, in the set's iteration order,
        // which must be ascending for that to be the next slot. Returns -1 when the set is null,
        // holds no larger hour, or iteration throws.
        Set<Integer> timeRange = WeatherConfig.getInstance(context).getUpdateTimeRange();
        try {
            if (timeRange != null) {
                Iterator<Integer> iter = timeRange.iterator();
                while (iter.hasNext()) {
                    int next = iter.next();
                    if (hour < next) {
                        LogFacade.logCodePairFrom(context.getApplicationContext(), next, hour);
                        return next;
                    }
                }
            }
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * 解码图片
     *
     * @param drawableId 图片id
     */
    public static Bitmap decodeBitmapRgb565(int drawableId, Context context) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4, at the cost of alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        context.getResources().openRawResource(drawableId);
        return BitmapFactory.decodeResource(context.getResources(), drawableId, options);
    }

    /**
     * 获取天气风向
     */

    public static String getWindDirection(Context context, int windDirectionDegree) {
        String windDirection = null;
        // Only exactly 90, 180 and 270 give east, south and west, so 45 is northeast and 91 is
        // southeast. 0, 360, negative values and anything above 360 fall through to north.
        if (windDirectionDegree > 0 && windDirectionDegree < 90) {
            windDirection = context.getResources().getString(R.string.northeast);
        } else if (windDirectionDegree == 90) {
            windDirection = context.getResources().getString(R.string.east);
        } else if (windDirectionDegree > 90 && windDirectionDegree < 180) {
            windDirection = context.getResources().getString(R.string.southeast);
        } else if (windDirectionDegree == 180) {
            windDirection = context.getResources().getString(R.string.south);
        } else if (windDirectionDegree > 180 && windDirectionDegree < 270) {
            windDirection = context.getResources().getString(R.string.southwest);
        } else if (windDirectionDegree == 270) {
            windDirection = context.getResources().getString(R.string.west);
        } else if (windDirectionDegree > 270 && windDirectionDegree < 360) {
            windDirection = context.getResources().getString(R.string.northwest);
        } else {
            windDirection = context.getResources().getString(R.string.north);
        }
        return windDirection;
    }

    public static int getExifRotation(String imageUri) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imageUri);
            int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flip and transpose orientations, like a missing tag, leave the rotation at 0.
            switch (result) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // A file that cannot be read also yields 0.
            e.printStackTrace();
        }
        return rotate;
    }

    public static Bitmap rotateBitmap(int orientationDegree, Bitmap bitmap) {
        Bitmap newBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientationDegree);
        try {
            // The last argument filters the rotated pixels. On OutOfMemoryError, newBitmap stays
            // null and the original is returned.
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError err) {
        }

        if (newBitmap == null) {
            newBitmap = bitmap;
        }
        // The input is recycled only when a new bitmap replaced it, so callers must use the
        // returned bitmap and drop the one they passed in. When createBitmap hands back the same
        // object, it is kept.
        if (bitmap != newBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        PackageManager packageManager = AppContextHolder.getContext().getPackageManager();
        // Checks first for any activity that can view the URL, so startActivity is called only
        // when one resolves. Otherwise a toast is shown through the app context.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
            context.startActivity(intent);
        } else {
            Toast.makeText(AppContextHolder.getContext(), R.string.no_browser, Toast.LENGTH_SHORT).show();
        }
    }

    public static long parseDateTime(String dateTime) {
        // Parsed in the device's default time zone. Text that does not match the pattern yields 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date date = format.parse(dateTime);
            return date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatDate(long dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        // DateFormat.format accepts the Long as epoch milliseconds.
        return format.format(dateTime);
    }

    public static String formatDateTime(long dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss", Locale.US);
        return format.format(new Date(dateTime));
    }

    public static Date parseDateWithOffset(String dateTime, String timezoneOffset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
        // Removing the colon turns an offset such as +05:30 into +0530, the form the Z pattern
        // parses. The result is null when the combined text does not parse.
        String offset = timezoneOffset.replace(":", "");
        try {
            return format.parse(dateTime + offset);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Calendar parseTimeZoneOffset(String timezoneOffset) {
        Calendar calendar = Calendar.getInstance();
        int defaultZoneHour = 0;
        int offsetHours = 0;
        try {
            // Only the two hour digits are read, so "+05:30" gives 5, minutes are dropped, and
            // "+10:00" gives 10. It stays 0 if they are not digits.
            offsetHours = Integer.valueOf(timezoneOffset.substring(1, 3));
        } catch (Exception e) {

        }

        try {
            if (timezoneOffset.charAt(0) == '-') {
                offsetHours = -offsetHours;
            }
            // The short standard-time name is read in Locale.US. For a name like GMT+08:00, the
            // digits between GMT+ and the colon give the device hours, and char 3 gives their
            // sign.
            String timeZoneString = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
            try {
                defaultZoneHour = Integer.valueOf(timeZoneString.substring(timeZoneString.indexOf("GMT") + 4, timeZoneString.indexOf(":")));
            } catch (Exception e) {

            }
            char defaultZoneSign = timeZoneString.charAt(3);
            if (defaultZoneSign == '+') {
                // The device offset is negated so that the sum is target minus device. With the
                // device at GMT+08:00 and an offset of -05:00, this adds -8 and -5 hours, moving
                // the calendar back 13 hours so its fields show the target's clock.
                defaultZoneHour = -defaultZoneHour;
            }
            calendar.add(Calendar.MILLISECOND, defaultZoneHour * 60 * 60 * 1000 + offsetHours * 60 * 60 * 1000);
            return calendar;
        } catch (Exception e) {
            // Reached when a three-letter zone abbreviation makes charAt(3) throw, or when the
            // offset string is empty or null. The raw offset gives the same shift, without
            // daylight saving. A longer abbreviation does not throw and leaves the device hours at
            // 0.
            try {
                int defaultZoneRawOffset = -TimeZone.getDefault().getRawOffset();
                calendar.setTimeInMillis(System.currentTimeMillis() + defaultZoneRawOffset + offsetHours * 60 * 60 * 1000);
                return calendar;
            } catch (Exception ee) {
                calendar.add(Calendar.MILLISECOND, defaultZoneHour * 60 * 60 * 1000 + offsetHours * 60 * 60 * 1000);
                return calendar;
            }

        }

    }

    public static int adjustIconForNight(WeatherInfo weatherInfo, int iconCode) {
        // A calendar shifted to the current clock time at the weather's location, per its UTC
        // offset.
        Calendar calendar = parseTimeZoneOffset(weatherInfo.getUtcOffset());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        boolean isInPeriod = isInPeriod(weatherInfo.getAstro(), hour, minute);

        if (isInPeriod) {
            // make it day
            if (iconCode == 27 || iconCode == 29 || iconCode == 31
                    || iconCode == 33) {
                return WeatherIconResolver.toDayIcon(iconCode);
            }
        } else {
            // make it night
            if (iconCode == 28 || iconCode == 30 || iconCode == 32
                    || iconCode == 34) {
                return WeatherIconResolver.toNightIcon(iconCode);
            }
        }
        return iconCode;
    }

    private static boolean isInPeriod(WeatherInfo.Astro astro, int hour, int minute) {
        // Missing astro data means night. Sunrise and sunset are read in the device's time zone
        // and compared in minutes since midnight. Sunrise is excluded and sunset included: with
        // sunrise 6:30 and sunset 18:45, 6:30 is night and 18:45 is day. A sunset that reads
        // earlier than sunrise makes every time night.
        if (astro != null && astro.getSunrise() != null && astro.getSunset() != null) {
            int current = hour * 60 + minute;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(astro.getSunrise());
            int sunrise = calendar.get(Calendar.HOUR_OF_DAY) * 60
                    + calendar.get(Calendar.MINUTE);
            calendar.setTime(astro.getSunset());
            int sunset = calendar.get(Calendar.HOUR_OF_DAY) * 60
                    + calendar.get(Calendar.MINUTE);

            if (current > sunrise && current <= sunset) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNowInPeriod(WeatherInfo.Astro astro, int hour) {
        // Minute 0 is used, so the sunrise hour still counts as night: with sunrise at 6:30, hour
        // 6 gives 360 minutes, which is not after 390.
        return isInPeriod(astro, hour, 0);
    }

    public static void setTemperatureText(TextView textView, int temp) {
        if (textView != null) {
            String txt = String.valueOf(temp);
            if (temp < 0) {
                SpannableString tempTxt = new SpannableString(txt);
                // Only the leading minus sign of a negative value is narrowed to 80% width, so -12
                // keeps its digits at normal width.
                tempTxt.setSpan(new ScaleXSpan(0.8f), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(tempTxt);
            } else {
                textView.setText(txt);
            }
        }
    }

    public static void setMarquee(TextView textView) {
        if (textView != null) {
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee forever. The text only scrolls while the view is selected,
            // hence setSelected(true).
            textView.setMarqueeRepeatLimit(-1);
            textView.setSelected(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
        }
    }

    public static void setTextWidth(TextView textView, float maxWidth) {
        if (textView == null) {
            return;
        }
        float tw = textView.getCompoundPaddingLeft()
                + DisplayUtils.getTextWidth(textView)
                + textView.getCompoundPaddingRight();
        // The width is the text width plus compound padding, capped at maxWidth. Layout params
        // must already be set on the view.
        if (tw > maxWidth) {
            tw = maxWidth;
        }
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = (int) tw;
        textView.setLayoutParams(layoutParams);
    }

    public static void scaleDrawableToText(TextView textView, Drawable drawable) {
        if (textView == null || drawable == null) {
            return;
        }
        float textSize = textView.getTextSize();
        // Each side is scaled to the text size, so 42 px text and an 84 by 84 drawable give a
        // scale of 0.5 and bounds of 42 by 42. A text size of 0 falls back to a quarter of the
        // drawable's minimum size.
        float scaleW = textSize / drawable.getMinimumWidth();
        float scaleH = textSize / drawable.getMinimumHeight();
        if (scaleH <= 0) {
            scaleH = 0.25f;
        }
        if (scaleW <= 0) {
            scaleW = 0.25f;
        }
        int newWidth = (int) (drawable.getMinimumWidth() * scaleW);
        int newHeight = (int) (drawable.getMinimumHeight() * scaleH);
        drawable.setBounds(0, 0, newWidth, newHeight);
    }

    public static int getConditionCode(WeatherInfo weatherInfo) {
        // Stays 3200 when the info or its current block is missing.
        int code = 3200;
        if (weatherInfo != null) {
            WeatherInfo.Current current = weatherInfo.getCurrent();
            if (current != null) {
                code = current
                        .getIconCode();
            }
        }
        return code;
    }

    public static String getConditionText(Context context, WeatherInfo weatherInfo) {
        return getConditionName(context, getConditionCode(weatherInfo));
    }

    public static String buildNotificationText(Context context, WeatherModel weatherModel, boolean isToday) {
        StringBuilder sb = new StringBuilder();
        WeatherInfo weatherInfo = weatherModel.getWeatherInfo();
        // Expects weatherInfo, its forecast list and its atmosphere to be non-null.
        List<WeatherInfo.Daily> forecasts = weatherInfo.getDailyForecasts();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
        String updateDate = simpleDateFormat.format(weatherInfo.getUpdateTime());
        int todayHighTemp = -1;
        int tomoHighTemp = -1;
        int todayLowTemp = -1;
        int todayIconCode = -1;
        int tomoLowTemp = -1;
        int tomoIconCode = -1;
        int i = 0;
        double visibility = weatherInfo.getAtmosphere().getVisibility();
        int cardLimit = 0;
        // The first forecast whose month and day equal the update date is today, and the next
        // entry, whatever its date, is tomorrow. The loop stops at the entry after that. If
        // nothing matches, temperatures and codes stay -1, and a code of -1 gets the unknown
        // condition name.
        for (i = 0; i < forecasts.size(); i++) {
            WeatherInfo.Daily daily = forecasts.get(i);
            String currentForecastDate = simpleDateFormat.format(daily.getTime());
            if (updateDate.equals(currentForecastDate) || cardLimit > 0) {//日期相同
                if (cardLimit == 0) {
                    todayHighTemp = daily.getHighTemp();
                    todayLowTemp = daily.getLowTemp();
                    todayIconCode = daily.getIconCode();
                } else if (cardLimit == 1) {
                    tomoHighTemp = daily.getHighTemp();
                    tomoLowTemp = daily.getLowTemp();
                    tomoIconCode = daily.getIconCode();
                } else if (cardLimit > 1) {
                    break;
                }
                cardLimit++;
            }
        }
        String todayConditionName = getConditionName(context, todayIconCode);
        String tomoConditionName = getConditionName(context, tomoIconCode);
        int todayWeatherType = WeatherReminder.toIconCategory(WeatherIconResolver.resolveIcon(todayIconCode));
        int tomoWeatherType = WeatherReminder.toIconCategory(WeatherIconResolver.resolveIcon(tomoIconCode));
        // Defaults apply when a config value is not an integer: 8 degrees here, 4 for visibility,
        // and 12 for a day's range.
        int weatherThreshold = 8;
        try {
            weatherThreshold = Integer.parseInt(ConfigDataHolder.getConfigData().getTempChangeThreshold());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Compares the highs of both days. Today 10 and tomorrow 19 with threshold 8 raises the
        // alarm.
        boolean tempDiffAlarm = Math.abs(tomoHighTemp - todayHighTemp) >= weatherThreshold;
        if (isToday) {
            //枚举，可能有多种
            boolean visibilityAlarm = false;
            int conditionLevel = 0;
            boolean tempAlarm = false;
            int visibilityThreshold = 4;
            try {
                visibilityThreshold = Integer.parseInt(ConfigDataHolder.getConfigData().getVisibilityThreshold());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // visibilityAlarm is set when visibility is at or below the threshold.
            visibilityAlarm = visibility <= visibilityThreshold;
            int todayDiffThreshold = 12;
            try {
                todayDiffThreshold = Integer.parseInt(ConfigDataHolder.getConfigData().getTempRangeThreshold());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Range alarm for today: a high of 25 and a low of 12 differ by 13, which reaches the
            // default of 12.
            tempAlarm = todayHighTemp - todayLowTemp >= todayDiffThreshold;
            if (todayConditionName != null) {
                // The WeatherReminder category sets a tip level: 0, 1, 3, 4 and 5 give 1; 2 and 6
                // give 2; 7 to 12 give 3. Any other category gives 0 and no condition text.
                switch (todayWeatherType) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        conditionLevel = 1;
                        break;
                    case 2:
                    case 6:
                        conditionLevel = 2;
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        conditionLevel = 3;
                        break;
                    default:
                        break;
                }
            }
            // The today text starts with the today prefix and the city name, then the condition
            // name and a comma when the level is above 0.
            sb.append(context.getString(R.string.today_notification));
            sb.append(weatherModel.getCityLocation().getCityName());
            int normalNum = 0;
            if (conditionLevel > 0) {
                normalNum++;
                sb.append(todayConditionName);
                sb.append(" , ");
            }
            //重要逻辑顺序：气候 > 大风。最终的播报可能有最好有3个：气候 + 大风+ （气温更高）
            if (visibilityAlarm) {
                normalNum++;
                sb.append(context.getString(R.string.has_visibility_notification));
            }
            // When both a condition and a visibility alarm are already listed, the range text is
            // left out.
            if (normalNum < 2 && tempAlarm) {
                sb.append(context.getString(R.string.has_diff_temp_notification));
            }
            // The level-specific tip ends the text only when no alarm is raised. Any alarm, or a
            // level of 0, ends it with the general care text instead.
            if (conditionLevel > 0 && !tempAlarm && !visibilityAlarm) {
                //气候type
                switch (conditionLevel) {
                    case 1:
                        sb.append(context.getString(R.string.take_umbrella_notification));
                        break;
                    case 2:
                        sb.append(context.getString(R.string.care_for_slip_notification));
                        break;
                    case 3:
                        sb.append(context.getString(R.string.say_hello_notification));
                        break;
                    default:
                        break;
                }
            } else {
                sb.append(context.getString(R.string.care_for_notification));
            }
        } else {
            //枚举，可能有多种
            boolean tempAlarm = false;
            int conditionLevel = 0;
            int tomoDiffThreshold = 12;
            try {
                tomoDiffThreshold = Integer.parseInt(ConfigDataHolder.getConfigData().getTempRangeThreshold());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Tomorrow's range alarm compares tomorrow's own high and low against the same
            // threshold used for today.
            tempAlarm = tomoHighTemp - tomoLowTemp >= tomoDiffThreshold;
            if (tomoConditionName != null) {
                switch (tomoWeatherType) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        conditionLevel = 1;
                        break;
                    case 2:
                    case 6:
                        conditionLevel = 2;
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        conditionLevel = 3;
                        break;
                    default:
                        break;
                }
            }
            // Tomorrow's text adds the space resource after the city name.
            sb.append(context.getString(R.string.tomo_notification));
            sb.append(weatherModel.getCityLocation().getCityName());
            sb.append(context.getString(R.string.space));
            //天气优先，然后是气温
            int normalNum = 0;
            if (conditionLevel > 0) {
                normalNum++;
                sb.append(tomoConditionName);
                sb.append(" , ");
            }
            //气温变化提醒
            if (normalNum < 2 && tempDiffAlarm) {
                normalNum++;
                // Rising or falling is chosen by comparing the two highs, so today 10 and tomorrow
                // 19 appends the rising text.
                if (tomoHighTemp > todayHighTemp) {
                    sb.append(context.getString(R.string.up_temp_notification));
                } else {
                    sb.append(context.getString(R.string.down_temp_notification));
                }
            }
            // When both the condition and a change are already listed, the range text is dropped.
            if (normalNum < 2 && tempAlarm) {
                sb.append(context.getString(R.string.has_diff_temp_notification));
            }
            // Works as for today, but the change alarm takes the place of visibility, and level 3
            // ends with say_bye_notification instead of say_hello_notification.
            if (conditionLevel > 0 && !tempAlarm && !tempDiffAlarm) {
                //气候type
                switch (conditionLevel) {
                    case 1:
                        sb.append(context.getString(R.string.take_umbrella_notification));
                        break;
                    case 2:
                        sb.append(context.getString(R.string.care_for_slip_notification));
                        break;
                    case 3:
                        sb.append(context.getString(R.string.say_bye_notification));
                        break;

                    default:
                        break;
                }
            } else {
                sb.append(context.getString(R.string.care_for_notification));
            }
        }
        return sb.toString();
    }

    /**
     * 获取天气文字描述
     */
    public static String getConditionName(Context context, int code) {
        // The code is used as the array index. Codes outside 0..47 other than 3200, or an index
        // past the array's end, give the unknown text.
        String[] conditionTable = context.getResources().getStringArray(
                R.array.weather_condition);
        // 3200 对应数组第48项
        if ((code >= 0 && code <= 47) || code == 3200) {
            try {
                return conditionTable[code == 3200 ? 48
                        : code];
            } catch (Exception e) {
                return context
                        .getString(R.string.weather_unkown);
            }
        } else {
            return context
                    .getString(R.string.weather_unkown);
        }
    }

    public static String formatHour(long timeMillis) {
        return timeFormat.format(new Date(timeMillis));
    }

    public static String formatMonthDay(long timeMillis) {
        return dateFormat.format(new Date(timeMillis));
    }

    public static String getSpeedUnit(Context context) {
        String unit = "";
        // Index 1 (speed_kph) is the default, 0 gives speed_mph, and any other index gives an
        // empty unit.
        int speedIndex = SharedPrefs.getInt(context, "sp_key_weather_speed_index",
                1);
        if (speedIndex == 0) {
            unit = AppContextHolder.getContext().getString(R.string.speed_mph);
        } else if (speedIndex == 1) {
            unit = AppContextHolder.getContext().getString(R.string.speed_kph);
        }
        return unit;
    }

    public static void startWidgetService(Context context) {
        boolean open1x1 = WidgetSettings.isWidget1x1Open(context);
        boolean open3x1 = WidgetSettings.isWidget3x1Open(context);
        boolean open4x1 = WidgetSettings.isWidget4x1Open(context);
        boolean open4x2 = WidgetSettings.isWidget4x2Open(context);
        // The refresh animation service starts only when at least one of the four widget sizes is
        // enabled.
        if (open1x1 || open3x1 || open4x1 || open4x2) {
            LogUtil.log("WeatherUtils", "startWidget startService");
            context.startService(new Intent(context, RefreshAnimationService.class));
        }
    }

    public static void stopWidgetService(Context context) {
        boolean open1x1 = WidgetSettings.isWidget1x1Open(context);
        boolean open3x1 = WidgetSettings.isWidget3x1Open(context);
        boolean open4x1 = WidgetSettings.isWidget4x1Open(context);
        boolean open4x2 = WidgetSettings.isWidget4x2Open(context);
        // Stopping uses the same check, so when every widget is already off this call does
        // nothing.
        if (open1x1 || open3x1 || open4x1 || open4x2) {
            context.stopService(new Intent(context, RefreshAnimationService.class));
        }
    }


    /**
     * 该时间距离当前是否超过五分钟
     *
     * @param time long
     * @return boolean
     */
    public static boolean isOlderThanFiveMinutes(long time) {
        long now = System.currentTimeMillis();
        if (time == 0) {
            return true;
        }
        // Whole minutes are compared, so the gap must reach 6 minutes: 5 min 59 s gives false and
        // 6 min gives true. A time in the future gives false.
        return now > time && ((now - time) / DateUtils.MINUTE_IN_MILLIS) > 5;
    }

    /**
     * 适配单位
     */
    public static void applyUnits(WeatherModel weatherModel, Context context) {
        if (weatherModel == null) {
            return;
        }
        WeatherInfo weatherInfo = weatherModel.getWeatherInfo();
        CityLocation cityLocation = weatherModel.getCityLocation();
        if (weatherInfo == null || cityLocation == null) {
            return;
        }
        WeatherInfo.Options options = new WeatherInfo.Options();
        if (context == null) {
            return;
        }
        // Unit 1 sets temperature, wind and distance to 1, and anything else sets all three to 0.
        // The new Options replaces whatever the info held before.
        if (TemperatureFormatter.getTemperatureUnit(context) == 1) {
            // 摄氏度
            options.temperatureUnit = 1;
            options.windUnit = 1;
            options.distanceUnit = 1;
            context.getResources().getString(R.string.speed_kph);
            context.getResources().getString(R.string.distance_km);
        } else {
            // 华氏度
            options.temperatureUnit = 0;
            options.windUnit = 0;
            options.distanceUnit = 0;
            context.getResources().getString(R.string.speed_mph);
            context.getResources().getString(R.string.distance_mi);
        }
        weatherInfo.setOptions(options);
    }


    /**
     * 获取当前时间 小时
     *
     * @param weatherInfo
     */
    public static int getLocalHour(WeatherInfo weatherInfo) {
        if (weatherInfo != null) {
            // Gives the hour at the weather's location at its update time, not now. The offset
            // text is appended to GMT, turning +08:00 into GMT+08:00, and an ID that TimeZone
            // cannot parse yields GMT.
            Calendar calendar = convertTimeZone(weatherInfo.getUpdateTime(), TimeZone.getDefault(),
                    TimeZone.getTimeZone("GMT" + weatherInfo.getUtcOffset()));
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            return hour;
        } else {
            return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }
    }

    /**
     * 获取当前时间的Date
     *
     * @param weatherInfo
     * @return
     */
    public static Date getLocalDate(WeatherInfo weatherInfo) {
        if (weatherInfo != null) {
            // The returned Date's instant is shifted, so it shows the location's clock only when
            // formatted in the device's zone.
            Calendar calendar = convertTimeZone(weatherInfo.getUpdateTime(), TimeZone.getDefault(),
                    TimeZone.getTimeZone("GMT" + weatherInfo.getUtcOffset()));
            return calendar.getTime();
        } else {
            return Calendar.getInstance().getTime();
        }
    }

    /**
     * 当前是晚上 还是白天
     *
     * @return
     */
    public static boolean isNight() {
        // Judges the selected city at its update time against sunrise and sunset. Without a
        // selected city or its weather, WidgetSettings.isNightMode decides.
        WeatherModel weatherModel = WeatherManager.CityStore.getSelectedCity();
        if (weatherModel != null
                && weatherModel.getWeatherInfo() != null) {
            int hour = 6;
            int minute = 0;
            Calendar calendar = convertTimeZone(weatherModel.getWeatherInfo().getUpdateTime(), TimeZone.getDefault(),
                    TimeZone.getTimeZone("GMT" + weatherModel.getWeatherInfo().getUtcOffset()));
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            return !isInPeriod(weatherModel.getWeatherInfo().getAstro(), hour, minute);
        }
        return WidgetSettings.isNightMode(AppContextHolder.getContext());

    }

    /**
     * Timezone转换
     *
     * @param utcTime
     * @param myTZ
     * @param targetTZ
     * @return
     */
    public static Calendar convertTimeZone(long utcTime, TimeZone myTZ,
                                           TimeZone targetTZ) {
        Long utcLong = utcTime;
        Long myTzOffset = (long) myTZ.getRawOffset();
        Long targetTzOffset = (long) targetTZ.getRawOffset();
        // Moves the instant by the target raw offset minus the device raw offset, so the
        // calendar's fields show the target's clock: a device at +8 h and a target at -5 h
        // subtract 13 hours. Raw offsets leave out daylight saving.
        utcLong = utcLong - myTzOffset + targetTzOffset;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utcLong);
        return calendar;
    }
}
