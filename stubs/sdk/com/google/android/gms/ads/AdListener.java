// Stand-in for the Google Mobile Ads SDK: no network; loads succeed through the registered callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(LoadAdError error) {
	}
}
