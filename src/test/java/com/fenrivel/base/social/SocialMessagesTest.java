/*
 * Exercises the social and sharing messages on a Robolectric activity: Twitter login, Game Center
 * screens, logout across providers, the native invite share and the tamatem browser login. Most
 * tests send a bridge message through Messages, inspect the intent the shadow activity recorded,
 * and finish the flow by calling the receiving handler directly with a result or deep-link intent.
 * The logout test instead seeds Google, Twitter and Facebook sessions plus a pending alarm, then
 * checks that performLogout clears each one.
 */
package com.fenrivel.base.social;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.fenrivel.base.social.Reply.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.facebook.AccessToken;
import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.messages.GameCenterMessageHandler;
import com.fenrivel.base.messages.LogoutMessageHandler;
import com.fenrivel.base.plugins.Messages;
import com.fenrivel.base.support.HelpshiftSupport;
import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.utils.notifications.NotificationReceiver;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SocialMessagesTest {
    private AppCompatActivity activity;
    /**
     * setUp initializes this instance against each test's new activity before any message is sent.
     */
    private final Messages messages = new Messages();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        messages.privateInitialize("Messages", new CordovaInterfaceImpl(activity), null, null);
    }

    /**
     * Sends one action with a single JSON object argument, e.g. send("twitter",
     * "{action:'login'}") executes "twitter" with [{action:'login'}].
     */
    private Reply send(String action, String json) throws Exception {
        Reply reply = new Reply();
        messages.execute(action, args(json), reply);
        return reply;
    }

    @Test
    public void twitterLoginAnswersTheSessionOrTheFailure() throws Exception {
        Reply login = send("twitter", "{action:'login'}");
        // The login must have launched the authorization screen with request code 140; the result
        // below is delivered under the same code.
        assertEquals(140, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The extras become the answered session; the numeric user id 99L comes back as the string
        // "99".
        TwitterLogin.instance.onActivityResult(140, RESULT_OK, new Intent()
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "t-token").putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "t-secret")
                .putExtra(TwitterAuthClient.EXTRA_USER_ID, 99L).putExtra(TwitterAuthClient.EXTRA_SCREEN_NAME, "dealer"));
        JSONObject session = login.ok();
        assertEquals("t-token", session.getString("accessToken"));
        assertEquals("t-secret", session.getString("accessTokenSecret"));
        assertEquals("99", session.getString("twitterUserId"));
        assertEquals("dealer", session.getString("twitterUserName"));

        Reply cancelled = send("twitter", "{action:'login'}");
        // A cancelled result with no intent answers the pending call with an error instead of
        // leaving it open.
        TwitterLogin.instance.onActivityResult(140, RESULT_CANCELED, null);
        assertEquals("Authorize failed.", cancelled.error());
        // Only login is recognised here; any other action answers an error.
        assertEquals("Unknown action received", send("twitter", "{action:'logout'}").error());
    }

    @Test
    public void gameCenterOpensLeaderboardsAndAchievements() {
        GameCenterMessageHandler gameCenter = new GameCenterMessageHandler();
        gameCenter.openGameCenter(activity, "leaderboard");
        // openGameCenter's work runs via the main looper, so it is idled before reading the
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2003, leaderboards.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.intent.getAction());
        gameCenter.openGameCenter(activity, "achievements");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2004, achievements.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
        // An unknown screen name starts nothing.
        gameCenter.openGameCenter(activity, "friends");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void logoutSignsOutOfEveryProviderAndCancelsTheNotification() {
        // Every provider starts signed in so the checks after performLogout prove each was
        // cleared.
        AppConfig.INSTANCE.setGoogleUserId("g-7");
        TwitterCore.getInstance().getSessionManager()
                .setActiveSession(new TwitterSession(new TwitterAuthToken("t", "s"), 99L, "dealer"));
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "42", null));
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // A broadcast to NotificationReceiver with request code 100 is scheduled; the empty alarm
        // list at the end shows logout removed it.
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(activity, 100,
                new Intent(activity, NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        FacebookConnect facebook = new FacebookConnect();
        facebook.initialize(activity, activity);
        // HelpshiftSupport gets null callbacks because only the sign-out effects are checked.
        new LogoutMessageHandler(activity, new Reply()).performLogout(new HelpshiftSupport(null), facebook);

        // Google sign-out leaves an empty string, not null, as the stored user id.
        assertEquals("", AppConfig.INSTANCE.getGoogleUserId());
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void nativeInviteSharesTheInviteTextOrTheGivenTextToTheSchemesApp() throws Exception {
        // The profile's inviteCode is what the default invite text must contain.
        UserSessionManager.INSTANCE.updateUserData(new JSONObject(
                "{profile:{id:'u1',username:{name:'ace'},isVip:false,level:3,inviteCode:'ACE-42'}}"));
        // With neither text nor scheme the invite goes through a system chooser wrapping an
        // ACTION_SEND intent.
        send("nativeInvite", "{}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("ACE-42"));

        // Registers an activity that handles both VIEW of chat: URIs and SEND of text/plain, so an
        // invite naming the chat scheme finds an app to send to.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter opens = new IntentFilter(Intent.ACTION_VIEW);
        opens.addCategory(Intent.CATEGORY_DEFAULT);
        opens.addDataScheme("chat");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chat, opens);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        sends.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chat, sends);
        // Given a scheme, the share is addressed to that app's package and carries the given text
        // instead of the invite text.
        send("nativeInvite", "{text:'Table 7 is open',scheme:'chat'}");
        Intent direct = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.chat", direct.getPackage());
        assertEquals("Table 7 is open", direct.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tamatemOpensTheCustomTabAndTheReturningIntentAnswersTheCallback() throws Exception {
        String login = "{action:'login',params:{url:'https://login.example/authorize?client=cards'}}";
        // The login URL opens in a Custom Tab; the session extra shows the tab was built with a
        // CustomTabs session.
        Reply signedIn = send("tamatem", login);
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://login.example/authorize?client=cards"), tab.getData());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // The returning deep link reaches UIActivity through newIntent, which answers the pending
        // tamatem call with the URI's query parameters.
        ActivityController<UIActivity> game = Robolectric.buildActivity(UIActivity.class);
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vipspades://auth?code=abc")));
        assertEquals("abc", signedIn.ok().getString("code"));
        Reply denied = send("tamatem", login);
        // An error parameter is answered as an OK result carrying "error", not as an error result.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vipspades://auth?error=access_denied")));
        assertEquals("access_denied", denied.ok().getString("error"));

        // Only login opens a tab; logout leaves the callback unanswered.
        Reply other = send("tamatem", "{action:'logout',params:{url:'https://login.example/'}}");
        assertTrue(other.results.isEmpty());
    }
}
