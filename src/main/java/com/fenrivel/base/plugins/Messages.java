/*
 * Receives JavaScript bridge messages from the Cordova web view and routes each one by its action
 * name to a handler that either acts directly or hands off to the hosting UIActivity or a helper
 * object. execute runs first for every message, logs it and picks one handler by exact string
 * match. Handlers read their inputs from args, usually a JSON object at index 0 or plain strings
 * at indices 0 and 1. Many handlers cast the current activity to UIActivity, so the plugin depends
 * on being hosted by that activity, and a ClassCastException follows otherwise. Replies go back
 * through the CallbackContext, though some handlers leave that to the helper they create and
 * others send nothing. The two static helpers at the end route activity starts and custom-tab
 * launches through SafeDK's ad-click detection.
 */
package com.fenrivel.base.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import app.logging.LogFilesKt;

import com.fenrivel.base.activities.DebugViewActivity;
import com.fenrivel.base.activities.InitialActivity;
import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.firebase.FirebaseTracker;
import com.fenrivel.base.fragments.OnboardingDialog;
import com.fenrivel.base.messages.AppInfoMessageHandler;
import com.fenrivel.base.messages.AttributionMessageHandler;
import com.fenrivel.base.messages.NotificationStatusSender;
import com.fenrivel.base.messages.RateMessage;
import com.fenrivel.base.messages.RegisterMessage;
import com.fenrivel.base.messages.ShareMessage;
import com.fenrivel.base.messages.CustomTabLauncher;
import com.fenrivel.base.messages.TwitterMessage;
import com.fenrivel.base.messages.ads.AdsMessage;
import com.fenrivel.base.notifications.LocalNotificationData;
import com.fenrivel.base.notifications.LocalNotificationMessage;
import com.fenrivel.base.notifications.NotificationScheduler;
import com.fenrivel.base.social.GoogleSignIn;
import com.fenrivel.base.store.Store;
import com.fenrivel.base.store.messages.StoreActions;
import com.fenrivel.base.store.messages.StoreArgsBuy;
import com.fenrivel.base.store.messages.StoreGetArgs;
import com.fenrivel.base.store.messages.StoreMessage;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.AppConfig;
import com.google.gson.Gson;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plugin instance serves every action, and its only state of its own is the web view saved at
 * initialize.
 */
public class Messages extends CordovaPlugin {
    /**
     * Set in initialize and used only by admob, which passes its Android view on to AdsMessage.
     */
    private CordovaWebView webView;

