/*
 * Hosts the Cordova web app and wires native services around it. onCreate shows a splash, starts a
 * loopback static web server and builds the keyboard, screen, webview, notification, support,
 * voice and store helpers. startApp then initialises Cordova and fetches an advertising id in the
 * background, and its result builds the start URL and loads the page. onResume merges launch
 * values from deep links, intent extras and a resource into the shared LaunchParameters that the
 * URL reads. The public handle methods answer web requests through Cordova callbacks, and the
 * banner ad is hidden or re-shown as the keyboard, recorder panel and configuration change.
 */
package com.fenrivel.base.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import analytics.attribution.model.AttributionSdk;
import app.logging.LogFilesKt;
import core.base.common.content.BundleStorage;
import platform.core.base.sdk.ScreenManagement;
import platform.core.base.sdk.banner.KeyboardWatcher;
import platform.core.base.webview.WebviewManagement;

import com.fenrivel.base.advertising.AdvertisingIdTask;
import com.fenrivel.base.voice.ui.VoiceRecorderManager;
import com.fenrivel.base.bridge.CordovaEventBridge;
import com.fenrivel.base.bridge.WindowEvent;
import com.fenrivel.base.commands.controllers.HideSplashScreenCommand;
import com.fenrivel.base.commands.controllers.AddSplashViewsCommand;
import com.fenrivel.base.constants.ManifestPermission;
import com.fenrivel.base.firebase.FirebaseTracker;
import com.fenrivel.base.messages.UserLoginMessage;
import com.fenrivel.base.messages.AuthCodeResponse;
import com.fenrivel.base.messages.AuthErrorResponse;
import com.fenrivel.base.messages.GameCenterMessageHandler;
import com.fenrivel.base.messages.HelpshiftMessageHandler;
import com.fenrivel.base.messages.LogoutMessageHandler;
import com.fenrivel.base.messages.OrientationMessage;
import com.fenrivel.base.messages.VoiceChatMessageHandler;
import com.fenrivel.base.messages.VoiceRecorderMessageHandler;
import com.fenrivel.base.permissions.PermissionResultHandler;
import com.fenrivel.base.social.FacebookConnect;
import com.fenrivel.base.social.GoogleSignIn;
import com.fenrivel.base.social.PlayGames;
import com.fenrivel.base.social.TwitterLogin;
import com.fenrivel.base.store.Store;
import com.fenrivel.base.support.HelpshiftSupport;
import com.fenrivel.base.support.SupportCallbacks;
import com.fenrivel.base.tasks.Command;
import com.fenrivel.base.tasks.CommandQueue;
import com.fenrivel.base.voice.chat.VoiceChatManager;
import com.fenrivel.external.ads.core.AdsProvider;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.AdBannerExtKt;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.utils.helpers.NativeConfig;
import com.fenrivel.utils.helpers.DateUtils;
import com.fenrivel.utils.helpers.DialogHelper;
import com.fenrivel.utils.helpers.SnackbarHelper;
import com.fenrivel.utils.notifications.NotificationHelper;
import com.fenrivel.utils.notifications.NotificationPermissionHelper;
import com.fenrivel.vipspades.R;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import fi.iki.elonen.SimpleWebServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import kotlin.Lazy;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import rebus.permissionutils.PermissionManager;

public class UIActivity extends CordovaActivity
{
    /**
     * Full page URL built by loadWebApp; it stays null until the advertising id arrives.
     */
    public String startUrl;
    /**
     * Static, so other code can ask whether the activity is between onStart and onStop.
     */
    public static Boolean isForeground = false;
    /**
     * Static splash state, set by handleSplashAction: true after "show", false after "hide".
     */
    public static Boolean splashShown  = false;
    /**
     * Advertising id without dashes, or the hashed ANDROID_ID when that id cannot be used; set in
     * fetchDeviceId before the page loads.
     */
    public String deviceId;
    public static CallbackContext pendingCallback = null; // Used for login with third-party management
    /**
     * Static, so the same server object is reachable from anywhere; assigned in onCreate and
     * stopped in onDestroy.
     */
    public static SimpleWebServer webServer;
    private FacebookConnect facebookConnect;
    /**
     * Koin Lazy handles: the instance is only resolved on the first getValue call, not in the
     * constructor.
     */
    private Lazy<AttributionSdk> attributionSdk;
    private Lazy<AdsProvider> adProvider;

    /**
     * The helpers from here down are created in onCreate, so any method that uses them must not
     * run before it.
     */
    private ScreenManagement screenManagement;
    private KeyboardWatcher keyboardWatcher;
    private NotificationPermissionHelper pushHandler;
    private NotificationHelper notificationManager;

