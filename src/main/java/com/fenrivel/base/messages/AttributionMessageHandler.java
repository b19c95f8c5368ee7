/*
 * Turns a game event from the JavaScript side into attribution and Firebase analytics calls. The
 * constructor runs handleAction at once, so creating the object is what sends the events. args[0]
 * must be an object with an "action" string. For levelUp it must also have "args", a JSON string
 * holding an integer "level".
 */
package com.fenrivel.base.messages;

import android.content.Context;

import analytics.attribution.model.AttributionLevelUpData;
import analytics.attribution.model.AttributionRegistrationData;
import analytics.attribution.model.AttributionSdk;
import app.logging.LogFilesKt;

import com.fenrivel.base.attribution.AttributionEventName;
import com.fenrivel.base.firebase.FirebaseTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import kotlin.Lazy;

public class AttributionMessageHandler {

    /**
     * Injected lazily from Koin, so the attribution SDK is only resolved when an action actually
     * uses it.
     */
    private Lazy<AttributionSdk> attributionService = KoinJavaComponent.inject(AttributionSdk.class);
    private Context context;
    private JSONArray args;

    public AttributionMessageHandler(Context context, JSONArray args) {
        this.context = context;
        this.args = args;
        // Called from the constructor, so context and args must be assigned before it.
        handleAction();
    }

    public void handleAction() {
        try {
            String action = args.getJSONObject(0).getString("action");
            // Stays empty for level-up levels that have no case below.
            String event = "";

            switch (action) {
                case "levelUp":
                    // "args" is parsed as a second JSON document; e.g. args[0] =
                    // {"action":"levelUp","args":"{\"level\":3}"} gives level 3.
                    int level = (new JSONObject(args.getJSONObject(0).getString("args"))).getInt("level");
                    // Only levels 2, 3, 4, 5, 7 and 10 get a token and a Firebase event; any other
                    // level, e.g. 6, skips both.
                    switch (level) {
                        case 2:
                            event = AttributionEventName.LEVEL_2.token(context);
                            FirebaseTracker.logEvent("level_2", null);
                            break;
                        case 3:
                            event = AttributionEventName.LEVEL_3.token(context);
                            FirebaseTracker.logEvent("level_3", null);
                            break;
                        case 4:
                            event = AttributionEventName.LEVEL_4.token(context);
                            FirebaseTracker.logEvent("level_4", null);
                            break;
                        case 5:
                            event = AttributionEventName.LEVEL_5.token(context);
                            FirebaseTracker.logEvent("level_5", null);
                            break;
                        case 7:
                            FirebaseTracker.logEvent("level_7", null);
                            event = AttributionEventName.LEVEL_7.token(context);
                            break;
                        case 10:
                            FirebaseTracker.logEvent("level_10", null);
                            event = AttributionEventName.LEVEL_10.token(context);
                            break;
                    }
                    // Runs for every level, so level 6 still calls trackLevelUp with an empty
                    // event name and level 6.
                    attributionService.getValue().trackLevelUp(context,
                            new AttributionLevelUpData(event, level));
                    break;
                case "register":
                    attributionService.getValue().trackRegistration(context,
                            new AttributionRegistrationData(AttributionEventName.REGISTER.token(context)));
                    FirebaseTracker.logEvent("register", null);
                    break;
                // Login is only logged to Firebase, with no attribution call.
                case "login":
                    FirebaseTracker.logEvent("login", null);
                    break;
                // The match and rewarded-video cases also go through trackRegistration, each with
                // its own event token.
                case "matchStarted":
                    attributionService.getValue().trackRegistration(context,
                            new AttributionRegistrationData(AttributionEventName.MATCH_STARTED.token(context)));
                    FirebaseTracker.logEvent("matchStarted", null);
                    break;
                case "matchWon":
                    attributionService.getValue().trackRegistration(context,
                            new AttributionRegistrationData(AttributionEventName.MATCH_WON.token(context)));
                    FirebaseTracker.logEvent("matchWon", null);
                    break;
                case "rewardedVideoWatched":
                    attributionService.getValue().trackRegistration(context,
                            new AttributionRegistrationData(AttributionEventName.RV_WATCHED.token(context)));
                    // The Firebase event name here ("rv_watched") differs from the action string.
                    FirebaseTracker.logEvent("rv_watched", null);
                    break;
            }
        } catch (Exception e) {
            // Missing keys, a non-integer level or malformed nested JSON land here and are logged
            // instead of propagating.
            LogFilesKt.logContextException(context, e, false);
        }
    }
}
