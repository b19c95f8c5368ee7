// Stand-in for SafeDK's injected wrapper (a build plugin adds it to the real app): destroys the MAX view
// it wraps.
package com.safedk.android.internal.special;

import com.applovin.mediation.ads.MaxAdView;

public class SpecialsBridge {
    public static void maxAdViewDestroy(MaxAdView view) {
        view.destroy();
    }
}
