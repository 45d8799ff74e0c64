/*
 * Links the 4x1 middle widget to the shared RefreshAnimationService through the static
 * enable4x1Widget flag and the WidgetSettings shown value. Unlike the large providers, onUpdate
 * calls super first, then marks the widget shown, raises updateRequested and starts the service.
 * onDisabled clears both values, and it stops the service only when no 4x2, 5x2 or 5x1 flag
 * remains true.
 */
package com.taldario.lock.weather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import clean.WidgetSettings;

public class MiddleWeatherWidget4x1Provider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    	RefreshAnimationService.enable4x1Widget = true;
        WidgetSettings.setMiddleWidget4x1Shown(context, true);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        super.onUpdate(context,appWidgetManager,appWidgetIds);
        WidgetSettings.setMiddleWidget4x1Shown(context, true);
        RefreshAnimationService.updateRequested = true;
        context.startService(new Intent(context, RefreshAnimationService.class));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetSettings.setMiddleWidget4x1Shown(context, false); //4x1的widget没有显示
        RefreshAnimationService.enable4x1Widget = false;
        if(!RefreshAnimationService.enable4x2Widget && !RefreshAnimationService.enable5x2Widget && !RefreshAnimationService.enable5x1Widget){ //其他类型的widget也没有显示则关闭服务
            context.stopService(new Intent(context, RefreshAnimationService.class));
        }
    }
}
