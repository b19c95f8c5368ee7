package com.fenrivel.base.analytics.deltadna;

/**
 * HTTP methods for DeltaDNA requests; the constant's name is the method.
 */
public enum DeltaEventRequestMethod {
    POST
}
