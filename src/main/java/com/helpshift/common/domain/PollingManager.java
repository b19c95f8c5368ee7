/*
 * Keeps three prebuilt backoff schedules and at most one active Poller that runs the shared
 * callback Task. startPolling always stops the current poller first, then builds a new Poller with
 * the backoff that matches the requested interval and starts it after the given delay. All three
 * backoffs use the same kind of retry predicate, so timeouts, server errors and the listed
 * non-retriable codes end the retries in every mode.
 */
package com.helpshift.common.domain;

import com.helpshift.common.domain.network.NetworkErrorCodes;
import com.helpshift.common.retry.Delay;
import com.helpshift.common.retry.HttpBackoff;

import java.util.concurrent.TimeUnit;

public class PollingManager {
    private final Domain dataModel;
    private final Task callback;
    private HttpBackoff passiveBackoff;
    private HttpBackoff aggressiveBackoff;
    private HttpBackoff conservativeBackoff;
    private Poller poller;

    public PollingManager(Domain dataModel, Task callback) {
        // From these settings the delays double from 5 s up to a 1 minute cap: 5, 10, 20, 40, then
        // 60.
        conservativeBackoff = new HttpBackoff.Builder()
                .setBaseInterval(Delay.of(5L, TimeUnit.SECONDS))
                .setMaxInterval(Delay.of(1L, TimeUnit.MINUTES))
                .setRandomness(0.1F)                    // Randomization of 10%
                .setMultiplier(2F)                      // Increase by factor of 2
                .setRetryPolicy(createRetryPredicate())
                .build();
        // Base and max are both 3 s and the multiplier is 1, so the interval stays fixed at 3 s.
        aggressiveBackoff = new HttpBackoff.Builder()
                .setBaseInterval(Delay.of(3, TimeUnit.SECONDS))
                .setMaxInterval(Delay.of(3, TimeUnit.SECONDS))
                .setRandomness(0F)                    // No Randomization
                .setMultiplier(1F)                      // No factor of increase
                .setRetryPolicy(createRetryPredicate())
                .build();
        // The delays grow fourfold from 30 s and are capped at 5 minutes: 30 s, 120 s, then 300 s
        // instead of 480 s.
        passiveBackoff = new HttpBackoff.Builder()
                .setBaseInterval(Delay.of(30, TimeUnit.SECONDS))
                .setMaxInterval(Delay.of(5, TimeUnit.MINUTES))
                .setRandomness(0.1F)                    // Randomization of 10%
                .setMultiplier(4)                      // Increase by factor of 4
                .setRetryPolicy(createRetryPredicate())
                .build();
        this.dataModel = dataModel;
        this.callback = callback;
    }

    /**
     * Returns false for timeout, server error and any code in NON_RETRIABLE_STATUS_CODES, and true
     * for every other code. Each backoff gets its own instance.
     */
    private HttpBackoff.RetryPolicy createRetryPredicate() {
        return new HttpBackoff.RetryPolicy() {
            @Override
            public boolean shouldRetry(int code) {
                return code != NetworkErrorCodes.TIMEOUT_STATUS
                        && code != NetworkErrorCodes.SERVER_ERROR_STATUS
                        && !NetworkErrorCodes.NON_RETRIABLE_STATUS_CODES.contains(code);
            }
        };
    }

    public synchronized void startPolling(PollingInterval pollingInterval, long initialDelay, Poller.Listener pollerListener) {
        // Stopping first keeps at most one poller alive, so a null interval just leaves polling
        // stopped.
        stopPolling();
        if (pollingInterval == null) {
            return;
        }

        switch (pollingInterval) {
            case AGGRESSIVE:
                poller = new Poller(dataModel, aggressiveBackoff, callback, PollingInterval.AGGRESSIVE, pollerListener);
                break;
            case PASSIVE:
                poller = new Poller(dataModel, passiveBackoff, callback, PollingInterval.PASSIVE, pollerListener);
                break;
            case CONSERVATIVE:
                poller =  new Poller(dataModel, conservativeBackoff, callback, PollingInterval.CONSERVATIVE, pollerListener);
                break;
        }

        poller.start(initialDelay);
    }

    /**
     * It shares the lock with startPolling, so start and stop never interleave. Calling it with no
     * poller does nothing.
     */
    public synchronized void stopPolling() {
        if (poller != null) {
            poller.stop();
            poller = null;
        }
    }
}
