/*
 * Singleton no-argument callback passed to the attribution SDK that does nothing and returns null.
 */
package com.fenrivel.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NoOpCallback implements Function0<Unit> {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    private NoOpCallback() {}

    @Override
    public Unit invoke() {
        return null;
    }
}
