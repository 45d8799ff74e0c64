package org.lorvaria.mediation.openapi;

import android.view.View;

/** Stand-in for the mediation ad SDK's view binder of a native ad, under its readable names. */
public class NativeViewBinder {
    public final View container;
    public int titleId, textId, iconImageId, mainImageId, mediaViewId, adChoiceViewGroupId,
            callToActionId, sourceId, closeId;
    public String callToActionText;

    NativeViewBinder(View container) {
        this.container = container;
    }

    public static class Builder {
        private final NativeViewBinder binder;

        public Builder(View container) {
            binder = new NativeViewBinder(container);
        }

        public Builder titleId(int id) {
            binder.titleId = id;
            return this;
        }

        public Builder textId(int id) {
            binder.textId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            binder.iconImageId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            binder.mainImageId = id;
            return this;
        }

        public Builder mediaViewId(int id) {
            binder.mediaViewId = id;
            return this;
        }

        public Builder adChoiceViewGroupId(int id) {
            binder.adChoiceViewGroupId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            binder.callToActionId = id;
            return this;
        }

        public Builder callToActionId(int id, String text) {
            binder.callToActionId = id;
            binder.callToActionText = text;
            return this;
        }

        public Builder sourceId(int id) {
            binder.sourceId = id;
            return this;
        }

        public Builder closeId(int id) {
            binder.closeId = id;
            return this;
        }

        public NativeViewBinder build() {
            return binder;
        }
    }
}
