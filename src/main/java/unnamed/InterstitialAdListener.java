/*
 * Shows the activity's interstitial the moment it finishes loading; the other AdListener callbacks
 * keep their default empty behaviour.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;
import com.tortavio.ghostdetector.ui.detector.DetectorActivity;

/**
 * Shows the detector's interstitial as soon as a load completes.
 */
public final class InterstitialAdListener extends AdListener {

    public final DetectorActivity activity;

    public InterstitialAdListener(DetectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded() {
        DetectorActivity.getInterstitialAd(activity).show();
    }
}
