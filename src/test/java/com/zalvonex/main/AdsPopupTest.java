/*
 * Tests the ad behaviour of the app's activities under Robolectric. It covers banner placement,
 * interstitials paced by page views, the app-open ad on a fresh install, and the adLock permit
 * after loads that cannot start or that overlap a show. Each test builds an activity and starts
 * ads through setup or initAds. It then chooses the path under test by shifting app.installTime,
 * clearing ad unit ids or writing the popup prefs.
 */
package com.zalvonex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalvonex.TestSupport;
import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.collection.CollectionGalleryActivity;
import com.zalvonex.love.R;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsPopupTest extends TestSupport {
	/**
	 * Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
	 * number of matches: "xAyA" split on "A" gives ["x", "y", ""], which counts 2. part is read as
	 * a regex.
	 */
	static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	public void bannersAndPopupAfterPageViews() {
		CollectionActivity main = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		waitFor(() -> main.bannerView != null);
		assertTrue(main.adsInitialized);
		assertTrue(app.pendingStats.contains("ACTION/Ad/GAD/InitComplete"));
		// The main screen creates the banner but must not attach it to any parent.
		assertNull(main.bannerView.getParent());

		// Moving the install time 1000 seconds into the past takes the test off the fresh-install
		// path that the second test uses.
		app.installTime -= 1000;
		Intent intent = new Intent(app, CollectionGalleryActivity.class).putExtra("category", "Roses");
		CollectionGalleryActivity gallery = Robolectric.buildActivity(CollectionGalleryActivity.class, intent).setup().get();
		waitFor(() -> gallery.headerLeft != null && gallery.isBannerShown());
		assertEquals(gallery.findViewById(R.id.gallery_adview), gallery.bannerView.getParent());

		// Because the loop starts at 1, showPage is called ML.PopupPages - 1 times, for example
		// twice for a value of 3. The test then expects an interstitial show in the stats.
		for (int i = 1; i < app.getConfigInt("ML.PopupPages"); i++) {
			gallery.showPage();
		}
		waitFor(() -> app.pendingStats.contains("ACTION/AdInterstitialShow"));
		// One page after the show leaves the counter at 1 and the stats with exactly one
		// interstitial show.
		gallery.showPage();
		assertEquals(1, app.prefs.getInt("PopupPagesCount", -1));
		assertEquals(1, count(app.pendingStats, "ACTION/AdInterstitialShow"));
	}

	@Test
	public void returningUserHalvesPagesAndFreshInstallGetsAppOpenAd() {
		BaseActivity act = Robolectric.buildActivity(BonusAppsActivity.class).setup().get();
		act.initAds();
		// With a fresh install and a last popup time 80001 seconds ago, two timer checks bring the
		// page counter to 2. The third check loads the app-open ad and resets the counter to 0.
		app.installTime = app.nowSeconds();
		app.prefsEditor.putInt("PopupPagesLastTime", app.nowSeconds() - 80001).commit();
		act.checkPopupTimers();
		act.checkPopupTimers();
		assertEquals(2, app.prefs.getInt("PopupPagesCount", -1));
		act.checkPopupTimers();
		waitFor(() -> app.prefs.getInt("PopupPagesCount", -1) == 0);
		assertTrue(app.pendingStats.contains("ACTION/AdInterstitialAppOpenLoad"));
		assertTrue(app.viewedPopupOnLaunch);
	}

	@Test
	public void popupLoadThatFailsToStartGivesBackAdLock() {
		BaseActivity act = Robolectric.buildActivity(BonusAppsActivity.class).setup().get();
		act.initAds();
		app.popupAppOpenAdUnitId = null;
		app.popupAdUnitId = null;
		app.installTime = app.nowSeconds();
		act.loadInterstitial();
		waitFor(() -> true);
		assertEquals(1, act.adLock.availablePermits());
		app.installTime -= 1000;
		act.loadInterstitial();
		waitFor(() -> true);
		assertEquals(1, act.adLock.availablePermits());
	}

	@Test
	public void popupDueWhileALoadIsInProgressShowsNothingYet() throws Exception {
		BaseActivity act = Robolectric.buildActivity(BonusAppsActivity.class).setup().get();
		act.initAds();
		app.installTime -= 1000;
		Thread worker = new Thread(act::loadInterstitial);
		worker.start();
		worker.join();
		FutureTask<Boolean> show = new FutureTask<>(act::showInterstitial);
		new Thread(show).start();
		assertFalse(show.get(5, TimeUnit.SECONDS));
		waitFor(() -> act.interstitialAd != null);
		assertEquals(1, act.adLock.availablePermits());
	}
}
