/*
 * Single no-argument callback that signals an operation has finished.
 */
package com.fenrivel.base.callbacks;

public interface CompletionCallback {

    void onCompleted();
}
