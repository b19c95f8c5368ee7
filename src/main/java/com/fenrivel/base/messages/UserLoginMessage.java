/*
 * The constructor only stores its inputs, and initialize must be called with a HelpshiftSupport to
 * run the steps. initialize first records the session login from args. It then shares the push
 * token and tracks a notification open. Next it may send a first-launch attribution event, updates
 * user identities and resets launch parameters. Last it starts the ads SDK. When the ads SDK
 * reports completion, onInitialized queues rewarded and interstitial loads on the UI thread.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.util.Log;

import analytics.attribution.model.AttributionSdk;
import analytics.attribution.model.EventPayload;
import support.helpdesk.HelpshiftSdk;

import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.analytics.deltadna.DeltaEvent;
import com.fenrivel.base.analytics.deltadna.DeltaEventRequestMethod;
import com.fenrivel.base.analytics.deltadna.DeltaRequestSender;
import com.fenrivel.base.support.HelpshiftSupport;
import com.fenrivel.external.ads.core.AdsProvider;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.utils.helpers.NativeConfig;
import com.fenrivel.utils.notifications.NotificationHelper;
import com.fenrivel.utils.notifications.PushTokenUpdater;
import com.fenrivel.base.user.CurrentUserData;
import com.fenrivel.base.user.UserSessionManager;

import java.util.HashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.Unit;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.koin.java.KoinJavaComponent;

import static app.logging.LogFilesKt.logActivityMessage;

/**
 * Runs the setup that follows login: registers the push token, sends the attribution
 * event, resets launch parameters and initializes the ads SDK.
 */
public class UserLoginMessage {
    private CallbackContext callback;
    private JSONArray args;
    private Activity activity;

    /**
     * Lazy Koin injections; each instance is looked up on its first getValue call.
     */
    private Lazy<AttributionSdk> attributionSdk = KoinJavaComponent.inject(AttributionSdk.class);
    private Lazy<AdsProvider> adsManager = KoinJavaComponent.inject(AdsProvider.class);

    public UserLoginMessage(Activity activity, CallbackContext callback, JSONArray args) {
        this.activity = activity;
        this.callback = callback;
        this.args = args;
    }

    private void loadRewardedVideo(String handle, String unit, Map<String, String> metadata){
        adsManager.getValue().loadRewarded(
                handle,
                unit,
                activity,
                metadata,
                () -> null,
                status -> null);
        Log.d("Ads","Loading Rewarded video with id: " + unit);
    }

    private void loadInterstitial(){
        adsManager.getValue().loadInterstitial(NativeConfig.getInstance().getAdInterstitialId(),activity);
    }

    /**
     * Each load is posted with runOnUiThread, so it runs on the UI thread whatever thread invokes
     * this completion callback. The null return stands for Kotlin Unit.
     */
    private Unit onInitialized(String uid){
        Log.d("Ads", "Init successfully");
        // Load Rewarded Videos
        for(String handle : NativeConfig.getInstance().getAdRewardedVideoIds().keySet()){
            Map<String, String> metadata = new HashMap<>();
            // Example: an entry "coins" mapped to "unitA" loads unit "unitA" with metadata
            // data=coins and userId=uid.
            metadata.put("data",handle);
            metadata.put("userId",uid);
            String videoId = NativeConfig.getInstance().getAdRewardedVideoIds().get(handle);
            activity.runOnUiThread(() -> loadRewardedVideo(handle,videoId,metadata));
        }
        // Load Interstitial
        Log.d("Ads", "Loading Interstitial video");
        activity.runOnUiThread(() -> loadInterstitial());
        return null;
    }

    public void initialize(HelpshiftSupport helpshiftSupport) {
        UserSessionManager userSession = UserSessionManager.INSTANCE;

        // Login is recorded first, so the user data read later in this method comes after it.
        userSession.login(args);

        PushTokenUpdater pushTokenUpdater =
                new PushTokenUpdater(activity);
        NotificationHelper notificationHelper =
                new NotificationHelper(activity);

        final String token = AppConfig.INSTANCE.getFirebaseToken();
        // Without a stored Firebase token, the server, DeltaDNA, Helpshift and the attribution SDK
        // get no push token on this run.
        if (token != null) {
            logActivityMessage(activity, "DevicePushToken: " + token, false);

            pushTokenUpdater.sendTokenToServer(token);
            pushTokenUpdater.sendTokenToDeltaDna(token);
            HelpshiftSdk.setPushToken(activity, token);
            attributionSdk.getValue().setPushToken(activity, token);
        }
        notificationHelper.trackNotificationOpened();

        EventPayload eventPayload = attributionSdk.getValue().createEventPayload(activity);
        CurrentUserData currentUserData = userSession.getUserData();
        // The attribution event goes to DeltaDNA only on a first-time launch with a non-empty
        // event name. The flag is cleared at the end of this method, so this check must stay
        // before that point.
        if (!eventPayload.getName().isEmpty() && AppConfig.INSTANCE.isFirstTimeLaunch()) {
            DeltaEvent deltaEventData = new DeltaEvent(
                    eventPayload.getName(),
                    eventPayload.getPayload(),
                    null,
                    null,
                    currentUserData.getAnalytics().getSessionId(),
                    currentUserData.getAnalytics().getUserId()
            );
            new DeltaRequestSender().send(activity, DeltaEventRequestMethod.POST, deltaEventData);
        }
        helpshiftSupport.updateUserIdentity();

        attributionSdk.getValue().setCustomerUserId(currentUserData.getAnalytics().getUserId());

        // The reset happens after attribution data is used. RegisterMessage reads campaign and
        // source from LaunchParameters, so later registrations see the reset values.
        LaunchParameters.Companion.reset();

        // The same profile id is the ads SDK user and the userId metadata on each rewarded load.
        String uid = userSession.getUserData().getUserProfile().getId();

        adsManager.getValue().initializeSdk(NativeConfig.getInstance().getAdsAppId(), activity, uid, false, () -> onInitialized(uid));

        // Clearing the flag last keeps isFirstTimeLaunch true for the attribution check above.
        if (AppConfig.INSTANCE.isFirstTimeLaunch()) {
            AppConfig.INSTANCE.setFirstTimeLaunch(false);
            UIActivity.splashShown = Boolean.TRUE;
        }
    }
}
