// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk 11.x, not served): only the members the app uses.
// What the interstitial and the rewarded ad share: with no ad network behind it, every load fills,
// and a show plays the ad through to its close; a show with no loaded ad fails as MAX reports it.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd implements MaxAd {
    static final int AD_NOT_READY = -24;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    abstract MaxAdListener listener();

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(() -> {
            ready = true;
            if (listener() != null) {
                listener().onAdLoaded(this);
            }
        });
    }

    public void showAd(String placement) {
        handler.post(() -> {
            MaxAdListener listener = listener();
            if (!ready) {
                if (listener != null) {
                    listener.onAdDisplayFailed(this, new MaxError() {
                        public int getCode() {
                            return AD_NOT_READY;
                        }

                        public String getMessage() {
                            return "Ad not ready";
                        }
                    });
                }
                return;
            }
            ready = false;
            if (listener != null) {
                listener.onAdDisplayed(this);
                played(listener);
                listener.onAdHidden(this);
            }
        });
    }

    /** What happens between the ad showing and its close. */
    void played(MaxAdListener listener) {
    }
}
