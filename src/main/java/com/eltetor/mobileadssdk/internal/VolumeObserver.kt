/*
 * Watches for setting changes and reports the music stream's mute state to a callback. muted holds
 * the state seen at construction, and each onChange compares it with the current state, so the
 * callback fires only when mute actually flips.
 */
package com.eltetor.mobileadssdk.internal

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Build
import android.os.Handler

internal class VolumeObserver(handler: Handler): ContentObserver(handler) {
    var muted = isDeviceMuted()
    var onVolumeChanged: ((Boolean)->Unit)? = null

    companion object {
        fun isDeviceMuted(): Boolean {
            val audio = EltetorInternal.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // From Android P on, muted means the stream is at its minimum volume, which can be
            // above zero; before P it means volume zero.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                audio.getStreamMinVolume(AudioManager.STREAM_MUSIC) == audio.getStreamVolume(AudioManager.STREAM_MUSIC)
            } else {
                audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
            }
        }
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val muted = isDeviceMuted()

        if(this.muted != muted) {
            this.muted = muted
            // Runs on the thread of the handler passed to the constructor.
            onVolumeChanged?.invoke(muted)
        }
    }
}
