// Stand-in for Google Mobile Ads' AdListener: the events of an AdView or InterstitialAd, none handled by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