    /**
     * Cordova calls this before any execute, so webView is set by the time admob needs it.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.webView = webView;
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Every message is logged with its raw args before dispatch, including the ones rejected
        // by the default branch.
        LogFilesKt.logActivityMessage(cordova.getActivity(), "Client message execute with action -> " + action + " args -> " + args, false);

        // Matching is exact and case-sensitive, and the action names sent from JavaScript don't
        // always equal the method names, so find a handler by its case label.
        switch (action) {
            case "user": {
                user(args, callbackContext);
                break;
            }
            case "guest": {
                login(args, callbackContext);
                break;
            }
            case "splashScreen": {
                splashScreen(args, callbackContext);
                break;
            }
            case "twitter": {
                twitter(args, callbackContext);
                break;
            }
            case "google": {
                google(args, callbackContext);
                break;
            }
            case "event": {
                event(args, callbackContext);
                break;
            }
            case "quit": {
                quit(args, callbackContext);
                break;
            }
            case "logout": {
                logout(args, callbackContext);
                break;
            }
            case "restart": {
                restart(args, callbackContext);
                break;
            }
            case "mobileUser": {
                mobileUser(args, callbackContext);
                break;
            }
            case "enableNotifications": {
                enableNotifications(args, callbackContext);
                break;
            }
            case "vivox": {
                voiceChat(args, callbackContext);
                break;
            }
            case "gameCenter": {
                gameCenter(args, callbackContext);
                break;
            }
            case "admob": {
                admob(args, callbackContext);
                break;
            }
            case "rate": {
                rate(args, callbackContext);
                break;
            }
            case "facebook": {
                facebook(args, callbackContext);
                break;
            }
            case "helpShift": {
                helpShift(args, callbackContext);
                break;
            }
            case "getDeviceInfo": {
                getDeviceInfo(args, callbackContext);
                break;
            }
            case "nativeInvite": {
                nativeInvite(args, callbackContext);
                break;
            }
            case "open": {
                openInternalPage(args, callbackContext);
                break;
            }
            case "store": {
                store(args, callbackContext);
                break;
            }
            case "orientation": {
                orientation(args, callbackContext);
                break;
            }
            case "voiceRecorder": {
                record(args, callbackContext);
                break;
            }
            case "userExperienceUpdate": {
                userExperienceUpdate(args, callbackContext);
                break;
            }
            case "showOnboarding": {
                showOnboarding(args, callbackContext);
                break;
            }
            case "setItem": {
                setItem(args, callbackContext);
                break;
            }
            case "getItem": {
                getItem(args, callbackContext);
                break;
            }
            case "removeItem": {
                removeItem(args, callbackContext);
                break;
            }
            case "devLog": {
                devLog(args, callbackContext);
                break;
            }
            case "trackError": {
                trackError(args, callbackContext);
                break;
            }
            case "consumeParameter": {
                consumeParameter(args, callbackContext);
                break;
            }
            case "tamatem": {
                tamatem(args, callbackContext);
                break;
            }
            case "localNotification": {
                localNotification(args, callbackContext);
                break;
            }
            case "actionPoint": {
                actionPoint(args, callbackContext);
                break;
            }
            case "cordovaLoaded": {
                cordovaLoaded(args, callbackContext);
                break;
            }
            case "openExternalUrl": {
                openExternalUrl(args, callbackContext);
                break;
            }
            // Returning false makes Cordova treat the action as unrecognised, and no handler runs.
            default: {
                LogFilesKt.logActivityMessage(cordova.getActivity(), "Unknown message!", false);

                return false;
            }
        }

        // true only means the action was recognised; the handler may reply later, report an error,
        // or send no reply.
        return true;
    }

    public void cordovaLoaded(final JSONArray args, final CallbackContext callbackContext) {

    }

    /**
     * Reads the "point" field of the object at index 0. Only "myProfile" becomes a Firebase event,
     * with no parameters; any other point is just logged. No reply is sent either way.
     */
    public void actionPoint(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject dataJSON = args.getJSONObject(0);
        String point = dataJSON.getString("point");

        switch (point) {
            case "myProfile": {
                FirebaseTracker.logEvent("opened_my_profile",null);
                break;
            }
            default: {
                LogFilesKt.logActivityMessage(cordova.getActivity(), "Received unknown action point", false);
                break;
            }
        }
    }

    /**
     * The object at index 0 is turned back into text so Gson can parse it into a
     * LocalNotificationMessage holding an action and the notification data.
     */
    public void localNotification(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Gson gson = new Gson();
        String messageJSON = args.getJSONObject(0).toString();
        LocalNotificationMessage message = gson.fromJson(messageJSON, LocalNotificationMessage.class);

        // For "set", any notification with the same id is cancelled before scheduling, so setting
        // an id again replaces the old one instead of adding a second. Actions other than "set"
        // and "remove" do nothing, and no reply is sent.
        if (message.getAction().equals("set")) {
            LocalNotificationData data = message.getNotificationData();
            NotificationScheduler.cancelNotifications(cordova.getActivity(), data.getNotificationId());
            NotificationScheduler.scheduleNotification(cordova.getActivity().getApplicationContext(), data.getShowAfterMilliseconds(), data.getTitle(), data.getText(), data.getNotificationId(), data.getForwardTo(), data.getData());
        } else if (message.getAction().equals("remove")) {
            NotificationScheduler.cancelNotifications(cordova.getActivity(), message.getNotificationData().getNotificationId());
        }
    }

