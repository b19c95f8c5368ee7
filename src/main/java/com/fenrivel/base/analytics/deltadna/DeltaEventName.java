package com.fenrivel.base.analytics.deltadna;

/**
 * DeltaDNA event names; the constant's name is the name sent.
 */
public enum DeltaEventName {
    notificationServices,
    notificationOpened,
    adjustAttribution
}
