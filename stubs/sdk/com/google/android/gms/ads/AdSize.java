// Stand-in for the Google Mobile Ads SDK: no network; loads succeed through the registered callbacks.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
