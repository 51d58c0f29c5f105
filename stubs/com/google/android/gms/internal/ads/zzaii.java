// Stand-in for Google Play services' internal ads callback zzaii: only the members this project's unnamed helpers call.
package com.google.android.gms.internal.ads;

public interface zzaii {

    void zzsa();
}
