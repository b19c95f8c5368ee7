// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x, not served): only the members the app uses.
// A banner view: each load fills and reports loaded; with no ad network there is nothing to refresh.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout implements MaxAd {
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
