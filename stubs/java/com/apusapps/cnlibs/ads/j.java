package com.apusapps.cnlibs.ads;

/** Stand-in for the APUS ad SDK's listener of ad-source results. */
public interface j {
    void a(String adSource, String ecpm, String errorCode, String errorMessage, String traceInfo,
           String hasFillRequest, boolean fromHighPriorAdapter);
}
