/*
 * Runs a voice chat session as a state machine. Messages from the web client and results from
 * VivoxModule are turned into events on currentState, and every assignment to currentState runs
 * renderState. renderState either makes the matching VivoxModule call or sends the next event. A
 * normal join goes through Initialize, Connect, Login and Join; login and join each fetch a server
 * token through getToken before the SDK call, and each step moves on only when its callback
 * reports success. Leave events unwind the same chain, and the connected, loggedIn and joined
 * flags record confirmed SDK results so DesyncState can replay them.
 */
package com.fenrivel.base.voice.chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import app.logging.logContextMessage
import com.fenrivel.base.callbacks.ResultCallback
import com.fenrivel.base.requests.api.RetrofitClient
import com.fenrivel.base.requests.vivox.VivoxTokenActions
import com.fenrivel.base.requests.vivox.VivoxTokenResponse
import com.fenrivel.base.user.UserSessionManager
import com.fenrivel.base.voice.chat.interfaces.IVivoxClient
import com.fenrivel.base.voice.chat.interfaces.IVivoxClientDelegate
import com.fenrivel.base.voice.chat.statemachine.ConnectedState
import com.fenrivel.base.voice.chat.statemachine.ConnectingState
import com.fenrivel.base.voice.chat.statemachine.DesyncState
import com.fenrivel.base.voice.chat.statemachine.IdleState
import com.fenrivel.base.voice.chat.statemachine.InitializedState
import com.fenrivel.base.voice.chat.statemachine.JoinedState
import com.fenrivel.base.voice.chat.statemachine.JoiningState
import com.fenrivel.base.voice.chat.statemachine.LoggedInState
import com.fenrivel.base.voice.chat.statemachine.LoggingInState
import com.fenrivel.base.voice.chat.statemachine.VivoxEvent.Connect
import com.fenrivel.base.voice.chat.statemachine.VivoxEvent.ConnectedSuccess
import com.fenrivel.base.voice.chat.statemachine.VivoxEvent.Initialize
import com.fenrivel.base.voice.chat.statemachine.VivoxEvent.Join
import com.fenrivel.base.voice.chat.statemachine.VivoxEvent.JoinedSuccess
import com.fenrivel.base.voice.chat.statemachine.VivoxEvent.Leave
import com.fenrivel.base.voice.chat.statemachine.VivoxEvent.LoggedInSuccess
import com.fenrivel.base.voice.chat.statemachine.VivoxEvent.Login
import com.fenrivel.base.voice.chat.statemachine.VivoxState
import com.fenrivel.utils.helpers.NativeConfig
import com.fenrivel.utils.helpers.DialogHelper
import com.fenrivel.vipspades.R
import com.vivox.sdk.JniHelpers
import kotlin.properties.Delegates
import org.json.JSONObject
import rebus.permissionutils.PermissionEnum
import rebus.permissionutils.PermissionManager
import rebus.permissionutils.PermissionUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is used for permission prompts and dialogs, and the context for logging, strings
 * and permission checks. The delegate receives participant events and VivoxError codes. Building
 * an instance already starts SDK initialization through the init block.
 */
class VivoxClient(var activity: Activity, var context: Context, var delegate: IVivoxClientDelegate): IVivoxClient {

    /**
     * Connector and session group handle strings, passed unchanged to initSDK.
     */
    private val connector = "c1"
    private val sessionGroupHandler = "sg1"
    /**
     * Set to true only by successful or already-done SDK callbacks, and cleared by the disconnect,
     * logout and leave callbacks. DesyncState reads them, joined first, to choose which success
     * event to replay.
     */
    var connected = false
    var joined = false
    var loggedIn = false
    /**
     * Whether the current join asked for a muted seat. Set by join, it selects the JOIN_MUTED
     * token and also triggers the self-mute check in onParticipantSpeaking.
     */
    var muted = false

    var TAG = "VivoxClient"
    /**
     * Channel from the last join message. getChannelUri, handleJoin, the leave call and the mute
     * and kick calls all read it, so join sets it before sending Connect.
     */
    var channelName = ""
    /**
     * Last participant id passed to handleMute, kept so that the later onUserMuteForMe failure can
     * name the target.
     */
    var mutedUser = ""
    /**
     * issuer, apiKey and domain are loaded from NativeConfig in init. They feed initSDK and every
     * account name and URI built below.
     */
    var issuer = ""
    var apiKey = ""
    var domain = ""

