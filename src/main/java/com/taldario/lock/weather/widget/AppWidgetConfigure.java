/*
 * Lets the user pick a black or white theme for a newly placed weather widget before the host adds
 * it. onCreate reads the widget id from the launching intent and finds the class of that widget's
 * provider. It then picks a theme key and preview images from that class name, while initViews
 * wires the two theme rows and the apply button. The fields blackSelected, themeKey, appWidgetId
 * and startTime carry the choice to the apply handler. That handler saves the theme, asks
 * RefreshAnimationService to redraw, returns RESULT_OK with the id, and logs the choice and the
 * time spent.
 */
package com.taldario.lock.weather.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import clean.LogFacade;
import clean.LogUtil;
import clean.WidgetSettings;

import com.taldario.lock.weather.R;
import com.ruicb.commonwithres.utils.log.LoggerBundle;

public class AppWidgetConfigure extends Activity {
	private static final String TAG = AppWidgetConfigure.class.getSimpleName();
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id, and onCreate finishes
	 * at once in that case.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private Context context;
	private AppWidgetManager appWidgetManager;
	/**
	 * True for black, false for white; the apply handler reads it to save the theme and to log
	 * style 0 or 1.
	 */
	private Boolean blackSelected;
	// widget布局信息
	private ImageView blackImg;
	private ImageView blackBtn;
	private RelativeLayout blackLayout;
	private ImageView whiteImg;
	private ImageView whiteBtn;
	private RelativeLayout whiteLayout;
	private Button applyButton;
	/**
	 * Set once a valid widget id is known; apply logs the milliseconds from here to the click.
	 */
	private long startTime;
	/**
	 * Null until the provider name matches one of the four checks in onCreate; while it is null,
	 * apply does nothing.
	 */
	private String themeKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 默认取消，未点击应用时不添加widget
		setResult(RESULT_CANCELED);
		setContentView(R.layout.appwidget_configure);
		// The views must be found here, before onCreate sets the preview images on blackImg and
		// whiteImg below.
		initViews();
		 
		context = AppWidgetConfigure.this;

		appWidgetManager = AppWidgetManager.getInstance(context);

		// 默认黑色
		blackSelected = true;

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Because the cancelled result was set first, the host receives that result when the
			// activity closes here.
			finish();
			return;
		}
		startTime = System.currentTimeMillis();
		AppWidgetProviderInfo info = appWidgetManager
				.getAppWidgetInfo(appWidgetId);
		// The provider class name picks the layout: a name ending in
		// MiddleWeatherWidget4x1Provider contains "4x1", so it yields themeKey
		// app_widget_4x1_configure and the 4x1 previews; a name matching none of the checks leaves
		// themeKey null.
		String providerName = info.provider.getClassName();
		LogUtil.log(TAG, "providerName ====" + providerName);

		LoggerBundle bundle = new LoggerBundle();
		bundle.putNameString("widget_theme_show");
		// 根据适配不同的布局使用不同的布局文件和图片
		if (providerName.contains("4x1")) {
			themeKey = "app_widget_4x1_configure";
			blackImg.setImageResource(R.drawable.appwidget4x1_black);
			whiteImg.setImageResource(R.drawable.appwidget4x1_white);
		} else if (providerName.contains("MiddleWeatherWidgetProvider")) {
			themeKey = "app_widget_5x1_configure";
			blackImg.setImageResource(R.drawable.appwidget5x1_black);
			whiteImg.setImageResource(R.drawable.appwidget5x1_white);
		} else if (providerName.contains("4x2")) {
			themeKey = "app_widget_4x2_configure";
			blackImg.setImageResource(R.drawable.appwidget4x2_black);
			whiteImg.setImageResource(R.drawable.appwidget4x2_white);
		} else if (providerName.contains("LargeWeatherWidgetProvider")) {
			themeKey = "app_widget_5x2_configure";
			blackImg.setImageResource(R.drawable.appwidget5x2_black);
			whiteImg.setImageResource(R.drawable.appwidget5x2_white);
		}
	}

	private void initViews() {
		blackImg = (ImageView) findViewById(R.id.black_img);
		blackBtn = (ImageView) findViewById(R.id.black_btn);
		blackLayout = (RelativeLayout) findViewById(R.id.black_layout);
		whiteImg = (ImageView) findViewById(R.id.white_img);
		whiteBtn = (ImageView) findViewById(R.id.white_btn);
		whiteLayout = (RelativeLayout) findViewById(R.id.white_layout);

		applyButton = (Button) findViewById(R.id.apply);

		// Each row click sets blackSelected and swaps the two check images, so after any click
		// only the chosen row shows appwidget_true.
		blackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blackSelected = true;
				blackBtn.setImageResource(R.drawable.appwidget_true);
				whiteBtn.setImageResource(R.drawable.appwidget_false);
			}
		});

		whiteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				blackSelected = false;
				blackBtn.setImageResource(R.drawable.appwidget_false);
				whiteBtn.setImageResource(R.drawable.appwidget_true);
			}
		});

		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (themeKey == null) {
					return;
				}
				// The theme is stored under themeKey, which depends on the widget size and not on
				// appWidgetId.
				WidgetSettings.setBlackTheme(context, themeKey, blackSelected);
				// The flag is raised before the service is started, in the same order that the
				// providers' onUpdate uses.
				RefreshAnimationService.updateRequested = true;
				Intent intent = new Intent(context, RefreshAnimationService.class);
				intent.putExtra("isWidgetActivity", true);
				context.getApplicationContext().startService(intent);

				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				// RESULT_OK with the same id tells the host to keep the widget; finish does not
				// end this handler, so the logging below still runs.
				setResult(RESULT_OK, resultValue);
				finish();
				
				LoggerBundle bundle = new LoggerBundle();
				bundle.putNameString("widget_theme_click");
				if (blackSelected) {
					// Style "0" is logged for black and "1" for white.
					bundle.putStyleString("0");
				} else {
					bundle.putStyleString("1");
				}
				bundle.putTypeString(themeKey);
				LogFacade.debug(bundle);
				
				LoggerBundle infoBundle = new LoggerBundle();
				infoBundle.putNameString("widget_theme_show");
				// Time spent on this screen, measured from startTime set in onCreate.
				infoBundle.putDurationLong(System.currentTimeMillis()
						- startTime);
				infoBundle.putStyleString(themeKey);
				LogFacade.info(infoBundle);
			}
		});
	}
}
