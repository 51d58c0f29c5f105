package unnamed;

import android.os.Bundle;

import com.google.android.gms.internal.ads.zzavd;

/**
 * Records the elapsed-realtime timestamps of the last open and close events.
 */

public final class OpenCloseTimer {

    public long openTime;
    public long closeTime;

    public final zzavd owner;

    /**
     * Constructs a {@link OpenCloseTimer} object that records open/close times for a particular
     * {@link zzavd} object.
     * @param owner The {@link zzavd} object whose clock is used.
     */
    public OpenCloseTimer(zzavd owner) {
        this.owner = owner;

        // -1 means the event has not been recorded yet; toBundle writes -1 for any event that
        // never happened.
        openTime = -1L;
        closeTime = -1L;
    }

    /**
     * Puts the recorded open and close times into a new {@link Bundle}.
     * @return A {@link Bundle} holding the open and close times.
     */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("topen", openTime);
        bundle.putLong("tclose", closeTime);
        return bundle;
    }

    public final long getCloseTime() {
        return closeTime;
    }

    public final void recordClose() {
        // Each call overwrites the earlier value, so only the latest close is kept.
        closeTime = zzavd.a(owner).elapsedRealtime();
    }

    public final void recordOpen() {
        openTime = zzavd.a(owner).elapsedRealtime();
    }
}
