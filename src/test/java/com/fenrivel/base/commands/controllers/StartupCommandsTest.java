/*
 * Drives each startup command of the initial screen on its own, using Robolectric activities
 * inflated with the initial layout. The commands take continuations, and here each one is a step
 * that appends its name to steps, so a test can check which continuation ran and in what order.
 * Commands that finish on a background thread or after a delay are driven by pumping the main
 * looper: awaitMain polls for background work, and runTasksUntil handles an animation that never
 * lets the looper go idle. LaunchParameters, AppConfig and NativeConfig are shared static state,
 * which the tests reset or set before use.
 */
package com.fenrivel.base.commands.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.facebook.applinks.AppLinkData;
import com.fenrivel.base.callbacks.BooleanCallback;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.utils.helpers.NativeConfig;
import com.fenrivel.vipspades.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@RunWith(RobolectricTestRunner.class)
public class StartupCommandsTest {
    /**
     * Names of the continuations in the order they ran; JUnit creates a new instance per test, so
     * each test starts with an empty list.
     */
    private final List<String> steps = new ArrayList<>();

    private Activity startScreen(Intent intent) {
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // The commands look up views from initial_layout, such as the splash image, so each screen
        // is given that layout.
        activity.setContentView(R.layout.initial_layout);
        return activity;
    }

    /**
     * Returns a Kotlin Function0 so it can go where the commands expect a no-argument callback;
     * Unit.INSTANCE is the value a Kotlin lambda must return.
     */
    private Function0<Unit> step(String name) {
        return () -> {
            steps.add(name);
            return Unit.INSTANCE;
        };
    }

