// Stand-in for Google Mobile Ads' InterstitialAd. A load completes on the main thread with onAdLoaded; show() of a
// loaded ad calls onAdOpened, and the ad is dismissed by itself (onAdClosed) on the next turn of the main loop.
// The game's AdScreen and OnlineGameScreen only wait for isInterstitialVisible to clear, so they carry on at once.
// shown (not an SDK member) counts the ads shown, for the start to report each one.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;
    public int shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        shown++;
        if (adListener != null) adListener.onAdOpened();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }
}
