/*
 * One static field shared between screens; the bitmap stays referenced until it is overwritten.
 */
package com.zero.weather.biz.share;

import android.graphics.Bitmap;

/**
 * The home screen's background, handed to the card editor as the card's default background.
 */
public class ShareCardCache {
    public static Bitmap cardBitmap;
}