    private HelpshiftSupport supportHandler;
    /**
     * Created only in loadWebApp, so it is null until the page starts loading; onPause checks for
     * that.
     */
    private VoiceChatManager voiceChatManager;
    private WebviewManagement webViewManager;
    private VoiceRecorderManager voiceRecorderManager;

    /**
     * Parsed from the local_notification raw resource; it stays null if reading or parsing fails,
     * and onPause passes it on as it is.
     */
    private JSONObject localNotificationConfig;
    private String defaultNotificationLang;

    /**
     * The manager and listener live from checkFlexibleUpdate until they are unregistered on
     * failure, when a download is ready, or in onDestroy.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateListener;

    private AudioManager audioManager;
    /**
     * Static switch read at every place here that may show the banner; it is false until something
     * assigns it.
     */
    public static boolean bannerEnabled = false;

    /**
     * Runs before onCreate, so only work that needs no Context belongs here; the two injections
     * are Lazy and resolve later.
     */
    public UIActivity()
    {
        this.facebookConnect = new FacebookConnect();
        this.attributionSdk = KoinJavaComponent.inject(AttributionSdk.class);
        this.adProvider = KoinJavaComponent.inject(AdsProvider.class);
    }

    // UI Methods

    private void refreshWebViewLayout()
    {
        // Called after the splash is hidden so the web view layout is recomputed.
        this.webViewManager.refresh(this.appView);
    }

    /**
     * Touch hook installed by handleVoiceRecorderRequest: while the recorder panel is visible, a
     * touch on the page sends the recording to that request's callback and may bring the banner
     * back. Returning false leaves the touch unconsumed, so the WebView still gets it.
     */
    private boolean onWebViewTouch(CallbackContext callbackContext, View view, MotionEvent motionEvent)
    {
        if (this.voiceRecorderManager.isPanelVisible())
        {
            this.voiceRecorderManager.sendRecording(callbackContext, this.appView.getView());
            // and show the ad when touched
            if (bannerEnabled)
            {
                AdBannerExtKt.showBanner(this, this.appView.getView(), this.adProvider.getValue(), NativeConfig.getInstance().getAdBannerId());
            }
        }
        return false;
    }

    // App initialization

    private void loadWebApp()
    {
        // Runs once the device id is known. LaunchParameters is read now, so only values set
        // before this point reach the URL. Example with target T, language "en", campaign "c1",
        // source "r1" and content "lobby":
        // T/index.html?device=android&lang=en&affiliateId=c1&devicePlatform=<STORE_PROVIDER>&referralId=r1#/lobby.
        final String webUrl = AppConfig.INSTANCE.getTargetUrl();
        final String lang = Locale.getDefault().getLanguage();
        final LaunchParameters.Companion params = LaunchParameters.Companion;

        this.startUrl = webUrl + "/index.html"
            + "?device=android" +
            "&lang=" + lang +
            "&affiliateId=" + params.getCampaign() +
            "&devicePlatform=" + this.getString(R.string.STORE_PROVIDER) +
            "&referralId=" + params.getSource() +
            "#/" + params.getContent();

        LogFilesKt.logActivityMessage(this, "URL: " + this.startUrl, false);
        this.loadUrl(this.startUrl);

        // The view is attached to the webview manager only after loadUrl has been issued on it.
        this.webViewManager.attach(this.appView.getView());

        // A black window background shows behind the web content while it draws.
        final ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        this.getWindow().setBackgroundDrawable(colorDrawable);

        this.screenManagement.hideSystemBars();

        // The keyboard listener and the voice chat manager both need the loaded appView, which is
        // why they are set up here and not in onCreate.
        this.keyboardWatcher.setVisibilityListener(this.appView.getView(), this::onKeyboardVisibilityChanged);
        this.voiceChatManager = new VoiceChatManager(this, this, this.appView);
    }

    private void showUpdateReadySnackbar()
    {
        // Stops further install-state callbacks so the snackbar is shown once per downloaded
        // update; its action runs completeUpdate.
        this.appUpdateManager.unregisterListener(this.installStateListener);
        SnackbarHelper.INSTANCE.showSnackbar(
            findViewById(android.R.id.content),
            getString(R.string.in_app_update_download_ready),
            getString(R.string.in_app_update_download_restart),
            getResources().getColor(R.color.loading_progress),
            this::completeUpdate
        );
    }

