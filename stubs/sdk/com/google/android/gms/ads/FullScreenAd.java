// Stand-in for the Google Mobile Ads SDK: no network; loads succeed through the registered callbacks.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Looper;

// Shared part of InterstitialAd and AppOpenAd: the load's checks, the content callback and show().
public abstract class FullScreenAd {
	private FullScreenContentCallback callback;

	// As in the library, a load needs an ad unit id and is refused off the main thread.
	protected static void checkLoad(String adUnitId) {
		if (adUnitId == null) {
			throw new NullPointerException("AdUnitId cannot be null.");
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Must be called on the main UI thread.");
		}
	}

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
