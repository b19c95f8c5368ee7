package com.fenrivel.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.fenrivel.base.activities.InitialActivity;
import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.stubs.GameServer;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.vipspades.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the host's and the web game's part around the app under Robolectric: starts InitialActivity,
 * runs the looper until UIActivity shows, loads its page from the local web server, then sends bridge
 * calls through Cordova's JS bridge as the game's cordova.js does and reports what comes back.
 */
public class GameHost {
    private static final Pattern DOCUMENT_EVENT = Pattern.compile("fireDocumentEvent\\('([^']*)'(?:,(.*))?\\)");

    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<UIActivity> screen;
    public String startUrl;
    public String page;
    /** What the game screen's start fired (events, dialogs...). */
    public List<String> startup;
    /** Set when the app asked to start over from InitialActivity. */
    public Intent restart;
    private CordovaBridge bridge;
    private int secret;
    private int callbackCount;
    private int dialogsSeen;
    private int notificationsSeen;
    private int toastsSeen;
    private Object permissionRequestSeen;
    private int orientationSeen;
    private boolean bannerSeen;
    private int logsSeen;
    private final java.util.Set<java.util.UUID> workSeen = new java.util.HashSet<>();

    /** Boots the app from the launcher, with the deep link when one is given. */
    public static GameHost start(String deepLink) throws Exception {
        // A game screen that was never closed still serves its page: close its server.
        if (UIActivity.webServer != null) {
            UIActivity.webServer.stop();
        }
        // The ports are this machine's: wait while another run holds them.
        for (int attempt = 0; ; attempt++) {
            try (ServerSocket web = new ServerSocket(AppConfig.INSTANCE.getPort(), 1, InetAddress.getByName("127.0.0.1"))) {
                GameServer.launch();
                break;
            } catch (BindException busy) {
                GameServer.shutdown();
                if (attempt == 300) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
        // The Remote Config console's part: a signing key for the sign-up requests to the local game server.
        FirebaseRemoteConfig.publish(java.util.Collections.singletonMap("secrets", "{\"apiSecret\":\"local-game-server\"}"));
        // Frames come only as the clock moves: the splash animations repeat for ever.
        ShadowChoreographer.setPaused(true);
        // The app's AsyncTasks run one after another as on a device, in a queue of this run's own:
        // one left hanging by an earlier test in this JVM cannot hold them up.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        GameHost host = new GameHost();
        // Android creates the manifest's providers at process start: androidx.startup sets up WorkManager,
        // Facebook's init provider the Facebook SDK.
        for (ProviderInfo provider : host.app.getPackageManager()
                .getPackageInfo(host.app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c0e1b7d4e63");
        Intent launch = new Intent(host.app, InitialActivity.class);
        if (deepLink != null) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLink));
        } else {
            launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        try {
            host.boot(launch);
        } catch (Exception | AssertionError failed) {
            host.close();
            throw failed;
        }
        return host;
    }

    private void boot(Intent launch) throws Exception {
        ActivityController<InitialActivity> initial = Robolectric.buildActivity(InitialActivity.class, launch).setup();
        Intent game = null;
        long deadline = System.currentTimeMillis() + 120_000;
        while (game == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && UIActivity.class.getName().equals(started.getComponent().getClassName())) {
                game = started;
            }
        }
        if (game == null) {
            throw new IllegalStateException("the startup never reached the game screen");
        }
        initial.pause().stop().destroy();
        screen = Robolectric.buildActivity(UIActivity.class, game).setup();
        WebView webView = (WebView) webView().getView();
        ShadowWebView shadow = shadowOf(webView);
        deadline = System.currentTimeMillis() + 120_000;
        // The clock moves a frame at a time: a pending layout pass holds later messages back until its frame.
        while (shadow.getLastLoadedUrl() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        startUrl = shadow.getLastLoadedUrl();
        if (startUrl == null) {
            List<String> seen = new ArrayList<>();
            observe(seen);
            throw new IllegalStateException("the game screen loaded no page " + seen);
        }
        page = fetch(startUrl);
        shadow.getWebViewClient().onPageStarted(webView, startUrl, null);
        shadow.getWebViewClient().onPageFinished(webView, startUrl);
        // cordova.js: bridgeSecret = +prompt(.., 'gap_init:' + nativeToJsBridgeMode), here polling mode
        bridge = ReflectionHelpers.getField(webView().getEngine(), "bridge");
        secret = Integer.parseInt(bridge.promptOnJsPrompt(startUrl, "", "gap_init:0"));
        orientationSeen = activity().getRequestedOrientation();
        startup = settle(new ArrayList<>());
    }

    /** Follows a restart: the old game screen goes, the startup runs again from [restart]. */
    public void followRestart() throws Exception {
        screen.pause().stop().destroy();
        Intent launch = restart;
        restart = null;
        screen = null;
        boot(launch);
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("the local web server answered " + connection.getResponseCode());
        }
        try (InputStream input = connection.getInputStream()) {
            return new String(input.readAllBytes(), "UTF-8");
        }
    }

    public UIActivity activity() {
        return screen.get();
    }

    public CordovaWebView webView() {
        return ReflectionHelpers.getField(activity(), "appView");
    }

    /** cordova.exec(..., "Messages", action, args): returns what the game and the host would see. */
    public List<String> exec(String action, String args) throws Exception {
        List<String> out = new ArrayList<>();
        decode(bridge.jsExec(secret, "Messages", action, "Messages" + (++callbackCount), args), out);
        return settle(out);
    }

    /** Host events: "back", "intent URI", "permissions CODE granted|denied", "dialog positive|negative", "wait MS". */
    public List<String> host(String command) throws Exception {
        String[] parts = command.split("\\s+", 3);
        switch (parts[0]) {
            case "back":
                activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case "intent":
                screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])));
                break;
            case "permissions": {
                ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
                if (request == null) {
                    throw new IllegalStateException("no permission was requested");
                }
                boolean granted = parts[2].equals("granted");
                if (granted) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                activity().onRequestPermissionsResult(Integer.parseInt(parts[1]), request.requestedPermissions, results);
                break;
            }
            case "dialog":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(parts[1].equals("positive")
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
                break;
            default:
                throw new IllegalArgumentException("unknown host event " + parts[0]);
        }
        return settle(new ArrayList<>());
    }

    /** Idles the main looper (one frame at a time) until nothing new comes for a while. */
    public List<String> settle(List<String> out) throws Exception {
        int quiet = 0;
        for (int step = 0; quiet < 25 && step < 250; step++) {
            // Once the game screen closes, the clock stands still: quit's exit would end this JVM.
            boolean closing = screen != null && activity().isFinishing();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(closing ? 0 : 16));
            Thread.sleep(20);
            int before = out.size();
            decode(bridge.jsRetrieveJsMessages(secret, false), out);
            observe(out);
            quiet = out.size() == before ? quiet + 1 : 0;
        }
        return out;
    }

    /** Reads cordova's packed native-to-JS messages: "<length> <message>" each, "*" when more wait. */
    private static void decode(String packed, List<String> out) {
        int at = 0;
        while (packed != null && at < packed.length() && packed.charAt(at) != '*') {
            int space = packed.indexOf(' ', at);
            int end = space + 1 + Integer.parseInt(packed.substring(at, space));
            out.add(describe(packed.substring(space + 1, end)));
            at = end;
        }
    }

    private static String describe(String message) {
        if (message.charAt(0) == 'J') {
            Matcher event = DOCUMENT_EVENT.matcher(message);
            return event.find() ? "event " + event.group(1) + (event.group(2) == null ? "" : " " + event.group(2))
                    : "js " + message.substring(1);
        }
        // (S|F)(keepCallback 0|1)(status) (callbackId) (payload)
        int first = message.indexOf(' ');
        int second = message.indexOf(' ', first + 1);
        String status = PluginResult.Status.values()[Integer.parseInt(message.substring(2, first))].name();
        String payload = message.substring(second + 1);
        switch (payload.isEmpty() ? ' ' : payload.charAt(0)) {
            case 's': payload = '"' + payload.substring(1) + '"'; break;
            case 'n': payload = payload.substring(1); break;
            case 't': payload = "true"; break;
            case 'f': payload = "false"; break;
            case 'N': payload = "null"; break;
            default: break;
        }
        return "callback " + message.substring(first + 1, second) + " " + status + " " + payload;
    }

    /** What the player would see: screens, dialogs, notifications, toasts, permission prompts, banner. */
    private void observe(List<String> out) {
        for (Intent started = shadowOf(app).getNextStartedActivity(); started != null;
             started = shadowOf(app).getNextStartedActivity()) {
            if (InitialActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
                restart = started;
            }
            out.add("activity " + started.getAction() + " " + started.getData()
                    + (started.getComponent() == null ? "" : " " + started.getComponent().getShortClassName()));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            out.add(dialog instanceof AlertDialog
                    ? "dialog \"" + shadowOf((AlertDialog) dialog).getTitle() + "\" \"" + shadowOf((AlertDialog) dialog).getMessage() + "\""
                    : "dialog " + dialog.getClass().getSimpleName());
        }
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notificationsSeen < notifications.size(); notificationsSeen++) {
            Notification notification = notifications.get(notificationsSeen);
            out.add("notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            out.add("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        // The analytics stand-ins log each event as the SDKs' debug modes do.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.equals("FA") || item.msg.startsWith("logEvent: ")) {
                out.add("analytics " + item.msg.replaceFirst("^(Logging event: |logEvent: )", ""));
            }
        }
        try {
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
                if (workSeen.add(work.getId())) {
                    out.add("work enqueued " + work.getTags());
                }
            }
        } catch (Exception notReady) {
            out.add("work manager " + notReady);
        }
        if (screen == null) {
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        if (request != null && request != permissionRequestSeen) {
            permissionRequestSeen = request;
            out.add("permission request " + request.requestCode + " " + String.join(",", request.requestedPermissions));
        }
        if (activity().getRequestedOrientation() != orientationSeen) {
            orientationSeen = activity().getRequestedOrientation();
            out.add("orientation " + orientationSeen);
        }
        boolean banner = activity().findViewById(R.id.ad_banner_id) != null;
        if (banner != bannerSeen) {
            bannerSeen = banner;
            out.add(banner ? "banner shown" : "banner hidden");
        }
        if (activity().isFinishing() && !out.contains("game screen finishing")) {
            out.add("game screen finishing");
        }
    }

    /** Closes the game screen as the system would after finish(), the game server and the published key. */
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        GameServer.shutdown();
        FirebaseRemoteConfig.publish(java.util.Collections.emptyMap());
    }
}
