// Stand-in for SafeDK's injected start hook: SafeDK itself is not part of this build, so there is nothing to start.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
