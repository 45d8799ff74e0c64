package com.taldario.lock.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.taldario.lock.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import clean.WidgetSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.ShadowWidgetHost.class)
public class WidgetsTest {

    /** The host side of updateAppWidget(ComponentName, views): every placed widget of that provider gets the views. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    private ShadowAppWidgetManager host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Runs the service for the start that the code under test asked for, as the system would. */
    private RefreshAnimationService runStartedService() {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RefreshAnimationService.class.getName(), start.getComponent().getClassName());
        RefreshAnimationService service = Robolectric.buildService(RefreshAnimationService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return service;
    }

    private int refreshIcon(int widgetId) {
        ImageView img = host.getViewFor(widgetId).findViewById(R.id.refresh_img);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        int id = host.createWidget(provider, layout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        host.putWidgetInfo(id, info);
        return id;
    }

    private Activity configure(int widgetId, int themeView) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<AppWidgetConfigure> c = Robolectric.buildActivity(AppWidgetConfigure.class, intent).setup();
        Activity a = c.get();
        a.findViewById(themeView).performClick();
        a.findViewById(R.id.apply).performClick();
        return a;
    }

    @Test
    public void configureStoresTheThemeAndRedrawsTheWidgetInIt() {
        int id = place(LargeWeatherWidget4x2Provider.class, R.layout.weather_widget_4x2_layout);
        runStartedService();
        assertEquals(R.drawable.widget_refresh_icon1, refreshIcon(id));

        Activity white = configure(id, R.id.white_layout);
        assertEquals(Activity.RESULT_OK, shadowOf(white).getResultCode());
        assertEquals(id, shadowOf(white).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertFalse(WidgetSettings.isColorTheme(app, "app_widget_4x2_configure"));
        runStartedService();
        assertEquals(R.drawable.widget_refresh_icon1_white, refreshIcon(id));

        configure(id, R.id.black_layout);
        runStartedService();
        assertEquals(R.drawable.widget_refresh_icon1, refreshIcon(id));
    }

    @Test
    public void configureWithoutAWidgetIdFinishesCanceled() {
        Activity a = Robolectric.buildActivity(AppWidgetConfigure.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
