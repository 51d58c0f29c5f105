// Stand-in for Google Play services' GoogleApiAvailabilityLight: only the members this project's unnamed helpers call.
package com.google.android.gms.common;

import android.app.NotificationManager;
import android.content.Context;

public class GoogleApiAvailabilityLight {

    /** Id of the notification that reports Play services as missing or out of date. */
    public static final int AVAILABILITY_NOTIFICATION_ID = 0x6170;

    public void cancelAvailabilityErrorNotifications(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(AVAILABILITY_NOTIFICATION_ID);
        }
    }
}
