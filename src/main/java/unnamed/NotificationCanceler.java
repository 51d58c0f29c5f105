package unnamed;

import com.google.android.gms.common.api.internal.zaak;

/**
 * A simple Runnable whose job is to cancel availability error notifications.
 */

public final class NotificationCanceler implements Runnable {

    public final zaak client;

    public NotificationCanceler(zaak client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // Both values are read from the client when this runs, not when it is constructed.
        zaak.b(client).cancelAvailabilityErrorNotifications(zaak.a(client));
    }
}
