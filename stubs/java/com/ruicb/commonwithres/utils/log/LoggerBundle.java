package com.ruicb.commonwithres.utils.log;

import android.os.Bundle;

/**
 * Stand-in for the analytics SDK's event bundle (com.ruicb.commonwithres): a Bundle of named
 * fields, read back by clean.WeatherLogger through getBundle().
 */
public class LoggerBundle {
    private final Bundle bundle = new Bundle();

    public Bundle getBundle() {
        return bundle;
    }

    public LoggerBundle putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public LoggerBundle putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public LoggerBundle putLong(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    public LoggerBundle putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public LoggerBundle putNameString(String value) {
        return putString("name_s", value);
    }

    public LoggerBundle putTypeString(String value) {
        return putString("type_s", value);
    }

    public LoggerBundle putFlagString(String value) {
        return putString("flag_s", value);
    }

    public LoggerBundle putStyleString(String value) {
        return putString("style_s", value);
    }

    public LoggerBundle putTextString(String value) {
        return putString("text_s", value);
    }

    public LoggerBundle putContainerString(String value) {
        return putString("container_s", value);
    }

    public LoggerBundle putResultCodeString(String value) {
        return putString("result_code_s", value);
    }

    public LoggerBundle putPositionInt(int value) {
        return putString("position_l", String.valueOf(value));
    }

    public LoggerBundle putDurationLong(long value) {
        return putString("duration_l", String.valueOf(value));
    }
}
