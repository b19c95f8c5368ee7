/*
 * Sets up the process at launch: a static block loads the native library whose methods supply
 * keys, ids and URLs. onCreate then configures app settings, starts the Koin container, sets the
 * REST base URL, copies the native values into NativeConfig, and brings up Firebase, attribution,
 * Helpshift, Twitter, notification channels and launch analytics. The order in onCreate matters:
 * Koin must be running before the injected attribution SDK is first read, FirebaseApp is
 * initialized before a messaging token is requested, and FirebaseTracker is initialized before
 * events are logged. Below API 21 the base URL is set from a security-provider callback instead of
 * directly.
 */
package com.fenrivel.base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.LifecycleObserver;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import analytics.attribution.model.AttributionSdk;
import c.sdk.utils.device.CarrierInfo;
import app.logging.LogFilesKt;

import com.fenrivel.base.firebase.FirebaseTracker;
import com.fenrivel.base.requests.api.RetrofitClient;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.utils.helpers.NativeConfig;
import com.fenrivel.vipspades.R;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import kotlin.Lazy;

import org.koin.android.java.KoinAndroidApplication;
import org.koin.core.KoinApplication;
import org.koin.core.context.DefaultContextExtKt;
import org.koin.core.logger.Level;
import org.koin.java.KoinJavaComponent;

public class App extends MultiDexApplication implements LifecycleObserver {
    /**
     * Assigned in onCreate right after super.onCreate, so it is null until the Application has
     * been created.
     */
    public static App instance;

    static {
        // Runs when the class loads, before any of the native getters below can be called; if the
        // library cannot be loaded, class initialization fails with an UnsatisfiedLinkError.
        System.loadLibrary("flavourmodule");
    }

    /**
     * Resolved from Koin only on the first getValue call, which onCreate makes after startKoin;
     * reading it earlier would find no running container.
     */
    private Lazy<AttributionSdk> attributionSdk = KoinJavaComponent.inject(AttributionSdk.class);

    /**
     * Installs the Helpshift SDK with the credentials from the native module.
     */
    private void initHelpshift() {
        // Default install options; Core.init registers the Support module, and it must come before
        // Core.install is given the native credentials.
        InstallConfig helpConfig = new InstallConfig.Builder().build();
        Core.init(Support.getInstance());

        try {
            Core.install(
                    this,
                    getHelpshiftApiKey(),
                    getHelpshiftDomain(),
                    getHelpshiftAppId(),
                    helpConfig);
        } catch (InstallException e) {
            // The InstallException is only logged, so launch goes on without Helpshift installed.
            Log.e("Application", "invalid install credentials : ", e);
        }
    }

