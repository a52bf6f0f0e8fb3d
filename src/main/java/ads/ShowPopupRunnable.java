package ads;

import com.zalvonex.main.BaseActivity;

// Shows the popup on the UI thread and restarts the counters that checkPopupTimers keeps.
public class ShowPopupRunnable implements Runnable {
	public BaseActivity activity;
	public BaseActivity self;

	public ShowPopupRunnable(BaseActivity activity, BaseActivity self) {
		this.activity = activity;
		this.self = self;
	}

	public void run() {
		if (activity.showInterstitial()) {
			self.app.logEvent("ACTION/AdInterstitialShow");
		}
		self.app.prefsEditor.putInt("PopupPagesCount", 0);
		self.app.prefsEditor.putInt("PopupTimeTotal", 0);
		self.app.prefsEditor.putInt("PopupPagesLastTime", self.app.nowSeconds());
		self.app.prefsEditor.commit();
	}
}
