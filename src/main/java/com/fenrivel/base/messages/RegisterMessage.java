/*
 * Handles a bridge request to register a mobile user. Construction immediately runs register.
 * register checks the action, builds a MobileLoginRequest from the JSON arguments and app state,
 * signs its serialized fields with an API secret read from remote config, and sends it through the
 * Retrofit API. Results reach the Cordova callback as parsed JSON on success and as the server's
 * JSON error body on an HTTP failure. A network failure, missing config or a thrown exception is
 * reported as a text message. signParams and hmacSha256Hex produce the signature that is sent with
 * the request.
 */
package com.fenrivel.base.messages;

import android.content.Context;

import core.base.common.firebase.remoteconfig.RemoteConfigManager;

import com.fenrivel.base.requests.api.RetrofitClient;
import com.fenrivel.base.requests.login.MobileLoginRequest;
import com.fenrivel.base.requests.login.MobileLoginResponse;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.AppConfig;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static app.logging.LogFilesKt.logContextException;
import static app.logging.LogFilesKt.logContextMessage;

/**
 * Handles the "register" bridge action: signs the mobile login request with the
 * remote config API secret and sends it to the API, reporting the result to the callback.
 */
public class RegisterMessage {

    private Context context;
    private CallbackContext callback;
    private JSONArray args;

    private final boolean active = true;

    public RegisterMessage(Context context, CallbackContext callback, JSONArray args) {
        this.context = context;
        this.callback = callback;
        this.args = args;
        // Because register runs inside the constructor, creating the object sends the request, and
        // context, callback and args must be assigned before this call.
        register();
    }