    /**
     * Called from every onResume. Later setters win: lowercase query keys override camelCase ones,
     * intent extras override URI values, and a non-empty AFFILIATE_ID resource overrides every
     * campaign. Example: URI affiliateId=A, extra affiliateId=B, resource C gives campaign C; with
     * an empty resource it is B.
     */
    private void handleLaunchIntent()
    {
        final Uri data = this.getIntent().getData();
        if (data != null)
        {
            // The deep link is reported to attribution before any parameter is read.
            this.attributionSdk.getValue().trackDeeplink(this, data);
            final String forwardTo = data.getQueryParameter("forwardTo");
            final String affiliateId = data.getQueryParameter("affiliateId");
            final String forwardToLowercase = data.getQueryParameter("forwardto");
            final String affiliateIdLowercase = data.getQueryParameter("affiliateid");
            final String referralId = data.getQueryParameter("referralId");
            final String extraData = data.getQueryParameter("data");
            final String route = data.getQueryParameter("route");
            final String promoCode = data.getQueryParameter("promoCode");
            String paramData = extraData;
            String paramForwardTo = forwardTo;

            // Example: promoCode=X sets payload {"promoCode":"X"} and action redeemPromoCode,
            // though a lowercase forwardto further down still replaces the action.
            if (promoCode != null)
            {
                // A promo code overrides forwardTo and data from the request
                final JSONObject json = new JSONObject();
                // A failed put leaves an empty JSON object, so the payload becomes "{}".
                try
                {
                    json.put("promoCode", promoCode);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                paramData = json.toString();
                paramForwardTo = "redeemPromoCode";
            }

            // Facebook deeplinks handling
            AppLinkData.fetchDeferredAppLinkData(this, (appLinkData) -> this.handleDeepLink(appLinkData));

            if (paramForwardTo != null)
            {
                LaunchParameters.Companion.setAction(paramForwardTo);
            }
            if (forwardToLowercase != null)
            {
                LaunchParameters.Companion.setAction(forwardToLowercase);
            }

            if (affiliateId != null)
            {
                LaunchParameters.Companion.setCampaign(affiliateId);
            }
            if (affiliateIdLowercase != null)
            {
                LaunchParameters.Companion.setCampaign(affiliateIdLowercase);
            }

            if (referralId != null)
            {
                LaunchParameters.Companion.setSource(referralId);
            }

            if (paramData != null)
            {
                LaunchParameters.Companion.setPayload(paramData);
            }

            if (route != null)
            {
                LaunchParameters.Companion.setContent(route);
            }
        }

        // Intent extras are read even when the intent has no URI, so a notification tap can still
        // carry an action, campaign, payload or route.
        if (this.getIntent().hasExtra("_ddCampaign"))
        {
            LaunchParameters.Companion.setTerm(this.getIntent().getStringExtra("_ddCampaign"));
        }
        if (this.getIntent().hasExtra("forwardTo"))
        {
            LaunchParameters.Companion.setAction(this.getIntent().getStringExtra("forwardTo"));
        }
        if (this.getIntent().hasExtra("forwardto"))
        {
            LaunchParameters.Companion.setAction(this.getIntent().getStringExtra("forwardto"));
        }

        if (this.getIntent().hasExtra("affiliateId"))
        {
            LaunchParameters.Companion.setCampaign(this.getIntent().getStringExtra("affiliateId"));
        }
        if (this.getIntent().hasExtra("affiliateid"))
        {
            LaunchParameters.Companion.setCampaign(this.getIntent().getStringExtra("affiliateid"));
        }
        if (this.getIntent().hasExtra("data"))
        {
            LaunchParameters.Companion.setPayload(this.getIntent().getStringExtra("data"));
        }
        if (this.getIntent().hasExtra("route"))
        {
            LaunchParameters.Companion.setContent(this.getIntent().getStringExtra("route"));
        }

        // Applied last so a build-time affiliate always takes precedence when it is set.
        final String affiliate = this.getResources().getString(R.string.AFFILIATE_ID);
        if (!affiliate.isEmpty())
        {
            LaunchParameters.Companion.setCampaign(affiliate);
        }
    }

    /**
     * The task's result arrives through deliverResult, which stores both ids in AppConfig and then
     * calls loadWebApp, so the page only loads after this callback.
     */
    private void fetchDeviceId()
    {
        new AdvertisingIdTask(this.getApplicationContext())
        {
            @Override
            public void deliverResult(Object result)
            {
                // Fallback id: a name-based UUID of the ANDROID_ID bytes with dashes removed,
                // always 32 hex characters and stable for the device.
                final String mobileId = UUID
                        .nameUUIDFromBytes(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).getBytes())
                        .toString().replace("-", "");
                try
                {
                    // A null or non-String result throws here, and the catch falls back to
                    // mobileId.
                    deviceId = ((String) result).replace("-", "");
                }
                catch (Exception e)
                {
                    LogFilesKt.logContextException(getApplicationContext(), e, false);
                    // Exception handling if the fetched device id is somehow invalid
                    deviceId = mobileId;
                }

                final AppConfig appConfig = AppConfig.INSTANCE;
                appConfig.setAdvertId(deviceId);
                appConfig.setMobileId(mobileId);

                loadWebApp();
            }
        }.execute();
    }

