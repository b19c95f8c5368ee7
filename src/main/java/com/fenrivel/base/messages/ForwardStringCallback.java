/*
 * Kotlin Function0 that binds an AdsMessageHandler to one string message and passes that message
 * to the handler's forwardStringMessage when invoked.
 */
package com.fenrivel.base.messages;

import kotlin.jvm.functions.Function0;

public final class ForwardStringCallback implements Function0 {

    public final AdsMessageHandler owner;
    public final String message;

    public ForwardStringCallback(AdsMessageHandler owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final Object invoke() {
        // The message is fixed at construction, so each invocation forwards the same string.
        owner.forwardStringMessage(this.message);
        return null;
    }
}
