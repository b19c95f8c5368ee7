// Stand-in for the app's JNI bridge to the Vivox SDK (its native library can't be had). It keeps
// what the Vivox client keeps (initialized, connected, the logged-in account, the joined channel and
// its participants) and answers through VivoxModule's static callbacks as the native side does:
// the result of a call at once, participant events when the app polls (PollingRunnable).
// speak(userId) makes a participant join the joined channel (if not in it yet) and speak.
package com.fenrivel.base.voice.chat;

import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VivoxNativeCaller {
    static final int OK = 0;
    static final int ALREADY_INITIALIZED = 1085;
    static final int ALREADY_DONE = 5006;
    static final int NOT_READY = 5001;
    static final int INVALID_TOKEN = 5002;
    static final int NOT_FOUND = 5003;
    static final int INVALID_CHANNEL = 5004;

    private static String server = "";
    private static String issuer = "";
    private static String domain = "";
    private static boolean initialized;
    private static boolean connected;
    private static String account;
    private static String channelName;
    private static String channelUri;
    private static final Set<String> participants = new LinkedHashSet<>();
    private static final Queue<Runnable> events = new ConcurrentLinkedQueue<>();

    public void initSDK(String server, String issuer, String domain, String connector, String sessionGroup) {
        if (initialized) {
            VivoxModule.onCallback("didInitialize", ALREADY_INITIALIZED, getErrorCodeDescription(ALREADY_INITIALIZED));
            return;
        }
        VivoxNativeCaller.server = server;
        VivoxNativeCaller.issuer = issuer;
        VivoxNativeCaller.domain = domain;
        initialized = true;
        VivoxModule.onCallback("didInitialize", OK, "");
    }

    public void uninitialize() {
        initialized = connected = false;
        account = channelName = channelUri = null;
        participants.clear();
        events.clear();
    }

    public void connect() {
        int status = !initialized || server == null || server.isEmpty() ? NOT_READY : connected ? ALREADY_DONE : OK;
        if (status != NOT_READY) connected = true;
        VivoxModule.onCallback("didConnect", status, getErrorCodeDescription(status));
    }

    public void disconnect() {
        int status = connected ? OK : NOT_READY;
        connected = false;
        account = null;
        leaveChannel();
        VivoxModule.onCallback("didDisconnect", status, getErrorCodeDescription(status));
    }

    public void login(String account, String token) {
        int status = !connected ? NOT_READY : token.isEmpty() ? INVALID_TOKEN : account.equals(VivoxNativeCaller.account) ? ALREADY_DONE : OK;
        if (status == OK) VivoxNativeCaller.account = account;
        VivoxModule.onCallback("didLogin", status, getErrorCodeDescription(status));
    }

    public void logout(String account) {
        int status = account.equals(VivoxNativeCaller.account) ? OK : NOT_READY;
        if (status == OK) {
            VivoxNativeCaller.account = null;
            leaveChannel();
        }
        VivoxModule.onCallback("didLogout", status, getErrorCodeDescription(status));
    }

    /**
     * The own participant is added once the join is answered, as the SDK reports it. A channel name
     * that Vivox's naming rules refuse (up to 200 of A-Z a-z 0-9 ! ( ) + - . = _ ~ %) fails the join.
     */
    public void join(String account, String channelName, String channelUri, String token) {
        int status = !account.equals(VivoxNativeCaller.account) ? NOT_READY : token.isEmpty() ? INVALID_TOKEN
                : !channelName.matches("[A-Za-z0-9!()+\\-.=_~%]{1,200}") ? INVALID_CHANNEL
                : channelUri.equals(VivoxNativeCaller.channelUri) ? ALREADY_DONE : OK;
        if (status == OK) {
            VivoxNativeCaller.channelName = channelName;
            VivoxNativeCaller.channelUri = channelUri;
        }
        VivoxModule.onCallback("didJoin", status, getErrorCodeDescription(status));
        if (status == OK) arrive("sip:" + account + "@" + domain);
    }

    public void leave(String channelName) {
        int status = channelName.equals(VivoxNativeCaller.channelName) ? OK : NOT_FOUND;
        if (status == OK) leaveChannel();
        VivoxModule.onCallback("didLeft", status, getErrorCodeDescription(status));
    }

    /** A kicked participant leaves the channel; a kick without token or target changes nothing. */
    public void kick(String participantId, String account, String channelUri, String token) {
        if (!token.isEmpty() && account.equals(VivoxNativeCaller.account) && channelUri.equals(VivoxNativeCaller.channelUri)
                && participants.remove(participantId)) {
            events.add(() -> VivoxModule.onParticipantRemoved(participantId, "kicked"));
        }
    }

    /** A moderator mute (with token) mutes for everyone, any other for this client only. */
    public void mute(String participantId, String account, String channelName, String channelUri, String token,
                     boolean muted, boolean moderator) {
        int status = !channelUri.equals(VivoxNativeCaller.channelUri) || !participants.contains(participantId) ? NOT_FOUND
                : moderator && token.isEmpty() ? INVALID_TOKEN : OK;
        VivoxModule.onCallback("onUserMuteForMe", status, getErrorCodeDescription(status));
        if (status != OK) return;
        String reason = moderator ? "moderator" : "local";
        events.add(() -> {
            if (muted) VivoxModule.onParticipantMuted(participantId, reason);
            else VivoxModule.onParticipantUnmuted(participantId);
        });
    }

    public void toggleMute(String account, boolean enabled) {
        toggle("onMicToggled", account, enabled);
    }

    public void toggleSound(String account, boolean enabled) {
        toggle("onSoundToggled", account, enabled);
    }

    public String getErrorCodeDescription(int errorCode) {
        switch (errorCode) {
            case OK: return "";
            case ALREADY_INITIALIZED: return "Already initialized";
            case ALREADY_DONE: return "Already done";
            case NOT_READY: return "Not initialized, connected or logged in";
            case INVALID_TOKEN: return "Missing access token";
            case NOT_FOUND: return "No such channel or participant";
            case INVALID_CHANNEL: return "Invalid channel name";
            default: return "Unknown error " + errorCode;
        }
    }

    // Debug tokens are signed by the native library with a key of its own; the stand-in holds
    // none, so there is no debug token.
    public String getDebugLoginToken(String fromUri) {
        return null;
    }

    public String getDebugJoinToken(String fromUri, String channelUri) {
        return null;
    }

    public String getDebugJoinMutedToken(String fromUri, String channelUri) {
        return null;
    }

    public String getDebugMuteToken(String fromUri, String channelUri, String userId) {
        return null;
    }

    /** Delivers the pending participant events. */
    public void poll() {
        Runnable event;
        while ((event = events.poll()) != null) event.run();
    }

    /** The participant userId of the joined channel speaks, joining it first if not in it yet. */
    public static void speak(String userId) {
        if (channelUri == null) return;
        String participantId = "sip:." + issuer + "." + userId + ".@" + domain;
        if (!participants.contains(participantId)) arrive(participantId);
        events.add(() -> VivoxModule.onParticipantSpeaking(participantId));
    }

    private static void arrive(String participantId) {
        participants.add(participantId);
        events.add(() -> VivoxModule.onParticipantAdded(participantId));
    }

    private static void leaveChannel() {
        channelName = channelUri = null;
        participants.clear();
        events.clear();
    }

    private void toggle(String type, String account, boolean enabled) {
        int status = account.equals(VivoxNativeCaller.account) ? OK : NOT_READY;
        VivoxModule.onToggle(type, status, getErrorCodeDescription(status), enabled);
    }
}
