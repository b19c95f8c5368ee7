// Stand-in for rebus PermissionUtils (com.github.rebus007:PermissionUtils, not served): the
// permissions the app asks for through PermissionManager.
package rebus.permissionutils;

import android.Manifest;

public enum PermissionEnum {
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }
}
