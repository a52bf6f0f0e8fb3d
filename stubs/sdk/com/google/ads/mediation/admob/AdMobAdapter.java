// Stand-in for the Google Mobile Ads SDK: no network; loads succeed through the registered callbacks.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
