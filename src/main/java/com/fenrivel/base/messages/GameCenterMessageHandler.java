/*
 * Routes a game-center request to Play Games: it logs a Firebase event, then opens the
 * leaderboards or achievements screen for the given activity.
 */
package com.fenrivel.base.messages;

import android.app.Activity;

import app.logging.LogFilesKt;

import com.fenrivel.base.firebase.FirebaseTracker;
import com.fenrivel.base.social.PlayGames;

public class GameCenterMessageHandler {

    public void openGameCenter(Activity activity, String action) {
        // action must be non-null: a switch on a null String throws NullPointerException.
        switch (action) {
            case "leaderboard":
                FirebaseTracker.logEvent("opened_google_leaderboards", null);
                PlayGames.Companion.getInstance().showLeaderboards(activity);
                break;
            case "achievements":
                FirebaseTracker.logEvent("opened_google_achievements", null);
                PlayGames.Companion.getInstance().showAchievements(activity);
                break;
            default:
                // Unrecognised actions only produce a log entry, with no Firebase event and no
                // Play Games call.
                LogFilesKt.logActivityMessage(activity, "Received unknown GameCenter action -> " + action, false);
                break;
        }
    }
}
