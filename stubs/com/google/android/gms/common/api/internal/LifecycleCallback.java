// Stand-in for Google Play services' LifecycleCallback: only the members this project's unnamed helpers call.
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public interface LifecycleCallback {

    void onCreate(Bundle savedState);

    void onStart();

    void onResume();

    void onStop();

    void onDestroy();
}
