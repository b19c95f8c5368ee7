// Stand-in for the Facebook SDK's ShareDialog: opens the Facebook share screen with the link.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every mode opens the same FacebookActivity here, while the SDK picks a native, web or feed
     * dialog by mode.
     */
    public void show(ShareLinkContent content, Mode mode) {
        Intent intent = new Intent()
                .setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra("content_url", String.valueOf(content.getContentUrl()))
                .putExtra("mode", mode.name());
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }
}
