/*
 * POST task that sends the given URL-encoded parameters as a form body to the push-token endpoint
 * under the configured API base URL.
 */
package com.fenrivel.base.network.requests;

import android.content.Context;
import android.net.Uri;

import com.fenrivel.base.constants.Endpoint;
import com.fenrivel.base.network.HttpRequestTask;
import com.fenrivel.base.network.RequestCallback;

public class SetPushTokenRequest extends HttpRequestTask {

    public SetPushTokenRequest(RequestCallback callback, Context context, Uri.Builder requestParameters) {
        // Because the parameters go through the query-builder constructor, they become the POST
        // body, and the endpoint is joined to the API base URL only when context is non-null.
        super("POST", Endpoint.SET_PUSH_TOKEN.value(), requestParameters, callback, context);
    }
}
