/*
 * Robolectric tests of the permission flows, driven through GameHost: bridge actions or direct
 * activity calls start a request, and host events answer it as granted or denied. Each step is
 * checked against the host's output lines by prefix. Refusals show a "Permission needed" dialog
 * whose positive button opens the app's details settings or, when the system may still ask,
 * repeats the request.
 */
package com.fenrivel.base.permissions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fenrivel.base.constants.ManifestPermission;
import com.fenrivel.start.GameHost;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    /**
     * The output line the host prints when the app-details settings screen for this package is
     * opened.
     */
    private static final String SETTINGS = "activity android.settings.APPLICATION_DETAILS_SETTINGS package:com.fenrivel.vipspades";
    private GameHost host;

    @Before
    public void startGame() throws Exception {
        host = GameHost.start(null);
    }

    @After
    public void closeGame() {
        host.close();
    }

    private static void assertSaw(List<String> out, String line) {
        // Matches by prefix, and the whole output list is the failure message.
        assertTrue(out.toString(), out.stream().anyMatch(seen -> seen.startsWith(line)));
    }

    @Test
    public void notificationRequestAnswersWhenGrantedAndOffersSettingsWhenRefused() throws Exception {
        // Notifications are requested with request code 3.
        assertSaw(host.exec("enableNotifications", "[{\"openSettings\":false}]"),
                "permission request 3 " + Manifest.permission.POST_NOTIFICATIONS);
        // Granting answers the bridge callback with OK.
        assertSaw(host.host("permissions 3 granted"), "callback Messages1 OK");

        // Denied here so the second request is refused.
        shadowOf(host.app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Only the request code is checked here.
        assertSaw(host.exec("enableNotifications", "[{\"openSettings\":true}]"), "permission request 4 ");
        // With openSettings true a refusal shows the explanation dialog.
        assertSaw(host.host("permissions 4 denied"), "dialog \"Permission needed\" \"The app needs");
        assertSaw(host.host("dialog positive"), SETTINGS);
    }

    @Test
    public void voiceAndStorageRefusalsOpenSettingsOrAskAgain() throws Exception {
        // Voice uses request code 2, storage code 1.
        host.activity().requestPermission(ManifestPermission.VOICE);
        assertSaw(host.host("permissions 2 denied"), "dialog \"Permission needed\" \"Voice chat needs");
        // No rationale is allowed for voice, so the positive button opens settings.
        assertSaw(host.host("dialog positive"), SETTINGS);

        // The system can still ask for the camera, so the dialog offers to ask again.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        host.activity().requestPermission(ManifestPermission.STORAGE);
        assertSaw(host.host("permissions 1 denied"), "dialog \"Permission needed\" \"The app needs");
        // The positive button repeats request code 1, this time for WRITE_EXTERNAL_STORAGE.
        assertSaw(host.host("dialog positive"), "permission request 1 " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
