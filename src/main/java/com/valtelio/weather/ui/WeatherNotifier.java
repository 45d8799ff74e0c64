/*
 * Builds and posts the app's weather notifications on one low-importance channel. showNotification
 * forwards to postNotification without a bitmap. postNotification first makes sure the channel
 * exists. It then builds a tap intent that opens WeatherDetailActivity with the caller's type,
 * title and summary, fills a custom RemoteViews layout, and posts the result under the caller's
 * id. When heads-up display is enabled, the notification gets public visibility, default alerts
 * and maximum priority.
 */
package com.valtelio.weather.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import clean.BitmapMerger;

import com.baselib.utils.NotificationUtils;
import com.common.weather.R;

public class WeatherNotifier {

    public static void showNotification(Context context, int notificationId, int iconResId, int type, String title, CharSequence des) {
        postNotification(context, notificationId, iconResId, null, type, title, des);
    }

    /**
     * Runs before every post so the channel exists on Android 8.0 and later; re-creating an
     * existing channel id does not add a second channel.
     */
    public static void ensureChannel(Context context, NotificationManager manager) {
        createChannel(context, manager, NotificationManager.IMPORTANCE_LOW);
    }

    private static void createChannel(Context context, NotificationManager manager, int importance) {
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        CharSequence name = context.getString(R.string.notification_channel_name);
        String description = context.getString(R.string.notification_channel_des);
        // This id must match the one given to NotificationCompat.Builder in postNotification, or
        // the post targets a channel that was never created.
        NotificationChannel channel = new NotificationChannel("weather_notification_channelid", name, importance);
        channel.setDescription(description);
        manager.createNotificationChannel(channel);
    }

    public static void postNotification(Context context, int notificationId, int iconResId, Bitmap bitmap, int type, String title, CharSequence des) {
        // Without a resource id or a ready bitmap there is no icon to draw, so nothing is posted.
        if (iconResId == 0 && bitmap == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        ensureChannel(context, manager);

        Intent intent = new Intent(context, WeatherDetailActivity.class);
        intent.putExtra("from", type);
        intent.putExtra("title", title);
        intent.putExtra("summary", des);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The notification id is also the request code, so posts with different ids get separate
        // PendingIntents and their extras do not overwrite each other.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_antivirus_check);
        // A caller's bitmap is used as it is; otherwise the resource icon is merged onto the blue
        // background drawable.
        remoteViews.setImageViewBitmap(R.id.tv_notification_icon, bitmap == null ? BitmapMerger.mergeBitmaps(context, R.drawable.scene_notify_icon_bg_blue, iconResId) : bitmap);

        remoteViews.setTextViewText(R.id.tv_notification_title, Html.fromHtml(title));
        remoteViews.setTextViewText(R.id.tv_notification_content, des);
        remoteViews.setTextViewText(R.id.tv_notification_btn, context.getString(R.string.str_view));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "weather_notification_channelid");
        builder.setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);
        //设置悬浮通知
        if (NotificationUtils.isHeadsUpEnabled(true)) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        // Posting again with the same id replaces the visible notification instead of adding
        // another.
        manager.notify(notificationId, builder.build());
    }
}
