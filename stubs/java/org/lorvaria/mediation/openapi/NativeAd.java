package org.lorvaria.mediation.openapi;

import clean.AdEventListener;

/** Stand-in for the mediation ad SDK's loaded native ad, under its readable names. */
public class NativeAd {
    protected String title, description, source, logType;
    protected AdEventListener eventListener;

    public void setBackgroundColorRes(int colorRes) {
    }

    /**
     * show draws nothing in this stub, unlike the SDK's native ad, which displays itself.
     */
    public void show(NativeViewBinder binder) {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getLogType() {
        return logType;
    }

    public void setEventListener(AdEventListener listener) {
        this.eventListener = listener;
    }
}
