/*
 * Mutable box for one parsed support action, null until set.
 */
package com.fenrivel.base.support;

public class BridgeActionHolder {
    public HelpshiftBridgeAction action;
}
