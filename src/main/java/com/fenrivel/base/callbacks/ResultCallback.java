/*
 * Callback with a success path (string result) and a failure path (message and integer code).
 */
package com.fenrivel.base.callbacks;

public interface ResultCallback {
    void complete(String result);
    void failed(String error, int code);
}
