/*
 * Turns the first argument of a bridge call into an orientation value. The constructor keeps the
 * callback context and parses at once, so state is filled by the time it returns. Recognized
 * strings map to enum constants; anything else is only logged.
 */
package com.fenrivel.utils.device.orientation;

import app.logging.LogFilesKt;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class OrientationHandler {

    public OrientationState state = new OrientationState();
    public CallbackContext callbackContext;

    private final String logTag = "OrientationBridge";


    public OrientationHandler(JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        parseOrientation(args);
    }
    //region Orientation Request Processing Methods
    private void parseOrientation(JSONArray args) {
        try {
            // Matching is exact and case-sensitive. An unknown string, or a missing first argument
            // (its throw is caught below), leaves state.orientation as it was, which is null for a
            // new handler.
            String orientationValue = args.getString(0);
            switch (orientationValue) {
                case "portrait":
                    this.state.orientation = OrientationBridgeAction.PORTRAIT;
                    break;
                case "landscape":
                    this.state.orientation = OrientationBridgeAction.LANDSCAPE;
                    break;
                case "all":
                    this.state.orientation = OrientationBridgeAction.ALL;
                    break;

                default:
                    LogFilesKt.debugLog(this, "Received unknown orientation");
            }
        } catch (Exception ex) {
            LogFilesKt.debugLog(this, "Some or all of the arguments failed to process properly!");
        }
    }
    //endregion
}
