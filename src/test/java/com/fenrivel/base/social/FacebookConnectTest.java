/*
 * Robolectric tests that drive FacebookConnect with bridge-style JSON actions and check the
 * activities it starts for result and the replies it sends. A real activity is built after the
 * Facebook init provider is set up, and any earlier login is cleared. Login, share and app-request
 * flows are finished by passing simulated results to onActivityResult with the matching request
 * code, and each Reply is read once answered. Graph API calls go to a local NanoHTTPD server and
 * are awaited, because they answer asynchronously.
 */
package com.fenrivel.base.social;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.fenrivel.base.social.Reply.args;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginManager;
import com.fenrivel.vipspades.R;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FacebookConnectTest {
    /**
     * A login asking for email and public_profile.
     */
    private static final String LOGIN = "{action:'login',data:{permissions:['email','public_profile']}}";
    /**
     * An app request to two recipients, given as one comma-separated string.
     */
    private static final String APP_REQUEST = "{action:'ui',data:{params:{method:'apprequests',message:'Play with me',to:'11,12'}}}";

    private Activity activity;
    /**
     * JUnit creates a new test instance for each test, so each test gets its own plugin.
     */
    private final FacebookConnect facebook = new FacebookConnect();

    @Before
    public void setUp() {
        // The host creates the manifest's providers at process start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.fenrivel.vipspades.FacebookInitProvider");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must run after the activity exists, since requests are started from it.
        facebook.initialize(activity, activity);
        // LoginManager is a singleton, so a token left by an earlier test is cleared.
        LoginManager.getInstance().logOut();
    }

    private Reply send(String json) throws Exception {
        // A fresh Reply per call is returned so the test can read the answer after the activity
        // result arrives.
        Reply reply = new Reply();
        facebook.execute(args(json), reply);
        return reply;
    }

    private Intent started(int requestCode) {
        // Takes the next activity started for result and checks its request code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void loginAnswersTheTokenThenLoginStatusFollowsLogout() throws Exception {
        Reply login = send(LOGIN);
        // Permissions are compared as sets, ignoring order.
        assertEquals(new HashSet<>(Arrays.asList("email", "public_profile")),
                new HashSet<>(started(64206).getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS)));
        // Request code 64206 routes the result to the login flow.
        facebook.onActivityResult(64206, RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_USER_ID, "42")
                .putStringArrayListExtra(LoginManager.EXTRA_GRANTED_SCOPES, new ArrayList<>(Arrays.asList("email"))));
        JSONObject auth = login.ok().getJSONObject("authResponse");
        assertEquals("fb-token", auth.getString("accessToken"));
        assertEquals("42", auth.getString("userID"));
        // The granted scopes are expected with a leading comma.
        assertEquals(",email", auth.getString("grantedScopes"));

        JSONObject status = send("{action:'getLoginStatus'}").ok();
        assertEquals("connected", status.getString("status"));
        assertEquals("fb-token", status.getJSONObject("authResponse").getString("accessToken"));
        send("{action:'logout'}");
        // After logout the status falls back to unknown.
        assertEquals("unknown", send("{action:'getLoginStatus'}").ok().getString("status"));
    }

    @Test
    public void cancelledOrFailedLoginAnswersItsErrorCode() throws Exception {
        Reply cancelled = send(LOGIN);
        facebook.onActivityResult(64206, RESULT_CANCELED, null);
        // A cancelled login answers error code 1.
        assertEquals(1, ((JSONObject) cancelled.error()).getInt("code"));

        Reply failed = send(LOGIN);
        // A result carrying an error extra fails even with RESULT_OK.
        facebook.onActivityResult(64206, RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "Network down"));
        JSONObject error = (JSONObject) failed.error();
        // A failed login answers code 0 and passes the error text as the description.
        assertEquals(0, error.getInt("code"));
        assertEquals("Network down", error.getString("description"));
    }

    @Test
    public void uiShareOpensTheShareDialogWithTheLinkOrTheDefaultOne() throws Exception {
        send("{action:'ui',data:{params:{method:'share',href:'https://cards.example/table/7'}}}");
        // Share dialogs use request code 64207 and carry the link as content_url.
        assertEquals("https://cards.example/table/7", started(64207).getStringExtra("content_url"));
        send("{action:'ui',data:{params:{method:'share',href:''}}}");
        // An empty href falls back to the default share URL from resources.
        assertEquals(activity.getString(R.string.FACEBOOK_SHARE_URL), started(64207).getStringExtra("content_url"));
    }

    @Test
    public void uiAppRequestsAnswersTheSentRequestOrTheCancel() throws Exception {
        Reply sent = send(APP_REQUEST);
        // App requests use request code 64210.
        Intent dialog = started(64210);
        assertEquals("Play with me", dialog.getStringExtra("message"));
        // The comma-separated recipients arrive as a list.
        assertEquals(Arrays.asList("11", "12"), dialog.getStringArrayListExtra("to"));
        assertEquals("APP_NON_USERS", dialog.getStringExtra("filters"));
        facebook.onActivityResult(64210, RESULT_OK, new Intent().putExtra("request", "req-1")
                .putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("11"))));
        JSONObject result = sent.ok();
        assertEquals("req-1", result.getString("request"));
        assertEquals("11", result.getJSONArray("to").getString(0));

        Reply cancelled = send(APP_REQUEST);
        facebook.onActivityResult(64210, RESULT_CANCELED, null);
        // A cancelled app request answers error code 2.
        assertEquals(2, ((JSONObject) cancelled.error()).getInt("code"));
    }

    @Test
    public void apiGetAnswersTheGraphResponseOrItsError() throws Exception {
        // Port 0 picks a free port; /me/friends echoes its query string and any other path gets a
        // 400 with an error message.
        NanoHTTPD graph = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                if (!session.getUri().equals("/me/friends")) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json",
                            "{\"error\":{\"message\":\"Unknown path " + session.getUri() + "\"}}");
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json",
                        "{\"data\":[],\"query\":\"" + session.getQueryParameterString() + "\"}");
            }
        };
        graph.start();
        try {
            // Sends the SDK's Graph calls to the local server.
            FacebookSdk.setGraphApiUrl("http://127.0.0.1:" + graph.getListeningPort());
            Reply friends = send("{action:'api',data:{method:'get',path:'me/friends',params:{limit:'5',fields:'id'}}}").await();
            // Only limit arrives in the query string.
            assertEquals("limit=5", friends.ok().getString("query"));
            Reply unknown = send("{action:'api',data:{method:'get',path:'me/rivals',params:{}}}").await();
            JSONObject error = (JSONObject) unknown.error();
            // A Graph error answers code 4, with the server's message as the description.
            assertEquals(4, error.getInt("code"));
            assertEquals("Unknown path /me/rivals", error.getString("description"));
        } finally {
            graph.stop();
        }
    }
}
