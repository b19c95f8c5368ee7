// Stand-in for the emulator-detector library the app imports under this name (not served): tells an
// emulator by the build properties that the Android emulators and Genymotion report; a device whose
// Android ID is among the added ids counts as a real device.
package lib.device.emulator.detector;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class EmulatorDetector {
    private static final String TAG = "EmulatorDetector";

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private final Context context;
    private final List<String> ids = new ArrayList<>();
    private boolean debug;

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    public EmulatorDetector setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public EmulatorDetector addIds(List<String> authorizedIds) {
        ids.addAll(authorizedIds);
        return this;
    }

    public void detect(OnEmulatorDetectorListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        boolean emulator = !ids.contains(androidId) && (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu") || Build.PRODUCT.startsWith("sdk"));
        if (debug) {
            Log.d(TAG, "isEmulator: " + emulator);
        }
        listener.onResult(emulator);
    }
}
