/*
 * Links the 5x1 middle widget to the shared RefreshAnimationService through the static
 * enable5x1Widget flag and the WidgetSettings shown value. onUpdate calls super, marks the widget
 * shown, raises updateRequested and starts the service. onDisabled clears the setting and the
 * flag, then stops the service only if the 4x2, 5x2 and 4x1 flags are all false, so that a widget
 * of another size keeps it running.
 */
package com.taldario.lock.weather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import clean.WidgetSettings;

public class MiddleWeatherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        RefreshAnimationService.enable5x1Widget = true;
        WidgetSettings.setMiddleWidgetShown(context, true);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
        super.onUpdate(context,appWidgetManager,appWidgetIds);
        WidgetSettings.setMiddleWidgetShown(context, true); //5x1的widget有显示
        RefreshAnimationService.updateRequested = true;
        context.startService(new Intent(context, RefreshAnimationService.class));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        WidgetSettings.setMiddleWidgetShown(context, false); //5x1的widget没有显示
        RefreshAnimationService.enable5x1Widget = false;
        if(!RefreshAnimationService.enable4x2Widget && !RefreshAnimationService.enable5x2Widget && !RefreshAnimationService.enable4x1Widget){ //其他类型的widget也没有显示则关闭服务
            context.stopService(new Intent(context, RefreshAnimationService.class));
        }
    }
}
