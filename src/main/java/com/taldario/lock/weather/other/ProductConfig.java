/*
 * Exposes the product id that ParamsBuilder sends as the pid parameter.
 */
package com.taldario.lock.weather.other;

import clean.UiConfig;

public class ProductConfig {

    //locker的productId与UiConfig的uiVersion一致
    public static final short productId = UiConfig.uiVersion;


}
