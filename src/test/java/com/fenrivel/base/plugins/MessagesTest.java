/*
 * Robolectric tests that start the app through GameHost and send each bridge action family as JSON
 * arguments, then compare the host's output lines for callbacks, events, started activities,
 * dialogs and analytics. Helpers strip the callback id prefix and drop analytics lines so answers
 * compare as plain strings, and answer parses a JSON OK reply. Tests cover deep-link start
 * parameters, storage, screen actions, rating, restart, ads and banners, guest sign-up against the
 * GameServer stub, notifications, the external sign-in return, analytics events and the remaining
 * families. Each test starts its own host and close shuts it down.
 */
package com.fenrivel.base.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.FrameLayout;

import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.external.ads.core.AdsSizes;
import com.fenrivel.external.ads.formats.BannerAdController;
import com.fenrivel.start.GameHost;
import com.fenrivel.stubs.GameServer;
import com.fenrivel.utils.helpers.AppConfig;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

/** Each JS action family of the bridge, sent as the game's JS does, on the running app. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /** The session the game hands over after signing in ("user"). */
    private static final String USER = "[{\"token\":\"t-1\",\"userData\":{\"profile\":{\"id\":\"u-1\",\"username\":{\"name\":\"ace\"},"
            + "\"isVip\":false,\"level\":3},\"analytics\":{\"userId\":\"u-1\",\"sessionId\":\"s-1\"},\"settings\":{\"lang\":\"en\"}}}]";
    /**
     * Null until a test starts a host, so close checks for null first.
     */
    private GameHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /** What the game and the player get back, without the callback ids. */
    private List<String> send(String action, String args) throws Exception {
        return strip(host.exec(action, args));
    }

    private List<String> hostEvent(String event) throws Exception {
        // Output of a simulated host event, stripped the same way as bridge answers.
        return strip(host.host(event));
    }

    /**
     * Only a leading prefix is removed, e.g. "callback Messages7 OK \"OK\"" becomes "OK \"OK\"";
     * every line starting with "analytics " is dropped.
     */
    private static List<String> strip(List<String> out) {
        return out.stream().map(line -> line.replaceFirst("^callback Messages\\d+ ", ""))
                .filter(line -> !line.startsWith("analytics ")).collect(Collectors.toList());
    }

    private JSONObject answer(String action, String args) throws Exception {
        List<String> out = send(action, args);
        // Fails with the whole output unless the first line is an OK carrying a JSON object.
        assertTrue(out.toString(), out.get(0).startsWith("OK {"));
        // substring(3) drops "OK " and leaves the JSON text.
        return new JSONObject(out.get(0).substring(3));
    }

    @Test
    public void theStartCarriesTheDeepLinkToTheGameScreen() throws Exception {
        host = GameHost.start("vipspades://open?affiliateId=aff1&referralId=ref2&route=lobby&forwardTo=shop");
        // affiliateId and referralId become query parameters and route becomes the #/lobby
        // fragment; forwardTo is not in the URL.
        assertTrue(host.startUrl, host.startUrl.endsWith("?device=android&lang=en&affiliateId=aff1&devicePlatform=google&referralId=ref2#/lobby"));
        assertTrue(host.page, host.page.contains("Placeholder"));
        JSONObject info = answer("getDeviceInfo", "[]");
        // The three values are joined so a failure shows them together.
        assertEquals("shop lobby 4.13.0.170", info.getString("forwardTo") + " " + info.getString("route") + " " + info.getString("appVersion"));
        // A consumed parameter is emptied, the others stay
        assertEquals(List.of(), send("consumeParameter", "[\"forwardTo\"]"));
        // Consuming a parameter that was never set still answers nothing.
        assertEquals(List.of(), send("consumeParameter", "[\"campaign\"]"));
        info = answer("getDeviceInfo", "[]");
        // forwardTo is now empty, hence the leading space, while the other parameters remain.
        assertEquals(" ref2 aff1", info.getString("forwardTo") + " " + info.getString("referralId") + " " + info.getString("affiliateId"));
    }

    @Test
    public void storageKeepsItemsUntilRemoved() throws Exception {
        host = GameHost.start(null);
        // The number 3 is stored and read back as the string "3".
        assertEquals(List.of("OK \"OK\""), send("setItem", "[\"volume\",3]"));
        assertEquals(List.of("OK \"3\""), send("getItem", "[\"volume\"]"));
        assertEquals(List.of("OK \"OK\""), send("removeItem", "[\"volume\"]"));
        // After removal a read is an error naming the key.
        assertEquals(List.of("ERROR \"Failed to get volume from app storage\""), send("getItem", "[\"volume\"]"));
    }

    @Test
    public void screenActionsAndKeys() throws Exception {
        host = GameHost.start(null);
        // Hiding the splash answers nothing apart from orientation lines, which are filtered out.
        assertEquals(List.of(), send("splashScreen", "[{\"action\":\"hide\"}]").stream().filter(line -> !line.startsWith("orientation")).collect(Collectors.toList()));
        send("orientation", "[\"landscape\"]");
        // "landscape" maps to sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.activity().getRequestedOrientation());
        // The OK answer comes before the VIEW intent is started.
        assertEquals(List.of("OK \"OK\"", "activity android.intent.action.VIEW https://example.com/rules"), send("openExternalUrl", "[\"https://example.com/rules\"]"));
        assertEquals(List.of("activity android.intent.action.VIEW https://play.google.com/store/account/subscriptions"), send("open", "[{\"action\":\"manageSubscriptions\"}]"));
        // The settings action answers nothing and starts nothing.
        assertEquals(List.of(), send("open", "[{\"action\":\"settings\"}]"));
        // DebugViewActivity is started by component, so the line shows null action and data.
        assertEquals(List.of("OK \"OK\"", "activity null null com.fenrivel.base.activities.DebugViewActivity"), send("devLog", "[]"));
        // An unknown action answers INVALID_ACTION.
        assertEquals(List.of("INVALID_ACTION \"Invalid action\""), send("jump", "[]"));
        // The back key reaches the game as an event.
        assertEquals(List.of("event BackButtonPressed"), hostEvent("back"));
    }

    @Test
    public void rateAsksBeforeOpeningTheStore() throws Exception {
        host = GameHost.start(null);
        // Rating only shows a dialog; the answer waits for the player's choice.
        assertEquals(List.of("dialog \"Enjoying the game?\" \"Please take a moment to rate us.\""), send("rate", "[]"));
        assertEquals(List.of("OK \"OK\"", "activity android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.fenrivel.vipspades"),
                hostEvent("dialog positive"));
        // A second rate brings the dialog back so it can be declined.
        send("rate", "[]");
        assertEquals(List.of("ERROR \"Rating declined\""), hostEvent("dialog negative"));
    }

    @Test
    public void restartStartsOverAndQuitCloses() throws Exception {
        host = GameHost.start(null);
        // Restart answers OK, starts InitialActivity and finishes the game screen.
        assertEquals(List.of("OK \"OK\"", "activity null null com.fenrivel.base.activities.InitialActivity", "game screen finishing"), send("restart", "[]"));
        host.followRestart();
        // Quit finishes the screen without starting another.
        assertEquals(List.of("OK \"OK\"", "game screen finishing"), send("quit", "[]"));
    }

    @Test
    public void adsAnswerAndTheBannerComesAndGoes() throws Exception {
        host = GameHost.start(null);
        // The session is set before the ad actions are sent.
        send("user", USER);
        assertEquals(List.of("OK {\"ready\":true}"), send("admob", "[{\"action\":\"isRewardedVideoReady\",\"args\":{\"id\":\"video_bonus_popup\"}}]"));
        assertEquals(List.of("OK {\"reward\":true}"), send("admob", "[{\"action\":\"showRewardedVideo\"}]"));
        assertEquals(List.of("OK \"OK\""), send("admob", "[{\"action\":\"showInterstitial\"}]"));
        // Banner actions print the banner change and send no callback answer.
        assertEquals(List.of("banner shown"), send("admob", "[{\"action\":\"showBanner\"}]"));
        assertEquals(List.of("banner hidden"), send("admob", "[{\"action\":\"hideBanner\"}]"));
        // The offerwall action answers nothing.
        assertEquals(List.of(), send("admob", "[{\"action\":\"showOfferwall\"}]"));

        // The SDK hides the banners: only the one requested goes, and the next request loads a new one
        BannerAdController banners = new BannerAdController();
        List<String> loaded = new ArrayList<>();
        banners.getBannerView("bottom", host.activity(), AdsSizes.SMART, () -> {
            loaded.add("loaded");
            return Unit.INSTANCE;
        }, null);
        // settle is given a throwaway list for any output.
        host.settle(new ArrayList<>());
        // The hide notice carries no ad here.
        banners.onAdHidden(null);
        banners.getBannerView("bottom", host.activity(), AdsSizes.SMART, null, null);
        host.settle(new ArrayList<>());
        // The second request passes no callback, so both counts come from the callback given with
        // the first.
        assertEquals(2, loaded.size());
        // A rectangle asked for again moves to its new container
        new FrameLayout(host.activity()).addView(banners.getBannerView("mrec", host.activity(), AdsSizes.RECTANGLE, null, null));
        // This second addView passes only if the banner was detached from the first container.
        new FrameLayout(host.activity()).addView(banners.getBannerView("mrec", host.activity(), AdsSizes.RECTANGLE, null, null));
    }

    @Test
    public void guestSignUpAndUserSession() throws Exception {
        host = GameHost.start(null);
        // args is a JSON string inside the JSON, hence the double escaping.
        JSONObject session = answer("guest", "[{\"action\":\"register\",\"args\":\"{\\\"username\\\":\\\"ace\\\",\\\"ctoken\\\":\\\"c1\\\"}\"}]");
        assertEquals("ace", session.getJSONObject("userData").getJSONObject("profile").getJSONObject("username").getString("name"));
        // The first recorded request whose path starts with "auth/" is the registration.
        GameServer.Request register = GameServer.requests().stream().filter(request -> request.path.startsWith("auth/")).findFirst().get();
        // The csec header carries the ctoken and the cas-sig header is 64 characters long.
        assertEquals("auth/register/mobile c1 64", register.path + " " + register.headers.get("csec") + " " + register.headers.get("cas-sig").length());
        // Guest login is not a known action.
        assertEquals(List.of("ERROR \"Unknown action received\""), send("guest", "[{\"action\":\"login\"}]"));
        // The post-login setup answers nothing: it keeps the session
        assertEquals(List.of(), send("user", USER));
        // Token and user id come from the USER session.
        assertEquals("t-1 u-1", UserSessionManager.INSTANCE.getToken() + " " + AppConfig.INSTANCE.getUserId());

        // A gateway's error page in place of the server's answer still answers the game.
        GameServer.shutdown();
        // Takes over the stub's port after shutdown and answers every request with a 503 HTML
        // page.
        NanoHTTPD gateway = new NanoHTTPD("127.0.0.1", GameServer.PORT) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, "text/html", "<html>503 Service Unavailable</html>");
            }
        };
        gateway.start();
        try {
            List<String> out = send("guest", "[{\"action\":\"register\",\"args\":\"{\\\"username\\\":\\\"ace\\\",\\\"ctoken\\\":\\\"c1\\\"}\"}]");
            // Exactly one line comes back and it is an error.
            assertTrue(out.toString(), out.size() == 1 && out.get(0).startsWith("ERROR "));
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void notificationsAndTheSignInReturn() throws Exception {
        host = GameHost.start(null);
        // The request shows up as a REQUEST_PERMISSIONS activity and as request code 3.
        assertEquals(List.of("activity android.content.pm.action.REQUEST_PERMISSIONS null", "permission request 3 android.permission.POST_NOTIFICATIONS"),
                send("enableNotifications", "[{\"openSettings\":false}]"));
        assertEquals(List.of("OK \"OK\""), hostEvent("permissions 3 granted"));
        // mobileUser reports notifications as enabled after the grant.
        assertTrue(answer("mobileUser", "[]").getJSONObject("notifications").getBoolean("enabled"));
        List<String> out = send("localNotification", "[{\"action\":\"set\",\"notificationData\":{\"id\":\"7\",\"showAfterMilliseconds\":60000,\"text\":\"Your table is ready\"}}]");
        // The enqueued work line contains the notification id 7.
        assertTrue(out.toString(), out.size() == 1 && out.get(0).startsWith("work enqueued [") && out.get(0).contains("7"));
        // Sign-in opens the given URL and leaves the callback pending until the redirect intent
        // arrives.
        assertEquals(List.of("activity android.intent.action.VIEW https://tamatem.example/login"), send("tamatem", "[{\"action\":\"login\",\"params\":{\"url\":\"https://tamatem.example/login\"}}]"));
        // A tapped notification brings no URI: the sign-in stays pending
        host.screen.newIntent(new Intent());
        // A redirect with a code answers OK with that code.
        assertEquals(List.of("OK {\"code\":\"abc\"}"), hostEvent("intent vipspades://auth?code=abc"));
        send("tamatem", "[{\"action\":\"login\",\"params\":{\"url\":\"https://tamatem.example/login\"}}]");
        // A redirect carrying an error still answers OK, with the error in the object.
        assertEquals(List.of("OK {\"error\":\"denied\"}"), hostEvent("intent vipspades://auth?error=denied"));
    }

    @Test
    public void gameEventsGoToAnalytics() throws Exception {
        host = GameHost.start(null);
        // host.exec is called directly so the analytics lines are kept.
        List<String> out = host.exec("event", "[{\"action\":\"levelUp\",\"args\":\"{\\\"level\\\":2}\"}]");
        // levelUp to level 2 logs level_2 with an empty bundle, and some line also carries
        // af_level=2.
        assertTrue(out.toString(), out.contains("analytics name=level_2, params=Bundle[{}]") && out.toString().contains("{af_level=2}"));
        out = host.exec("trackError", "[{\"name\":\"load failed\",\"data\":\"{\\\"code\\\":\\\"42\\\"}\"}]");
        // The space is removed from the event name and the data's fields become bundle entries.
        assertTrue(out.toString(), out.get(0).startsWith("analytics name=loadfailed, params=Bundle[{code=42}]"));
        assertEquals(List.of("analytics name=opened_my_profile, params=Bundle[{}]"), host.exec("actionPoint", "[{\"point\":\"myProfile\"}]"));
        // An unknown point logs nothing.
        assertEquals(List.of(), host.exec("actionPoint", "[{\"point\":\"nowhere\"}]"));
    }

    @Test
    public void theOtherFamiliesReachTheirHandlers() throws Exception {
        host = GameHost.start(null);
        send("user", USER);
        assertEquals(List.of("OK {\"signedIn\":false}"), send("google", "[{\"action\":\"isSignIn\"}]"));
        assertEquals(List.of("ERROR \"Unknown action received\""), send("twitter", "[{\"action\":\"follow\"}]"));
        assertEquals(List.of("activity com.google.android.gms.games.VIEW_LEADERBOARDS null"), send("gameCenter", "[{\"action\":\"leaderboard\"}]"));
        assertEquals(List.of("activity android.intent.action.CHOOSER null"), send("nativeInvite", "[{\"text\":\"Play with me\",\"scheme\":\"whatsapp\"}]"));
        // Only the count of answer lines is checked.
        assertEquals(1, send("store", "[{\"action\":\"getActiveSubscriptions\"}]").size());
        // Unread messages come back as an event, not a callback answer.
        assertEquals(List.of("event HelpshiftSupportUnreadMessages {\"count\":0}"), send("helpShift", "[{\"action\":\"getUnreadMessagesCount\"}]"));
        // An unknown vivox action answers nothing.
        assertEquals(List.of(), send("vivox", "[{\"action\":\"dance\"}]"));
        send("voiceRecorder", "[{\"action\":\"show\",\"type\":\"manual\",\"durationLimitSeconds\":10}]");
        // Hiding a recorder that recorded nothing answers zero duration and empty data.
        assertEquals(List.of("OK {\"duration\":0,\"data\":\"\"}"), send("voiceRecorder", "[{\"action\":\"hide\"}]"));
        // Onboarding shows its dialog and sends no answer yet.
        assertEquals(List.of("dialog OnboardingDialog"), send("showOnboarding", "[]"));
    }
}
