package background;

import com.zalvonex.collection.CollectionGalleryActivity;
import com.zalvonex.main.BaseActivity;

/**
 * Work the gallery starts on its own thread for non-pro users: the ads are initialized off the UI
 * thread, so the banner and the popup are ready when the grid shows.
 */
public class GalleryRunnable implements Runnable {
	public CollectionGalleryActivity activity;
	public BaseActivity self;

	public GalleryRunnable(CollectionGalleryActivity activity, BaseActivity self) {
		this.activity = activity;
		this.self = self;
	}

	public void run() {
		if (self.isMlStartPassed()) {
			self.initAds();
		}
	}
}