    /**
     * Reads the raw JSON with Gson and re-parses it into an org.json JSONObject, the type
     * scheduleFromJson takes in onPause.
     */
    private void loadLocalNotificationConfig()
    {
        try
        {
            this.defaultNotificationLang = getResources().getString(R.string.DEFAULT_LOCAL_NOTIFICATION_LANG);
            JsonElement config;
            InputStream inputStream = getResources().openRawResource(R.raw.local_notification);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            Gson gson = new Gson();
            config = gson.fromJson(
                reader,
                JsonObject.class
            );
            reader.close();
            this.localNotificationConfig = new JSONObject(config.toString());
        }
        catch (JSONException | IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The install-state listener is registered whatever the lookup result; onUpdateFailed removes
     * it again if the lookup fails.
     */
    private void checkFlexibleUpdate()
    {
        this.appUpdateManager = AppUpdateManagerFactory.create(this);
        this.installStateListener = this::onInstallStateChanged;

        Task<AppUpdateInfo> appUpdateInfoResult = this.appUpdateManager.getAppUpdateInfo();
        appUpdateInfoResult.addOnSuccessListener(this::handleUpdateInfo);
        appUpdateInfoResult.addOnFailureListener(this::onUpdateFailed);
        this.appUpdateManager.registerListener(this.installStateListener);
    }

    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo)
    {
        // Only a flexible update that is available starts a flow; 9001 is matched in
        // onActivityResult to report whether the user accepted.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE))
        {
            LogFilesKt.logActivityMessage(this, "Flexible update is available with version: " + appUpdateInfo.availableVersionCode(), false);
            try
            {
                this.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 9001);
            }
            catch (IntentSender.SendIntentException e)
            {
                LogFilesKt.logActivityException(this, e, false);
                e.printStackTrace();
            }
        }
    }

    private void onUpdateFailed(Exception e)
    {
        LogFilesKt.logActivityMessage(this, "Flexible update is failed: " + e.getMessage(), false);
        this.appUpdateManager.unregisterListener(this.installStateListener);
    }

    private void onInstallStateChanged(InstallState state)
    {
        // When the background download finishes, the user is offered a restart through the
        // snackbar.
        if (state.installStatus() == InstallStatus.DOWNLOADED)
        {
            this.showUpdateReadySnackbar();
        }
    }

    /**
     * finish closes the activity, then System.exit(0) ends the whole process at once instead of
     * leaving it cached.
     */
    private void exitApp()
    {
        finish();
        System.exit(0);
    }

    // Keyboard callbacks

    private void onKeyboardVisibilityChanged(boolean visible, int height)
    {
        this.keyboardWatcher.visible = visible;

        if (visible)
        {
            this.keyboardWatcher.height = height;

            AdBannerExtKt.hideBanner(this, this.appView.getView(), this.adProvider.getValue(), false);
        }
        else
        {
            this.keyboardWatcher.height = 0;

            if (bannerEnabled)
            {
                AdBannerExtKt.showBanner(this, this.appView.getView(), this.adProvider.getValue(), NativeConfig.getInstance().getAdBannerId());
            }
            else
            {
                this.screenManagement.hideSystemBars();
            }
        }

        // Offset the main content by the given height
        this.webViewManager.adjustLayout(this.appView.getView(), height, Gravity.TOP);
    }

    /**
     * Given to VoiceRecorderManager; when it reports ads no longer visible, the banner is re-shown
     * if enabled.
     */
    private void onAdsStateChanged(boolean visible)
    {
        if (!visible && bannerEnabled)
        {
            AdBannerExtKt.showBanner(this, this.appView.getView(), this.adProvider.getValue(), NativeConfig.getInstance().getAdBannerId());
        }
    }

    /**
     * Runs on every resume, so a download that finished while the app was in the background still
     * gets its restart snackbar, and an update flow already in progress is started again with the
     * same 9001 request code.
     */
    private void handleResumeUpdate(AppUpdateInfo appUpdateInfo)
    {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED)
        {
            this.showUpdateReadySnackbar();
        }

        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
        {
            try
            {
                this.appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        this,
                        9001
                );
            }
            catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void completeUpdate(View view)
    {
        // Installs the downloaded update and restarts the app; it is the snackbar's action.
        this.appUpdateManager.completeUpdate();
    }

