package com.torberix.gofly.beta;

/**
 * The app's build configuration; ACRA copies these fields into the BUILD_CONFIG field of a report.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torberix.gofly.beta";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 59;
    public static final String VERSION_NAME = "1.59";
}
