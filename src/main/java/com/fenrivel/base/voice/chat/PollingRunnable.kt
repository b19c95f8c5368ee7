package com.fenrivel.base.voice.chat

/**
 * Pumps the events the native side has pending (participants added, removed, muted, speaking)
 * into VivoxModule's callbacks, then posts itself again after VivoxModule.timeInterval until
 * stopPolling clears the handler.
 */
class PollingRunnable : Runnable {
    override fun run() {
        VivoxNativeCaller().poll()
        VivoxModule.mainHandler.postDelayed(this, VivoxModule.timeInterval)
    }
}
