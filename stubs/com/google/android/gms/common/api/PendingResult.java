// Stand-in for Google Play services' PendingResult (play-services-base, not served); the stand-in
// calls complete at once, so the result is ready.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
