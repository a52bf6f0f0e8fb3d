package com.zalvonex.main;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Full-screen content callback of an interstitial, made by the load callback that loaded it.
 */
public class InterstitialContentCallback extends FullScreenContentCallback {
	public InterstitialAdLoadCallback loadCallback;

	public InterstitialContentCallback(InterstitialAdLoadCallback loadCallback) {
		this.loadCallback = loadCallback;
	}
}