    private void initTwitter() {
        // Debug mode and DEBUG-level logging are switched on, and the consumer key pair comes from
        // the native getters.
        TwitterConfig config = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getTwitterConsumerKey(), getTwitterConsumerKeySecret()))
                .debug(true)
                .build();
        Twitter.initialize(config);

    }

    /**
     * Create the Notification Channels (API levels 26+).
     */
    private void createNotificationChannels() {
        // Notification channels were introduced in API level 26.
        // Don't attempt to create them for devices on lower API levels.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // The two string arrays are paired by index, so NAMES must have at least as many
            // entries as IDS; with IDS {a, b} and NAMES {A, B}, channels a/A and b/B are created
            // and any extra names are ignored.
            String[] ids = getResources().getStringArray(R.array.NOTIFICATION_CHANNEL_IDS);
            String[] names = getResources().getStringArray(R.array.NOTIFICATION_CHANNEL_NAMES);
            for (int index = 0; index < ids.length; index++) {
                NotificationChannel channel = new NotificationChannel(ids[index], names[index], NotificationManager.IMPORTANCE_DEFAULT);
                if (manager != null) {
                    manager.createNotificationChannel(channel);
                }
            }
        }
    }

    /**
     * Installs the GMS security provider and sets the API base URL once it is in place.
     */
    private void installSecurityProvider() {
        try {
            // The listener is called asynchronously, so on this path the base URL is set only when
            // the provider install succeeds; a failure just logs.
            ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    Log.e("Application", "New security provider installed.");
                    RetrofitClient.INSTANCE.setBaseUrl(getResources().getString(R.string.API_URL));
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                    Log.e("Application", "New security provider install failed.");
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the install are logged rather than rethrown, so
            // onCreate continues.
            LogFilesKt.logContextException(this, e, false);
        }
    }

    @Override
    public void onCreate() {
        // SafeDK instrumentation hooks
        Logger.d("SafeDK|SafeDK: App> Lcom/fenrivel/base/App;->onCreate()V");
        // Runs ahead of super.onCreate and all other setup in this method.
        DexBridge.appClassOnCreateBefore(this);

        super.onCreate();

        instance = this;

        LogFilesKt.clearLog(this);

        // Forces the light theme for the whole process regardless of the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // AppConfig gets the application context before any of its setters below are called.
        AppConfig.INSTANCE.init(getApplicationContext());

        // Koin logs at ERROR only: its timing of module loading at INFO was built against a Kotlin
        // whose kotlin.time.TimeMark is a class, and fails on this one's (an interface).
        KoinApplication koinApp = KoinAndroidApplication.create(this, Level.ERROR).modules(AppModules.modules);

        // Stops any Koin context already registered globally, so the following startKoin starts
        // from scratch instead of clashing with it.
        DefaultContextExtKt.stopKoin();

        DefaultContextExtKt.startKoin(koinApp);

        // Endpoints come from resources and are copied into AppConfig on each launch.
        AppConfig.INSTANCE.setTargetUrl(getResources().getString(R.string.LOAD_URL));
        AppConfig.INSTANCE.setPort(getResources().getInteger(R.integer.PORT));
        AppConfig.INSTANCE.setApiUrl(getResources().getString(R.string.API_URL));
        AppConfig.INSTANCE.setEnvApiUrl(getResources().getString(R.string.ENV_API_URL));
        AppConfig.INSTANCE.setSocketUrl(getResources().getString(R.string.SOCKET_URL));
        // From API 21 the base URL is set right away; older devices wait for the success callback
        // in installSecurityProvider.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            RetrofitClient.INSTANCE.setBaseUrl(getResources().getString(R.string.API_URL));
        } else {
            // Below API 21 the base URL is set once the security provider is installed.
            installSecurityProvider();
        }
        // Each NativeConfig value is read from the native library and stored in the shared
        // singleton for later readers.
        NativeConfig.getInstance().setDeltaDnaCollectionUrl(getDeltaDnaCollectionUrl());
        NativeConfig.getInstance().setDeltaDnaEnvKey(getDeltaDnaEnvKey());

        NativeConfig.getInstance().setVivoxApi(getVivoxApi());
        NativeConfig.getInstance().setVivoxDomain(getVivoxDomain());
        NativeConfig.getInstance().setVivoxIssuer(getVivoxIssuer());

        NativeConfig.getInstance().setAttributionAppToken(getAttributionAppToken());

        NativeConfig.getInstance().setAdsAppId(getAdsAppId());
        NativeConfig.getInstance().setAdBannerId(getAdBannerId());
        NativeConfig.getInstance().setAdInterstitialId(getAdInterstitialId());
        // The container ids and the video ids arrays are handed over together in one call.
        NativeConfig.getInstance().putAdRewardedVideoIds(getAdRewardedVideoContainerIds(), getAdRewardedVideoIds());

        NativeConfig.getInstance().setGoogleWebClientId(getGoogleWebClientId());

        NativeConfig.getInstance().setEmulatorIds(getEMIds());

        // Firebase setup failures are caught and logged so the rest of onCreate still runs.
        try {
            FirebaseApp.initializeApp(this);
            // The token arrives asynchronously and is stored only when the task succeeds;
            // otherwise AppConfig keeps whatever value it had.
            com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    AppConfig.INSTANCE.setFirebaseToken(task.getResult());
                }
            });
        } catch (Exception e) {
            LogFilesKt.logContextException(this, e, false);
        }

        // This first getValue resolves the SDK from Koin, which is why it follows startKoin; deep
        // link data goes to LaunchParametersCallback, the other callback does nothing, and the
        // first-launch flag is read from AppConfig at this moment.
        attributionSdk.getValue().init(this, this,
            getAttributionAppToken(), true, AppConfig.INSTANCE.isFirstTimeLaunch(),
            LaunchParametersCallback.INSTANCE,
            NoOpCallback.INSTANCE);

        initHelpshift();

        initTwitter();

        createNotificationChannels();

        // Must precede the logEvent calls below.
        FirebaseTracker.initialize(this);

        Bundle vc = new Bundle();
        // A fixed value is logged under version_code rather than one read from the package.
        vc.putInt("version_code", 21170);
        FirebaseTracker.logEvent("app", vc);

        CarrierInfo info = new CarrierInfo(this);

        // Both keys carry the same carrier name.
        Bundle params = new Bundle();
        params.putString("value", info.getCarrierName());
        params.putString("name", info.getCarrierName());

        FirebaseTracker.logEvent("carrier", params);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex support as the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * These getters are implemented in the native library loaded by the static block; each call
     * crosses into native code.
     */
    public native String getDeltaDnaCollectionUrl();

    public native String getDeltaDnaEnvKey();

    public native String getVivoxApi();

    public native String getVivoxDomain();

    public native String getVivoxIssuer();

    public native String getAttributionAppToken();

    public native String getAdsAppId();

    public native String getAdBannerId();

    public native String getAdInterstitialId();

    public native String[] getAdRewardedVideoContainerIds();

    public native String[] getAdRewardedVideoIds();

    public native String getGoogleWebClientId();

    public native String getHelpshiftApiKey();

    public native String getHelpshiftDomain();

    public native String getHelpshiftAppId();

    public native String getTwitterConsumerKey();

    public native String getTwitterConsumerKeySecret();

    public native String[] getEMIds();
}
