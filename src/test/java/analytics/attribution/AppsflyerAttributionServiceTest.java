/*
 * Drives the attribution service with a campaign install report as AppsFlyer would deliver it, and
 * checks three results: the deferred deep link handed to the listener, the event payload the
 * service builds, and the acquisition channel it keeps. The helper attributed starts the service
 * and runs the main looper. It then feeds one fixed conversion map to a ConversionListener whose
 * callbacks record into the shared lists links and completed. Only the first-install flag differs
 * between the two tests, so the pair shows which results depend on it.
 */
package analytics.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import analytics.attribution.model.DeeplinkData;
import analytics.attribution.model.EventPayload;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class AppsflyerAttributionServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled only by the ConversionListener's link callback; the callbacks passed to init do
     * nothing.
     */
    private final List<DeeplinkData> links = new ArrayList<>();
    private final List<String> completed = new ArrayList<>();

    /** The service started as the app starts it, then AppsFlyer's report of a campaign install with a deep link. */
    private AppsflyerAttributionService attributed(boolean firstInstall) {
        AppsflyerAttributionService service = new AppsflyerAttributionService();
        service.init(RuntimeEnvironment.getApplication(), context, "key", false, firstInstall,
                link -> Unit.INSTANCE, () -> Unit.INSTANCE);
        // Lets anything init posted to the main looper run before the conversion report arrives.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Non-organic");
        conversion.put("media_source", "facebook");
        conversion.put("campaign", "winter");
        conversion.put("click_time", "2024-01-02 03:04:05.678");
        conversion.put("adgroup_id", "ag-7");
        conversion.put("adgroup", "spring");
        conversion.put("is_first_launch", firstInstall);
        // Percent-encoded on purpose: the first test expects it decoded and split into route shop
        // and forwardTo tables.
        conversion.put("deep_link_value", "route=shop%26forwardTo%3Dtables");
        // The listener takes the same first-install flag that init received, and its own callbacks
        // are the ones recorded.
        new AppsflyerAttributionService.ConversionListener(firstInstall, service,
                link -> {
                    links.add(link);
                    return Unit.INSTANCE;
                },
                () -> {
                    completed.add("done");
                    return Unit.INSTANCE;
                }).onConversionDataSuccess(conversion);
        return service;
    }

    @Test
    public void firstInstallConversionGivesChannelPayloadAndDeferredLink() throws Exception {
        AppsflyerAttributionService service = attributed(true);

        assertEquals(1, links.size());
        assertEquals("shop", links.get(0).getRoute());
        assertEquals("tables", links.get(0).getForwardTo());
        assertTrue(links.get(0).isDeferred());

        EventPayload event = service.createEventPayload(context);
        JSONObject payload = event.getPayload();
        assertEquals("appsFlyerAttribution", event.getName());
        assertEquals("facebook", payload.getString("acquisitionChannel"));
        assertEquals("facebook", service.getAcquisitionChannel());
        // The status is upper-cased: Non-organic in the map becomes NON-ORGANIC.
        assertEquals("NON-ORGANIC", payload.getString("afAttrStatus"));
        assertEquals("winter", payload.getString("afAttrCampaign"));
        assertEquals("ag-7 spring", payload.getString("afAttrAdgroupID") + " " + payload.getString("afAttrAdgroupName"));
        // The map carries no ad ID or agency, so those keys are left out of the payload instead of
        // being written empty.
        assertFalse(payload.has("afAttrAdID"));
        assertTrue(payload.has("afAttrClickTime"));
        assertFalse(payload.has("afAttrAgency"));
        assertEquals(1, completed.size());
    }

    @Test
    public void laterLaunchesKeepNoChannelAndForwardNoConversionLink() {
        AppsflyerAttributionService service = attributed(false);

        service.createEventPayload(context);
        // On a later launch the channel stays empty and no link is passed on, yet the completion
        // callback still runs once.
        assertEquals("", service.getAcquisitionChannel());
        assertTrue(links.isEmpty());
        assertEquals(1, completed.size());
    }
}
