// Stand-in for Google Play services' internal ads callback zzbex: only the members this project's unnamed helpers call.
package com.google.android.gms.internal.ads;

public interface zzbex {

    void zzsb();
}
