/*
 * Runs the "store" bridge actions end to end against BillingClient, whose products, owned
 * purchases and flow outcome each test sets, and a GameServer that records every HTTP request.
 * setUp resets billing state and alert dialogs, launches the server and initializes the Store
 * singleton on a new activity; tearDown shuts the server down. Each test seeds products or
 * purchases, sends a store message through Messages, then polls the main looper for answers,
 * server requests, dialogs or owned-purchase changes, because billing, network work and coroutines
 * finish asynchronously.
 */
package com.fenrivel.base.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.fenrivel.base.plugins.Messages;
import com.fenrivel.base.store.extensions.GetPurchaseParamsBuilderKt;
import com.fenrivel.stubs.GameServer;
import com.fenrivel.utils.helpers.AppConfig;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** The JS side of one call: every answer it gets. */
    static class Answers extends CallbackContext {
        /**
         * Synchronized because answers may arrive from background threads while the test thread
         * polls the list.
         */
        final List<PluginResult> results = Collections.synchronizedList(new ArrayList<>());

        Answers() {
            super("store", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        /**
         * Returns only the first answer; later ones stay in results for tests that count them.
         */
        PluginResult await() {
            waitUntil(() -> !results.isEmpty());
            return results.get(0);
        }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Billing state is static, so it is cleared before each test; the dialog reset lets
        // getLatestAlertDialog see only this test's dialogs.
        BillingClient.reset();
        GameServer.launch();
        ShadowAlertDialog.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The instance is shared across tests and re-initialized with each new activity.
        Store.Companion.getInstance().init(activity, activity.getApplicationContext());
    }

    @After
    public void tearDown() {
        GameServer.shutdown();
    }

    @Test
    public void getAnswersTheProductList() throws Exception {
        // Prices are in micros: 990000 is 0.99, which inApp formats as "$0.99".
        BillingClient.addProduct(inApp("coins_100", 990000));
        BillingClient.addProduct(subscription("vip", "tok-m", "vip-monthly"));
        // Each item pairs a store item id with a product id, a type and a group; for the
        // subscription the group "vip" is the registered product id and "vip-monthly" its offer
        // tag.
        JSONArray items = new JSONArray()
                .put(item("item-1", "coins_100", "inapp", null))
                .put(item("item-2", "vip-monthly", "subs", "vip"));

        JSONArray products = new JSONArray(store("get", new JSONObject().put("productIds", items)).getMessage());

        JSONObject coins = find(products, "coins_100");
        assertEquals("$0.99", coins.getString("price"));
        assertEquals("USD", coins.getString("currency"));
        assertEquals(990000, coins.getLong("price_amount_micros"));
        // The subscription's price comes from its single pricing phase, 4990000 micros.
        assertEquals(4990000, find(products, "vip-monthly").getLong("price_amount_micros"));
    }

    @Test
    public void buyInAppValidatesConsumesAndAnswersTheTransaction() throws Exception {
        BillingClient.addProduct(inApp("gems_10", 1990000));
        // Without this call the flow answers code 11, "Purchase cancelled", as the failure test
        // shows.
        BillingClient.payNextFlow();

        PluginResult answer = store("buy", buy("inapp", "gems_10", null));

        assertEquals(PluginResult.Status.OK.ordinal(), answer.getStatus());
        String transactionId = new JSONObject(answer.getMessage()).getString("transactionId");
        // The purchase is first initiated on the server with the item id and the price, 1990000
        // micros sent as "1.99".
        GameServer.Request initiate = request("iap/google");
        assertEquals("item-3", initiate.query.get("itemId"));
        assertEquals("1.99", initiate.query.get("price"));
        // Validation must carry the same transaction id that was answered to the game.
        assertTrue(request("iap/v2/google").body.contains(transactionId));
        // The log request can arrive after the answer, so the test waits for it.
        waitUntil(() -> GameServer.requests().stream().anyMatch(r -> "iap/log".equals(r.path)));
        assertEquals("storePurchaseTransactionComplete", request("iap/log").query.get("message"));
        // The in-app purchase was consumed after validation, leaving nothing owned, and its id is
        // kept in AppConfig.
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        assertTrue(AppConfig.INSTANCE.getTransactionIds().contains(transactionId));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Transaction complete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void buyFailuresAnswerCodeAndDescription() throws Exception {
        BillingClient.addProduct(inApp("gold_5", 4990000));
        BillingClient.addProduct(subscription("vip_other", "tok-o", "other-tag"));

        // No payNextFlow here, so the purchase flow comes back as cancelled.
        assertError(11, "Purchase cancelled", store("buy", buy("inapp", "gold_5", null)));
        assertError(5, "Failed to make purchase", store("buy", buy("inapp", "not_in_play", null)));
        // A subscription whose offers lack the tag is refused once, not looked up again and again.
        assertError(5, "Failed to make purchase", store("buy", buy("subs", "vip-monthly", "vip_other")));
        // With the server down the initiate request fails, answering code 1 even for a product
        // that exists.
        GameServer.shutdown();
        assertError(1, "Failed to initiate purchase", store("buy", buy("inapp", "gold_5", null)));
    }

    @Test
    public void buySubscriptionValidatesWithoutConsumingAndReplacesTheActiveOne() throws Exception {
        AppConfig.INSTANCE.setUserId("user-1");
        BillingClient.addProduct(subscription("vip_s3", "tok-m", "vip-monthly"));
        BillingClient.payNextFlow();

        assertEquals(PluginResult.Status.OK.ordinal(), store("buy", buy("subs", "vip-monthly", "vip_s3")).getStatus());

        Purchase bought = BillingClient.ownedPurchases().get(0);
        assertEquals("user-1", bought.getAccountIdentifiers().getObfuscatedAccountId());
        assertEquals(GetPurchaseParamsBuilderKt.md5("vip-monthly"), bought.getAccountIdentifiers().getObfuscatedProfileId());
        assertTrue(request("iap/v2/google").body.contains("user-1"));
        // A second purchase of the same subscription replaces the first: one purchase is still
        // owned, and it is not the earlier one.
        BillingClient.payNextFlow();
        assertEquals(PluginResult.Status.OK.ordinal(), store("buy", buy("subs", "vip-monthly", "vip_s3")).getStatus());
        assertEquals(1, BillingClient.ownedPurchases().size());
        assertFalse(BillingClient.ownedPurchases().contains(bought));
    }

    @Test
    public void finishTransactionsCompletesEachPurchaseWithItsOwnProduct() throws Exception {
        // With nothing owned, finishTransactions answers OK directly.
        assertEquals(PluginResult.Status.OK.ordinal(), store("finishTransactions", new JSONObject()).getStatus());
        BillingClient.addProduct(inApp("coins_fin", 990000));
        // The get call lists coins_fin as an in-app product, which lets finishTransactions consume
        // its purchase.
        store("get", new JSONObject().put("productIds", new JSONArray().put(item("i", "coins_fin", "inapp", null))));
        Purchase unknown = purchase("old_product", "tx-a");
        BillingClient.addPurchase("inapp", unknown);
        BillingClient.addPurchase("inapp", purchase("coins_fin", "tx-b"));

        // A dialog asks before anything is completed; the positive button confirms.
        Answers answers = call("finishTransactions", new JSONObject());
        click(DialogInterface.BUTTON_POSITIVE);

        // Two answers, one per owned purchase, including the purchase of the unlisted product.
        waitUntil(() -> answers.results.size() == 2);
        // Only the purchase of a listed in-app product is consumed.
        assertEquals(Collections.singletonList(unknown), BillingClient.ownedPurchases());
    }

    @Test
    public void finishTransactionsIgnoreConsumesAfterTheWarning() throws Exception {
        BillingClient.addProduct(inApp("coins_ign", 990000));
        store("get", new JSONObject().put("productIds", new JSONArray().put(item("i", "coins_ign", "inapp", null))));
        BillingClient.addPurchase("inapp", purchase("coins_ign", "tx-c"));

        Answers answers = call("finishTransactions", new JSONObject());
        // Declining leads to a second, warning dialog; confirming it ignores the purchase, which
        // is still consumed and logged as storePurchaseIgnored.
        click(DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_POSITIVE);

        answers.await();
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        waitUntil(() -> GameServer.requests().stream().anyMatch(r -> "storePurchaseIgnored".equals(r.query.get("message"))));
    }

    @Test
    public void getActiveSubscriptionsAnswersOnePerProduct() throws Exception {
        // The first purchase carries the md5 of "vip-yearly" as profile id and is acknowledged;
        // the second has only an account id, and both are for product vip.
        String profile = GetPurchaseParamsBuilderKt.md5("vip-yearly");
        BillingClient.addPurchase("subs", new Purchase(new JSONObject().put("productIds", new JSONArray().put("vip"))
                .put("purchaseToken", "t1").put("obfuscatedProfileId", profile).put("acknowledged", true).toString(), "s"));
        BillingClient.addPurchase("subs", purchase("vip", "user-1"));

        JSONArray summaries = new JSONArray(store("getActiveSubscriptions", new JSONObject()).getMessage());

        // Both purchases share product vip, so a single summary comes back, the one with the
        // profile id, reported as productId.
        assertEquals(1, summaries.length());
        assertEquals(profile, summaries.getJSONObject(0).getString("productId"));
        assertTrue(summaries.getJSONObject(0).getBoolean("isAcknowledged"));
    }

    @Test
    public void purchaseUpdateWithNoBuyPendingLeavesThePurchaseOwned() throws Exception {
        // A separate Store with no buy in progress receives the update.
        Store store = new Store();
        store.init(activity, activity.getApplicationContext());
        Purchase purchase = purchase("coins_100", "tx-d");
        BillingClient.addPurchase("inapp", purchase);

        // Response code 0 reports success, yet with no pending buy the purchase is left owned.
        store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));

        assertEquals(Collections.singletonList(purchase), BillingClient.ownedPurchases());
    }

    @Test
    public void aServiceDroppedBeforeSetupDoesNotHoldLaterCalls() throws Exception {
        // The billing service never connects for this Store.
        BillingClient.setServiceConnects(false);
        Store store = new Store();
        store.init(activity, activity.getApplicationContext());

        // Two empty requests in a row each answer "[]", so a first call does not leave the next
        // one waiting.
        for (int call = 0; call < 2; call++) {
            Answers answers = new Answers();
            store.get(Collections.emptyList(), answers);
            assertEquals("[]", answers.await().getMessage());
        }
        // Products asked of the missing service: an error, not an empty list.
        Answers answers = new Answers();
        store.get(Collections.singletonList(new InAppProduct("i", new Product("coins_100"), "inapp", null)), answers);
        assertError(3, "Failed to process products", answers.await());
    }

    @Test
    public void getWithOnlySubscriptionsAnswersThem() throws Exception {
        BillingClient.addProduct(subscription("club", "tok-c", "club-weekly"));
        Store store = new Store();
        store.init(activity, activity.getApplicationContext());
        Answers answers = new Answers();

        store.get(Collections.singletonList(new InAppProduct("i", new Product("club-weekly"), "subs", "club")), answers);

        assertEquals("club-weekly", new JSONArray(answers.await().getMessage()).getJSONObject(0).getString("productId"));
    }

    /**
     * The price string is micros / 1e6 with two decimals, e.g. 1990000 gives "$1.99".
     */
    private static ProductDetails inApp(String id, long micros) {
        return new ProductDetails(id, "inapp", new ProductDetails.OneTimePurchaseOfferDetails(micros,
                String.format("$%.2f", micros / 1e6), "USD"), null);
    }

    /**
     * One offer with one tag and one pricing phase at 4990000 micros.
     */
    private static ProductDetails subscription(String id, String offerToken, String tag) {
        return new ProductDetails(id, "subs", null, Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(
                offerToken, Collections.singletonList(tag),
                Collections.singletonList(new ProductDetails.PricingPhase(4990000, "$4.99", "USD")))));
    }

    /**
     * The account id also forms the order id, "GPA.tx-a" for "tx-a"; a random token keeps each
     * purchase distinct, and each starts unacknowledged.
     */
    private static Purchase purchase(String productId, String accountId) throws JSONException {
        return new Purchase(new JSONObject().put("orderId", "GPA." + accountId).put("productIds", new JSONArray().put(productId))
                .put("purchaseToken", UUID.randomUUID().toString()).put("obfuscatedAccountId", accountId)
                .put("acknowledged", false).toString(), "signature");
    }

    private static JSONObject item(String id, String productId, String type, String group) throws JSONException {
        return new JSONObject().put("id", id).put("product", new JSONObject().put("id", productId))
                .put("type", type).put("group", group);
    }

    /**
     * A buy for store-1 and item-3 sent to user-2; group holds the subscription product id, or
     * null for in-app.
     */
    private static JSONObject buy(String type, String productId, String group) throws JSONException {
        return new JSONObject().put("storeId", "store-1").put("itemId", "item-3").put("type", type)
                .put("productId", productId).put("receiverUserId", "user-2").put("group", group);
    }

    /** Sends one "store" message as the web game does and waits for its first answer. */
    private static PluginResult store(String action, JSONObject args) throws JSONException {
        return call(action, args).await();
    }

    private static Answers call(String action, JSONObject args) throws JSONException {
        Answers answers = new Answers();
        // The store action takes one object holding the action and its arguments as a JSON string,
        // not a nested object.
        new Messages().store(new JSONArray().put(new JSONObject().put("action", action).put("args", args.toString())), answers);
        return answers;
    }

    /**
     * Error answers carry a JSON object with a numeric code and a description.
     */
    private static void assertError(int code, String description, PluginResult answer) throws JSONException {
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.getStatus());
        JSONObject error = new JSONObject(answer.getMessage());
        assertEquals(code, error.getInt("code"));
        assertEquals(description, error.getString("description"));
    }

    private static void click(int button) {
        // Waits until the dialog is actually showing, then idles after the click so its handler
        // runs.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static JSONObject find(JSONArray products, String productId) throws JSONException {
        for (int index = 0; index < products.length(); index++) {
            if (products.getJSONObject(index).getString("productId").equals(productId)) {
                return products.getJSONObject(index);
            }
        }
        // Failing prints the whole answer to help diagnosis.
        throw new AssertionError(productId + " not in " + products);
    }

    /**
     * First recorded request with that path; fails if the server never received one.
     */
    private static GameServer.Request request(String path) {
        return GameServer.requests().stream().filter(r -> path.equals(r.path)).findFirst()
                .orElseThrow(() -> new AssertionError("no request to " + path));
    }

    /** Runs the main looper while the billing stand-in, the server and the coroutines work. */
    private static void waitUntil(BooleanSupplier done) {
        // Ten-second limit, polling every 10 ms and idling the main looper so posted results can
        // run.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