    /**
     * Compute hex-encoded HMAC-SHA256 hash of specified data with the secret.
     * @param secretKey secret key of hash
     * @param data input data to calculate
     * @return HMAC256 hash of specified data, or an empty string on failure
     */
    public static String hmacSha256Hex(String secretKey, String data) {
        // The output is lowercase hex of the 32-byte digest, so it is 64 characters long. Any of
        // the three caught exceptions yields an empty string instead, and callers receive that as
        // the signature.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret = new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256");
            mac.init(secret);
            byte[] digest = mac.doFinal(data.getBytes("UTF-8"));
            return new String(Hex.encodeHex(digest));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sign request params with specified secret.
     * Sorts fields by name, joins index, name and value of each divided by &&, appends the secret and calculates hash.
     * @param jsonParams params to put to signature
     * @param secret secret for calculation
     * @return HMAC256 hash of specified params
     */
    private String signParams(JSONObject jsonParams, String secret) {
        /*Params sorted alphabetically by keyName, and formatted '0&&param0Name&&param0Value&&1&&param1Name&&param1Value&&secret
         */
        ArrayList<String> paramNames = new ArrayList<String>();
        // keys() returns a raw Iterator, hence the cast; JSONObject keys are Strings.
        Iterator keys = jsonParams.keys();
        while (keys.hasNext()) {
            paramNames.add((String) keys.next());
        }
        // Sorting by natural String order makes the signature independent of the key order that
        // Gson or JSONObject produced.
        Collections.sort(paramNames, String::compareTo);

        String paramHashRaw = "";  //sorted params values with names
        for (int i = 0; i < paramNames.size(); i++) {
            String paramName = paramNames.get(i);
            try {
                // Example: {"b":"2","a":"1"} with secret "s" gives "0&&a&&1&&1&&b&&2&&s". If
                // getString throws for a key, that key is left out but i still advances, so the
                // next entry keeps its sorted index.
                paramHashRaw += i + "&&" + paramName + "&&" + jsonParams.getString(paramName) + "&&";
            } catch (JSONException e) {
                logContextException(context, e, true);
            }
        }
        paramHashRaw += secret;
        // The secret is both the HMAC key and the tail of the signed text.
        return hmacSha256Hex(secret, paramHashRaw);
    }

    /**
     * This is the completion listener of the retry fetch below. A failed retry is not logged.
     */
    private void logFetchResult(Task task) {
        if (task.isSuccessful()) {
            logContextMessage(context, "Firebase fetched and activated after initial fail", true);
        }
    }

    public void register() {
        try {
            // args must hold an object at index 0 with an "action" field. A missing one throws and
            // ends in the outer catch.
            String action = args.getJSONObject(0).getString("action");
            switch (action) {
                case "register":
                    break;
                default:
                    callback.error("Unknown action received");
                    return;
            }
            final Gson gson = new Gson();
            // Without an "args" field the method ends here and the callback gets no result.
            if (args.getJSONObject(0).has("args")) {
                MobileLoginRequest request = gson.fromJson(args.getJSONObject(0).getString("args"), MobileLoginRequest.class);
                // Device and user ids come from AppConfig and replace any values sent from the web
                // side.
                request.setMobileId(AppConfig.INSTANCE.getMobileId());
                request.setUid(AppConfig.INSTANCE.getUserId());

                // Campaign and source overwrite the affiliate and referral ids only when they are
                // non-empty; otherwise the values from the web side are kept.
                if (!LaunchParameters.Companion.getCampaign().isEmpty()) {
                    request.setAffiliateId(LaunchParameters.Companion.getCampaign());
                }
                if (!LaunchParameters.Companion.getSource().isEmpty()) {
                    request.setReferralId(LaunchParameters.Companion.getSource());
                }

                // Serialization comes after every setter, so the signature covers the ids added
                // above. Gson omits null fields by default, so unset fields are not signed.
                String apiRequest = gson.toJson(request);
                String rconfigSecrets = FirebaseRemoteConfig.getInstance().getString("secrets");
                if (!rconfigSecrets.isEmpty()) {
                    // "secrets" is expected to be a JSON object string. A malformed value or a
                    // missing "apiSecret" throws into the outer catch.
                    String secretKey = new JSONObject(rconfigSecrets).getString("apiSecret");
                    if (!secretKey.isEmpty()) {
                        String hashRaw = signParams(new JSONObject(apiRequest), secretKey);
                        // The signature and ctoken are passed as separate arguments next to the
                        // request body. enqueue runs the call asynchronously and returns at once.
                        RetrofitClient.INSTANCE.getApiInterface().registerMobileUser(hashRaw, request.getCtoken(), request).enqueue(new Callback<MobileLoginResponse>() {
                            @Override
                            public void onResponse(Call<MobileLoginResponse> call, Response<MobileLoginResponse> response) {
                                if (response.isSuccessful()) {
                                    try {
                                        // The typed body is turned back into JSON text and then
                                        // into a JSONObject, because the callback takes org.json
                                        // values.
                                        String success = gson.toJson(response.body());
                                        logContextMessage(context, "Response json: " + success, true);

                                        JSONObject responseJSON = new JSONObject(success);

                                        callback.success(responseJSON);

                                        logContextMessage(context, "Success: " + responseJSON, true);
                                    } catch (JSONException e) {
                                        logContextException(context, e, true);
                                    }
                                } else {
                                    try {
                                        JSONObject errorJSON = new JSONObject();
                                        // An empty error body leaves errorJSON as an empty object,
                                        // so the callback still receives a JSON error.
                                        String errorString = response.errorBody().string();
                                        if (!errorString.equals("") || !errorString.isEmpty()) {
                                            errorJSON = new JSONObject(errorString);
                                        }
                                        callback.error(errorJSON);
                                        logContextMessage(context, "Error: " + errorJSON, true);
                                    } catch (IOException | JSONException e) {
                                        // A body that is not JSON, such as a gateway's error page.
                                        callback.error(e.getLocalizedMessage());
                                        logContextException(context, e, true);
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<MobileLoginResponse> call, Throwable t) {
                                logContextMessage(context, "onFailure", true);
                                // A network failure reports the same text as the missing-config
                                // branch below.
                                callback.error("Fetch failed...");
                            }
                        });
                    } else {
                        logContextMessage(context, "Mobile registration request failed", true);
                        callback.error("Mobile registration request failed");
                    }
                } else {
                    // With no secrets loaded, the request is refused now and a new remote config
                    // fetch starts, so a later register call can find the secret.
                    logContextMessage(context, "Firebase fetch failed...", true);
                    callback.error("Fetch failed...");
                    RemoteConfigManager.getInstance().getRemoteConfig().fetchAndActivate().addOnCompleteListener(task -> logFetchResult(task));
                }

            }
        } catch (Exception ex) {
            // Any exception, including parse errors in the arguments from JSON or Gson, is
            // reported with its localized message.
            callback.error(ex.getLocalizedMessage());
            logContextException(context, ex, true);
        }
    }
}