    /** Runs the main looper until the condition holds, for work that ends on a background thread. */
    private static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // At most 500 tries of 10 ms of real sleep plus 100 ms of looper time, which is about 5 s
        // of wall time and 50 s of simulated time before the final assert fails.
        for (int tries = 0; tries < 500 && !condition.getAsBoolean(); tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void clickPositive() {
        // The latest dialog of any kind is taken and cast, so the command under test must have
        // shown an AlertDialog last.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deepLinkAndExtrasAreCapturedIntoLaunchParameters() throws Exception {
        LaunchParameters.Companion.reset();
        // The URI carries both affiliateid and affiliateId, and the assertions show that the
        // exact-case value aff is taken. The forwardTo extra, tables, wins over the URI's
        // forwardTo shop, and the _ddCampaign extra becomes the term.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "vipspades://open?forwardTo=shop&affiliateid=low&affiliateId=aff&referralId=ref&data=d1&route=lobby"))
                .putExtra("_ddCampaign", "winter")
                .putExtra("forwardTo", "tables");

        new HandleDeepLinkCommand(startScreen(intent)).execute();

        assertEquals("tables", LaunchParameters.Companion.getAction());
        assertEquals("aff", LaunchParameters.Companion.getCampaign());
        assertEquals("ref", LaunchParameters.Companion.getSource());
        assertEquals("d1", LaunchParameters.Companion.getPayload());
        assertEquals("lobby", LaunchParameters.Companion.getContent());
        assertEquals("winter", LaunchParameters.Companion.getTerm());

        // A promo code makes the action redeem it, with the code as the payload.
        new HandleDeepLinkCommand(startScreen(new Intent(Intent.ACTION_VIEW,
                Uri.parse("vipspades://open?forwardTo=shop&data=d2&promoCode=ABC")))).execute();
        assertEquals("redeemPromoCode", LaunchParameters.Companion.getAction());
        assertEquals("{\"promoCode\":\"ABC\"}", LaunchParameters.Companion.getPayload());

        // A first launch from the launcher has no URI: the deferred app link sets the route and campaign.
        LaunchParameters.Companion.reset();
        // A launcher intent has no URI, so the command uses the published link, and it sets the
        // content only after background work, hence awaitMain instead of a plain idle.
        AppLinkData.publish(Uri.parse("https://fb.example/?route=tables&affiliateId=fb1"));
        try {
            new HandleDeepLinkCommand(startScreen(new Intent(Intent.ACTION_MAIN))).execute();
            awaitMain(() -> "tables".equals(LaunchParameters.Companion.getContent()));
        } finally {
            // The link is cleared in finally so that a later launcher start finds no deferred
            // link.
            AppLinkData.publish(null);
        }
        assertEquals("fb1", LaunchParameters.Companion.getCampaign());
    }

    @Test
    public void emulatorCheckLetsThisDeviceGoOn() {
        // With no idle before the check, the continuation here runs synchronously within execute.
        new CheckEmulatorCommand(startScreen(new Intent()), step("internet check")).execute();

        assertEquals(Collections.singletonList("internet check"), steps);
    }

    @Test
    public void offlineShowsRetryDialogAndRetryGoesOnOnceOnline() {
        Activity activity = startScreen(new Intent());
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // A null active network is how the offline case is made; the command then shows the retry
        // dialog and runs nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        new CheckInternetCommand(activity, step("load content")).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(steps.isEmpty());

        // Going online before the click matters because the retry checks again, and only a
        // connected network lets it run the continuation, exactly once.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        clickPositive();
        assertEquals(Collections.singletonList("load content"), steps);
    }

    @Test
    public void logoIsShownBeforeGoingOn() {
        Activity activity = startScreen(new Intent());

        new LogoScreenCommand(activity, step("splash")).execute();
        shadowOf(Looper.getMainLooper()).idle();
        // After one idle the splash image already has a drawable, but the continuation waits until
        // a further 1500 ms of looper time passes.
        assertNotNull(((ImageView) activity.findViewById(R.id.splashBackgroundId)).getDrawable());
        assertTrue(steps.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(Collections.singletonList("splash"), steps);
    }

    /** As the startup screen joins them: a fetched config leads to the version comparison. */
    private void fetchConfigAndCompareVersions(Activity activity) {
        // 3600 is passed as the fetch command's first argument; the second argument runs after a
        // successful fetch and leads to the version check, and the third runs on failure and goes
        // straight to unzipping.
        new RemoteConfigFetchCommand(3600,
                () -> {
                    new CheckAppUpdateCommand(activity, step("update"), step("unzip")).execute();
                    return Unit.INSTANCE;
                },
                step("unzip after failure")).execute();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchedRemoteVersionChoosesUpdateOrBundle() {
        Activity activity = startScreen(new Intent());

        FirebaseRemoteConfig.publish(Collections.singletonMap("app_version", "4.14.0.0"));
        fetchConfigAndCompareVersions(activity);
        assertTrue(steps.isEmpty());
        clickPositive();
        assertEquals(Collections.singletonList("update"), steps);

        // Nothing published: the default version is this one, so the bundle comes next.
        steps.clear();
        FirebaseRemoteConfig.publish(Collections.emptyMap());
        fetchConfigAndCompareVersions(activity);
        assertEquals(Collections.singletonList("unzip"), steps);
    }

    @Test
    public void bundleIsUnzippedOncePerVersionThenEnvironmentWritten() throws Exception {
        Activity activity = startScreen(new Intent());
        // index.html exists only after the bundle has been unzipped into files/www, so deleting it
        // shows whether a second unzip happens.
        File index = new File(activity.getFilesDir(), "www/index.html");

        new BundleUnzipCommand(activity, step("environment")).execute();
        awaitMain(() -> steps.size() == 1);
        assertTrue(index.exists());
        // The stored current version is what lets the second run skip the unzip for the same
        // version.
        assertEquals("4.13.0.170", AppConfig.INSTANCE.getAppCurrentVersion());

        // Same version: nothing is unzipped again.
        index.delete();
        // With no unzip the continuation runs at once, so no awaitMain is needed.
        new BundleUnzipCommand(activity, step("environment")).execute();
        assertEquals(2, steps.size());
        assertFalse(index.exists());

        // Two references failing in one run: the run reports once, after its last task, so one retry dialog shows.
        List<Boolean> results = new ArrayList<>();
        // Each report of a run is collected here, so a single entry means a single report.
        BooleanCallback callback = results::add;
        BundleUnzipCommand command = new BundleUnzipCommand(activity, step("unused"));
        for (String reference : List.of("a.zip", "b.zip")) {
            // onContentUnzipped is private, so ReflectionHelpers calls it once per reference with
            // the full list of both references and true as the last argument; the callback fires
            // only after the last reference, with true.
            ReflectionHelpers.callInstanceMethod(command, "onContentUnzipped", ClassParameter.from(BooleanCallback.class, callback),
                    ClassParameter.from(String.class, reference), ClassParameter.from(List.class, List.of("a.zip", "b.zip")),
                    ClassParameter.from(boolean.class, true));
        }
        assertEquals(List.of(true), results);

        // Environment setup writes www/environment.json from the current API and socket URLs, with
        // configUrl being the API URL plus "config", and then runs its continuation, which lands
        // third in steps.
        new EnvironmentSetupCommand(activity, step("done")).execute();
        assertEquals("done", steps.get(2));
        JSONObject environment = new JSONObject(new String(Files.readAllBytes(
                new File(activity.getFilesDir(), "www/environment.json").toPath())));
        assertEquals("http://127.0.0.1:8091/", environment.getString("apiUrl"));
        assertEquals("http://127.0.0.1:8091/config", environment.getString("configUrl"));
        assertEquals("ws://127.0.0.1:8091/", environment.getString("socketServer"));
    }

    /**
     * Runs the main looper's tasks one by one (animation frames among them) until the condition holds:
     * a looping animation never lets the looper go idle.
     */
    private static void runTasksUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Capped at 20000 tasks; when nothing is scheduled the loop sleeps 5 ms of real time so
        // that background threads get time to post work.
        for (int tasks = 0; tasks < 20000 && !condition.getAsBoolean(); tasks++) {
            if (main.getNextScheduledTaskTime().isZero()) {
                Thread.sleep(5);
            } else {
                // runOneTask moves the looper clock to that task's time, which is how uptimeMillis
                // advances during the splash test.
                main.runOneTask();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void splashEndsOnlyOnceStartupIsDone() throws Exception {
        Activity activity = startScreen(new Intent());
        // While debug is off, the continuation is held, as the empty steps after 5 s of looper
        // time show; setting it true lets the animation end and run the continuation once.
        NativeConfig.getInstance().setDebugEnabled(false);
        long start = SystemClock.uptimeMillis();

        // The animation takes about 2 s; it runs on past its end while startup is not done.
        new SplashAnimationCommand(activity, activity, step("game screen")).execute();
        // 5000 ms of uptime is more than twice the roughly 2 s animation, so an early end would
        // already show in steps.
        runTasksUntil(() -> SystemClock.uptimeMillis() - start > 5000);
        assertTrue(steps.isEmpty());

        NativeConfig.getInstance().setDebugEnabled(true);
        runTasksUntil(() -> steps.size() == 1);
    }
}