    /**
     * Delegates.observable runs its callback after every assignment, even one that stores the same
     * state, so every consumeEvent result is rendered. renderState itself assigns currentState, so
     * transitions chain synchronously: a nested assignment renders completely before the outer
     * renderState call returns.
     */
    var currentState: VivoxState by Delegates.observable<VivoxState>(IdleState()){
            _, oldValue, newValue ->
        renderState(newValue, oldValue)
    }

    init {
        apiKey = NativeConfig.getInstance().vivoxApi
        domain = NativeConfig.getInstance().vivoxDomain
        issuer = NativeConfig.getInstance().vivoxIssuer
        // The native helpers are set up with the context before the first event, because the
        // Initialize transition below can lead renderState to call VivoxModule.initSDK.
        JniHelpers.init(context, null, arrayOf("flavourmodule"))
        // renderState handles the result. Its InitializedState branch with an Idle previous state
        // is where initSDK is called, with this instance as the callback receiver.
        currentState = currentState.consumeEvent(Initialize())
    }

    // ============================================================
    // Logic Components
    // ============================================================
    private fun askMicPermission()
    {
        // Asks for RECORD_AUDIO at runtime. A grant sends Connect and starts the join chain. A
        // denial sends Leave and reports joinFailed, and a permanent denial also shows a dialog
        // that can open the app settings.
        PermissionManager.Builder()
            .permission(PermissionEnum.RECORD_AUDIO)
            .callback{ granted, hasPermanentDenied ->
                if (granted)
                {
                    context.logContextMessage("Record audio permission allowed", true)

                    // Join
                    currentState = currentState.consumeEvent(Connect())
                }
                else
                {
                    //Permission denied
                    currentState = currentState.consumeEvent(Leave())
                    delegate.error(VivoxError.joinFailed)

                    // A plain denial is only logged, so the next join asks again.
                    if (!hasPermanentDenied )
                        context.logContextMessage("Record audio permission denied", true)
                    else {
                        // Both buttons log their choice; only the Settings button opens the
                        // settings page for this package.
                        DialogHelper.showDialog(
                            context.getString(R.string.alert_title_PermissionFailed),
                            context.getString(R.string.alert_message_PermissionFailed),
                            context.getString(R.string.alert_button_Settings),
                            {
                                context.logContextMessage("Opened app settings for permissions", true)

                                PermissionUtils.openApplicationSettings(context, context.packageName)
                            },
                            context.getString(R.string.alert_button_Dismiss),
                            {
                                context.logContextMessage("Record audio permission denied forever", true)
                            },
                            context,
                            activity.isFinishing)
                    }
                }
            }
            .ask(activity)
    }

