package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.content.Context;

import ads.cache.AdSettings;

/**
 * Process-wide ad state: the network whose turn it is (1 = AdMob, 2 = Facebook, 3 = third
 * network), shared by banners and interstitials, and the settings last loaded from the store.
 */
public class AppState {
    public int adType = 1;
    AdSettings adSettings;

    public AppState(Context context) {
    }

    public void setAdSettings(AdSettings adSettings) {
        this.adSettings = adSettings;
    }
}
