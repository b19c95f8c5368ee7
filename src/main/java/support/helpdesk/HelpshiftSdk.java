package support.helpdesk;

import android.content.Context;
import android.content.Intent;

import com.helpshift.Core;

/**
 * Hands push messages and the device push token to the Helpshift SDK.
 */
public class HelpshiftSdk {

    public static void handlePush(Context context, Intent intent) {
        Core.handlePush(context, intent);
    }

    public static void setPushToken(Context context, String token) {
        Core.registerDeviceToken(context, token);
    }
}
