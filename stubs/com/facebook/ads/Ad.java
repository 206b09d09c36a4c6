// Stand-in for Facebook Audience Network (not served here): an ad that listeners are told about.
package com.facebook.ads;

public interface Ad {
}