    /**
     * Null means there was no deferred link, and nothing is changed.
     */
    private void handleDeepLink(AppLinkData appLinkData)
    {
        if (appLinkData != null)
        {
            LogFilesKt.logActivityMessage(this, "Received DeepLink from Facebook: uri " + appLinkData.getTargetUri(), false);

            final String route = appLinkData.getTargetUri().getQueryParameter("route");
            // It's possible to specify an affiliateId in the deep link
            final String affiliateId = appLinkData.getTargetUri().getQueryParameter("affiliateId");
            if (route != null)
            {
                LaunchParameters.Companion.setContent(route);
            }
            if (affiliateId != null)
            {
                LaunchParameters.Companion.setCampaign(affiliateId);
            }
        }
    }

    /**
     * Each request builds a fresh message handler with the web callback; the shared support
     * handler is passed in.
     */
    public void handleUserRequest(JSONArray execArgs, CallbackContext execCallback)
    {
        new UserLoginMessage(this, execCallback, execArgs).initialize(this.supportHandler);
    }

    public void handleLogoutRequest(JSONArray execArgs, CallbackContext execCallback) {
        new LogoutMessageHandler(
            this,
            execCallback
        ).performLogout(this.supportHandler, this.facebookConnect);
    }

    /**
     * The Intent is started from the application context, and a non-activity context needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public void openAppSettings() {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", this.getApplicationContext().getPackageName(), null));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedkStartActivity(this.getApplicationContext(), i);
    }

    public void handleOrientationRequest(JSONArray execArgs, CallbackContext execCallback) {
        new OrientationMessage(
            this,
            execCallback,
            execArgs
        )
        .applyOrientation();
    }

    public void handlePushRequest(JSONArray execArgs, CallbackContext execCallback) {
        this.pushHandler.requestPermission(execArgs, execCallback);
    }

    /**
     * Field, so the same Runnable instance is posted by scheduleExit.
     */
    public Runnable exitRunnable = () -> {
        this.exitApp();
    };

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one; the app exits 3000 ms later.
     */
    public void scheduleExit()
    {
        new Handler().postDelayed(this.exitRunnable, 3000);
    }

    /**
     * Request codes: 1 storage with camera, 2 microphone, 3 and 4 notifications;
     * onRequestPermissionsResult switches on these same numbers.
     */
    public void requestPermission(ManifestPermission permission)
    {
        switch (permission)
        {
            case NOTIFICATIONS_DEFAULT:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 3);
                break;
            case NOTIFICATIONS_OPEN_SETTINGS:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 4);
                break;
            case STORAGE:
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                break;
            case VOICE:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                break;

