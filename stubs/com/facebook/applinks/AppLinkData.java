// Stand-in for the Facebook SDK's AppLinkData: with no Facebook server to ask, no deferred app link
// is found, so the handler gets null (on a background thread, as in the SDK), unless a test has
// published the link that the server would hold for this install.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public final class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static Uri deferredTargetUri;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        Uri found = deferredTargetUri;
        new Thread(() -> completionHandler.onDeferredAppLinkDataFetched(found == null ? null : new AppLinkData(found))).start();
    }

    public static void publish(Uri targetUri) {
        deferredTargetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
