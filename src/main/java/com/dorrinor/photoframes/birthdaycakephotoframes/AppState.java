package com.dorrinor.photoframes.birthdaycakephotoframes;

import android.content.Context;

import ads.cache.AdSettings;

/**
 * Process-wide ad state: the network whose turn it is (1 = AdMob, 2 = Facebook, 3 = third
 * network), shared by banners and interstitials. Loaded settings give the first turn to their
 * first active network.
 */
public class AppState {
    public int adType = 1;

    public AppState(Context context) {
    }

    /**
     * AdMob wins over Facebook, and Facebook over the third network; with none active, adType
     * keeps its current value.
     */
    public void setAdSettings(AdSettings adSettings) {
        if (adSettings.getActiveAdmob()) {
            adType = 1;
        } else if (adSettings.getActiveFb()) {
            adType = 2;
        } else if (adSettings.getActiveStartapp()) {
            adType = 3;
        }
    }
}
