/*
 * Bridges Cordova plugin calls to the Facebook SDK. execute reads "action" from the first JSON
 * argument, and dispatchAction routes it to login, logout, login status, share or app-request
 * dialogs, or Graph GET requests. Call initialize first: it sets context, activity and
 * callbackManager, which the other methods use without checks. The host must forward
 * onActivityResult so that SDK callbacks registered on callbackManager fire. Replies go back
 * through the CallbackContext via sendResult or sendErrorResult. Most exceptions are logged
 * through the activity rather than rethrown, and on those paths the callback gets no reply.
 */
package com.fenrivel.base.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.logging.logActivityException
import app.logging.logActivityMessage
import com.fenrivel.base.constants.FacebookConnectError
import com.fenrivel.vipspades.R
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.internal.FacebookDialogBase
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.GameRequestDialog
import com.facebook.share.widget.ShareDialog
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject

class FacebookConnect {
    private lateinit var context: Context
    private lateinit var activity: Activity
    private lateinit var callbackManager: CallbackManager
    /**
     * Matched with contains, so the text may appear anywhere in a permission name, not only at its
     * start.
     */
    private val publishPermissionPrefix = "publish"
    private val managePermissionPrefix = "manage"
    /**
     * Permission names treated as publish even though they contain neither "publish" nor "manage".
     */
    private val otherPublishPermissions: HashSet<String> = object : HashSet<String>() {
        init {
            add("ads_management")
            add("create_event")
            add("rsvp_event")
        }
    }

    /**
     * Calling this again replaces callbackManager, and callbacks registered on the old manager no
     * longer receive activity results.
     */
    fun initialize(context: Context, activity: Activity) {
        try {
            this.context = context
            this.activity = activity
            callbackManager = CallbackManager.Factory.create()
        } catch (exception: Exception) {
            // Logs through the activity parameter, since the activity field may not be set yet
            // when the exception occurs.
            activity.logActivityException(exception, false)
        }
    }

    /**
     * Expects args shaped as [{"action": ..., "data": {...}}]. A missing object or action is
     * logged and nothing is sent back.
     */
    fun execute(args: JSONArray, callbackContext: CallbackContext) {
        // Every entry point returns silently while FacebookSdk.isInitialized() is false.
        if (!FacebookSdk.isInitialized()) {
            return
        }
        try {
            val action = args.getJSONObject(0).getString("action")
            dispatchAction(action, args, callbackContext)
        } catch (exception: Exception) {
            activity.logActivityException(exception, false)
        }
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Throws UninitializedPropertyAccessException if initialize never ran, because
        // callbackManager is lateinit.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun dispatchAction(action: String, args: JSONArray, callbackContext: CallbackContext) {
        if (!FacebookSdk.isInitialized()) return

        // An action not listed here matches no branch, so nothing happens and the callback gets no
        // reply.
        when (action) {
            "login" -> {
                try {
                    // Login expects data.permissions as an array of strings.
                    val data = args.getJSONObject(0).getJSONObject("data")
                    val permissions = data.getJSONArray("permissions")
                    val permissionList: MutableList<String> = ArrayList()
                    for (i in 0 until permissions.length()) {
                        val item = permissions.getString(i)
                        permissionList.add(item)
                    }
                    handleLogin(permissionList, callbackContext)
                } catch (exception: Exception) {
                    activity.logActivityException(exception, false)
                }
            }

            "logout" -> logout()
            "getLoginStatus" -> handleGetLoginStatus(callbackContext)
            "ui" -> try {
                // The whole data.params object is passed on and must itself hold a "method" key.
                val data = args.getJSONObject(0).getJSONObject("data")
                val uiParams = data.getJSONObject("params")
                handleShareDialog(uiParams, callbackContext)
            } catch (exception: Exception) {
                activity.logActivityException(exception, false)
            }

            "api" -> try {
                // Reads data.params, data.method and data.path. executeApi compares the method in
                // lowercase, so "GET" leads to no request and no reply.
                val data = args.getJSONObject(0).getJSONObject("data")
                val apiParams = data.getJSONObject("params")
                val method = data.getString("method")
                val apiPath = data.getString("path")
                executeApi(apiParams, method, apiPath, callbackContext)
            } catch (exception: Exception) {
                activity.logActivityException(exception, false)
            }
        }
    }

    /**
     * Only "get" reaches executeGraphRequest. Any other method returns with no reply.
     */
    fun executeApi(data: JSONObject, method: String, apiPath: String, callbackContext: CallbackContext) {
        if (method == "get") {
            executeGraphRequest(data, method, apiPath, callbackContext)
        } else if ("post" == method) {
            // POST requests are not handled
        }
    }

