/*
 * Ad callback handle that the activity registers with its ads provider, holding that activity.
 */
package com.fenrivel.base.activities;

import com.fenrivel.external.ads.core.AdsHandle;

public final class UIActivityAdListener implements AdsHandle
{
    public final UIActivity activity;

    public UIActivityAdListener(final UIActivity activity)
    {
        this.activity = activity;
    }
}
