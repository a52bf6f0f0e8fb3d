package ads;

import android.widget.TableLayout;

import com.zalvonex.main.BaseActivity;

// Attaches the new banner on the UI thread and loads it; with no layout the banner is only kept.
public class AttachBannerRunnable implements Runnable {
	public BaseActivity activity;
	public TableLayout layout;
	public BaseActivity self;

	public AttachBannerRunnable(BaseActivity activity, TableLayout layout, BaseActivity self) {
		this.activity = activity;
		this.layout = layout;
		this.self = self;
	}

	public void run() {
		if (layout == null || self.bannerView == null) {
			return;
		}
		activity.attachBannerTo(layout);
		self.bannerView.loadAd(self.buildAdRequest());
	}
}
