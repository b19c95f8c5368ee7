// Stand-in for the Facebook SDK's GraphRequest: sends the request over HTTP to the Graph API address
// set in FacebookSdk (a server on this machine in tests) and hands the response to the callback on
// the main thread, as the SDK's async task does.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private HttpMethod httpMethod = HttpMethod.GET;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here, while the SDK's executeAsync returns the GraphRequestAsyncTask it
     * starts.
     */
    public void executeAsync() {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                handler.post(() -> callback.onCompleted(response));
            }
        }).start();
    }

    private GraphResponse execute() {
        try {
            // Unlike the SDK, this puts no Graph API version segment before the path.
            Uri.Builder uri = Uri.parse(FacebookSdk.getGraphApiUrl()).buildUpon().appendEncodedPath(graphPath.replaceFirst("^/", ""));
            // Every parameter goes into the query string, also for POST, where the SDK sends them
            // in the request body.
            for (String key : parameters.keySet()) {
                uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
            }
            if (accessToken != null) {
                uri.appendQueryParameter("access_token", accessToken.getToken());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            int status = connection.getResponseCode();
            InputStream stream = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; stream != null && (read = stream.read(buffer)) > 0; ) {
                body.write(buffer, 0, read);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                return new GraphResponse(null, new FacebookRequestError(status, error.optString("message")));
            }
            return new GraphResponse(json, null);
        } catch (Exception exception) {
            return new GraphResponse(null, new FacebookRequestError(-1, String.valueOf(exception.getMessage())));
        }
    }
}
