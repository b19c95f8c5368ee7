/*
 * Receives an HTTP task's outcome: status code, body text and any caught exception, each possibly
 * null.
 */
package com.fenrivel.base.network;

public interface RequestCallback {
    void onResponse(Integer responseCode, String response, Exception error);
}
