// Stand-in for Facebook Audience Network (not served here): the error a failed load reports.
package com.facebook.ads;

/**
 * Carries no code or message here, unlike the SDK's AdError.
 */
public class AdError {
    /** Whether every following load fails; set only by a test's own call. */
    static boolean testFailure = false;

    public static void setTestFailure(boolean fail) {
        testFailure = fail;
    }
}
