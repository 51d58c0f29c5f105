// Stand-in for Google Play services' LifecycleDelegate: only the members this project's unnamed helpers call.
package com.google.android.gms.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface LifecycleDelegate {

    View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState);
}