    /**
     * Forwards the raw args and the callback unchanged to the hosting UIActivity.
     */
    public void user(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        ((UIActivity) cordova.getActivity()).handleUserRequest(args, callbackContext);
    }

    /**
     * RegisterMessage is built with the application context, callback and args, and nothing else
     * is done with the object here.
     */
    public void login(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        new RegisterMessage(cordova.getActivity().getApplicationContext(), callbackContext, args);
    }

    public void facebook(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        ((UIActivity) cordova.getActivity()).handleFacebookRequest(args, callbackContext);
    }

    /**
     * Passes both the activity and the web view's Android view along with the callback and args.
     */
    public void admob(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        new AdsMessage().execute(callbackContext, args, cordova.getActivity(), webView.getView());
    }

    /**
     * The rate dialog is requested first, then the event is logged whether or not the user goes on
     * to rate.
     */
    public void rate(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        new RateMessage(cordova.getActivity(), cordova.getActivity().getApplicationContext(), callbackContext, args).showRateDialog();

        //Firebase - User about to Rate
        FirebaseTracker.logEvent("user_about_to_rate", null);
    }

    /**
     * Only the "action" string of the object at index 0 reaches the shared GoogleSignIn instance,
     * together with the callback.
     */
    public void google(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String action = args.getJSONObject(0).getString("action");

        GoogleSignIn.instance.execute(action, callbackContext);
    }

    /**
     * Spaces are stripped from the event name, so "load failed" is logged as "loadfailed".
     */
    public void trackError(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject dataJSON = args.getJSONObject(0);
        String name = dataJSON.getString("name").replace(" ", "");

        // If "data" is missing or isn't valid JSON text, the catch still logs the event, only
        // without parameters; a failure inside jsonToBundle lands there too.
        try {
            String data = dataJSON.getString("data");
            JSONObject dataJson = new JSONObject(data);
            FirebaseTracker.logEvent(name, jsonToBundle(dataJson));
        } catch (Exception ex) {
            FirebaseTracker.logEvent(name, null);
        }
    }


    /**
     * Copies each top-level key into the Bundle as a string. getString turns other values into
     * their text, so {"code":404,"ok":true} gives "code"="404" and "ok"="true", and nested objects
     * or arrays arrive as JSON text. An empty object gives an empty Bundle.
     */
    public static Bundle jsonToBundle(JSONObject jsonObject) throws  JSONException {
        Bundle bundle = new Bundle();

        Iterator<String> iter = jsonObject.keys();

        while (iter.hasNext()) {
            String key = iter.next();
            String value = jsonObject.getString(key);
            bundle.putString(key, value);
        }

        return bundle;
    }

    public void twitter(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // splashShown is set on UIActivity before the TwitterMessage is built with both the
        // application context and the activity.
        UIActivity.splashShown = Boolean.TRUE;

        new TwitterMessage(cordova.getActivity().getApplicationContext(), cordova.getActivity(), callbackContext, args);
    }

    public void tamatem(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        new CustomTabLauncher().handle(callbackContext, args, cordova.getActivity(), null);
    }

    /**
     * Only the "action" string goes to the activity; the callback is unused here, so no reply is
     * sent.
     */
    public void splashScreen(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject dataJSON = args.getJSONObject(0);
        String action = dataJSON.getString("action");

        ((UIActivity) cordova.getActivity()).handleSplashAction(action);
    }

    /**
     * AttributionMessageHandler gets the application context and args but not the callback, so
     * nothing is sent back from here.
     */
    public void event(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        new AttributionMessageHandler(cordova.getActivity().getApplicationContext(), args);
    }

    /**
     * The activity is finished first, then success is sent, the event logged and scheduleExit
     * called on the same activity object, which still exists after finish() returns.
     */
    public void quit(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        cordova.getActivity().finish();

        callbackContext.success();

        //Firebase - Closed the application
        FirebaseTracker.logEvent("closed_the_application", null);

        ((UIActivity)cordova.getActivity()).scheduleExit();
    }

