/*
 * Shares one PlayGames instance through getInstance. The leaderboard and achievement methods each
 * ask the games client for a ready-made intent and start it only after that task succeeds, using
 * request code 2003 or 2004.
 */
package com.fenrivel.base.social

import android.app.Activity
import android.content.Context
import com.google.android.gms.games.PlayGames as GamesServices

class PlayGames {
    private val tag = "PlayGames"

    fun onResume() {
    }

    fun onPause() {
    }

    fun initialize(context: Context?, activity: Activity) {
    }

    fun signIn(activity: Activity) {
    }

    fun signOut(activity: Activity) {
    }

    // The results come back to UIActivity.onActivityResult under these request codes
    fun showLeaderboards(activity: Activity) {
        GamesServices.getLeaderboardsClient(activity).allLeaderboardsIntent
            .addOnSuccessListener { intent -> activity.startActivityForResult(intent, 2003) }
    }

    fun showAchievements(activity: Activity) {
        GamesServices.getAchievementsClient(activity).achievementsIntent
            .addOnSuccessListener { intent -> activity.startActivityForResult(intent, 2004) }
    }

    companion object {
        /**
         * Kotlin lazy is synchronized by default, so the instance is built once, on the first
         * call.
         */
        private val instance = lazy { Holder.instance }
        fun getInstance(): PlayGames {
            return instance.value
        }
    }

    private object Holder {
        val instance = PlayGames()
    }
}
