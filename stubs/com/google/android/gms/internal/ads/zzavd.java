// Stand-in for Google Play services' internal ads clock owner zzavd: only the members this project's unnamed helpers call.
package com.google.android.gms.internal.ads;

public class zzavd {

    /** A source of elapsed-realtime milliseconds, e.g. {@code SystemClock::elapsedRealtime}. */
    public interface Clock {
        long elapsedRealtime();
    }

    private final Clock clock;

    public zzavd(Clock clock) {
        this.clock = clock;
    }

    public static Clock a(zzavd owner) {
        return owner.clock;
    }
}
