/*
 * Mutable holder for the parsed orientation; null until a value is assigned.
 */
package com.fenrivel.utils.device.orientation;

public class OrientationState {

    public OrientationBridgeAction orientation;
}
