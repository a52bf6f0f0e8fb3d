/*
 * Logs one stats event through the given activity's shared application when setup completes; the
 * status it is handed is never read, so the same event is logged whatever the outcome.
 */
package ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zalvonex.main.BaseActivity;

// Told when the ad SDK has finished initializing.
public class AdsInitListener implements OnInitializationCompleteListener {
	public BaseActivity activity;

	public AdsInitListener(BaseActivity activity) {
		this.activity = activity;
	}

	public void onInitializationComplete(InitializationStatus status) {
		activity.app.logEvent("ACTION/Ad/GAD/InitComplete");
	}
}
