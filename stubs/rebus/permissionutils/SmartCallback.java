// Stand-in for rebus PermissionUtils (not served): the answer to PermissionManager.ask.
package rebus.permissionutils;

public interface SmartCallback {
    void result(boolean allPermissionsGranted, boolean somePermissionsDeniedForever);
}
