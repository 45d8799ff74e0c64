package org.lorvaria.mediation.openapi;

import clean.NativeAdEventListener;

/** Stand-in for the mediation ad SDK's loaded native ad (g), under its readable names. */
public class NativeAdResponse extends g {
    protected String title, text, callToAction;
    protected boolean clicked;

    public boolean isExpired() {
        return expired;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isDisplayed() {
        return shown;
    }

    public boolean isClicked() {
        return clicked;
    }

    /**
     * The listener is dropped in this stub, so no ad event ever reaches it.
     */
    public void setEventListener(NativeAdEventListener listener) {
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void prepare(NativeViewBinder binder) {
    }
}
