/*
 * Singleton Kotlin Function1 that forwards an ads error status to AdsMessageHandler's static error
 * sender and returns null.
 */
package com.fenrivel.base.messages;

import com.fenrivel.external.ads.core.AdsErrorStatus;

import kotlin.jvm.functions.Function1;

public final class AdsErrorCallback implements Function1 {
    public static final AdsErrorCallback INSTANCE = new AdsErrorCallback();

    private AdsErrorCallback() {
    }

    @Override
    public final Object invoke(Object it) {
        // The argument must be an AdsErrorStatus, or the cast throws ClassCastException.
        AdsMessageHandler.access$sendError((AdsErrorStatus) it);
        return null;
    }
}
