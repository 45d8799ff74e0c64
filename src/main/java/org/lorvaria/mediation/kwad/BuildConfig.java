package org.lorvaria.mediation.kwad;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.lorvaria.mediation.kwad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.4.3.7-ecpm-4";
  public static final String VERSION_NAME_FULL = "1.4.3.7-ecpm-4-release";
  // Fields from build type: release
  public static final boolean LIBRARY_DEBUG = false;
}
