/*
 * Checks several app helpers under Robolectric against fixed inputs. It covers the stored settings
 * in AppConfig and their fallback to string resources, a login that writes session values into
 * those settings, deep-link data turned into launch parameters, numeric version comparison and
 * orientation parsing. setUp hands AppConfig the test application before each test. The deep-link
 * test resets LaunchParameters first because that state sits in a companion object and could carry
 * over from another test.
 */
package com.fenrivel.utils.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.device.orientation.OrientationBridgeAction;
import com.fenrivel.utils.device.orientation.OrientationHandler;
import com.fenrivel.vipspades.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics.attribution.model.DeeplinkData;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConfig.INSTANCE.init(context);
    }

    @Test
    public void settingsFallBackToResourcesUntilStoredAndAfterRemoval() {
        // Before anything is stored, the target URL comes from the LOAD_URL string resource, and
        // removing the stored targetURL key brings that fallback back.
        assertEquals(context.getString(R.string.LOAD_URL), AppConfig.INSTANCE.getTargetUrl());
        assertEquals(8080, AppConfig.INSTANCE.getPort());
        AppConfig.INSTANCE.setTargetUrl("http://127.0.0.1:9000");
        assertEquals("http://127.0.0.1:9000", AppConfig.INSTANCE.getTargetUrl());
        AppConfig.INSTANCE.remove("targetURL");
        assertEquals(context.getString(R.string.LOAD_URL), AppConfig.INSTANCE.getTargetUrl());

        // An unset string setting is expected to read as the empty string rather than null.
        assertEquals("", AppConfig.INSTANCE.getString("lang"));
        AppConfig.INSTANCE.setString("lang", "en");
        assertEquals("en", AppConfig.INSTANCE.getString("lang"));
        // The first-launch flag is expected to stay true after these writes.
        assertTrue(AppConfig.INSTANCE.isFirstTimeLaunch());
    }

    @Test
    public void loginStoresTheSessionInTheSettings() throws Exception {
        JSONObject userData = new JSONObject("{\"profile\":{\"id\":\"u1\",\"username\":{\"name\":\"ann\"},"
                + "\"isVip\":false,\"level\":3},\"analytics\":{\"userId\":\"u1\",\"sessionId\":\"s1\"},"
                + "\"settings\":{\"lang\":\"en\"}}");
        // login takes an array holding one object with the token and the userData JSON; the token
        // and profile id are expected in AppConfig as well as in the session manager.
        UserSessionManager.INSTANCE.login(new JSONArray().put(new JSONObject().put("token", "tok").put("userData", userData)));

        assertEquals("tok", UserSessionManager.INSTANCE.getToken());
        assertEquals("u1", AppConfig.INSTANCE.getUserId());
        assertEquals("tok", AppConfig.INSTANCE.getAuthToken());
        assertEquals("ann", UserSessionManager.INSTANCE.getUserData().getUserProfile().getUsername().getName());
    }

    @Test
    public void deepLinkPromoCodeBecomesTheLaunchAction() {
        LaunchParameters.Companion.reset();
        // With an empty promo code (sixth argument), the second argument "table" becomes the
        // action and the fourth, "aff", the campaign.
        LaunchParameters.Companion.applyDeeplinkData(new DeeplinkData("lobby", "table", "ref", "aff", "{}", "", false));
        assertEquals("table", LaunchParameters.Companion.getAction());
        assertEquals("aff", LaunchParameters.Companion.getCampaign());

        // A non-empty promo code overrides the action with redeemPromoCode and wraps the code in a
        // JSON payload, so ABC gives {"promoCode":"ABC"}.
        LaunchParameters.Companion.applyDeeplinkData(new DeeplinkData("lobby", "table", "ref", "aff", "{}", "ABC", false));
        assertEquals("redeemPromoCode", LaunchParameters.Companion.getAction());
        assertEquals("{\"promoCode\":\"ABC\"}", LaunchParameters.Companion.getPayload());
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, so 4.10 beats 4.9. A version with an extra part beats its
        // prefix, equal versions are not greater, and the empty string is not greater than 1.
        assertTrue(VersionUtils.isVersionGreater("4.13.0.171", "4.13.0.170"));
        assertTrue(VersionUtils.isVersionGreater("4.10", "4.9"));
        assertTrue(VersionUtils.isVersionGreater("4.13.1", "4.13"));
        assertFalse(VersionUtils.isVersionGreater("4.13.0.170", "4.13.0.170"));
        assertFalse(VersionUtils.isVersionGreater("", "1"));
        assertEquals(21170, VersionUtils.getBuildCode("4.13.0.170"));
    }

    @Test
    public void orientationIsParsedFromTheFirstArgument() {
        // Lowercase "landscape" maps to LANDSCAPE, while a capitalised "Portrait" and an empty
        // argument array both leave the orientation null; a null second constructor argument is
        // accepted for parsing.
        assertEquals(OrientationBridgeAction.LANDSCAPE,
                new OrientationHandler(new JSONArray().put("landscape"), null).state.orientation);
        assertEquals(null, new OrientationHandler(new JSONArray().put("Portrait"), null).state.orientation);
        assertEquals(null, new OrientationHandler(new JSONArray(), null).state.orientation);
    }
}
