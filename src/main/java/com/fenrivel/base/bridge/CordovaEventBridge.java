/*
 * Raises a document event in the web view's JavaScript. For example, event name ready with data
 * {"a":1} sends window.cordova.fireDocumentEvent('ready',{"a":1}). Null data leaves out the second
 * argument.
 */
package com.fenrivel.base.bridge;

import androidx.annotation.Nullable;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class CordovaEventBridge {

    // MARK: - Functions

    public static void fireEvent(CordovaWebView webView, WindowEvent event, @Nullable JSONObject data) {
        if (data != null) {
            webView.sendJavascript("window.cordova.fireDocumentEvent('" + event.name + "',"  + data.toString() + ")");
        } else {
            webView.sendJavascript("window.cordova.fireDocumentEvent('" + event.name + "')");
        }
    }
}