    // Permissions that need the publish login flow instead of the read one
    private fun isPublishPermission(permission: String?): Boolean {
        // Examples: "publish_actions" and "manage_pages" match by substring, "rsvp_event" matches
        // through the set, and "email" or null give false.
        return permission != null &&
                (permission.contains(publishPermissionPrefix) ||
                        permission.contains(managePermissionPrefix) ||
                        otherPublishPermissions.contains(permission))
    }

    private fun handleLogin(permissionList: List<String>, callbackContext: CallbackContext) {
        if (!FacebookSdk.isInitialized()) return

        // Sets drop duplicate permission names.
        val readPermissions = HashSet<String>(permissionList.size)
        val publishPermissions = HashSet<String>(permissionList.size)
        try {
            for (i in permissionList.indices) {
                if (isPublishPermission(permissionList[i])) publishPermissions.add(permissionList[i]) else readPermissions.add(permissionList[i])
            }
        } catch (exception: Exception) {
            activity.logActivityException(exception, false)
        }
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
        LoginManager.getInstance().registerCallback(callbackManager, LoginCallback(callbackContext, this))
        // If any publish permission is present, only the publish set is requested. For
        // ["email","publish_actions"] the call asks for publish_actions alone, and email is not
        // requested.
        if (publishPermissions.size > 0) LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissions) else LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions)
    }

    private fun handleGetLoginStatus(callbackContext: CallbackContext) {
        val response = buildLoginStatus()
        sendResult(response, callbackContext)
    }

    /**
     * Without a current token, the reply is just {"status":"unknown"}.
     */
    private fun buildLoginStatus(): JSONObject {
        val response = JSONObject()
        try {
            val accessToken = AccessToken.getCurrentAccessToken()
            if (accessToken == null) {
                response.put("status", "unknown")
            } else {
                val authResponse = JSONObject()
                authResponse.put("accessToken", accessToken.token)
                authResponse.put("userID", accessToken.userId)
                // Puts the token's permission set object as-is. LoginCallback, by contrast, sends
                // a comma-joined string.
                authResponse.put("grantedScopes", accessToken.permissions)
                response.put("status", "connected")
                response.put("authResponse", authResponse)
            }
        } catch (e: Exception) {
            // On failure the exception is only printed, and the partly filled response is still
            // returned and sent.
            e.printStackTrace()
        }
        return response
    }

    private fun handleShareLink(params: JSONObject) {
        try {
            var href = params.getString("href")
            // An empty href falls back to the app's FACEBOOK_SHARE_URL string resource. A missing
            // href throws and is logged, so no dialog opens.
            if (href.length == 0) {
                href = context.resources.getString(R.string.FACEBOOK_SHARE_URL)
            }
            val shareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(href))
                .build()
            val shareDialog = ShareDialog(activity)
            // AUTOMATIC lets the SDK pick the native or web share dialog.
            shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC)
        } catch (exception: Exception) {
            activity.logActivityException(exception, false)
        }
    }

    private fun handleShareDialog(params: JSONObject, callbackContext: CallbackContext) {
        try {
            val method = params.getString("method")
            // Both share methods only open the link dialog and never reply to the callback.
            // Unknown methods are logged with no reply.
            when (method) {
                "share_open_graph", "share" -> handleShareLink(params)
                "apprequests" -> handleAppRequest(params, callbackContext)
                else -> activity.logActivityMessage("Unknown Facebook UI method", false)
            }
        } catch (exception: Exception) {
            activity.logActivityException(exception, false)
        }
    }

    private fun handleAppRequest(params: JSONObject, callbackContext: CallbackContext) {
        try {
            val message = params.getString("message")
            val appRequestDialog: FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> = GameRequestDialog(activity)
            val builder = GameRequestContent.Builder()
            // "to" is optional: a comma list such as "12,34" becomes recipients ["12","34"]. If
            // "to" is missing, the exception is logged and the dialog still opens without preset
            // recipients.
            try {
                val to = params.getString("to")
                val arrayTo = to.split(",").toTypedArray()
                builder.setRecipients(listOf(*arrayTo))
            } catch (exception: Exception) {
                activity.logActivityException(exception, false)
            }
            builder.setMessage(message)
            // Limits the dialog to people who do not use the app yet.
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS)
            // The callback is tied to callbackManager, so it only fires once onActivityResult
            // forwards the dialog's result.
            appRequestDialog.registerCallback(callbackManager, object : FacebookCallback<GameRequestDialog.Result> {
                override fun onSuccess(result: GameRequestDialog.Result) {
                    try {
                        val resultObj = JSONObject()
                        // Success replies {"request": id, "to": [recipient ids]}.
                        val recipients = JSONArray(result.requestRecipients)
                        resultObj.put("request", result.requestId)
                        resultObj.put("to", recipients)
                        sendResult(resultObj, callbackContext)
                    } catch (exception: Exception) {
                        activity.logActivityException(exception, false)
                    }
                }

                override fun onCancel() {
                    sendErrorResult(FacebookConnectError.APPREQUEST_CANCELED.code, FacebookConnectError.APPREQUEST_CANCELED.description, callbackContext)
                }

                override fun onError(e: FacebookException) {
                    sendErrorResult(FacebookConnectError.APPREQUEST_ERROR.code, e.localizedMessage, callbackContext)
                }
            })
            appRequestDialog.show(builder.build())
        } catch (exception: Exception) {
            activity.logActivityException(exception, false)
        }
    }

    private fun executeGraphRequest(
        parameters: JSONObject,
        method: String?,
        graphPath: String,
        callbackContext: CallbackContext
    ) {
        try {
            // Uses whatever token is current at call time, which may be null.
            val request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                graphPath
            ) { response ->
                val errorMessage = response.error?.errorMessage
                if (errorMessage != null) {
                    sendErrorResult(FacebookConnectError.GRAPH_PATH_RESPONSE.code, errorMessage, callbackContext)
                } else {
                    // A response with neither an error message nor a JSON body sends nothing back.
                    val result = response.jsonObject
                    if (result != null) {
                        sendResult(result, callbackContext)
                    }
                }
            }
            // Only lowercase "get" or "post" are accepted. Anything else is logged and returns
            // before the request is sent.
            if (method == "get") request.httpMethod = HttpMethod.GET else if (method == "post") request.httpMethod = HttpMethod.POST else {
                activity.logActivityMessage("Unknown Graph request method. Use 'GET' or 'SET' ", false)
                return
            }
            val requestParameters = Bundle()
            try {
                // Only "limit" is copied from the params. Other keys are ignored, and a missing
                // limit leaves the bundle empty.
                requestParameters.putString("limit", parameters.getString("limit"))
            } catch (exception: Exception) {
                // "limit" is optional
            }
            request.parameters = requestParameters
            // Runs in the background, and the lambda above sends the reply later.
            request.executeAsync()
        } catch (exception: Exception) {
            activity.logActivityException(exception, false)
        }
    }

    /**
     * A null callbackContext is logged instead of failing, so the reply is dropped.
     */
    private fun sendResult(result: JSONObject, callbackContext: CallbackContext?) {
        if (callbackContext != null) {
            try {
                callbackContext.success(result)
            } catch (exception: Exception) {
                activity.logActivityException(exception, false)
            }
        } else {
            activity.logActivityMessage("CallbackContext is missing. Callback is ignored.", false)
        }
    }

    private fun sendErrorResult(code: Int, description: String, callbackContext: CallbackContext?) {
        if (callbackContext != null) {
            try {
                // Error payloads always have the shape {"code": int, "description": string}.
                val error = JSONObject()
                error.put("code", code)
                error.put("description", description)
                callbackContext.error(error)
            } catch (exception: Exception) {
                activity.logActivityException(exception, false)
            }
        } else activity.logActivityMessage("CallbackContext is missing. Callback is ignored.", false)
    }

    /**
     * Holds the outer FacebookConnect to reach its private activity and sendErrorResult.
     */
    internal class LoginCallback(private val callbackContext: CallbackContext?, private val connect: FacebookConnect) : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            // Unlike sendErrorResult, a null callbackContext here is skipped silently, with no
            // log.
            if (callbackContext != null) {
                try {
                    val authResponse = JSONObject()
                    authResponse.put("accessToken", loginResult.accessToken.token)
                    authResponse.put("userID", loginResult.accessToken.userId)
                    var grantedScopes = ""
                    // Each permission is prefixed with a comma, so {email, public_profile} gives
                    // ",email,public_profile", in the set's iteration order.
                    for (permission in loginResult.accessToken.permissions) grantedScopes += ",$permission"
                    authResponse.put("grantedScopes", grantedScopes)
                    val response = JSONObject()
                    response.put("status", "connected")
                    response.put("authResponse", authResponse)
                    callbackContext.success(response)
                } catch (exception: Exception) {
                    connect.activity.logActivityException(exception, false)
                }
            }
        }

        override fun onCancel() {
            // A cancelled login replies with the LOGIN_CANCELLED code and description.
            connect.sendErrorResult(FacebookConnectError.LOGIN_CANCELLED.code, FacebookConnectError.LOGIN_CANCELLED.description, callbackContext)
        }

        override fun onError(exception: FacebookException) {
            // SDK login errors all map to the UNKNOWN code, with the exception's message as the
            // description.
            connect.sendErrorResult(FacebookConnectError.UNKNOWN.code, exception.localizedMessage, callbackContext)
        }
    }
}
