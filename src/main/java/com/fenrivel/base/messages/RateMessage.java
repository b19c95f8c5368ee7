package com.fenrivel.base.messages;

import android.app.Activity;
import android.content.Context;

import com.fenrivel.utils.helpers.DialogHelper;
import com.fenrivel.utils.helpers.StoreOpener;
import com.fenrivel.vipspades.R;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Handles the "rate" bridge action: asks the player to rate the game and, if they agree, opens
 * the game's store page. Answers success when the store opens, an error when the player declines.
 */
public class RateMessage {
    private final Activity activity;
    private final Context context;
    private final CallbackContext callback;
    private final JSONArray args;

    public RateMessage(Activity activity, Context context, CallbackContext callback, JSONArray args) {
        this.activity = activity;
        this.context = context;
        this.callback = callback;
        this.args = args;
    }

    public void showRateDialog() {
        activity.runOnUiThread(() -> DialogHelper.showDialog(
            context.getString(R.string.alert_title_Rate),
            context.getString(R.string.alert_message_Rate),
            context.getString(R.string.alert_button_Rate),
            this::openStore,
            context.getString(R.string.alert_button_Later),
            () -> callback.error("Rating declined"),
            activity,
            activity.isFinishing()
        ));
    }

    private void openStore() {
        StoreOpener.INSTANCE.openStore(activity);
        callback.success();
    }
}
