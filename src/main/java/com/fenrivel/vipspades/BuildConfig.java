package com.fenrivel.vipspades;

/**
 * What the Android build would generate: the build's type and the app's version, as the manifest
 * gives them.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.13.0.170";
}
