// Stand-in for rebus PermissionUtils (not served): asks for permissions with ActivityCompat and
// answers the callback from the activity's onRequestPermissionsResult (handleResult).
package rebus.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static final int KEY_PERMISSION = 100;
    private static PermissionManager instance;

    private final List<String> permissions = new ArrayList<>();
    private SmartCallback callback;

    public static PermissionManager Builder() {
        instance = new PermissionManager();
        return instance;
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        for (PermissionEnum permission : permissions) this.permissions.add(permission.toString());
        return this;
    }

    public PermissionManager callback(SmartCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Answers at once when every permission is held, otherwise asks for the missing ones. */
    public void ask(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) {
            if (callback != null) callback.result(true, false);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), KEY_PERMISSION);
        }
    }

    /** A denied permission whose rationale may no longer be shown was denied forever. */
    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (instance == null || requestCode != KEY_PERMISSION) return;
        boolean granted = grantResults.length > 0;
        boolean deniedForever = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                deniedForever |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (instance.callback != null) instance.callback.result(granted, deniedForever);
    }
}
