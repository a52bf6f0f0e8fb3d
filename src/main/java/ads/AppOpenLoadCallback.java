/*
 * Both load outcomes set interstitialAppOpenRun and release self's lock. Only success also sets
 * viewedPopupOnLaunch and shows the ad over activity.
 */
package ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.zalvonex.main.BaseActivity;

// Shows the app-open popup once loaded and releases adLock, which loadInterstitial holds on this path.
public class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
	public BaseActivity activity;
	/**
	 * self supplies the shared application and the lock; activity is only the screen the ad is
	 * shown over.
	 */
	public BaseActivity self;

	public AppOpenLoadCallback(BaseActivity activity, BaseActivity self) {
		this.activity = activity;
		this.self = self;
	}

	@Override
	public void onAdLoaded(AppOpenAd ad) {
		self.app.interstitialAppOpenRun = true;
		self.app.viewedPopupOnLaunch = true;
		self.app.logEvent("ACTION/AdInterstitialAppOpenLoad");
		self.adLock.release();
		ad.show(activity);
	}

	@Override
	public void onAdFailedToLoad(LoadAdError error) {
		self.app.interstitialAppOpenRun = true;
		self.app.logEvent("ACTION/AdInterstitialAppOpenLoadFail/" + error.getMessage());
		self.adLock.release();
	}
}