    /**
     * Checks the permission for the calling process or this app. It is used before joining, right
     * after a successful join, and when a participant is added.
     */
    private fun checkMicPermission(): Boolean
    {
        val res = context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
        return res == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Delivers a token for action through completion. In debugMode it is built locally from the
     * URIs. Otherwise the server is asked, with the session token and with channel and targetUserId
     * passed through.
     */
    private fun getToken(debugMode: Boolean, action: String, channel: String?, targetUserId: String?, completion: ResultCallback)
    {
        // debugMode builds tokens locally through VivoxNativeCaller from the same URIs the SDK
        // calls use. Only LOGIN, JOIN, JOIN_MUTED and MUTE have branches; any other action returns
        // without calling completion. Every caller in this class passes false.
        if (debugMode)
        {
            if (action == VivoxTokenActions.LOGIN.value)
            {
                completion.complete(VivoxNativeCaller().getDebugLoginToken(getFromUri()))
            }
            else if (action == VivoxTokenActions.JOIN.value)
            {
                completion.complete(VivoxNativeCaller().getDebugJoinToken(getFromUri(), getChannelUri()))
            }
            else if (action == VivoxTokenActions.JOIN_MUTED.value)
            {
                completion.complete(VivoxNativeCaller().getDebugJoinMutedToken(getFromUri(), getChannelUri()))
            }
            else if (action == VivoxTokenActions.MUTE.value)
            {
                completion.complete(VivoxNativeCaller().getDebugMuteToken(getFromUri(), getChannelUri(), targetUserId))
            }
        }
        else
        {
            // The session token goes with the request. channel and targetUserId may be null: LOGIN
            // sends both as null, and KICK sends only the target id.
            val retrofitApi =
                RetrofitClient.apiInterface.generateVivoxToken(UserSessionManager.token, action, channel, targetUserId)

            retrofitApi.enqueue(object : Callback<VivoxTokenResponse> {
                override fun onResponse(call: Call<VivoxTokenResponse>, response: Response<VivoxTokenResponse>) {
                    context.logContextMessage("Success generating token. Action: $action Response: ${response.isSuccessful}", true)

                    // A successful HTTP response can still carry a null body or token. completion
                    // then receives null, and the callers here skip the SDK call and send no state
                    // event.
                    if (response.isSuccessful) {
                        completion.complete(response.body()?.token)
                    }
                    else {
                        // Non-2xx responses pass the error body text and the real HTTP status
                        // code.
                        completion.failed(response.errorBody()?.string(), response.code())
                    }
                }

                override fun onFailure(call: Call<VivoxTokenResponse>, t: Throwable) {
                    context.logContextMessage("Failed generating token. Action: $action Error: ${t.message}", true)
                    // A transport failure, where no response arrived, is reported with the
                    // exception message and a fixed status of 404.
                    completion.failed(t.message, 404)
                }
            })
        }
    }

    private fun handleJoin()
    {
        // A muted join requests a JOIN_MUTED token, and muted is also passed to the join call.
        // Both branches send channelName as the channel.
        if (muted)
        {
            getToken(
                false,
                VivoxTokenActions.JOIN_MUTED.value,
                channelName,
                null,
                object : ResultCallback{
                    override fun complete(result: String?) {
                        // A null token ends the attempt with no join call and no Leave.
                        if (result != null)
                            VivoxModule.join(getAccountName(), channelName, getFromUri(), getChannelUri(), result, muted)
                    }

                    // A token failure reports joinFailed and then sends Leave, so the renderer
                    // backs out of Joining.
                    override fun failed(errorBody: String, statusCode: Int) {
                        delegate.error(VivoxError.joinFailed)
                        currentState = currentState.consumeEvent(Leave())
                    }
                })
        }
        else
        {
            getToken(
                false,
                VivoxTokenActions.JOIN.value,
                channelName,
                null,
                object : ResultCallback{
                    override fun complete(result: String?) {
                        if (result != null)
                            VivoxModule.join(getAccountName(), channelName, getFromUri(), getChannelUri(), result, muted)
                    }

                    override fun failed(errorBody: String, statusCode: Int) {
                        delegate.error(VivoxError.joinFailed)
                        currentState = currentState.consumeEvent(Leave())
                    }
                })
        }
    }

    /**
     * A kick needs a KICK token tied to the target id; no channel is sent to the server. The SDK
     * kick gets both the raw channelName and its URI. A failure reports kickFailed with the id and
     * leaves this client's own state unchanged.
     */
    private fun handleKick(id: String)
    {
        getToken(false, VivoxTokenActions.KICK.value, null, id, object : ResultCallback{
            override fun complete(result: String?) {
                if (result != null)
                    VivoxModule.kick(getAccountName(), getParticipantId(id), getFromUri(), getChannelUri(), channelName, result)
            }

            override fun failed(errorBody: String, statusCode: Int) {
                delegate.error(VivoxError.kickFailed, id)
            }
        })
    }

    /**
     * processLogin is the only caller. A token failure sends Leave to back out of LoggingIn.
     */
    private fun handleLogin()
    {
        getToken(false, VivoxTokenActions.LOGIN.value, null, null, object : ResultCallback{
            override fun complete(result: String?) {
                if (result != null)
                    VivoxModule.login(getAccountName(), getFromUri(), result)
            }

            override fun failed(errorBody: String, statusCode: Int) {
                currentState = currentState.consumeEvent(Leave())
            }
        })
    }

    /**
     * A moderator mute first fetches a MUTE token for this channel and target. A non-moderator
     * mute goes straight to the SDK with an empty token and moderator set to false. SDK failures
     * arrive later through onUserMuteForMe.
     */
    private fun handleMute(id: String, muted: Boolean, moderator: Boolean)
    {
        // Recorded before either path, so onUserMuteForMe can report which id failed.
        mutedUser = id

        if (moderator) {
            getToken(
                false, VivoxTokenActions.MUTE.value, channelName, id, object : ResultCallback{
                override fun complete(result: String?) {
                    if (result != null)
                        VivoxModule.mute(getAccountName(), getParticipantId(id), muted, getFromUri(), channelName, getChannelUri(), result, moderator)
                }

                override fun failed(errorBody: String, statusCode: Int) {
                    delegate.error(VivoxError.muteFailed, id)
                }
            })
        }
        else {
            VivoxModule.mute(getAccountName(), getParticipantId(id), muted, getFromUri(), channelName, getChannelUri(), "", moderator)
        }
    }

    /**
     * Guards JoiningState. Without a logged-in user id the account name and from URI are blank, so
     * the join is dropped with joinFailed and Leave and no token is requested.
     */
    private fun processJoin()
    {
        if (getAccountName().isNotBlank() &&
            getFromUri().isNotBlank() &&
            getChannelUri().isNotBlank())
        {
            handleJoin()
        }
        else
        {
            delegate.error(VivoxError.joinFailed)
            currentState = currentState.consumeEvent(Leave())
        }
    }

    /**
     * Same guard for LoggingInState, but with no channel check because login is not tied to a
     * channel. Blank ids send Leave without a delegate error.
     */
    private fun processLogin()
    {
        if (getAccountName().isNotBlank() &&
            getFromUri().isNotBlank())
        {
            handleLogin()
        }
        else
        {
            currentState = currentState.consumeEvent(Leave())
        }
    }

    // ============================================================
    // State Machine Renderer Controller
    // ============================================================
    private fun renderState(newValue: VivoxState, oldValue: VivoxState)
    {
        // Acts on the new state and often on the previous one too. A forward arrival starts the
        // next SDK call or sends the next event, and a backward arrival issues the matching
        // teardown call. A pair with no branch, such as InitializedState reached from anything but
        // Idle or Connected, only changes state.
        when(newValue)
        {
            is IdleState ->
            {
                context.logContextMessage("(VIVOX STATE MACHINE) Current State: Idle", true)
            }

            is DesyncState -> {
                context.logContextMessage("(VIVOX STATE MACHINE) Current State: DesyncState", true)

                // Recovers by replaying the deepest confirmed SDK step, checked in the order
                // joined, loggedIn, connected, else Initialize. Example: connected is true and
                // loggedIn false, so ConnectedSuccess is sent; the ConnectedState branch for a
                // Desync previous state then sends Login.
                if (joined) {
                    context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - JOINED EVENT" ,true)
                    currentState = currentState.consumeEvent(JoinedSuccess())
                }
                else if (loggedIn) {

                    context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - LOGGED IN EVENT", true)
                    currentState = currentState.consumeEvent(LoggedInSuccess())
                }
                else if (connected) {
                    context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - CONNETED EVENT", true)
                    currentState = currentState.consumeEvent(ConnectedSuccess())
                }
                else {
                    context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - INITIALIZE EVENT", true)
                    currentState = currentState.consumeEvent(Initialize())
                }
            }

            is InitializedState ->
            {
                when(oldValue)
                {
                    is IdleState ->
                    {
                        context.logContextMessage("(VIVOX STATE MACHINE) Current State: InitializedState Previous State: Idle." ,true)
                        context.logContextMessage("(VIVOX API) CALL INIT SDK" ,true)

                        // The Idle previous state means a first start. didInitialize sends no
                        // event, so the machine waits in InitializedState until join sends
                        // Connect.
                        VivoxModule.initSDK(apiKey, issuer, domain, connector, sessionGroupHandler, this)
                    }

                    is ConnectedState ->
                    {
                        context.logContextMessage("(VIVOX STATE MACHINE) Current State: InitializedState Previous State: Connected." ,true)
                        context.logContextMessage("(VIVOX API) CALL DISCONNECT" ,true)

                        // Arriving here from Connected is the last step of the unwind.
                        // didDisconnect clears connected and sends no further event.
                        VivoxModule.disconnect()
                    }
                }
            }

            is ConnectingState ->
            {
                context.logContextMessage("(VIVOX STATE MACHINE) Current State: Connecting")
                context.logContextMessage("(VIVOX API) CALL CONNECT" ,true)

                // didConnect answers with ConnectedSuccess or Leave.
                VivoxModule.connect()
            }

            is ConnectedState ->
            {
                when(oldValue)
                {
                    is ConnectingState ->
                    {
                        context.logContextMessage("(VIVOX STATE MACHINE) Current State: Connected Previous State: Connecting." ,true)
                        context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - LOGIN EVENT" ,true)

                        // A fresh connection goes on to login.
                        currentState = currentState.consumeEvent(Login())
                    }

                    is LoggingInState ->
                    {
                        context.logContextMessage("(VIVOX STATE MACHINE) Current State: Connected Previous State: LoggingIn." ,true)
                        context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT" ,true)

                        // Coming back from a failed or dropped login, the unwind continues with
                        // another Leave.
                        currentState = currentState.consumeEvent(Leave())
                    }

                    is LoggedInState ->
                    {
                        // Logout needs the account name. With no user id the name is blank, no
                        // logout call is made, and the machine stays in Connected.
                        if (getAccountName().isNotBlank())
                        {
                            context.logContextMessage("(VIVOX STATE MACHINE) Current State: Connected Previous State: LoggedIn." ,true)
                            context.logContextMessage("(VIVOX API) CALL LOGOUT" ,true)

                            // didLogout sends the next Leave on success. A failed logout stops the
                            // unwind here.
                            VivoxModule.logout(getAccountName())
                        }
                    }

                    is DesyncState ->
                    {
                        context.logContextMessage("(VIVOX STATE MACHINE) Current State: Connected Previous State: Desync." ,true)
                        context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - LOGIN EVENT" ,true)

                        // After a Desync replay of ConnectedSuccess, login is run again.
                        currentState = currentState.consumeEvent(Login())
                    }
                }
            }

            is LoggingInState ->
            {
                context.logContextMessage("(VIVOX STATE MACHINE) Current State: LoggingInState." ,true)
                context.logContextMessage("(VIVOX API) CALL LOGIN" ,true)

                // processLogin checks the ids and then fetches a LOGIN token. didLogin later sends
                // LoggedInSuccess or Leave.
                processLogin()
            }

            is LoggedInState ->
            {
                when(oldValue)
                {
                    is LoggingInState ->
                    {
                        context.logContextMessage("(VIVOX STATE MACHINE) Current State: LoggedIn Previous State: LoggingIn." ,true)
                        context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - JOIN EVENT" ,true)

                        // Login finished, so the machine joins the channel stored by the join
                        // message.
                        currentState = currentState.consumeEvent(Join())
                    }

                    is JoiningState ->
                    {
                        context.logContextMessage("(VIVOX STATE MACHINE) Current State: LoggedIn Previous State: Joining." ,true)
                        context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT" ,true)

                        // The join did not complete, so another Leave continues the unwind; the
                        // Connected branch then logs out once.
                        currentState = currentState.consumeEvent(Leave())
                    }

                    is JoinedState ->
                    {
                        context.logContextMessage("(VIVOX STATE MACHINE) Current State: LoggedIn Previous State: Joined. Leave Event..." ,true)
                        context.logContextMessage("(VIVOX API) CALL LEAVE" ,true)

                        // Leaves the joined channel. didLeft always sends the next Leave, whatever
                        // its status.
                        VivoxModule.leave(channelName)
                    }

                    is DesyncState ->
                    {
                        context.logContextMessage("(VIVOX STATE MACHINE) Current State: LoggedIn Previous State: Desync." ,true)
                        context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - JOIN EVENT" ,true)
                        // A Desync replay of LoggedInSuccess runs the join again.
                        currentState = currentState.consumeEvent(Join())
                    }

                }
            }

            is JoiningState ->
            {
                context.logContextMessage("(VIVOX STATE MACHINE) Current State: Joining" ,true)
                context.logContextMessage("(VIVOX API) CALL JOIN" ,true)
                // processJoin checks the ids, fetches a JOIN or JOIN_MUTED token and calls
                // VivoxModule.join. didJoin finishes the step.
                processJoin()
            }

            is JoinedState ->
            {
                // A resting state. Nothing is called until leave, handlePause or a callback sends
                // an event.
                context.logContextMessage("(VIVOX STATE MACHINE) Current State: Joined" ,true)
            }
        }
    }

    // ============================================================
    // Getters / Setters
    // ============================================================
    fun getAccountName(): String {
        // Built from issuer and the logged-in profile id. For example, issuer "app" and id "42"
        // give ".app.42.". Without a user id the result is empty, which processLogin and
        // processJoin treat as not ready.
        val id = UserSessionManager.userData?.userProfile?.id ?: return ""
        return  "." + issuer + "." + id + "."
    }

    fun getChannelUri(): String
    {
        // With issuer "app", channelName "room" and domain "dom" this gives
        // "sip:confctl-g-app.room@dom". It reads channelName at call time, so its value follows
        // the last join message.
        return "sip:confctl-g-" + issuer + "." + channelName + "@" + domain
    }

    fun getFromUri(): String
    {
        // The same account name wrapped as a SIP URI, for example "sip:.app.42.@dom". It is empty
        // when no user id is logged in.
        val id = UserSessionManager.userData?.userProfile?.id ?: return ""
        return "sip:." + issuer + "." + id + ".@" + domain
    }

    fun getParticipantId(id: String): String
    {
        // Builds the same URI shape as getFromUri for any participant id; kick and mute use it as
        // their target.
        return "sip:." + issuer + "." + id + ".@" + domain
    }

    // ============================================================
    // Web Client Message Handlers
    // ============================================================
    fun handlePause() {
        // Skips Idle, where there is no session to unwind. Any other state gets a single Leave,
        // and the renderer and SDK callbacks carry the teardown from there.
        if (currentState !is IdleState) {
            currentState  = currentState.consumeEvent(Leave())
        }
    }

    fun join(args: String) {
        context.logContextMessage("(VIVOX WEB CLIENT MESSAGE) join", true)

        // JSONObject throws on malformed args. channel is required, and muted is read as text and
        // then toBoolean, so "true" in any letter case gives true and any other text gives false.
        val jsonObj = JSONObject(args)

        if (jsonObj.has("channel"))
        {
            channelName = jsonObj.getString("channel")
            muted = jsonObj.getString("muted").toBoolean()

            // Confirm Permissions
            if (checkMicPermission() == false)
            {
                // For a muted join, a dialog first explains the voice chat permission. The system
                // prompt comes only after the user taps OK, and the dialog has no second button.
                if (muted)
                {
                    DialogHelper.showDialog(
                        context.getString(R.string.alert_title_PermissionFailed),
                        context.getString(R.string.alert_message_PermissionVoiceChat),
                        context.getString(R.string.alert_button_Ok),
                        {
                            askMicPermission()
                        },
                        null,
                        null,
                        context,
                        activity.isFinishing)
                }
                else
                {
                    askMicPermission()
                }
            }
           else
            {
                // Join
                context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - CONNECT EVENT" ,true)
                // Permission is already held, so the chain starts at Connect.
                currentState = currentState.consumeEvent(Connect())
            }
        }
        else
        {
            delegate.error(VivoxError.incorrectJoinArguments)
        }
    }

    fun leave() {
        context.logContextMessage("(VIVOX WEB CLIENT MESSAGE) leave", true)

        // Sent in any state. Unlike handlePause, Idle is not skipped, so consumeEvent decides what
        // Leave means there.
        currentState = currentState.consumeEvent(Leave())
    }

    fun mute(args: String) {
        context.logContextMessage("Mute message received with args $args", true)

        val jsonObj = JSONObject(args)

        // id and muted are required. The local muted is the target's new mute state and leaves the
        // class field of the same name untouched.
        if (jsonObj.has("id") && jsonObj.has("muted"))
        {
            val muted = jsonObj.getBoolean("muted")
            val id = jsonObj.getString("id")
            val moderator = jsonObj.getBoolean("moderator")
            handleMute(id, muted, moderator)
        }
        else
        {
            delegate.error(VivoxError.incorrectMuteArguments)
        }
    }

    fun kick(args: String) {
        context.logContextMessage("Kick message received with args $args", true)

        val jsonObj = JSONObject(args)

        // Only id is required. Because the kick needs a server token, the result arrives later or
        // as kickFailed.
        if (jsonObj.has("id"))
        {
            handleKick(jsonObj.getString("id"))
        }
        else
        {
            delegate.error(VivoxError.incorrectKickArguments)
        }
    }

    fun toggleMic(args: String) {
        context.logContextMessage("toggleMic message received with args $args", true)

        val jsonObj = JSONObject(args)

        if (jsonObj.has("enabled"))
        {
            // Toggles this user's own microphone. The SDK reports the outcome through
            // onMicToggled.
            VivoxModule.toggleMic(getAccountName(),jsonObj.getBoolean("enabled"))
        }
        else
        {
            delegate.error(VivoxError.incorrectToggleMicArguments)
        }
    }

    fun toggleSound(args: String) {
        context.logContextMessage("toggleSound message received with args $args", true)

        val jsonObj = JSONObject(args)

        if (jsonObj.has("enabled"))
        {
            // Same pattern for sound; onSoundToggled reports the outcome.
            VivoxModule.toggleSound(getAccountName(),jsonObj.getBoolean("enabled"))
        }
        else
        {
            delegate.error(VivoxError.incorrectToggleSoundArguments)
        }
    }

    // ============================================================
    // IVivoxClient Implementation
    // ============================================================
    override fun didConnect(statusCode: Int, statusDescription: String) {
        // Status 5006 is logged as already connected and treated like 0, so a repeated connect
        // still moves the chain on. Any other non-zero status sends Leave.
        if (statusCode == 0 || statusCode == 5006)
        {
            if (statusCode == 5006)
            {
                context.logContextMessage("(VIVOX API) CALLBACK ALREADY CONNECTED" ,true)
            }

            // The flag is set before the event, so a DesyncState rendered during this transition
            // already sees the connection.
            connected = true
            context.logContextMessage("Connected successfully" ,true)
            currentState = currentState.consumeEvent(ConnectedSuccess())
            context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - CONNECTED EVENT" ,true)
        }
        else
        {
            context.logContextMessage("Connecting failed with $statusCode: $statusDescription" ,true)
            context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT" ,true)
            currentState  = currentState.consumeEvent(Leave())
        }
    }

    override fun didInitialize(statusCode: Int, statusDescription: String) {
        // Initialization outcomes are only logged. No event is sent, whatever the status.
        if (statusCode == 0)
        {
            context.logContextMessage("Initialized successfully" ,true)
            context.logContextMessage("(VIVOX API) CALLBACK INITIALIZED" ,true)
        }
        else
        {
            // 1085: the SDK is already initialized
            if (statusCode == 1085)
            {
                context.logContextMessage("(VIVOX API) CALLBACK ALREADY INITIALIZED" ,true)
            }
            else
            {
                context.logContextMessage("(VIVOX API) CALLBACK INITIALIZE FAILED" ,true)
                context.logContextMessage("Initialized failed with $statusCode: $statusDescription" ,true)
            }
        }
    }

    override fun onSessionGroupAdded(statusCode: Int, statusDescription: String) {
        // Only failures are logged; success needs no action.
        if (statusCode != 0)
        {
            context.logContextMessage("(VIVOX API) CALLBACK DID SESSION GROUP FAILED" ,true)
        }
    }

    /**
     * A failure of the last mute request is reported with mutedUser, the id saved by handleMute.
     */
    override fun onUserMuteForMe(statusCode: Int, statusDescription: String) {
        if (statusCode != 0)
        {
            delegate.error(VivoxError.muteFailed, mutedUser)
        }
    }

    override fun didLogin(statusCode: Int, statusDescription: String) {

        // Same success rule as didConnect. loggedIn is set before LoggedInSuccess, so a Desync
        // replay sees it.
        if (statusCode == 0 || statusCode == 5006)
        {
            if (statusCode == 5006)
            {
                context.logContextMessage("(VIVOX API) CALLBACK ALREADY LOGGED IN" ,true)
            }

            loggedIn = true
            context.logContextMessage("Logged in successfully" ,true)
            currentState = currentState.consumeEvent(LoggedInSuccess())
            context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - LOGGED IN EVENT" ,true)
        }
        else
        {
            context.logContextMessage("Logged in failed" ,true)
            context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT" ,true)
            currentState  = currentState.consumeEvent(Leave())
        }
    }

    override fun didJoin(statusCode: Int, statusDescription: String) {

        // On success the order is: mark joined, move to JoinedState, notify the delegate, then
        // check the microphone permission again.
        if (statusCode == 0 || statusCode == 5006)
        {
            joined = true

            if (statusCode == 5006)
            {
                context.logContextMessage("Already joined" ,true)
                context.logContextMessage("(VIVOX API) CALLBACK ALREADY JOINED" ,true)
            }

            currentState = currentState.consumeEvent(JoinedSuccess())
            context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - JOINED EVENT" ,true)
            delegate.onParticipantJoined()

            // If the permission was revoked in the meantime, the session is left right after
            // joining.
            if (!checkMicPermission())
            {
                currentState = currentState.consumeEvent(Leave())
            }
        }
        else
        {
            context.logContextMessage("Joining failed $statusCode: " + statusDescription, true)
            context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT" ,true)

            // A failed join unwinds with Leave and then reports joinFailed to the delegate.
            currentState = currentState.consumeEvent(Leave())
            delegate.error(VivoxError.joinFailed)
        }
    }

    override fun didLeft(statusCode: Int, statusDescription: String) {
        // joined is cleared and the delegate notified in both branches, so a failed leave is
        // handled as left.
        if (statusCode == 0)
        {
            joined = false
            context.logContextMessage("Left successfully" ,true)
        }
        else
        {
            context.logContextMessage("Leaving failed $statusCode: " + statusDescription, true)
            joined = false
            context.logContextMessage("(VIVOX API) CALLBACK DID LEFT FAILED" ,true)
        }

        delegate.onParticipantLeft()
        // Polling stops before Leave continues the unwind.
        VivoxModule.stopPolling()
        currentState = currentState.consumeEvent(Leave())
        context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT" ,true)
    }

    override fun didDisconnect(statusCode: Int, statusDescription: String) {
        // No event is sent here. connected is cleared only when the status is 0.
        if (statusCode == 0)
        {
            connected = false
            context.logContextMessage("Disconnect successfully" ,true)
            context.logContextMessage("(VIVOX API) CALLBACK DID DISCONNECT" ,true)
        }
        else
        {
            context.logContextMessage("Disconnect failed $statusCode: " + statusDescription, true)
            context.logContextMessage("(VIVOX API) CALLBACK DID DISCONNECT FAILED" ,true)
        }
    }

    override fun didLogout(statusCode: Int, statusDescription: String) {
        // Only a successful logout clears loggedIn and sends Leave. On failure the machine stays
        // where it is.
        if (statusCode == 0)
        {
            loggedIn = false
            context.logContextMessage("Logged out successfully" ,true)
            context.logContextMessage("(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT" ,true)
            currentState = currentState.consumeEvent(Leave())
        }
        else
        {
            context.logContextMessage("Logout failed $statusCode: " + statusDescription, true)
            context.logContextMessage("(VIVOX API) CALLBACK DID LOGOUT" ,true)
        }
    }

    override fun onLog(log: String) {
        context.logContextMessage(log)
    }

    override fun onLogout(statusCode: Int, statusDescription: String) {

    }

    override fun onMicToggled(statusCode: Int, statusDescription: String, enabled: Boolean) {
        // Success forwards the new mic state. Failure is logged and reported as toggleMicFailed,
        // with no state change.
        if (statusCode == 0) {
            delegate.onMicToggled(enabled)
        }
        else {
            context.logContextMessage("onMicToggled failed with error $statusCode", true)
            delegate.error(VivoxError.toggleMicFailed)
        }
    }

    override fun onSoundToggled(statusCode: Int, statusDescription: String, enabled: Boolean) {
        if (statusCode == 0) {
            delegate.onSoundToggled(enabled)
        }
        else {
            context.logContextMessage("onSoundToggled failed with error $statusCode", true)
            delegate.error(VivoxError.toggleSoundFailed)
        }
    }

    override fun onParticipantAdded(userId: String) {
        // The delegate also learns whether this device currently holds microphone permission.
        delegate.onParticipantAdded(userId, checkMicPermission())

    }

    override fun onParticipantRemoved(userId: String, reason: String) {
        delegate.onParticipantRemoved(userId, reason)
    }

    override fun onParticipantSpeaking(userId: String) {
        delegate.onParticipantSpeaking(userId)

        // Enforces a muted join. If the speaker is this user and muted is set, a MUTE token is
        // fetched and the user is muted as moderator. If no token can be had, the local microphone
        // is turned off instead.
        if (UserSessionManager.userData?.userProfile?.id == userId && muted) {

            context.logContextMessage("Speaking event received but participant should be muted. Moderator muting... ", true)
            // Get token to moderate a mute
            getToken(
                false,
                VivoxTokenActions.MUTE.value,
                channelName,
                userId,
                object : ResultCallback{
                    override fun complete(result: String?) {
                        if (result != null)
                            // Here muted is the class field from the join message, which is true
                            // on this path.
                            VivoxModule.mute(getAccountName(), getParticipantId(userId), muted, getFromUri(), channelName, getChannelUri(), result, true)
                    }

                    override fun failed(errorBody: String, statusCode: Int) {
                        context.logContextMessage("Moderator mute failed. Toggling off the microphone..." + userId, true)
                        VivoxModule.toggleMic(getAccountName(), false)
                    }
                }
            )
        }
    }

    override fun onParticipantMuted(userId: String, muted: Boolean, reason: String) {
        delegate.onParticipantMuted(userId, muted, reason)
    }
}
