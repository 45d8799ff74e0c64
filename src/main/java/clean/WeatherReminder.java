/*
 * Looks for the first upcoming hour whose weather kind differs from the current hour's and, if it
 * is close enough, turns the pair into a reminder sentence. Each hour's icon code goes through
 * WeatherIconResolver.resolveIcon and toIconCategory to get a category. Categories 7 to 9 count as
 * one kind, and hours with no category or category 10 to 12 are passed over. buildReminderText
 * picks a sentence type from the two categories, and getReminderString supplies the category names
 * from R.array.weather_reminder.
 */
package clean;

import android.content.Context;

import com.taldario.lock.weather.R;
import com.taldario.lock.weather.WeatherInfo;
import com.taldario.lock.weather.WeatherManager;

import java.util.List;

public class WeatherReminder {

    private static final String TAG = WeatherReminder.class.getSimpleName();

    /**
     * Returns null when there is no hourly list, no change is found, the change is further away
     * than the limit, or no sentence fits the pair of categories.
     */
    public static String getWeatherReminder(Context context, WeatherInfo weatherInfo) {
        List<WeatherInfo.Hourly> hourlyList = weatherInfo.getHourlyForecasts();
        String reminderMessage = null;
        if (hourlyList == null) {
            return null;
        }
        int currentHour = WeatherUtils.getLocalHour(weatherInfo);
        // stays -1 until the current hour is found
        int timeSpace = -1;
        int currentIconGroup = -1;
        int nextIconGroup = -1;
        int index;
        // With current hour 14 and hours 12, 13, 14, 15, 16, the first two are skipped, 14 sets
        // the current category with timeSpace 0, and 15 and 16 give timeSpace 1 and 2.
        for (index = 0; index < hourlyList.size(); index++) {
            int hour = hourlyList.get(index).getHour();
            // Only the first current hour starts the count; the same hour a day later is counted on.
            if (hour == currentHour && timeSpace < 0) {
                currentIconGroup = toIconCategory(WeatherIconResolver.
                        resolveIcon(hourlyList.get(index).getIconCode()));
                timeSpace = 0;
                continue;
            } else if (hour <= currentHour && timeSpace < 0) {
                continue;
            }
            timeSpace++;
            nextIconGroup = toIconCategory(WeatherIconResolver.
                    resolveIcon(hourlyList.get(index).getIconCode()));
            // Skipped hours still add to timeSpace, so the reported gap counts them.
            if (nextIconGroup == -1 || nextIconGroup == 12 || nextIconGroup == 11
                    || nextIconGroup == 10) {
                continue;
            }

            // A change among categories 7, 8 and 9 does not count as a change.
            if ((currentIconGroup == 7 || currentIconGroup == 8
                    || currentIconGroup == 9) && (nextIconGroup == 7 ||
                    nextIconGroup == 8 || nextIconGroup == 9)) {
                continue;
            }
            if (currentIconGroup == -1) {
                continue;
            }
            if (currentIconGroup != nextIconGroup) {
                // Breaking leaves index inside the list, so nextIconGroup keeps the new category.
                break;
            }
        }
        // no change of weather found
        if (index >= hourlyList.size()) {
            nextIconGroup = -1;
        }
        // Stays 6 when reading or parsing the configured limit throws.
        int reminderLimit = 6;
        try {
            reminderLimit = Integer.parseInt(ConfigDataHolder.
                    getConfigData().getReminderLimit());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A change 3 hours ahead with a limit of 6 gives a sentence; 7 hours ahead gives null.
        if (nextIconGroup != -1 && timeSpace <= reminderLimit) {
            reminderMessage = buildReminderText(context, timeSpace, currentIconGroup, nextIconGroup);
        }
        return reminderMessage;
    }

    /**
     * Sentence types: 2 goes from categories 0-6 to 7-9; 3 goes from 7-9 to 0, 1, 3, 4 or 5; 4
     * goes from 7-9 to 2 or 6; 1 is any other change within 0-6. Any other pair leaves the type at
     * -1, and null is returned.
     */
    public static String buildReminderText(Context context, int timeSpace, int currentIconGroup, int nextIconGroup) {
        String currentWeatherType = getReminderString(currentIconGroup);
        String nextWeatherType = getReminderString(nextIconGroup);
        // Either category outside the bounds of the string array gives null.
        if (currentWeatherType == null || nextWeatherType == null) {
            return null;
        }

        int reminderType = -1;
        switch (currentIconGroup) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
                if (nextIconGroup == 7 || nextIconGroup == 8 || nextIconGroup == 9) {
                    reminderType = 2;
                }
                break;
            case 2:
            case 6:
                if (nextIconGroup == 7 || nextIconGroup == 8 || nextIconGroup == 9) {
                    reminderType = 2;
                }
                break;
            case 7:
            case 8:
            case 9:
                switch (nextIconGroup) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        reminderType = 3;
                        break;
                    case 2:
                    case 6:
                        reminderType = 4;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Only reached when no type 2, 3 or 4 applied, which leaves changes within categories 0 to
        // 6.
        if (reminderType < 1) {
            switch (currentIconGroup) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    switch (nextIconGroup) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            reminderType = 1;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        String hours;
        // A gap of 1 takes the singular hour fragment; any other gap takes the plural.
        if (timeSpace == 1) {
            hours = context.getString(R.string.late_hour_frag);
        } else {
            hours = context.getString(R.string.late_hours_frag);
        }
        String finalReminder = null;
        switch (reminderType) {
            case 1:
                finalReminder = context.getString(R.string.dear_frag) + timeSpace + hours
                        + currentWeatherType + context.getString(R.string.will_be_frag)
                        + nextWeatherType + " . ";
                break;
            case 2:
                finalReminder = context.getString(R.string.dear_frag) + timeSpace + hours
                        + currentWeatherType + context.getString(R.string.will_slow_be_frag)
                        + nextWeatherType + " . ";
                break;
            case 3:
                finalReminder = context.getString(R.string.dear_frag) + timeSpace + hours
                        + context.getString(R.string.next_will_frag) + nextWeatherType +
                        context.getString(R.string.take_umbrella_frag) + " . ";
                break;
            case 4:
                finalReminder = context.getString(R.string.dear_frag) + timeSpace + hours
                        + context.getString(R.string.next_will_frag) + nextWeatherType +
                        context.getString(R.string.care_for_frag) + " . ";
                break;
            default:
                break;
        }
        return finalReminder;
    }

    /**
     * Reads the array through the context held by WeatherManager, not through a passed context.
     * Indexes outside the array give null.
     */
    public static String getReminderString(int index) {
        String[] strings = WeatherManager.getInstance().getContext().
                getResources().getStringArray(R.array.weather_reminder);
        if (index >= 0 && index < strings.length) {
            return strings[index];
        } else {
            return null;
        }
    }

    /**
     * Maps the icon group from WeatherIconResolver.resolveIcon to a reminder category, with -1 for
     * groups not listed. For example, 25 and 31 both map to 7, and 27, 28 and 34 map to 9.
     */
    public static int toIconCategory(int iconGroup) {
        switch (iconGroup) {
            case 0:
                return 12;
            case 3:
                return 0;
            case 5:
                return 1;
            case 6:
                return 2;
            case 9:
                return 3;
            case 11:
                return 4;
            case 13:
                return 6;
            case 17:
                return 5;
            case 18:
                return 11;
            case 20:
                return 10;
            case 25:
            case 31:
                return 7;
            case 26:
                return 8;
            case 27:
            case 28:
            case 34:
                return 9;
            default:
                return -1;
        }
    }
}
