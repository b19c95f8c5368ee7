// Stand-in for Google Play services' GoogleApiClient (play-services-base, not served): connecting
// succeeds at once, as it does on a device with Play services.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Context context;
    private final Map<Api<?>, Object> apis;
    private boolean connected;

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis) {
        this.context = context;
        this.apis = apis;
    }

    public Context getContext() {
        return context;
    }

    public Object getApiOptions(Api<?> api) {
        return apis.get(api);
    }

    /**
     * Connects at once with no callbacks, while the real client connects asynchronously and
     * reports through its connection callbacks, so isConnecting never turns true here.
     */
    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        connected = true;
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis);
        }
    }
}
