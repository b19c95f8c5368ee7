// Stand-in for the Facebook SDK's FacebookDialogBase: show starts the dialog screen for a result
// under the dialog's request code; the result comes back through the registered CallbackManager.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    public static final String EXTRA_ERROR = "error_message";

    protected final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    protected abstract Intent createIntent(CONTENT content);

    protected abstract RESULT parseResult(Intent data);

    /**
     * If the manager is not a CallbackManagerImpl, the cast fails with ClassCastException. The SDK
     * throws a FacebookException here.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data == null ? "Dialog failed" : data.getStringExtra(EXTRA_ERROR)));
            } else {
                callback.onSuccess(parseResult(data));
            }
            return true;
        });
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(createIntent(content), requestCode);
    }
}
