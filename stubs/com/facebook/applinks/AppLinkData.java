// Stand-in for the Facebook SDK's AppLinkData: with no Facebook server to ask, no deferred app link
// is found, so the handler gets null (on a background thread, as in the SDK).
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public final class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        new Thread(() -> completionHandler.onDeferredAppLinkDataFetched(null)).start();
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
