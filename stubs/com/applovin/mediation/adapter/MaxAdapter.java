// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, not served): only the members the Eltetor adapter uses.
package com.applovin.mediation.adapter;

import android.app.Activity;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter {
    enum InitializationStatus { INITIALIZING, INITIALIZED_SUCCESS, INITIALIZED_FAILURE, INITIALIZED_UNKNOWN, DOES_NOT_APPLY, NOT_INITIALIZED }

    interface OnCompletionListener {
        void onCompletion(InitializationStatus status, String message);
    }

    void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener);

    String getSdkVersion();

    String getAdapterVersion();

    void onDestroy();
}