    public void logout(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        ((UIActivity) cordova.getActivity()).handleLogoutRequest(args, callbackContext);
    }

    /**
     * InitialActivity is started through the ad-check helper before this activity is finished, and
     * success is sent right away.
     */
    public void restart(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Intent intent = new Intent(cordova.getActivity(), InitialActivity.class);
        startActivityWithAdCheck(cordova.getActivity(), intent);
        cordova.getActivity().finish();

        callbackContext.success();
    }

    public void mobileUser(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // The reply is left to NotificationStatusSender, which is given the callback and the
        // activity.
        new NotificationStatusSender(callbackContext, (UIActivity)cordova.getActivity()).sendNotificationsStatus();
    }

    public void voiceChat(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        ((UIActivity) cordova.getActivity()).handleVoiceChatRequest(args, callbackContext);
    }

    /**
     * As with splashScreen, only the "action" string reaches the activity and no reply is sent.
     */
    public void gameCenter(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject dataJSON = args.getJSONObject(0);
        String action = dataJSON.getString("action");

        ((UIActivity) cordova.getActivity()).handleGameCenterRequest(action);
    }

    public void enableNotifications(final JSONArray args, final CallbackContext callbackContext) {
        ((UIActivity) cordova.getActivity()).handlePushRequest(args, callbackContext);
    }

    public void helpShift(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        ((UIActivity) cordova.getActivity()).handleHelpshiftRequest(args, callbackContext);
    }

    public void getDeviceInfo(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // args are ignored; AppInfoMessageHandler is given only the callback.
        new AppInfoMessageHandler(callbackContext).sendAppInfo();
    }

    public void nativeInvite(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        new ShareMessage(cordova.getActivity().getApplicationContext(), cordova.getActivity(), callbackContext, args);
    }

    /**
     * Only the "manageSubscriptions" action is handled, by opening Google Play's subscription
     * management page with ACTION_VIEW through the ad-check helper. Any other action is ignored,
     * and no reply is sent in either case.
     */
    public void openInternalPage(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject dataJSON = args.getJSONObject(0);
        String action = dataJSON.getString("action");

        if (action.equals("manageSubscriptions")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
            startActivityWithAdCheck(cordova.getActivity(), intent);
        }
    }

    /**
     * Unlike most handlers, the URL is the plain string at index 0, not a field of an object.
     * success is sent as soon as the launch has been requested, without waiting on the tab.
     */
    public void openExternalUrl(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        launchUrlWithAdCheck(customTabsIntent, cordova.getActivity(), Uri.parse(args.getString(0)));

        callbackContext.success();

        FirebaseTracker.logEvent("opened_external_url", null);
    }

    /**
     * Parsing takes two steps: Gson reads the object at index 0 into a StoreMessage whose args
     * field is itself JSON text, and that text is parsed again into the type for the chosen
     * action.
     */
    public void store(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Gson gson = new Gson();
        String messageJSON = args.getJSONObject(0).toString();
        StoreMessage message = gson.fromJson(messageJSON, StoreMessage.class);

        // Actions are compared with the StoreActions values. GET and BUY need args, the other two
        // only pass the callback to the Store singleton, and an unmatched action does nothing.
        if (message.getAction().equals(StoreActions.GET.getValue())) {
            String argsJSON = message.getArgs();
            StoreGetArgs listArgs = gson.fromJson(argsJSON, StoreGetArgs.class);

            Store.Companion.getInstance().get(listArgs.getProductIds(), callbackContext);
        } else if (message.getAction().equals(StoreActions.BUY.getValue())) {
            String argsJSON = message.getArgs();
            StoreArgsBuy buyArgs = gson.fromJson(argsJSON, StoreArgsBuy.class);

            Store.Companion.getInstance().processBuyInAppProduct(buyArgs.getStoreId(),
                    buyArgs.getType(), buyArgs.getItemId(), buyArgs.getProductId(),
                    buyArgs.getReceiverUserId(), buyArgs.getExchangeData(),
                    buyArgs.getGroup(), callbackContext);
        } else if (message.getAction().equals(StoreActions.FINISH_TRANSACTIONS.getValue())) {
            Store.Companion.getInstance().finishedTransactions(callbackContext);
        } else if (message.getAction().equals(StoreActions.GET_ACTIVE_SUBSCRIPTIONS.getValue())) {
            Store.Companion.getInstance().getActiveSubscriptions(callbackContext);
        }
    }

