/*
 * Logs banner load results as stats events; a failure appends the SDK's error message to the event
 * name, so each distinct message is logged as its own event.
 */
package ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.zalvonex.main.BaseActivity;

public class BannerAdListener extends AdListener {
	public BaseActivity activity;

	public BannerAdListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		activity.app.logEvent("ACTION/AdBannerLoad");
	}

	@Override
	public void onAdFailedToLoad(LoadAdError error) {
		activity.app.logEvent("ACTION/AdBannerLoadFail/" + error.getMessage());
	}
}
