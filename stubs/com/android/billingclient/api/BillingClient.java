// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing 7, not served). The device's Play
// Store is empty: products and owned purchases exist only when a test puts them here (addProduct, addPurchase), and
// a billing flow ends unpaid (USER_CANCELED) unless a test has the user pay it (payNextFlow). Results arrive on the
// main thread, as from Play.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    /**
     * Only five of Play Billing's response codes exist here.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<ProductDetails> catalogue = new ArrayList<>();
    /** Owned purchases, each with its product type. */
    private static final Map<Purchase, String> owned = new LinkedHashMap<>();
    private static boolean userPaysNextFlow;
    private static boolean serviceConnects = true;

    /** Puts a product in the store's catalogue. */
    public static synchronized void addProduct(ProductDetails product) {
        catalogue.add(product);
    }

    /** Gives the user an owned, not yet consumed purchase. */
    public static synchronized void addPurchase(String productType, Purchase purchase) {
        owned.put(purchase, productType);
    }

    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned.keySet());
    }

    /** The user pays the next billing flow. */
    public static synchronized void payNextFlow() {
        userPaysNextFlow = true;
    }

    /** Whether the billing service connects or drops before setup finishes. */
    public static synchronized void setServiceConnects(boolean connects) {
        serviceConnects = connects;
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        userPaysNextFlow = false;
        serviceConnects = true;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            synchronized (BillingClient.class) {
                ready = serviceConnects;
            }
            if (ready) {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            } else {
                stateListener.onBillingServiceDisconnected();
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                for (ProductDetails product : catalogue) {
                    if (ready && product.getProductId().equals(wanted.productId)
                            && product.getProductType().equals(wanted.productType)) {
                        found.add(product);
                    }
                }
            }
        }
        BillingResult result = ready ? result(BillingResponseCode.OK, "") : disconnected();
        mainHandler.post(() -> responseListener.onProductDetailsResponse(result, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<Purchase, String> entry : owned.entrySet()) {
                if (ready && entry.getValue().equals(params.productType)) {
                    found.add(entry.getKey());
                }
            }
        }
        BillingResult result = ready ? result(BillingResponseCode.OK, "") : disconnected();
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result, found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned.keySet()) {
                if (ready && purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    owned.remove(purchase);
                    consumed = true;
                    break;
                }
            }
        }
        BillingResult result = consumed ? result(BillingResponseCode.OK, "")
                : ready ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned") : disconnected();
        mainHandler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    /** Shows no UI: the flow ends at once, paid only when a test called payNextFlow. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        // The offer token and the subscription replacement mode are ignored here, whereas Play
        // Billing uses the offer token to choose the subscription offer.
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        Purchase purchase;
        synchronized (BillingClient.class) {
            if (!catalogue.contains(product)) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable");
            }
            if (!userPaysNextFlow) {
                mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
                return result(BillingResponseCode.OK, "");
            }
            userPaysNextFlow = false;
            try {
                // The signature passed below is a random UUID, not one Play made over the JSON, so
                // it will not verify against the app's public key.
                purchase = new Purchase(new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", context.getPackageName())
                        .put("productIds", new JSONArray(Collections.singletonList(product.getProductId())))
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("obfuscatedAccountId", params.obfuscatedAccountId)
                        .put("obfuscatedProfileId", params.obfuscatedProfileId)
                        .put("acknowledged", false)
                        .toString(), UUID.randomUUID().toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (params.subscriptionUpdateParams != null) {
                owned.keySet().removeIf(old -> old.getPurchaseToken().equals(params.subscriptionUpdateParams.oldPurchaseToken));
            }
            owned.put(purchase, product.getProductType());
        }
        mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Records nothing here; in Play Billing, build throws unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here; Play Billing's build throws when no purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
