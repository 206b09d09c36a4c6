// Stand-in for Google's consent SDK (not served here).
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /** Loaded. */
    public void a() {
    }

    /** Failed. */
    public void a(String errorDescription) {
    }

    /** Opened. */
    public void b() {
    }

    /** Closed. */
    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
