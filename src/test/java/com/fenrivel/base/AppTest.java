/*
 * Checks under Robolectric what the application does at process start and what happens when an
 * attribution deep link opens an activity. The first test reads state left by App's startup: the
 * Koin bindings, the notification channels, URLs from resources and from the native config, and
 * launch events logged under the "FA" tag. The second test resets LaunchParameters, opens a plain
 * Activity with a view intent, and reads back the parts that the link's encoded deep_link_value
 * was split into.
 */
package com.fenrivel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import analytics.attribution.AppsflyerAttributionService;
import analytics.attribution.model.AttributionSdk;

import com.fenrivel.base.requests.api.RetrofitClient;
import com.fenrivel.external.ads.MaxAdsModule;
import com.fenrivel.external.ads.core.AdsProvider;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.utils.helpers.NativeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void processStartSetsUpTheAppAndLogsTheLaunch() {
        // The manifest's App has been created and started, as for every test.
        App app = (App) RuntimeEnvironment.getApplication();
        // App.instance must be the very object Robolectric created, so code that reaches the app
        // statically sees the same instance.
        assertSame(app, App.instance);

        // These checks pass only if the Koin graph is already started when the test body runs,
        // with these two implementations bound to their interfaces.
        assertTrue(KoinJavaComponent.get(AdsProvider.class) instanceof MaxAdsModule);
        assertTrue(KoinJavaComponent.get(AttributionSdk.class) instanceof AppsflyerAttributionService);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("Default"));
        assertNotNull(notifications.getNotificationChannel("DailyBonus"));

        // Settings from resources and from the native library
        assertEquals("http://127.0.0.1:8080", AppConfig.INSTANCE.getTargetUrl());
        assertEquals("ws://127.0.0.1:8091/", AppConfig.INSTANCE.getSocketUrl());
        // The Retrofit base URL is the socket host with http in place of ws, and both end in a
        // slash.
        assertEquals("http://127.0.0.1:8091/", RetrofitClient.INSTANCE.getBaseUrl());
        assertEquals("local-interstitial", NativeConfig.getInstance().getAdInterstitialId());
        assertEquals("local-rewarded", NativeConfig.getInstance().getAdRewardedVideoIds().get("rewarded"));

        // Only the message text of each record under the FA tag is kept, and the list's toString
        // is the failure message, so a miss prints every event that was seen.
        List<String> events = ShadowLog.getLogsForTag("FA").stream().map(log -> log.msg).collect(Collectors.toList());
        // The comma after the name keeps "name=app" from also matching longer event names that
        // begin with "app".
        assertTrue(events.toString(), events.stream().anyMatch(event -> event.contains("name=app,") && event.contains("version_code=21170")));
        assertTrue(events.toString(), events.stream().anyMatch(event -> event.contains("name=carrier,")));
    }

    @Test
    public void attributionDeepLinkFillsLaunchParameters() {
        // LaunchParameters is static state that another test may already have filled, so it is
        // reset first.
        LaunchParameters.Companion.reset();
        // The deep_link_value is percent-encoded query text that decodes to
        // route=shop&affiliateId=aff1&promoCode=ABC, and the assertions show those parts mapped to
        // content, campaign, and the promo-code action with its JSON payload.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://spades.onelink.me/x?deep_link_value=route%3Dshop%26affiliateId%3Daff1%26promoCode%3DABC"));

        // Nothing calls a parser directly, so the assertions pass only if the link is read from
        // the activity's intent while the activity is created.
        Robolectric.buildActivity(Activity.class, link).create();

        assertEquals("shop", LaunchParameters.Companion.getContent());
        assertEquals("aff1", LaunchParameters.Companion.getCampaign());
        assertEquals("redeemPromoCode", LaunchParameters.Companion.getAction());
        assertEquals("{\"promoCode\":\"ABC\"}", LaunchParameters.Companion.getPayload());
    }
}
