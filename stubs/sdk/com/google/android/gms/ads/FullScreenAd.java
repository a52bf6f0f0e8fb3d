// Stand-in for the Google Mobile Ads SDK: no network; loads succeed through the registered callbacks.
package com.google.android.gms.ads;

import android.app.Activity;

// Shared part of InterstitialAd and AppOpenAd: the content callback and show().
public abstract class FullScreenAd {
	private FullScreenContentCallback callback;

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	// There is no full-screen ad to keep open, so it is shown and dismissed at once.
	public void show(Activity activity) {
		FullScreenContentCallback c = callback;
		if (c != null) {
			c.onAdShowedFullScreenContent();
			c.onAdDismissedFullScreenContent();
		}
	}
}
