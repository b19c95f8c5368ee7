/*
 * Runs one HTTP request off the main thread with HttpURLConnection and hands the status code, body
 * text and any IOException to a RequestCallback on the main thread. One constructor joins the
 * configured API base URL with an endpoint and takes optional URL-encoded parameters: they go in
 * the query string for GET and form the body for POST. The other constructor takes a full URL and
 * a JSON body. Every request carries the session token as its Authorization header.
 */
package com.fenrivel.base.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.utils.helpers.AppConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask extends AsyncTask<Void, Void, String> {

    private String baseUrl = null;
    private String fullUrl = null;
    private String method = null;
    private Uri.Builder query = null;
    private String jsonBody = null;
    private RequestCallback callback = null;

    /**
     * Set in doInBackground and read in onPostExecute. It stays null when the request fails before
     * a status is read, and then error holds the IOException.
     */
    private Integer responseCode = null;
    private Exception error = null;

    @Override
    protected String doInBackground(Void... data) {

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // For GET, the parameters go into the URL; e.g. a builder holding page=2 and size=10
            // turns ".../items" into ".../items?page=2&size=10".
            if (method.equals("GET") && query != null) {
                String encodedQuery = query.build().getEncodedQuery();
                fullUrl += "?" + encodedQuery;
                Log.d("REQUEST", fullUrl);
            }
            URL url = new URL(fullUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", UserSessionManager.INSTANCE.getToken());
            connection.setDoInput(true);
            // Each constructor fills only one of query and jsonBody, so at most one kind of body
            // is written; with neither, the POST has no body.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                if (query != null) {
                    String encodedQuery = query.build().getEncodedQuery();
                    // Removes every encoded backslash (%5C) from the form body before it is
                    // written.
                    encodedQuery = encodedQuery.replace("%5C", "");
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(encodedQuery);
                    writer.flush();
                    writer.close();
                    os.close();
                } else if (jsonBody != null) {
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream os = connection.getOutputStream();
                    os.write(jsonBody.getBytes("UTF-8"));
                    os.close();
                }
            }

            responseCode = connection.getResponseCode();
            connection.connect();

            InputStream inputStream;
            // An error status (400 or above) reads the error stream, so error bodies still reach
            // the callback.
            if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }

            StringBuffer buffer = new StringBuffer();
            // A null stream (no body available) gives a null response rather than an exception.
            if (inputStream == null) {
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            // readLine drops the line endings and each line gets "\n" back, so a body with lines
            // "a" and "b" comes back as "a\nb\n".
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }
            // An empty body also yields null, so callers cannot tell no body from an empty one.
            if (buffer.length() == 0) {
                return null;
            }
            return buffer.toString();
        } catch (IOException e) {
            error = e;
            Log.e("Request", "Error", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e("Request", "Error closing stream", e);
                }
            }
        }

        // Reached only after a caught IOException, so the callback then gets a null body together
        // with the error.
        return null;
    }

    @Override
    protected void onPostExecute(String data) {
        super.onPostExecute(data);
        // Runs on the main thread after doInBackground, so the callback may touch UI state.
        // callback must be non-null.
        callback.onResponse(responseCode, data, error);
    }

    public HttpRequestTask(String method, String endpoint, @Nullable Uri.Builder query,
                           RequestCallback callback, Context context) {
        super();
        this.method = method;
        this.query = query;
        this.callback = callback;
        // With a null context no base URL is read and fullUrl stays null.
        if (context != null) {
            baseUrl = AppConfig.INSTANCE.getApiUrl();
            fullUrl = baseUrl + endpoint;
        }
    }

    /**
     * Sends jsonBody as the request body to fullUrl, which is used as given.
     */
    public HttpRequestTask(String method, String fullUrl, String jsonBody, RequestCallback callback) {
        super();
        this.method = method;
        this.fullUrl = fullUrl;
        this.jsonBody = jsonBody;
        this.callback = callback;
    }
}
