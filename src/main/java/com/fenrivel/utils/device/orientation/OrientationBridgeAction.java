/*
 * An enum of four orientation choices: PORTRAIT, LANDSCAPE, ALL and DEFAULT.
 */
package com.fenrivel.utils.device.orientation;

public enum OrientationBridgeAction {
    PORTRAIT,
    LANDSCAPE,
    ALL,
    DEFAULT
}
