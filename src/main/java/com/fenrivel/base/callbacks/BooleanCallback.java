/*
 * Single callback that reports one boolean result to its caller.
 */
package com.fenrivel.base.callbacks;

public interface BooleanCallback {

    void onResult(boolean isSet);
}
