package com.fenrivel.base.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public class ShareHelper {
    /**
     * Shares the text as plain text. With a scheme (e.g. "whatsapp"), the app that opens that
     * scheme's links gets it directly when installed; otherwise the share chooser opens.
     */
    public static void share(String text, String scheme, Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        if (scheme != null && !scheme.isEmpty()) {
            ResolveInfo app = activity.getPackageManager()
                    .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://")), 0);
            Intent direct = app == null ? null : new Intent(send).setPackage(app.activityInfo.packageName);
            if (direct != null && direct.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(direct);
                return;
            }
        }
        activity.startActivity(Intent.createChooser(send, null));
    }
}
