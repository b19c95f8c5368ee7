/*
 * Singleton Kotlin Function0 that starts an ads session by calling AdsMessageHandler's static
 * session initialiser, and returns null.
 */
package com.fenrivel.base.messages;

import kotlin.jvm.functions.Function0;

public final class SessionCallback implements Function0 {
    public static final SessionCallback INSTANCE = new SessionCallback();

    private SessionCallback() {
    }

    @Override
    public final Object invoke() {
        AdsMessageHandler.access$initSession();
        return null;
    }
}
