// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk 6.x, not served): only the members the app uses.
package com.appsflyer.deeplink;

public class DeepLink {
    private final String deepLinkValue;
    private final Boolean deferred;

    public DeepLink(String deepLinkValue, Boolean deferred) {
        this.deepLinkValue = deepLinkValue;
        this.deferred = deferred;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }

    public Boolean isDeferred() {
        return deferred;
    }
}
