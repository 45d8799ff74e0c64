/*
 * Keeps the 4x2 large widget in step with the shared RefreshAnimationService. onEnabled and
 * onDisabled set the static enable4x2Widget flag, which the other providers also read, and mirror
 * it through WidgetSettings. onUpdate marks the widget shown, raises updateRequested and starts
 * the service. onDisabled stops the service only when the 5x2, 4x1 and 5x1 flags are also false.
 */
package com.taldario.lock.weather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import clean.WidgetSettings;

public class LargeWeatherWidget4x2Provider extends AppWidgetProvider {   
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    	RefreshAnimationService.enable4x2Widget = true;
        WidgetSettings.setLargeWidget4x2Shown(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    	RefreshAnimationService.enable4x2Widget = false;
        WidgetSettings.setLargeWidget4x2Shown(context, false); //将4x2的widget设置为关闭
        if(!RefreshAnimationService.enable5x2Widget && !RefreshAnimationService.enable4x1Widget && !RefreshAnimationService.enable5x1Widget){ //其他类型的widget也没有打开则关闭服务
            context.stopService(new Intent(context, RefreshAnimationService.class));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // onUpdate leaves enable4x2Widget alone; only onEnabled sets it.
        WidgetSettings.setLargeWidget4x2Shown(context, true);
        RefreshAnimationService.updateRequested = true;
        context.startService(new Intent(context, RefreshAnimationService.class));
    }

}
