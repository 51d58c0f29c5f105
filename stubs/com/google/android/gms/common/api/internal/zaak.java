// Stand-in for Google Play services' internal API client zaak: only the members this project's unnamed helpers call.
package com.google.android.gms.common.api.internal;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class zaak {

    private final Context context;
    private final GoogleApiAvailabilityLight availability;

    public zaak(Context context, GoogleApiAvailabilityLight availability) {
        this.context = context;
        this.availability = availability;
    }

    public static Context a(zaak client) {
        return client.context;
    }

    public static GoogleApiAvailabilityLight b(zaak client) {
        return client.availability;
    }
}
