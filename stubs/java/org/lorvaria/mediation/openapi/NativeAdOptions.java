package org.lorvaria.mediation.openapi;

import clean.NativeAdType;

/** Stand-in for the mediation ad SDK's native request options (built by Builder). */
public class NativeAdOptions {
    final NativeAdType type;
    int adCount = 1, imageWidth, imageHeight;

    NativeAdOptions(NativeAdType type) {
        this.type = type;
    }

    public static class Builder {
        private final NativeAdOptions options;

        public Builder(NativeAdType type) {
            options = new NativeAdOptions(type);
        }

        public Builder setAdCount(int count) {
            options.adCount = count;
            return this;
        }

        public Builder setImageWidth(int width) {
            options.imageWidth = width;
            return this;
        }

        public Builder setImageHeight(int height) {
            options.imageHeight = height;
            return this;
        }

        public NativeAdOptions build() {
            return options;
        }
    }
}
