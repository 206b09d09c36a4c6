// Stand-in for the AdMob SDK (not served here): a banner is a plain labelled view; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends TextView implements AdRequest.Loadable {
    /**
     * Defaults to the smart banner in this stub; AdMob's AdView has no default size, and its
     * loadAd throws until the ad size and ad unit ID are set.
     */
    AdSize adSize = AdSize.SMART_BANNER;
    String adUnitId;
    AdListener listener;
    AdRequest request;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 224, 130));
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdRequest getRequest() {
        return request;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
        AdRequest.report(this);
    }

    @Override
    public AdListener listener() {
        return listener;
    }

    @Override
    public void loaded() {
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new LinearLayout.LayoutParams(adSize.width < 0 ? -1 : (int) (adSize.width * density), (int) (adSize.height * density)));
        setText("AdMob banner");
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