            default:
                LogFilesKt.logActivityMessage(this, "Unknown permission requested", false);
                break;
        }
    }

    /**
     * super.init creates the Cordova view that fetchDeviceId later loads into; if either throws, a
     * dialog offers to finish the activity.
     */
    public void startApp() {
        try
        {
            super.init();
            this.fetchDeviceId();
        }
        catch (Exception e)
        {
            DialogHelper.showDialog(
                "Oops",
                "Something went wrong! Please try again later",
                "Ok",
                this::finish,
                null,
                null,
                this,
                this.isFinishing()
            );
            e.printStackTrace();
        }
    }

    /**
     * Accepts only "show" and "hide"; each builds a one-command queue and runs it at once, and any
     * other value is only logged.
     */
    public void handleSplashAction(final String navigation)
    {
        final ArrayList<Command> commands = new ArrayList<>();
        switch (navigation)
        {
            case "hide":
                UIActivity.splashShown = false;

                commands.add(new HideSplashScreenCommand(this, this.getWindow().getDecorView().getRootView()));
                new CommandQueue(commands).runAll();

                // The layout refresh is posted to the UI thread so it runs after the splash views
                // are removed.
                this.runOnUiThread(this::refreshWebViewLayout);

                break;

            case "show":
                UIActivity.splashShown = true;
                commands.add(new AddSplashViewsCommand(this, this, this.getWindow().getDecorView().getRootView()));
                new CommandQueue(commands).runAll();
                break;

            default:
                LogFilesKt.logActivityMessage(this, "Unknown splash action", false);
                break;
        }
    }

    public void handleSupportActionRequest(JSONArray execArgs, CallbackContext execCallback)
    {
        new HelpshiftMessageHandler(
            this,
            execCallback,
            execArgs
        ).handleAction(this.supportHandler);
    }

    public void handleVoiceChatRequest(JSONArray execArgs, CallbackContext execCallback)
    {
        new VoiceChatMessageHandler(
            this,
            execCallback,
            execArgs
        ).handleAction(this.voiceChatManager);
    }

    /**
     * The recorder handler runs first, then the banner follows the panel: action "show" hides it,
     * any other action shows it if enabled. A missing or malformed first argument throws
     * JSONException, which leaves the banner as it is.
     */
    public void handleVoiceRecorderRequest(final JSONArray execArgs, final CallbackContext execCallback)
    {
        new VoiceRecorderMessageHandler(
            this,
            execCallback,
            execArgs
        ).handleAction(this.voiceRecorderManager, this.appView.getView());

        try
        {
            final JSONObject recorderRequest = execArgs.getJSONObject(0);
            final String action = recorderRequest.getString("action");
            if (action.equals("show"))
            {
                AdBannerExtKt.hideBanner(this, this.appView.getView(), this.adProvider.getValue(), false);
            }
            else if (bannerEnabled)
            {
                AdBannerExtKt.showBanner(this, this.appView.getView(), this.adProvider.getValue(), NativeConfig.getInstance().getAdBannerId());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Additional touch handling for WebView
        this.appView.getView().setOnTouchListener((v, event) -> this.onWebViewTouch(execCallback, v, event));
    }

    /**
     * Both notification kinds check the same POST_NOTIFICATIONS grant; an unlisted permission
     * counts as not granted.
     */
    public boolean hasPermission(ManifestPermission permission)
    {
        switch (permission)
        {
            case NOTIFICATIONS_DEFAULT:
            case NOTIFICATIONS_OPEN_SETTINGS:
                return (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);

            case STORAGE:
                return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            case VOICE:
                return (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);

            case CAMERA:
                return (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

            default:
                return false;
        }
    }

    // Lifecycle callbacks and events

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // On back press, any recording is cancelled and the web app is told, before the event goes
        // on to normal dispatch.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
        {
            this.voiceRecorderManager.cancelRecording(this.appView.getView());
            // Pass the event to the WebView
            CordovaEventBridge.fireEvent(this.appView, WindowEvent.BackButtonPressed, null);
        }
        return super.dispatchKeyEvent(event);
    }

    public void handleFacebookRequest(final JSONArray execArgs, final CallbackContext execCallback)
    {
        this.facebookConnect.execute(
            execArgs,
            execCallback
        );
    }

    public void handleGameCenterRequest(String action)
    {
        new GameCenterMessageHandler()
            .openGameCenter(
                this,
                action
            );
    }

    public void handleHelpshiftRequest(JSONArray execArgs, CallbackContext execCallback) {
        new HelpshiftMessageHandler(
            this,
            execCallback,
            execArgs
        )
        .handleAction(this.supportHandler);
    }

    /**
     * Request codes: 2001 Google sign-in, 2002 Play Games connection, 9001 flexible update, 2003
     * and 2004 Play Games screens; any other code is offered to both Facebook and Twitter
     * handlers.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        LogFilesKt.logActivityMessage(this, "requestCode = " + requestCode + " resultCode = " + resultCode, false);

        switch (requestCode)
        {
            case 2001:
                GoogleSignIn.instance.onActivityResult(resultCode, intent);
                break;

            case 2002:
                LogFilesKt.logActivityMessage(this, "GPGS: " + resultCode, false);
                // 10002 is only logged here.
                if (resultCode == 10002)
                {
                    LogFilesKt.logActivityMessage(this, "Failed to connect to Google Play Game Services!", false);
                }
                if (resultCode == RESULT_OK)
                {
                    PlayGames.Companion.getInstance().onResume();
                }
                break;

            case 9001:
                LogFilesKt.logActivityMessage(this, "Flexible update result: " + resultCode, false);
                if (resultCode == RESULT_OK)
                {
                    Toast.makeText(this, getString(R.string.in_app_update_started_downloading), Toast.LENGTH_LONG).show();
                }
                else
                {
                    LogFilesKt.logActivityMessage(this, getString(R.string.in_app_update_cancelled), false);
                }
                break;

            case 2003:
            case 2004:
                // On result 10001 Play Games is paused.
                if (resultCode == 10001)
                {
                    PlayGames.Companion.getInstance().onPause();
                }
                break;

            default:
                this.facebookConnect.onActivityResult(requestCode, resultCode, intent);
                TwitterLogin.instance.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        // The content offset is reset to zero first; the banner returns only when enabled and no
        // keyboard is showing, since a visible keyboard keeps it hidden.
        super.onConfigurationChanged(newConfig);

        // Adjust the app view for any banner
        this.webViewManager.adjustLayout(this.appView.getView(), 0, Gravity.TOP);

        if (bannerEnabled)
        {
            if (!this.keyboardWatcher.visible)
            {
                AdBannerExtKt.showBanner(this, this.appView.getView(), this.adProvider.getValue(), NativeConfig.getInstance().getAdBannerId());
            }
        }
        else
        {
            // and make sure we set it once again
            this.webViewManager.adjustLayout(this.appView.getView(), 0, Gravity.TOP);
        }

        // Null-checked because a configuration change could arrive before onCreate has created the
        // recorder.
        if (this.voiceRecorderManager != null)
        {
            // Handle orientation changes
            this.voiceRecorderManager.repositionPanel(this.appView.getView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters here: every helper used by startApp, loadWebApp and the request handlers
        // is created before startApp runs on the last line.
        super.onCreate(savedInstanceState);

        FirebaseTracker.logEvent("WebScreen", null);

        // Keep displaying the splash screen until the web app asks to hide it
        UIActivity.splashShown = true;
        this.handleSplashAction("show");

        // Start a static web server
        try
        {
            // Serves files from the bundle storage directory on loopback only, at the configured
            // port; a failure is printed and creation continues without a server.
            final BundleStorage storage = new BundleStorage(this);
            final int port = AppConfig.INSTANCE.getPort();
            webServer = new SimpleWebServer("127.0.0.1", port, new File(storage.getStorageDir()), false);
            if (!webServer.isAlive())
            {
                webServer.start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Listener holding this activity, set before any ad can load.
        this.adProvider.getValue().setAdsListener(new UIActivityAdListener(this));

        // Setup push notifications handler
        this.pushHandler = new NotificationPermissionHelper(this);
        // and others
        PlayGames.Companion.getInstance().initialize(this.getApplicationContext(), this);
        PlayGames.Companion.getInstance().onResume();
        GoogleSignIn.instance.setup(this);
        GoogleSignIn.instance.connect();

        // Check if the update is available and it is in Flexible mode
        this.checkFlexibleUpdate();
        // Initialize the keyboard watcher
        this.keyboardWatcher = new KeyboardWatcher(this);
        // Init common notification manager
        this.notificationManager = new NotificationHelper(this);
        // Set up the screen management
        this.screenManagement = new ScreenManagement(this);
        // The bars are hidden once now, and keepSystemBarsHidden is asked to keep them hidden from
        // then on.
        this.screenManagement.hideSystemBars();
        this.screenManagement.keepSystemBarsHidden();

        // Initialize the web view manager
        // with the keyboard watcher
        this.webViewManager = new WebviewManagement(this, this.keyboardWatcher);

        // Facebook SDK initialization
        this.facebookConnect.initialize(this, this);
        // Get access to the audio manager
        this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Initialize Helpshift
        this.supportHandler = new HelpshiftSupport(new SupportCallbacks()
        {
            @Override
            public void onStart()
            {
                CordovaEventBridge.fireEvent(appView, WindowEvent.HelpshiftSupportSessionHasBegun, null);
            }

            @Override
            public void onUnreadCount(int count)
            {
                try
                {
                    final JSONObject messagesCount = new JSONObject();
                    messagesCount.put("count", count);
                    CordovaEventBridge.fireEvent(appView, WindowEvent.HelpshiftSupportUnreadMessages, messagesCount);
                }
                catch (Exception e)
                {
                    LogFilesKt.logContextException(getApplicationContext(), e, false);
                }
            }

            // Daily limit on support conversations: the count before this end is compared with the
            // limit. Example: with limit 3 and count 3, the count is set to 4, then reset to 0 and
            // the date moved to tomorrow.
            @Override
            public void onEnd()
            {
                final AppConfig appConfig = AppConfig.INSTANCE;
                final int conversationCount = appConfig.getHelpshiftConversations();
                appConfig.setHelpshiftConversations(conversationCount + 1);
                if (conversationCount >= getResources().getInteger(R.integer.DAILY_CONVERSATIONS))
                {
                    appConfig.setHelpshiftConversationsDate(DateUtils.getTomorrowMillis());
                    appConfig.setHelpshiftConversations(0);
                }
            }
        });
        // Setup voice recorder
        this.voiceRecorderManager = new VoiceRecorderManager(this, this.webViewManager, this::onAdsStateChanged);

        // Setup store service
        Store.Companion.getInstance().init(this, this.getApplicationContext());

        // Load local notification config
        this.loadLocalNotificationConfig();

        // Runs last, after every helper above exists.
        this.startApp();
    }

    @Override
    public void onDestroy()
    {
        // One try covers all three steps, so an exception in one skips the steps after it.
        super.onDestroy();

        try
        {
            // Stop the static web server if it was running
            webServer.stop();
            // Remove install state listener
            this.appUpdateManager.unregisterListener(this.installStateListener);
            // Suspend Google Play games
            PlayGames.Companion.getInstance().onPause();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Back is consumed here, and dispatchKeyEvent has already forwarded it to the web app. Volume
     * keys move the music stream with the system UI and the voice-call stream silently, so voice
     * chat follows the same keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle back button press
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true; // Disable back button
        }
        // Handle volume buttons
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            this.audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI
            );
            // Adjust voice call volume as well
            this.audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
            return true; // Consume the event
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            this.audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI
            );
            // Adjust voice call volume as well
            this.audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0);
            return true; // Consume the event
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes the next onResume's handleLaunchIntent read this intent instead of the
        // original.
        this.setIntent(intent);

        // An intent without a URI (a tapped notification) leaves the sign-in pending
        if (pendingCallback != null && intent.getData() != null)
        {
            // Sign-in with third-party profiles
            if (intent.getData().getQueryParameter("code") != null)
            {
                String responseJsonString = new Gson().toJson(
                    new AuthCodeResponse(intent.getData().getQueryParameter("code"))
                );
                try
                {
                    pendingCallback.success(new JSONObject(responseJsonString));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            if (intent.getData().getQueryParameter("error") != null)
            {
                String responseErrorString = new Gson().toJson(
                    new AuthErrorResponse(intent.getData().getQueryParameter("error"))
                );
                try
                {
                    pendingCallback.success(
                        new JSONObject(responseErrorString)
                    );
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // Cleared so the callback is answered for only one redirect.
            pendingCallback = null;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        this.adProvider.getValue().onPause(this);
        // Schedule in-game local notification
        this.notificationManager.scheduleFromJson(this.localNotificationConfig, this.defaultNotificationLang);
        this.keyboardWatcher.pause();

        if (this.voiceChatManager != null)
        {
            this.voiceChatManager.handlePause();
        }

        // An unfinished recording is thrown away instead of being kept across the pause.
        this.voiceRecorderManager.discardRecording();
    }

    @Override
    public void onRequestPermissionsResult(
        final int requestCode,
        @NonNull final String[] permissions,
        @NonNull final int[] grantResults
    )
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PermissionManager gets the result first, then the request codes from requestPermission
        // are handled below.
        PermissionManager.handleResult(
            this,
            requestCode,
            permissions,
            grantResults
        );

        switch (requestCode)
        {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Permission granted
                    LogFilesKt.logActivityMessage(this, "Permission granted: " + requestCode, false);
                }
                else
                {
                    // Permission denied
                    LogFilesKt.logActivityMessage(this, "Permission not granted: " + requestCode, false);
                    PermissionResultHandler.PermissionDialogs.handlePermissionResult(requestCode, this, this);
                }
                break;

            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Permission granted
                    LogFilesKt.logActivityMessage(this, "Permission granted: " + requestCode, false);
                    // The microphone grant starts the recording the user asked for; on denial the
                    // recorder is still re-enabled.
                    this.voiceRecorderManager.startRecording(this.appView.getView());
                    this.voiceRecorderManager.setEnabled(true);
                }
                else
                {
                    // Permission denied
                    PermissionResultHandler.PermissionDialogs.handlePermissionResult(requestCode, this, this);
                    this.voiceRecorderManager.setEnabled(true);
                }
                break;

            case 3:
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Permission granted
                    LogFilesKt.logActivityMessage(this, "Permission granted: " + requestCode, false);
                    // A notification grant, from either request code, is reported back through the
                    // push handler.
                    this.pushHandler.notifySuccess();
                }
                else
                {
                    // Permission denied
                    LogFilesKt.logActivityMessage(this, "Permission not granted: " + requestCode, false);
                    PermissionResultHandler.PermissionDialogs.handlePermissionResult(requestCode, this, this);
                }
                break;

            default:
                LogFilesKt.logActivityMessage(this, "Unknown request code", false);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Launch parameters are reread on every resume, so an intent set by onNewIntent takes
        // effect here.
        this.handleLaunchIntent();
        this.notificationManager.cancelAllNotifications();
        this.supportHandler.sendUnreadCount();
        this.adProvider.getValue().onResume(this);

        // Resume a downloaded or developer-triggered update
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The resume-time check only runs on API 21 and above.
            this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::handleResumeUpdate);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        UIActivity.isForeground = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        UIActivity.isForeground = false;
    }

    /**
     * A null intent is ignored; otherwise the intent goes to the brand-safety click check before
     * it is started.
     */
    public static void safedkStartActivity(Context context, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
        {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.apache.cordova");
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent)
    {
        // Every touch goes to the touch detector before normal dispatch, and the return value is
        // unchanged.
        DetectTouchUtils.activityOnTouch("org.apache.cordova", motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }
}
