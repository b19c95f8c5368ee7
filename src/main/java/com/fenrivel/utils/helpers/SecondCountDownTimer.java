/*
 * Counts down with a one-second tick and reports whole seconds elapsed instead of milliseconds
 * remaining; subclasses still supply onFinish.
 */
package com.fenrivel.utils.helpers;

import android.os.CountDownTimer;

public abstract class SecondCountDownTimer extends CountDownTimer {
    private final long totalMillis;

    protected SecondCountDownTimer(long millisInFuture) {
        super(millisInFuture, 1000);
        totalMillis = millisInFuture;
    }

    public abstract void onSecondsElapsed(int seconds);

    @Override
    public void onTick(long millisUntilFinished) {
        // Truncates: 10000 ms total with 7400 left gives 2.
        int secondsElapsed = (int) ((totalMillis - millisUntilFinished) / 1000);
        onSecondsElapsed(secondsElapsed);
    }
}
