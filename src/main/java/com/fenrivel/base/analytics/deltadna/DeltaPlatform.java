package com.fenrivel.base.analytics.deltadna;

/**
 * The platform value DeltaDNA payloads carry.
 */
public class DeltaPlatform {

    public static final String PLATFORM = "ANDROID";
}
