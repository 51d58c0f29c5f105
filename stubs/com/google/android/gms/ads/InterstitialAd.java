// Stand-in for Google Mobile Ads' InterstitialAd: a load completes at once and reports onAdLoaded;
// show() counts the ads shown instead of opening one.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;
    public AdRequest request;
    public int shown;

    public InterstitialAd(Context context) {
    }

    /**
     * The ad unit id is dropped here. The real class keeps it for loading.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
        adListener.onAdLoaded();
    }

    public void show() {
        shown++;
    }
}