    public void orientation(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        ((UIActivity) cordova.getActivity()).handleOrientationRequest(args, callbackContext);
    }

    public void record(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        ((UIActivity) cordova.getActivity()).handleVoiceRecorderRequest(args, callbackContext);
    }

    public void userExperienceUpdate(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    }

    public void showOnboarding(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // execute runs on the bridge thread; the dialog is made and shown on the UI thread.
        cordova.getActivity().runOnUiThread(() -> {
            Dialog onboardingDialog = new OnboardingDialog(cordova.getActivity());

            // success is sent only when the dialog is dismissed, so the caller waits until the
            // user closes it.
            onboardingDialog.setOnDismissListener(di -> callbackContext.success());

            onboardingDialog.show();
        });
    }

    /**
     * Key and value are plain strings at indices 0 and 1, stored through AppConfig.
     */
    public void setItem(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String key = args.getString(0);
        String value = args.getString(1);

        AppConfig.INSTANCE.setString(key, value);
        callbackContext.success();
    }

    public void getItem(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String key = args.getString(0);
        String value = AppConfig.INSTANCE.getString(key);

        // An empty string counts as missing, so a value stored as "" is reported with the same
        // error as a key that was never set.
        if (!value.isEmpty()) {
            callbackContext.success(value);
        } else {
            callbackContext.error("Failed to get " + key + " from app storage");
        }
    }

    /**
     * success is sent after the removal call whether or not the key existed.
     */
    public void removeItem(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String key = args.getString(0);
        AppConfig.INSTANCE.remove(key);

        callbackContext.success();
    }

    /**
     * Opens DebugViewActivity through the ad-check helper; args are ignored.
     */
    public void devLog(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Intent intent = new Intent(cordova.getActivity(), DebugViewActivity.class);
        startActivityWithAdCheck(cordova.getActivity(), intent);

        callbackContext.success();
    }

    /**
     * The key is the plain string at index 0. Unknown keys are only logged, and no reply is sent
     * for any key.
     */
    public void consumeParameter(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String key = args.getString(0);

        // Matching is case-sensitive, so both "forwardto" and "forwardTo" are listed and both
        // clear the action. Consuming a parameter sets it to an empty string.
        switch (key) {
            case "affiliateid": {
                LaunchParameters.Companion.setCampaign("");
                break;
            }
            case "forwardto": {
                LaunchParameters.Companion.setAction("");
                break;
            }
            case "forwardTo": {
                LaunchParameters.Companion.setAction("");
                break;
            }
            case "data": {
                LaunchParameters.Companion.setPayload("");
                break;
            }
            default: {
                LogFilesKt.logActivityMessage(cordova.getActivity(), "Unknown consumed launch parameter!", false);
                break;
            }
        }
    }

    // Starts the activity after letting SafeDK inspect the intent for ad clicks
    public static void startActivityWithAdCheck(Activity activity, Intent intent) {

        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without starting anything, after the log line above has already
        // been written.
        if (intent == null) {
            return;
        }
        // The intent goes to detectAdClick with the "org.apache.cordova" tag before the activity
        // is started.
        BrandSafetyUtils.detectAdClick(intent, "org.apache.cordova");
        activity.startActivity(intent);
    }

    // Opens the url in a custom tab after letting SafeDK inspect it for ad clicks
    public static void launchUrlWithAdCheck(CustomTabsIntent intent, Context context, Uri url) {

        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V");
        // A null url returns without launching, though the log line above has already been
        // written.
        if (url == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(url, "org.apache.cordova");
        intent.launchUrl(context, url);
    }
}
