// Stand-in for the Vivox SDK's JniHelpers (the Vivox SDK can't be had): init keeps the application
// context the native side works with. The stand-in's native side is the Java VivoxNativeCaller in
// stubs/, so the named libraries are only noted, not loaded.
package com.vivox.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class JniHelpers {
    private static Context context;
    private static List<String> libraries;

    public static void init(Context context, Object options, String[] libraries) {
        JniHelpers.context = context.getApplicationContext();
        JniHelpers.libraries = Arrays.asList(libraries);
    }
}
