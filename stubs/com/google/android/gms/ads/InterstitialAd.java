// Stand-in for the AdMob SDK (not served here): reports loaded after loadAd and, when shown,
// opened then closed, so the app's navigation after the ad goes on. Nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements AdRequest.Loadable {
    AdListener listener;
    boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The unit id is ignored here, unlike the SDK, which loads ads for it.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        AdRequest.report(this);
    }

    @Override
    public AdListener listener() {
        return listener;
    }

    @Override
    public void loaded() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad: reports opened, then closed. */
    public void show() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
