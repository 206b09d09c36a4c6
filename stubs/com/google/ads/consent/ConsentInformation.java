// Stand-in for Google's consent SDK (not served here): keeps the status it is given, in the app's
// preferences, and answers an update with it. The user is outside the EEA unless a test's own call
// says otherwise. Nothing is fetched.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    static boolean inEea = false;
    final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /**
     * A new object on each call, unlike the SDK's single shared instance; the status still
     * persists through preferences.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public static void setInEea(boolean inEea) {
        ConsentInformation.inEea = inEea;
    }

    ConsentStatus status() {
        return ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    /** Asks for the stored status; the listener hears it later on the main thread. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = status();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    /** Whether the user is in the EEA or the location is unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return inEea;
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString("status", status.name()).apply();
    }
}
