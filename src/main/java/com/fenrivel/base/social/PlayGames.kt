package com.fenrivel.base.social

import android.app.Activity
import android.content.Context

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

    companion object {
        /**
         * Created on the first getInstance call; Kotlin's default lazy is synchronized, so every
         * caller gets the same single instance.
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
