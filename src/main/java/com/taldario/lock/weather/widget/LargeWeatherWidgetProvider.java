/*
 * Ties the 5x2 large widget to the shared RefreshAnimationService. onEnabled sets the static
 * enable5x2Widget flag and records the widget as shown. Each update re-marks it shown, raises
 * updateRequested and starts the service. On disable the flag and setting are cleared, and the
 * service is stopped only if the 4x2, 4x1 and 5x1 flags are all false as well.
 */
package com.taldario.lock.weather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import clean.WidgetSettings;

public class LargeWeatherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        RefreshAnimationService.enable5x2Widget = true;
        WidgetSettings.setLargeWidgetShown(context, true);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        WidgetSettings.setLargeWidgetShown(context, true); //5x2的widget有在显示
        RefreshAnimationService.updateRequested = true;
        context.startService(new Intent(context, RefreshAnimationService.class));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        RefreshAnimationService.enable5x2Widget = false;
        WidgetSettings.setLargeWidgetShown(context, false); //5x2的widget没有在显示
        if(!RefreshAnimationService.enable4x2Widget && !RefreshAnimationService.enable4x1Widget && !RefreshAnimationService.enable5x1Widget){ //其他类型的widget也没有打开则关闭服务
            context.stopService(new Intent(context, RefreshAnimationService.class));
        }
    }
}
