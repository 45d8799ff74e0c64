/*
 * Builds URL query strings of device and app parameters from a lazily created singleton.
 * buildParams walks the requested ParamKey values in order and appends an "&name=value" pair for
 * each. On first use it reads package name, signing hash, installer and screen metrics into
 * instance fields through loadDeviceInfo. buildQueryString picks a fixed key set and passes the
 * result to formatParam to drop the leading ampersand.
 */
package com.taldario.lock.weather.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import clean.AppInfo;
import clean.ClientInfo;
import clean.CryptoKeys;
import clean.PackageUtils;
import clean.UiConfig;


import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ParamsBuilder implements Runnable {

    /**
     * volatile so the unlocked read in getInstance sees a fully built instance from another
     * thread.
     */
    private static volatile ParamsBuilder instance;

    /**
     * The first check skips locking once the instance exists; the second, inside the lock, stops
     * two threads from both constructing one.
     */
    public static ParamsBuilder getInstance() {
        if (instance == null) {
            synchronized (ParamsBuilder.class) {
                if (instance == null) {
                    instance = new ParamsBuilder();
                }
            }
        }
        return instance;
    }

    private ParamsBuilder() {

    }

    /**
     * The constant names select which pairs buildParams appends; the names written to the query
     * differ, for example mode writes model and pkg writes packageName.
     */
    private enum ParamKey {client_id, android_id, product_id, channel_id, version_code, version_name, mode, manufacturer, sdk, os, network, country_code, locale, sigHash, pkg, width, height, densityDpi, installSource, network_int}

    /**
     * These stay as empty strings and zeros until loadDeviceInfo fills them; an empty packageName
     * is what triggers that load.
     */
    private String installSource = "";
    private String sigHash = "";
    private String packageName = "";
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int screenDpi = 0;


    /**
     * 公共参数
     */
    public String buildQueryString(Context appContext) {
        // Values are not URL-encoded here. Example: a client id of 7 gives text starting
        // "&clientId=7&pid=", which formatParam turns into "clientId=7&pid=".
        return formatParam(buildParams(appContext, false,
                ParamKey.client_id,
                ParamKey.product_id,
                ParamKey.channel_id,
                ParamKey.version_code,
                ParamKey.version_name,
                ParamKey.locale,
                ParamKey.sigHash,
                ParamKey.pkg
        ), true);
    }

    /**
     * 读取包名、签名、安装来源和屏幕信息
     */
    private void loadDeviceInfo(Context context) {

        //sigHash
        PackageManager pm = context.getPackageManager();
        // Set before the lookup so it is non-empty even if the lookup throws, which keeps
        // buildParams from loading again.
        this.packageName = context.getPackageName();
        try {
            // Only the first signing certificate is hashed; any exception leaves sigHash and
            // installSource at their previous values.
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info != null
                    && info.signatures != null
                    && info.signatures.length > 0) {
                sigHash = CryptoKeys.hash(info.signatures[0].toByteArray());
            }
            this.installSource = pm.getInstallerPackageName(packageName);
        } catch (Exception e) {
        }

        // Screen metrics are read outside the try, so a failing package lookup still records them.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDpi = metrics.densityDpi;

    }

    private String getLocaleString() {
        Locale locale = Locale.getDefault();
        // Example: language en and country US give "en_us"; an empty country gives "en_".
        return locale == null ? "" : (locale.getLanguage() + "_" + locale.getCountry()).toLowerCase(Locale.ENGLISH);
    }

    private String getVersionName(Context context) {
        // The context argument is not used; the name comes from AppInfo.
        return AppInfo.getVersionName();
    }

    private String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Type name of the active network, such as WIFI or MOBILE; empty when no network is
        // active.
        return info == null ? "" : info.getTypeName();
    }

    /**
     * With true, "&a=1" becomes "a=1"; with false, "a=1" becomes "&a=1". Null or empty input, or
     * text already in the wanted form, is returned unchanged.
     */
    private String formatParam(String params, boolean removeLeadingAmpersand) {
        String newParams = params;
        if (!TextUtils.isEmpty(newParams)) {
            if (removeLeadingAmpersand && newParams.startsWith("&")) {
                newParams = newParams.substring(1);
            } else if (!removeLeadingAmpersand && !newParams.startsWith("&")) {
                newParams = "&" + newParams;
            }
        }
        return newParams;
    }


    public static String urlEncode(String data) {
        try {
            // Every Java platform must support UTF-8, so the null return is not expected in
            // practice; spaces encode as +.
            return URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Returns "" when no keys are given. Each key appends one pair, so duplicate keys repeat the
     * pair and output follows argument order. needEncode URL-encodes only channel, model, network
     * name and manufacturer; other values go in as they are.
     */
    private String buildParams(Context context, boolean needEncode, ParamKey... filterKeys) {
        if (filterKeys == null || filterKeys.length == 0) {
            return "";
        }

        // The caller's own context is kept for loadDeviceInfo; the other lookups use the
        // application context, or UiConfig.appContext when none is passed.
        Context originalContext = context;
        if (context == null) {
            context = UiConfig.appContext;
        } else {
            context = context.getApplicationContext();
        }

        StringBuilder builder = new StringBuilder(256);

        if (TextUtils.isEmpty(packageName)) {
            // 未传入 context 时使用应用级 context
            loadDeviceInfo(originalContext != null ? originalContext : context);
        }

        for (ParamKey key : filterKeys) {
            switch (key) {
                case client_id:
                    builder.append("&clientId=");
                    builder.append(ClientInfo.getClientId(context, ""));
                    break;
                case product_id:
                    builder.append("&pid=");
                    builder.append(String.valueOf(ProductConfig.productId));
                    break;
                case channel_id:
                    builder.append("&channelId=");
                    String channel = ClientInfo.getChannelId(context);
                    builder.append(needEncode ? urlEncode(channel) : channel);
                    break;
                case version_code:
                    builder.append("&versionCode=");
                    builder.append(String.valueOf(PackageUtils.getVersionCode(context)));
                    break;
                case version_name:
                    builder.append("&versionName=");
                    builder.append(getVersionName(context));
                    break;
                case mode:
                    builder.append("&model=");
                    // Lower-casing with the English locale keeps the result from changing with the
                    // device language.
                    String model = String.valueOf(Build.MODEL).toLowerCase(Locale.ENGLISH);
                    builder.append(needEncode ? urlEncode(model) : model);
                    break;
                case network:
                    builder.append("&net=");
                    String net = getNetworkType(context);
                    builder.append(needEncode ? urlEncode(net) : net);
                    break;
                case manufacturer:
                    builder.append("&manufacturer=");
                    String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ENGLISH);
                    builder.append(needEncode ? urlEncode(manufacturer) : manufacturer);
                    break;
                case sdk:
                    builder.append("&sdk=");
                    builder.append(String.valueOf(Build.VERSION.SDK_INT));
                    break;
                case os:
                    builder.append("&os=");
                    builder.append(String.valueOf(Build.VERSION.RELEASE));
                    break;
                case country_code:
                    builder.append("&ccode=");
                    builder.append(CountryCodeHelper.getCountryCode(context));
                    break;
                case locale:
                    builder.append("&locale=");
                    builder.append(getLocaleString());
                    break;
                case sigHash:
                    builder.append("&sigHash=");
                    builder.append(sigHash);
                    break;
                case pkg:
                    builder.append("&packageName=");
                    builder.append(packageName);
                    break;
                case width:
                    builder.append("&screenWidth=");
                    builder.append(screenWidth);
                    break;
                case height:
                    builder.append("&screenHeight=");
                    builder.append(screenHeight);
                    break;
                case densityDpi:
                    builder.append("&screenDpi=");
                    builder.append(screenDpi);
                    break;
                case installSource:
                    builder.append("&installSource=");
                    builder.append(installSource);
                    break;
                case network_int:
                    // Writes under the same net name as the network key, using the value returned
                    // by org.interlaken.common.net.b.b.
                    builder.append("&net=");
                    builder.append(org.interlaken.common.net.b.b(context));
                    break;
                default:
            }
        }

        return builder.toString();
    }

    @Override
    public void run() {
    }
}
