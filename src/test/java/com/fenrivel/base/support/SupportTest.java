/*
 * Checks how Helpshift support actions from the game reach the Support and Core calls, with the
 * user in USER logged in. setUp initializes AppConfig, builds a HelpshiftSupport whose callbacks
 * record events into heard, and logs the user in; send runs one action through
 * HelpshiftMessageHandler. The last test drives a whole GameHost instead, where events come back
 * as the strings the game would receive, and a daily conversation count in AppConfig turns
 * contact-us off until a reset time.
 */
package com.fenrivel.base.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenrivel.base.messages.HelpshiftMessageHandler;
import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.start.GameHost;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.vipspades.R;
import com.helpshift.Core;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Support;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * One-element argument array with the token and user data; the profile id, name, level and
     * lang are what the assertions look for.
     */
    private static final String USER = "[{\"token\":\"tk\",\"userData\":{\"profile\":{\"id\":\"u-42\","
            + "\"username\":{\"name\":\"Ace\"},\"isVip\":true,\"level\":12},\"verified\":true,\"affiliateId\":\"aff\","
            + "\"analytics\":{\"userId\":\"a1\",\"sessionId\":\"s1\"},\"settings\":{\"lang\":\"fr\"}}}]";
    /**
     * Each callback appends an entry, so the order and count of support events can be compared.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private HelpshiftSupport support;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.INSTANCE.init(activity);
        support = new HelpshiftSupport(new SupportCallbacks() {
            @Override
            public void onStart() {
                heard.add("began");
            }

            @Override
            public void onUnreadCount(int messageCount) {
                heard.add("unread " + messageCount);
            }

            @Override
            public void onEnd() {
                heard.add("ended");
            }
        });
        UserSessionManager.INSTANCE.login(new JSONArray(USER));
    }

    private void send(String args) throws Exception {
        new HelpshiftMessageHandler(activity, null, new JSONArray(args)).handleAction(support);
    }

    @Test
    public void unknownOrMalformedActionsReachNoSupportCall() throws Exception {
        // Closing any open session and clearing heard first means the checks below see only these
        // sends.
        Support.closeSession();
        heard.clear();
        send("[{action:'showReviews'}]");
        send("[{}]");
        // Unknown action, missing action and empty arguments in turn.
        send("[]");
        assertTrue(heard.toString(), heard.isEmpty());
        assertNull(Support.getOpenConfig());
    }

    @Test
    public void aConversationCarriesTheUserAndHoldsContactUsUntilTheResetTime() throws Exception {
        // Two transaction ids give the purchase count 2 in both the issue fields and the metadata.
        AppConfig.INSTANCE.setTransactionIds(new HashSet<>(List.of("GPA.1", "GPA.2")));
        // A reset time in the past leaves contact-us on.
        AppConfig.INSTANCE.setHelpshiftConversationsDate(System.currentTimeMillis() - 1000);
        send("[{action:'showConversation'}]");
        ApiConfig open = Support.getOpenConfig();
        assertEquals(Support.EnableContactUs.ALWAYS, open.enableContactUs);
        // Each custom issue field is a two-string array, numbers included as strings, e.g. level
        // 12 as "12".
        assertArrayEquals(new String[] {"sl", "u-42"}, open.customIssueFields.get("user_profile_id"));
        assertArrayEquals(new String[] {"n", "12"}, open.customIssueFields.get("current_user_level"));
        assertArrayEquals(new String[] {"n", "2"}, open.customIssueFields.get("current_purchase_count"));
        Map<String, Object> metadata = open.customMetadata.getMetadata();
        assertEquals("Ace", metadata.get("user_profile_username"));
        assertEquals("fr", metadata.get("user_settings_lang"));
        assertEquals(2, metadata.get("transactions_purchased_count"));

        // With the reset time a minute ahead, a conversation opens with contact-us off, while FAQs
        // keep it on.
        AppConfig.INSTANCE.setHelpshiftConversationsDate(System.currentTimeMillis() + 60_000);
        send("[{action:'showConversation'}]");
        assertEquals(Support.EnableContactUs.NEVER, Support.getOpenConfig().enableContactUs);
        send("[{action:'showFAQs'}]");
        assertEquals(Support.EnableContactUs.ALWAYS, Support.getOpenConfig().enableContactUs);
    }

    @Test
    public void theGameOpensSupportHearsItsEventsAndTheDailyLimitHoldsContactUs() throws Exception {
        // exec passes a message to the running game and returns the events it sends back.
        GameHost game = GameHost.start(null);
        try {
            game.exec("user", USER);
            assertEquals("u-42", Core.getUser().getIdentifier());
            assertEquals("Ace", Core.getUser().getName());
            assertEquals("fr", Core.getLanguage());

            assertEquals(List.of("event HelpshiftSupportSessionHasBegun"),
                    game.exec("helpShift", "[{\"action\":\"showConversation\"}]"));
            // Two incoming replies raise an unread event without any new message; settle collects
            // such events.
            Support.receiveReplies(2);
            assertEquals(List.of("event HelpshiftSupportUnreadMessages {\"count\":2}"), game.settle(new ArrayList<>()));
            assertEquals(List.of("event HelpshiftSupportUnreadMessages {\"count\":2}"),
                    game.exec("helpShift", "[{\"action\":\"getUnreadMessagesCount\"}]"));
            // Closing the session counts one conversation in AppConfig.
            Support.closeSession();
            assertEquals(1, AppConfig.INSTANCE.getHelpshiftConversations());

            // After DAILY_CONVERSATIONS more conversations, each still with contact-us on, the
            // count is back to 0 and the reset time lies ahead.
            int daily = game.app.getResources().getInteger(R.integer.DAILY_CONVERSATIONS);
            for (int conversation = 1; conversation <= daily; conversation++) {
                game.exec("helpShift", "[{\"action\":\"showConversation\"}]");
                assertEquals(Support.EnableContactUs.ALWAYS, Support.getOpenConfig().enableContactUs);
                Support.closeSession();
            }
            assertEquals(0, AppConfig.INSTANCE.getHelpshiftConversations());
            assertTrue(AppConfig.INSTANCE.getHelpshiftConversationsDate() > System.currentTimeMillis());
            // Past the limit, the next conversation opens with contact-us off.
            game.exec("helpShift", "[{\"action\":\"showConversation\"}]");
            assertEquals(Support.EnableContactUs.NEVER, Support.getOpenConfig().enableContactUs);

            // Logout also clears the support user.
            game.exec("logout", "[]");
            assertNull(Core.getUser());
        } finally {
            // close runs even when an assertion fails, so the host does not outlive the test.
            game.close();
        }
    }
}
