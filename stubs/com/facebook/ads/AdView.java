// Stand-in for Facebook Audience Network (not served here): a banner is a plain labelled view;
// nothing is fetched. The outcome of loadAd is reported later on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    final String placementId;
    final AdSize adSize;
    AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(59, 89, 152));
        setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (adSize.height * context.getResources().getDisplayMetrics().density)));
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fail = AdError.testFailure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!fail) {
                    setText("Facebook banner");
                }
                if (listener == null) {
                    return;
                }
                if (fail) {
                    listener.onError(AdView.this, new AdError());
                } else {
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    /**
     * Empty in this stub, unlike Audience Network's AdView, where destroy releases the banner and
     * its resources.
     */
    public void destroy() {
    }
}
