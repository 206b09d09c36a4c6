// Stand-in for the AdMob SDK (not served here): the key under which AdMob's own extras travel.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
