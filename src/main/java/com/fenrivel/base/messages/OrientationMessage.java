/*
 * Turns an orientation action parsed from bridge arguments into an Android requested orientation
 * for the activity. The constructor only stores its inputs, so nothing changes until
 * applyOrientation is called. The arguments and callback go to OrientationHandler, whose state
 * supplies the action. DEFAULT is resolved through a string resource.
 */
package com.fenrivel.base.messages;

import android.app.Activity;

import com.fenrivel.utils.device.orientation.OrientationBridgeAction;
import com.fenrivel.utils.device.orientation.OrientationHandler;
import com.fenrivel.vipspades.R;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

/**
 * Applies the orientation requested over the bridge to the activity.
 * DEFAULT falls back to the orientation configured in the DEFAULT_ORIENTATION resource.
 */
public class OrientationMessage {
    private Activity activity;
    private CallbackContext callback;
    private JSONArray args;
    private final String tag = OrientationMessage.class.getSimpleName();

    public OrientationMessage(Activity activity, CallbackContext callback, JSONArray args) {
        this.activity = activity;
        this.callback = callback;
        this.args = args;
    }

    /**
     * Apply orientation to activity
     */
    public void applyOrientation() {
        // The callback is handed to the handler here; applyOrientation itself does not report a
        // result through it.
        OrientationHandler handler = new OrientationHandler(args, callback);
        OrientationBridgeAction action = handler.state.orientation;
        // A null action leaves the current requested orientation untouched.
        if (action != null) {
            switch (action) {
                case LANDSCAPE:
                    // The sensor variants fix the axis but let the device rotate 180 degrees
                    // within it, so either landscape side can be shown.
                    activity.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case PORTRAIT:
                    activity.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case ALL:
                    // UNSPECIFIED hands the choice back to the system, so the screen may follow
                    // the device.
                    activity.setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case DEFAULT:
                    String defaultOrientation = activity.getString(R.string.DEFAULT_ORIENTATION);
                    // Only the exact lowercase values "landscape" and "portrait" pick an axis. Any
                    // other resource value unlocks orientation the same way ALL does.
                    switch (defaultOrientation) {
                        case "landscape":
                            activity.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            break;
                        case "portrait":
                            activity.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            break;
                        default:
                            activity.setRequestedOrientation(SCREEN_ORIENTATION_UNSPECIFIED);
                            break;
                    }

            }
        }
    }
}
