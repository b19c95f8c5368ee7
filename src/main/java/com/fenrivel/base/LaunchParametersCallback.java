/*
 * Singleton callback handed to the attribution SDK in App.onCreate that forwards each received
 * deep link payload to LaunchParameters and returns null in place of Unit.
 */
package com.fenrivel.base;

import analytics.attribution.model.DeeplinkData;

import com.fenrivel.utils.environment.LaunchParameters;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LaunchParametersCallback implements Function1<DeeplinkData, Unit> {
    public static final LaunchParametersCallback INSTANCE = new LaunchParametersCallback();

    private LaunchParametersCallback() {}

    @Override
    public Unit invoke(DeeplinkData data) {
        LaunchParameters.Companion.applyDeeplinkData(data);
        return null;
    }
}
