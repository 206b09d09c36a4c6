// Stand-in for the AdMob SDK (not served here): a request that keeps its network extras.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    /** Error code that every following load reports, 0 for none; set only by a test's own call. */
    static int testFailureCode = 0;
    final Map<Class<?>, Bundle> extras;

    AdRequest(Builder builder) {
        extras = builder.extras;
    }

    public static void setTestFailureCode(int errorCode) {
        testFailureCode = errorCode;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    /** What loads: its listener is read when the outcome is reported, after loadAd returned. */
    interface Loadable {
        AdListener listener();

        void loaded();
    }

    /** Reports the outcome of a load later on the main thread, as the SDK does. */
    static void report(final Loadable ad) {
        final int code = testFailureCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    ad.loaded();
                }
                if (ad.listener() == null) {
                    return;
                }
                if (code != 0) {
                    ad.listener().onAdFailedToLoad(code);
                } else {
                    ad.listener().onAdLoaded();
                }
            }
        });
    }

    public static class Builder {
        final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle bundle) {
            extras.put(adapterClass, bundle);
            return this;
        }

        /**
         * Ignored here; the SDK serves test ads to the given device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
