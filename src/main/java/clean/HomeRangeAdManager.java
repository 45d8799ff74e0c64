/*
 * Runs a repeating timer on a shared looper that posts a HomeStayEvent on the bus so an ad can be
 * requested and shown while the user stays on the home page. startStayTimer checks a prop switch,
 * creates the handler if needed and sends message 101, which schedules the first 102. Each 102
 * re-checks the daily count and idle time, then reschedules itself. The caller reports activity
 * through setLastActiveTime, and the per-day count and last show time are kept in SharedPrefs
 * under fixed keys.
 */
package clean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.baselib.utils.LooperProvider;
import com.taldario.lock.weather.other.SharedPrefs;

/**
 * 首页广告管理
 */

public class HomeRangeAdManager {

    private static HomeRangeAdManager instance;

    private HomeRangeAdManager() {
    }

    /**
     * Time in ms of the last user activity. A tick posts the event only when at least the interval
     * has passed since this time.
     */
    private long lastActiveTime;
    private Handler handler;

    public static HomeRangeAdManager getInstance(){
        if (instance == null){
            synchronized (HomeRangeAdManager.class){
                if (instance == null){
                    instance = new HomeRangeAdManager();
                }
            }
        }
        return instance;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void cancelTimer(){
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns early on a null context. The handler is created on the first enabled call and then
     * kept, so its message code keeps using the context from that call; each enabled call sends a
     * new 101.
     */
    public void startStayTimer(final Context context) {
        if (context == null) {
            return;
        }
        int stayEnabled = PropConfig.getInt(context.getApplicationContext(),
                "home_inter_ad.prop", "ads_homepage_stay", 0);
        // Any value other than 1, including the default 0 passed here, removes pending ticks and
        // leaves the timer off.
        if (stayEnabled != 1) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            return;
        }

        if (handler == null) {
            handler = new Handler(LooperProvider.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // The interval is re-read on every tick and floored at 20000 ms, so a
                    // configured 5000 becomes 20000 while 30000 is kept.
                    long offset = PropConfig.getLong(context.getApplicationContext(), "home_inter_ad.prop",
                            "ads_inter_home_range_time", 20000L);
                    if (offset < 20000) {
                        offset = 20000;
                    }
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 101:
                            handler.sendEmptyMessageDelayed(102, offset);
                            break;
                        case 102:
                            // getShowTime defaults to the current time, so with no recorded show
                            // the check counts as today. On a new day the count is reset to 0
                            // instead of being checked.
                            if (DateUtils.isToday(getShowTime(context))) {
                                long count = getRangeAdTimes(context);
                                // Three or more shows today removes all pending messages, stopping
                                // the timer until startStayTimer runs again.
                                if (count >= 3) {
                                    if (handler != null) {
                                        handler.removeCallbacksAndMessages(null);
                                    }
                                    return;
                                }
                            } else {
                                setRangeAdTimes(context, 0);
                            }
                            // Example: with an interval of 20000, activity 25000 ms ago posts the
                            // event and activity 15000 ms ago skips it; either way the next tick
                            // is scheduled.
                            if (System.currentTimeMillis() - lastActiveTime >= offset) {
                                // post 请求广告去展示
                                BusProvider.getInstance(context).getBus().post(new HomeStayEvent());
                            }
                            handler.sendEmptyMessageDelayed(102, offset);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        handler.sendEmptyMessage(101);
    }

    /**
     * 记录广告展示次数
     */
    public static void setRangeAdTimes(Context context, int count) {
        SharedPrefs.putInt(context, "sp_key_home_range_ad_times", count);
    }

    public static int getRangeAdTimes(Context context) {
       return SharedPrefs.getInt(context, "sp_key_home_range_ad_times", 0);
    }

    /**
     * 记录广告展示时间
     */
    public static void saveShowTime(Context context) {
        SharedPrefs.putLong(context, "sp_key_home_range_ad_show_time",
                System.currentTimeMillis());
    }

    public static long getShowTime(Context context) {
        return SharedPrefs.getLong(context, "sp_key_home_range_ad_show_time",
                System.currentTimeMillis());
    }
}
