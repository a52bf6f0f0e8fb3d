package com.zalvonex.main;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.fragment.app.FragmentActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.AdsInitListener;
import ads.AppOpenLoadCallback;
import ads.AttachBannerRunnable;
import ads.BannerAdListener;
import ads.ShowPopupRunnable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base activity class for most activities in the app.
 * 
 * Provides:
 *   - Startup ad initialization.
 *   - Banner and interstitial ads.
 *   - Local house ads shown on exit.
 *   - Utility functions for main code programming like showBonusApps, areNotificationsEnabled.
 *
 */

public class BaseActivity extends FragmentActivity {
	public MainApplication app;
	public boolean exitAdShown;                      // True if we show an ad on exit and so we don't show it twice.
	public boolean exitAdsEnabled;                   // True if the app has exit ads turned on.
	public AdView bannerView;                        // Banner ad view, or null if no banner ad attached.
	public InterstitialAd interstitialAd;            // Loaded interstitial ad, or null.
	public boolean interstitialLoading;              // True once ad loading has started.
	public boolean bonusAppsShown;                   // True when BonusApps screen shown, so we don't log this activity in the stats.
	public boolean exiting;                          // True once the back press exits the activity.

	public boolean adsInitialized; // True once we call initAds and it succeeds.
	public Semaphore initLock; // Lock for initializing ads.

	public boolean personalizedAds;           // True to serve personalized ads.

	public Semaphore adLock; // Lock for loading/showing interstitial ads.
	public int bannerHeight;                         // Height in pixels of the banner ad.

	public Uri tempImageUri;                  // Temporary image URI from sharing, deleted on resume.
	public boolean assumeApp;                 // True on screens that assume the app is set up (the gallery).

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		exitAdShown = false;
		exitAdsEnabled = false;
		bonusAppsShown = false;
		exiting = false;
		interstitialLoading = false;
		adsInitialized = false;
		initLock = new Semaphore(1);
		personalizedAds = false;
		adLock = new Semaphore(1);
		bannerHeight = 0;
		tempImageUri = null;
		
		app = (MainApplication) getApplicationContext();
		
		// Preferences and their editor are created once and shared through the application.
		if (app.prefs == null) { app.prefs = PreferenceManager.getDefaultSharedPreferences(app);}
		if (app.prefsEditor == null) { app.prefsEditor = app.prefs.edit(); }
	}

		
	/* Activity overrides */
	
	@Override
	public void onDestroy() {
		if (bannerView != null) {
			// Releases the banner's resources before the activity goes away.
			bannerView.destroy();
		}
		super.onDestroy();
	} 

	@Override
	public void onPause() {
		app.logEvent("app_pause");

		if (app.statsEnabled) {
			// showBonusApps sets this flag, so the pause caused by opening BonusAppsActivity skips
			// one upload.
			if (bonusAppsShown) {
				bonusAppsShown = false; // Don't report on the stats for this activity, since it's outside the app.
			} else {
				if (app.pendingStats != null && app.pendingStats.length() != 0) {
					String statsUrl = app.getConfigString("AN.MY.URL");
					// AN.MY.URL takes precedence; otherwise statsBaseUrl + "/stats" is used.
					// Nothing is sent without a URL and statsConfig.
					if (statsUrl == null && app.statsBaseUrl != null) {
						statsUrl = app.statsBaseUrl + "/stats";
					}
					if (statsUrl != null && app.statsConfig != null) {
						try {
							String daycode = app.getDayCode();

							String hashToID = UUID.randomUUID().toString() + "--" + app.installTime + "--" + Math.random() + Math.random();
							// A new random session id for each upload: the first 16 characters of
							// the hash of a random UUID, the install time and two random numbers.
							String sid = MainApplication.hash(hashToID).substring(0,16);

							String data = "";
							String eventsPending = app.pendingStats;

							// The limit defaults to 16000 characters when the config is below
							// 1000, and 100 are kept in reserve. Example: config 0 gives 15900;
							// events beyond that are cut off before compression.
							int maxStatsLen = app.getConfigInt("AN.MY.MaxLength");
							if (maxStatsLen < 1000) {
								maxStatsLen = 16000;
							}
							maxStatsLen -= 100;
							if (eventsPending.length() > maxStatsLen) {
								eventsPending = eventsPending.substring(0, maxStatsLen);
							}

							byte[] bytes = eventsPending.getBytes();
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							GZIPOutputStream gzos = new GZIPOutputStream(new BufferedOutputStream(bos));
							try {
								gzos.write(bytes);
							}
							finally {
								gzos.close();
							}

							// Base64.DEFAULT inserts line breaks; the URL encoding below turns
							// them into %0A.
							byte[] encoded = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
							data = new String(encoded);

							// URL-encode, with spaces as %20
							data = URLEncoder.encode(data, "UTF-8");
							data = data.replace("+", "%20");

							String statsUrlWithParams = statsUrl + "?cfg=" + app.statsConfig + "&sid=" + sid + "&daycode=" + daycode +
									"&time=" + app.statsTime + "&install=" + app.getInstallId() +
									"&events=" + app.eventCount + "&aidb=" + (app.adIdTracking ? 1 : 0) +
									"&ccs=" + app.consentStatus + "&ccn=" + app.consentName + "&ccl=" + app.consentLevel +
									"&age=" + app.getDaysSinceInstall() + "&version=" + app.appVersion +
									"&data=" + data;

							// Counters are cleared before the upload starts and this method keeps
							// no copy, so events logged from now on form the next batch whatever
							// the upload result.
							app.pendingStats = "";
							app.eventCount = 0;
							app.statsTime = 0;
							app.lastStatsTime = app.nowSeconds();
							
							app.new StatsUploadTask().execute(statsUrlWithParams);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		app.logEvent("app_resume");
		bonusAppsShown = false;

		// Cleanup temporary file used for Share menu option (ShareImage...)
		if (tempImageUri != null) {
			// Deletes the shared image once the user returns; the logged count is the number of
			// rows removed.
			int removed = getContentResolver().delete(tempImageUri, null, null);
			app.logEvent("ACTION/ShareImage/TempDelete/" + removed);
			tempImageUri = null;
		}
	}


	/* Functions */

	public void sendEmail(String text, String subject, String chooserTitle) {
		// Failures such as no app handling the intent are only printed.
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(emailIntent, chooserTitle));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	// Returns true if the feature to be turned on or off by the ML.Start level has been released.
	public boolean isMlStartPassed() {
		boolean passed = false;
		// Only with ML 1; then passes when ML.Start is 0 or less, the launch count is 0 or less,
		// or it has reached ML.Start. Example: ML.Start 3 fails on launch 2 and passes from launch
		// 3.
		if (app.getConfigInt("ML") == 1) {
			int minimumLaunches = app.getConfigInt("ML.Start");
			int launches = app.getLaunchCount();
			passed = minimumLaunches <= 0 || launches <= 0 || launches >= minimumLaunches;
		}
		return passed;
	}
	
	
	// Load ad in background thread.   Attach to view in UI thread.
	public void loadBannerAd(final TableLayout layout) {
		if (app.adsDisabled) {
			return;
		}
		final BaseActivity self = this;

		// Ads must be turned on by ML.
		if (app.getConfigInt("ML") != 1) {
			return;
		}
											  
		// An existing banner is moved to the new layout and given a fresh ad request instead of
		// creating another AdView.
		if (bannerView != null) {
			// Banner ad already loaded.
			// Attach to new window.
			if (layout != null) {
				attachBannerTo(layout);
				
				if (bannerView != null) {
					AdRequest adRequest = buildAdRequest();
					bannerView.loadAd(adRequest);
				}
			}
		} else {
			// Banner not created yet.
		
			if (app.adUnitId == null) {
				return;
			}

			// Load it.
			interstitialLoading = true;
	    	new Thread(new Runnable() { public void run() {

	    		try {
	    			self.initAds();
	    			if (!self.adsInitialized) {
	    				return;
					}
					self.bannerView = new AdView(self);
					self.bannerView.setAdSize(AdSize.BANNER);
					self.bannerView.setAdUnitId(self.app.adUnitId);
					self.bannerView.setAdListener(new BannerAdListener(self));

					int adWidthPixels = 320;
					int adHeightPixels = 50;

					adWidthPixels = self.app.dpToPx(adWidthPixels);
					adHeightPixels = self.app.dpToPx(adHeightPixels);
					self.bannerHeight = adHeightPixels;

					// Scale the banner to the screen width
					float screenWidth = self.app.screenWidth;
					float adWidth = adWidthPixels;
					// Scales the 320x50 dp banner to the screen width. Example: density 2 gives
					// 640x100 px; a 1080 px screen gives scale 1.6875, so 1080x168 px and
					// bannerHeight 168.
					float scale = screenWidth / adWidth;

					// Scales from 0.95 up to 1.0 are left as is, so a banner up to 5% wider than
					// the screen keeps its size.
					if (scale > 1.0F || scale < 0.95F) {
						self.bannerView.setScaleX(scale);
						self.bannerView.setScaleY(scale);
						adHeightPixels = (int) (adHeightPixels * scale);
						adWidthPixels = (int) (adWidth * scale);
						self.bannerView.setMinimumHeight(adHeightPixels);
						self.bannerView.setMinimumWidth(adWidthPixels);

						self.bannerHeight = adHeightPixels;
					}

					try {
						TableRow.LayoutParams adLayout = new TableRow.LayoutParams(adWidthPixels, adHeightPixels);
						self.bannerView.setLayoutParams(adLayout);
					} catch (Exception e) { e.printStackTrace(); }

	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			// A failure while building the banner leaves it unattached;
	    			// AttachBannerRunnable is not posted.
	    			return;
	    		}

				// Must be called on main UI thread
				self.runOnUiThread(new AttachBannerRunnable(self, layout, self));
	    		
	    	}} ).start();
	    	
		}	
	}

	/**
	 * Runs initAds while holding adLock, so it waits for any ad load that holds the lock.
	 */
	public void showLocalOrPopup() {
		if (!canShowPopup()) {
			return;
		}

		try {
			adLock.acquire();
		} catch (Exception e) {
			adLock.release();
		}
		try {
			initAds();
			if (!adsInitialized) {
				adLock.release();
				
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adLock.release();
		
		// With ML.PopupOnDemand 1 nothing is loaded here; showInterstitial starts the load when a
		// popup is due.
		if (app.getConfigInt("ML.PopupOnDemand") == 0) {
			// Load popup right away
			loadInterstitial();
		}
	}	

	
	// true if we were able to get ads initialized.
	public boolean initAds() {
		if (adsInitialized) {
			return true;
		}
		
		// Config values replace the stored ad unit IDs only when present; ML.GAD.Test 1 then
		// overrides all three with test units.
		String adUnitId = app.getConfigString("ML.GAD.AdUnitID");
		app.adUnitId = adUnitId != null ? adUnitId : app.adUnitId;
		String popupAdUnitId = app.getConfigString("ML.GAD.AdUnitID.Popup");
		app.popupAdUnitId = popupAdUnitId != null ? popupAdUnitId : app.popupAdUnitId;
		String popupAppOpenAdUnitId = app.getConfigString("ML.GAD.AdUnitID.PopupAppOpen");
		app.popupAppOpenAdUnitId = popupAppOpenAdUnitId != null ? popupAppOpenAdUnitId : app.popupAppOpenAdUnitId;
		if (app.getConfigInt("ML.GAD.Test") == 1) {
			app.adUnitId = "ca-app-pub-3940256099942544/6300978111"; // banner test
			app.popupAdUnitId = "ca-app-pub-3940256099942544/1033173712"; // interstitial test
			app.popupAppOpenAdUnitId = "ca-app-pub-3940256099942544/3419835294"; // app open test
		}
		
		// Lets getAdHeight wait for a banner while initialization is still pending.
		interstitialLoading = true; 
		
		// Checked again under initLock: two threads can pass the first check, and only the first
		// to get the lock calls MobileAds.initialize.
		try {initLock.acquire();} catch (Exception e) {e.printStackTrace();}
		if (adsInitialized) {
			initLock.release();
			return true;
		}
		
		// Non-personalized ads in the EEA, or when testing GDPR
		if (app.getConfigInt("ML.GAD.TestGDPR") == 1 || app.inEea) {
			app.logEvent("ACTION/Ad/GAD/ConsentEEA");
			personalizedAds = false;
		} else {
			app.logEvent("ACTION/Ad/GAD/ConsentNotEEA");
			personalizedAds = true;
		}
		
		MobileAds.initialize(this, new AdsInitListener(this));
		// adsInitialized turns true as soon as initialize is called, not when AdsInitListener is
		// notified.
		adsInitialized = true;
		initLock.release();
		
		app.logEvent("ACTION/Ad/GAD/Init/" + MobileAds.getVersionString());
		return adsInitialized;
	}

	
	// Loads the popup ad: an App Open ad shortly after start, else an interstitial.
	public void loadInterstitial() {
		boolean doAppOpen = false;

		// Load an App Open Ad if ML.GAD.PopupAppOpen is set and we're within the cutoff seconds
		if (app.getConfigInt("ML.GAD.PopupAppOpen") == 1) {
			if (app.viewedPopupOnLaunch) {
				app.logEvent("ACTION/AdInterstitialAppOpenCheck/No/viewedPopupOnLaunch");
			} else if (app.interstitialAppOpenRun) {
				app.logEvent("ACTION/AdInterstitialAppOpenCheck/No/interstitialAppOpenRun");
			} else {
				int cutoffSeconds = app.getConfigInt("ML.GAD.PopupAppOpenCutoff"); // how many seconds after install to check
				if (cutoffSeconds <= 0) {
					cutoffSeconds = 4;
				}
				// Example: install at 1000 and now 1003 with the default cutoff of 4 loads an App
				// Open ad; at 1005 the interstitial path is used.
				if (app.nowSeconds() - app.installTime <= cutoffSeconds) {
					doAppOpen = true;
				}
			}
		}

		if (doAppOpen) {
			try {
				// This path takes adLock and does not release it within this method:
				// AppOpenLoadCallback does, or the catch below when the load fails to start.
				// With a load already holding it none is started beside it, as waiting here on the
				// UI thread would block that load's callback.
				if (!adLock.tryAcquire()) {
					return;
				}
				final BaseActivity self = this;

				// The ads library loads on the UI thread only. checkPopupTimers calls this from a
				// worker thread, which waits on the lock taken above.
				runOnUiThread(new Runnable() { public void run() {
					try {
						AdRequest adRequest = buildAdRequest();

						AppOpenAd.load(
								self, app.popupAppOpenAdUnitId, adRequest,
								AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
								new AppOpenLoadCallback(self, self));
					} catch (Exception e) {
						adLock.release();
						e.printStackTrace();
					}
				}});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return;
		}

		// Load interstitial
		if (interstitialAd != null) {
			return;
		}
		
		try {
			// Released when the load completes, or below when it fails to start. With a load already
			// holding it none is started beside it, as on the app-open path.
			if (!adLock.tryAcquire()) {
				return;
			}
			final BaseActivity self = this;
			// The ads library loads on the UI thread only. checkPopupTimers calls this from a worker
			// thread, which waits on the lock taken above.
			runOnUiThread(new Runnable() { public void run() {
				try {
					AdRequest adRequest = buildAdRequest();
					// Both callbacks release adLock, so threads waiting in checkPopupTimers resume
					// after either outcome.
					InterstitialAd.load(self,app.popupAdUnitId, adRequest,
						new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(InterstitialAd ad) {
								interstitialAd = ad;
								app.logEvent("ACTION/AdInterstitialLoad");
								adLock.release();
								ad.setFullScreenContentCallback(new InterstitialContentCallback(this));
								// In on-demand mode showInterstitial asked for this load, so the ad is
								// shown as soon as it arrives.
								if (app.getConfigInt("ML.PopupOnDemand") == 1) {
									showInterstitial();
								}
							}
							@Override
							public void onAdFailedToLoad(LoadAdError adError) {
								interstitialAd = null;
								app.logEvent("ACTION/AdInterstitialLoadFail/" + adError.getMessage());
								adLock.release();
							}
						});
				} catch (Exception e) {
					adLock.release();
					app.logEvent("ACTION/AdInterstitialLoadCrash");
					e.printStackTrace();
				}
			}});
		} catch (Exception e) {
			app.logEvent("ACTION/AdInterstitialLoadCrash");
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a local ad dialog, picked by weight from the PUB.LocalAds entries.
	 * @param finishAfter go back after the user answers the dialog
	 * @return true if a dialog was shown
	 */
	public boolean showLocalAdDialog(final boolean finishAfter) {

		// Check cached hits first
		String hitsJSONString = app.prefs.getString("LocalAdsHits", "{}");
		// LocalAdsHits maps each ad URL to "clicks:views:lastViewSeconds"; if it fails to parse,
		// hitsJSON stays null and no limits are checked.
		JSONObject hitsJSON = null;
		try {
			hitsJSON = (JSONObject) new JSONTokener(hitsJSONString).nextValue();
		} catch (Exception e) { e.printStackTrace(); }

		int localAdsViewsLimit = app.getConfigInt("PUB.LocalAdsViewsLimit");
		int localAdsClicksLimit = app.getConfigInt("PUB.LocalAdsClicksLimit");
		int localAdsIntervalSeconds = app.getConfigInt("PUB.LocalAdsIntervalSeconds");

		JSONObject ad = null;
		boolean found = false;

		// Go through the items in "PUB.LocalAds"
		for (int i=0; i <= 10; i++) {
			String settingName = "PUB.LocalAds" + i;
			String value = app.getConfigString(settingName);
			if (value != null) {
				ad = new JSONObject();

				// Each entry is URL, title, message and weight separated by tabs; the fourth field
				// keeps any further tabs.
				String[] values = value.split("\t", 4);
				String adURL = values[0];

				if (adURL.matches("^(market|http|https)://.*$")) {
					// Check views limit and last-shown interval
					if (hitsJSON != null) {
						String hitsStr = hitsJSON.optString(adURL);
						String[] hitsArray = {"0", "0", "0"};

						// Got cached value
						if (hitsStr != null && hitsStr.matches("^[0-9]+:[0-9]+:[0-9]+$") ) {
							try {
								hitsArray = hitsStr.split(":");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						int hitsClicks = Integer.parseInt(hitsArray[0]);
						int hitsViews = Integer.parseInt(hitsArray[1]);
						int hitsLastview = Integer.parseInt(hitsArray[2]);

						// A limit of 0 excludes every ad, since stored counts are never below 0.
						// Example: with an interval of 600, an ad last viewed at 1000 is skipped
						// until 1600.
						if (hitsClicks >= localAdsClicksLimit || hitsViews >= localAdsViewsLimit || hitsLastview + localAdsIntervalSeconds > app.nowSeconds()) {
							continue;
						}
					}

					try {
						ad.put("URL", adURL);
						ad.put("Title", values[1]);
						ad.put("Main", values[2]);
						ad.put("Weight", values[3]);
					} catch (Exception e) {
						e.printStackTrace();
						// Entries with fewer than four fields throw on the missing index and are
						// skipped.
						continue;
					}

					// Each candidate is accepted with probability Weight and the first accepted
					// wins, so earlier slots are favoured. Example: two weights of 0.5 pick the
					// first about half the time, the second about a quarter. A missing or
					// non-numeric weight gives NaN, which is never accepted.
					double randomWeight = Math.random();
					if (ad.optDouble("Weight") > randomWeight) {
						found = true;
						break;
					}
				}
			}
		}  // next ad to try

		// ad still holds the last candidate tried when no weight was accepted, so it is cleared
		// here.
		if (!found) {
			ad = null;
		}

		if (ad != null && ad.optString("Title").length() == 0 && ad.optString("Main").length() == 0) {
			// Empty.  don't use the ad at all, don't show it
			ad = null;
		}

		if (ad == null) {
			return false;
		}

		final String finalUrl = ad.optString("URL");
		final String finalUrlExtract = finalUrl.replaceAll("://", ":");

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(true);
		dialog.setTitle(ad.optString("Title"));
		dialog.setMessage(ad.optString("Main"));
		dialog.setInverseBackgroundForced(true);

		final BaseActivity self = this;
		dialog.setPositiveButton(app.getConfigString("PUB.LocalAdsYesButton"),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					try {

						// A click updates the click count and the last-view time; the view was
						// already counted when the dialog appeared.
						recordLocalAdHit(finalUrl, true, false);

						bonusAppsShown = false;
						app.logEvent("ACTION/LocalAds/Yes");
						app.logEvent("ACTION/LocalAds/" + finalUrlExtract + "/Yes");
						Intent myIntent = new Intent(Intent.ACTION_VIEW);
						myIntent.setData(Uri.parse(finalUrl));
						startActivity(myIntent);

						// When called from onBackPressed, exitAdShown is already true, so this
						// call exits.
						if (finishAfter) {
							self.onBackPressed();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		dialog.setNegativeButton(app.getConfigString("PUB.LocalAdsNoButton"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						app.logEvent("ACTION/LocalAds/No");
						app.logEvent("ACTION/LocalAds/" + finalUrlExtract + "/No");

						if (finishAfter) {
							self.onBackPressed();
						}
					}
				});
		AlertDialog dialogObj = dialog.create();
		try {
			dialogObj.show();

			// The view is recorded only after show() returns without throwing.
			recordLocalAdHit(finalUrl, false, true);

			app.logEvent("ACTION/LocalAds/View");
			app.logEvent("ACTION/LocalAds/" + finalUrlExtract + "/View");
		} catch (Exception e) { e.printStackTrace(); }

		return true;
	}

	
	// Shows a popup if enough time or page views have elapsed.
	// Always returns false.
	public boolean checkPopupTimers() {
		if (!canShowPopup()) {
			return false;
		}

		int pageViewLimit = app.getConfigInt("ML.PopupPages");
		int timeLimit = app.getConfigInt("ML.PopupTimer");
		if (pageViewLimit <= 0 && timeLimit <= 0) {
			return false;
		}

		// Reduce time and/or page view limit to see the popups again if enough time has elapsed.
		int checkTime = app.prefs.getInt("PopupPagesLastTime", app.lastSessionTime);
		int appPopupReturnInterval = app.getConfigInt("ML.PopupPagesReturnInterval");
		if (appPopupReturnInterval <= 0) {
			appPopupReturnInterval = 80000;
		}
		checkTime = checkTime + appPopupReturnInterval;

		int now = app.nowSeconds();
		// Once ML.PopupPagesReturnInterval seconds (default 80000) have passed since
		// PopupPagesLastTime, or since lastSessionTime when that key is absent, both limits are
		// lowered for this check. Example: ML.PopupPages 10 with ML.PopupPagesReturn 0 or less
		// gives 5; ML.PopupTimer 1 halves to 0 and is raised to 1.
		if (checkTime < now) {
			// Time for another set.
			if (pageViewLimit > 0) {
				int pageViewReturn = app.getConfigInt("ML.PopupPagesReturn");
				if (pageViewReturn <= 0) {
					pageViewReturn = pageViewLimit / 2; // Reduce by half
				}
				pageViewLimit = pageViewReturn;
			}
			if (timeLimit > 0) {
				// Reduce by half, at least 1
				int timeReturn = app.getConfigInt("ML.PopupTimerReturn");
				if (timeReturn <= 0) {
					timeReturn = timeLimit / 2;
					if (timeReturn == 0) {
						timeReturn = 1;
					}
				}
				timeLimit = timeReturn;
			}
		}

		int pageCount = 0;
		if (pageViewLimit > 0) {
			// Update page view counter
			int pageViewCount = app.prefs.getInt("PopupPagesCount", 0);
			if (pageViewCount < 0) {
				pageViewCount = 0;
			}
			pageViewCount++;
			pageCount = pageViewCount;

			app.prefsEditor.putInt("PopupPagesCount", pageViewCount);
			app.prefsEditor.commit();
		}

		int timeCount = 0;
		if (timeLimit > 0 && app.getConfigInt("ML.PopupTimer") != 0) {
			// Check time counter
			int timeTotal = app.prefs.getInt("PopupTimeTotal", 0);
			int timeLast = app.prefs.getInt("PopupTimeLast", 0);
			if (timeTotal < 0) {
				timeTotal = 0;
			}
			now = app.nowSeconds();
			if (now < timeLast) {
				// Clock went back, since now is _before_ we were last triggered.	
				timeLast = now;
			} else if (timeLast == 0) {
				// First use: count from the install time
				timeLast = app.installTime;
			}

			// Idle gaps are capped: when more than 30 seconds passed since the last call, timeLast
			// moves to now minus 30, so at most 30 seconds are counted. Example: timeLast 1000 and
			// now 2000 give toAdd 30. incrementBy, here (1000/30+1)*30 = 1020 capped to 300, is
			// only logged.
			if (now > timeLast + 30) {
				int incrementBy = ((now - timeLast) / 30 + 1) * 30;
				int okNow = now;
				okNow -= 30;
				if (incrementBy > 300) {
					incrementBy = 300;
				}
				app.logEvent("ACTION/AdIncrementPopupTimeLimit" + "/" + 30);
				app.logEvent("ACTION/AdIncrementPopupTimeLimitExceed/" + incrementBy);
				timeLast = okNow;
			}
			int toAdd = now - timeLast;

			// Each call adds at least 1 second, so quick page changes still advance the total.
			if (toAdd < 1) {
				// Always count at least 1 second
				toAdd = 1;
			}

			timeTotal += toAdd;
			timeCount = timeTotal;

			app.prefsEditor.putInt("PopupTimeTotal", timeTotal);
			app.prefsEditor.putInt("PopupTimeLast", now);
			app.prefsEditor.commit();
		}

		// Are the conditions satisfied?
		boolean shouldTry = false;
		// When a time limit is set it alone decides; the page count is still stored but not
		// checked.
		if (timeLimit > 0) {
			// The time limit takes precedence over the page view limit
			if (timeCount >= timeLimit) {
				shouldTry = true;
			}
		} else if (pageViewLimit > 0) {
			if (pageCount >= pageViewLimit) {
				shouldTry = true;
			}
		}

		if (shouldTry) {
			final BaseActivity self = this;
    		// Runs on a worker thread because showLocalOrPopup and the adLock wait can block; only
    		// the show itself is posted to the UI thread.
    		new Thread(new Runnable(){public void run(){

    			try {
					self.showLocalOrPopup();

					// Wait up for the locks to be released so we know we can show an ad.
					adLock.acquire();
					adLock.release();

					self.runOnUiThread(new ShowPopupRunnable(self, self));

					// First ad shown?
					if (!app.popupFirstShown) {
						app.popupFirstShown = true;
						int first = app.nowSeconds();

						int relTime = first - app.installTime;

						if (relTime > 0) {
							// Buckets the seconds from install to the first popup into powers of
							// two for the event name. Example: relTime 100 gives log2(101) ≈ 6.66,
							// floored to 6, so 64 is logged as "0064".
							int quantized = (int) Math.pow(2.0, (int)(Math.log(1.0 * (relTime + 1)) / Math.log(2))); // 2^floor(log2(relTime+1))
							app.logEvent("ACTION/AdInterstitialFirst/" + String.format("%04d", quantized));
						}
					}
					
    			} catch (Exception e) {
    				e.printStackTrace();
    				app.logEvent("ACTION/AdInterstitialCrash");
       				app.logEvent("WARN/AdInterstitialCrash");
    			}
    		}}).start();
		}

		return false;
    }

	public boolean showInterstitial() {
		try {
			// Runs on the UI thread, where a load in progress delivers its callback: rather than
			// wait for that load, nothing is shown yet.
			if (!adLock.tryAcquire()) {
				return false;
			}
			adLock.release();

			InterstitialAd ad = interstitialAd;
			if (ad != null) {
				ad.show(this);
				// Cleared after showing so the same ad is never shown twice.
				interstitialAd = null;

				return true;

			} else {			// Interstitial not yet loaded
				loadInterstitial();

				// onAdLoaded shows the ad once this load finishes, so the caller treats it as
				// shown.
				if (app.getConfigInt("ML.PopupOnDemand") == 1) {
					// Let it be loaded later
					return true;
				}
			}
		} catch (Exception e) { e.printStackTrace(); }

		return false;
	}

	public void attachBannerTo(TableLayout layout) {
		if (bannerView == null) {
			return;
		}
		// Attach to new window.
		// Remove from any previous parent before adding.
		if (bannerView != null && bannerView.getParent() != null) {
			ViewGroup vg = (ViewGroup)bannerView.getParent();

			vg.removeView(bannerView);
		}

		if (app.adUnitId != null) {
			layout.setVisibility(View.VISIBLE);
			layout.addView(bannerView);
		}
	}

	public boolean showBonusApps(boolean launch) {
		int daysSinceInstall = app.getDaysSinceInstall();

		// At least 30 days old
		if (daysSinceInstall < 30) {
			return false;
		}
		if (app.getConfigInt("PUB.BonusApps") != 1) {
			return false;
		}
		if (app.getConfigInt("PUB.BonusAppsOnExit") != 1 && app.getConfigInt("PUB.BonusAppsOnLaunch") != 1) {
			return false;
		}

		// A new appVersion resets the view count, so each version gets the full number of views.
		if (app.getConfigInt("PUB.BonusAppsUpdateReset") == 1) {
			int bonusAppsOnce = app.prefs.getInt("BonusAppsOnce", 0);
			if (app.appVersion != bonusAppsOnce) {
				// Reset
				app.prefsEditor.putInt("BonusAppsOnce", app.appVersion).commit();
				app.prefsEditor.putInt("BonusAppsViews", 0).commit();
			}
		}

		int bonusAppsViews = app.prefs.getInt("BonusAppsViews", 0);
		// Defaults: 2 views, at least 3 days (259200 s) apart; a stored time of 0 means the
		// interval has already passed.
		int bonusAppsViewsExpected = app.getConfigInt("PUB.BonusAppsViewsLimit");
		if (bonusAppsViewsExpected == 0) {
			bonusAppsViewsExpected = 2;
		}

		int bonusAppsNext = app.prefs.getInt("BonusAppsLastTime", 0);
		int bonusAppsInterval = app.getConfigInt("PUB.BonusAppsIntervalSeconds");
		if (bonusAppsInterval == 0) {
			bonusAppsInterval = 3600*24*3; // 3 days
		}
		bonusAppsNext += bonusAppsInterval;

		if (bonusAppsViews < bonusAppsViewsExpected && bonusAppsNext < app.nowSeconds()) {
			bonusAppsViews++;
			app.prefsEditor.putInt("BonusAppsViews", bonusAppsViews).commit();

			app.prefsEditor.putInt("BonusAppsLastTime", app.nowSeconds()).commit();

			// Makes the next onPause skip the stats upload.
			bonusAppsShown = true;

			String mode = "";
			if (launch) {
				mode = "OnLaunch";
			} else {
				mode = "OnExit";
			}
			app.logEvent("ACTION/BonusApps" + mode + "/" + bonusAppsViews);

			Intent i = new Intent(this, BonusAppsActivity.class);
			startActivityForResult(i, 0);

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Records a click and/or a view of this local ad URL.
	 * @param finalUrl
	 * @param clicked
	 * @param viewed
	 */
	public void recordLocalAdHit(String finalUrl, boolean clicked, boolean viewed) {
		if (finalUrl == null) {
			return;
		}

		String hitsJSONString = app.prefs.getString("LocalAdsHits", "{}"); // Get from cache
		JSONObject hitsJSON = null;
		try {
			hitsJSON = (JSONObject) new JSONTokener(hitsJSONString).nextValue();
		} catch (Exception e) { e.printStackTrace(); }

		String hitsStr = hitsJSON.optString(finalUrl); // Check for this URL and increment
		String[] hitsArray = {"0", "0", "0"};
		if (hitsStr != null && hitsStr.matches("^[0-9]+:[0-9]+:[0-9]+$")) {
			try {
				hitsArray = hitsStr.split(":");
				if (hitsArray[1] == null) {
					hitsArray = null;
				}
			} catch (Exception e) { e.printStackTrace(); }
		}
		int hitsClicks = Integer.parseInt(hitsArray[0]);
		int hitsViews = Integer.parseInt(hitsArray[1]);
		// Sanitary check
		if (hitsClicks < 0 || hitsClicks > 100) {
			hitsClicks = 0;
		}
		if (hitsViews < 0 || hitsViews > 100) {
			hitsViews = 0;
		}
		if (clicked) {
			hitsClicks++;
		}
		if (viewed) {
			hitsViews++;
		}
		// Put in JSONObjct for reencoding into string
		try {
			// The time part is rewritten on every hit, so a click also restarts the display
			// interval.
			hitsJSON.put(finalUrl, hitsClicks + ":" + hitsViews + ":" + app.nowSeconds());
		} catch (Exception e) {
			e.printStackTrace();
		}

		app.prefsEditor.putString("LocalAdsHits", hitsJSON.toString());
		app.prefsEditor.commit();
	}

	@Override
	public void onBackPressed() {
		// Back exits at once when exit ads are off or ads are disabled.
		if (!exitAdsEnabled || app.adsDisabled) {
			this.exiting = true;
			app.logEvent("app_backexit");
			super.onBackPressed();
			return;
		}

		// The back press after an exit prompt, including the one the dialog buttons trigger,
		// finishes normally.
		if (exitAdShown) {
			this.exiting = true;
			super.onBackPressed();
			return;
		}

		boolean didProcess = false;

		// The invite prompt is offered once, tracked by tryInviteAll, and only when at least 15
		// seconds passed since lastSessionTime.
		if (app.nowSeconds() - app.lastSessionTime >= 15) {
			if (app.getConfigInt("SHARE.AllOnBack") == 1) {
				if (app.prefs.getInt("tryInviteAll", 0) == 0) {
					try {
						inviteFriendsDialog();
						app.prefsEditor.putInt("tryInviteAll", 1); // Only try once
						app.prefsEditor.commit();
						didProcess = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Do it if the interval has elapsed...
		if (didProcess) {
			exitAdShown = true;
		} else {
			int localAdsUseInterval = app.getConfigInt("PUB.LocalAdsUseInterval");
			if (localAdsUseInterval == 0) {
				localAdsUseInterval = 600; // 10 min
			}
			// lastLocalAdTime and LocalAdLastTime are updated even when no dialog ends up showing,
			// so the next try waits a full interval (default 600 s).
			if (app.nowSeconds() - app.lastLocalAdTime >= localAdsUseInterval) {
				app.lastLocalAdTime = app.nowSeconds();

				app.prefsEditor.putInt("LocalAdLastTime", app.nowSeconds()).commit();

				boolean localAdShown = false;

				if (app.getConfigInt("PUB.LocalAdsOnExitPre") == 1) {
					localAdShown = showLocalAdDialog(true);
					if (localAdShown) {
						exitAdShown = true;
					}
				}

				// Otherwise try the local ad after exit
				if (!localAdShown) {
					// A second attempt with the same dialog call, made only when the first did not
					// show.
					if (app.getConfigInt("PUB.LocalAdsOnExitPost") == 1) {
						localAdShown= showLocalAdDialog(true);
						if (localAdShown) {
							exitAdShown = true;
						}
					}
				}
			}
		}

		// A dialog is showing, don't exit yet
		if (exitAdShown) {
			return;
		}

		this.exiting = true;
		app.logEvent("app_backexit");
		super.onBackPressed();
	}

	/**
	 * Returns true if the user can ever see a popup.
	 */
	public boolean canShowPopup() {
		if (app.adsDisabled) {
			return false;
		}

		if (app.getConfigInt("ML.Popup") != 1) {
			return false;
		}

		// initAds may fill popupAdUnitId from config; before that only the value already on the
		// app counts.
		return app.popupAdUnitId != null;
	}

	/**
	 * Helper function.  Returns true if notifications are enabled.
	 */
	public boolean areNotificationsEnabled() {
		// The channel ID is the package name, matching createNotificationChannel.
		String CHANNEL_ID = getPackageName();

		boolean isEnabled = false;

		if (CHANNEL_ID != null && CHANNEL_ID.length() > 0) {
			isEnabled = true;
			// NotificationChannel and getNotificationChannel need Android 8.0 (API 26) or later.
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);

			// A missing channel is created and looked up again; still missing means disabled.
			if (notificationChannel == null) {
				try {
					createNotificationChannel();
				} catch (Exception e) {
					app.logEvent("WARN/CreateNotificationChannelFail");
					e.printStackTrace();
				}

				notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
				if (notificationChannel == null) {
					// Didn't help
					isEnabled = false;
					app.logEvent("WARN/CreateNotificationChannelNone");
				}
			}

			if (isEnabled) {
				// Android Notification channels may be off
				int importance = notificationChannel.getImportance();
				// IMPORTANCE_NONE means the user turned the channel off.
				if (importance == NotificationManager.IMPORTANCE_NONE) {
					isEnabled = false;
				}
				app.logEvent("ACTION/NotificationChannel/Importance/" + importance);
				app.logEvent("ACTION/NotificationsType/" + importance);
			}
		}

		return isEnabled;
	}

	public final void createNotificationChannel() {
		String CHANNEL_ID = getPackageName();
		String msg = app.getConfigString("NOTIFY.ChannelName");
		if (msg == null) {
			msg = "Updates";
		}
		CharSequence name = msg;
		int importance = NotificationManager.IMPORTANCE_HIGH;
		// NOTIFY.ImportanceLow 1 lowers importance from HIGH to DEFAULT, not to LOW.
		if (app.getConfigInt("NOTIFY.ImportanceLow") == 1) {
			importance = NotificationManager.IMPORTANCE_DEFAULT;
		}
		msg = app.getConfigString("NOTIFY.ChannelDescription");
		if (msg == null) {
			msg = "Get the latest app updates here!";
		}
		String description = msg;

		app.logEvent("ACTION/NotificationChannelCreate/" + CHANNEL_ID + "/" + name + "/" + importance);

		NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
		mChannel.setDescription(description);

		// Register the channel with the system; you can't change the importance
		// or other notification behaviors after this
		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		notificationManager.createNotificationChannel(mChannel);
	}

	/**
	 * Shares the app.  For the main screen.
	 */
	public void shareAppMain() {
		app.logEvent("ACTION/ShareAppMain");

		if (app.getConfigInt("SHARE.All") == 1) {
			app.logEvent("ACTION/ShareAppAllErrorContacts");
			// Proceed with Simple
		}
		// Always shares the simple message; SHARE.All only adds a log event.
		shareAppMessage(false);
	}

	public final void shareAppMessage(boolean all) {

		String name = app.getConfigString("NAME");
		if (name == null) {
			name = "";
		}

		app.logEvent("ACTION/ShareAppDo" + (all ? "All" : "Simple"));

		sendEmail("Love this " + name + " app!  Download it now: " + app.getConfigString("SHARE.URL"),
				  name + "!", "Share " + name + "!");
	}

	public final void inviteFriendsDialog() {

		app.logEvent("ACTION/ShareAppAllMaybe");

		String msg2 = app.getConfigString("SHARE.AllTitle");
		if (msg2 == null) {
			msg2 = "Invite Friends";
		}
		String title = msg2;

		msg2 = app.getConfigString("SHARE.AllButtonYes");
		if (msg2 == null) {
			msg2 = "Yes";
		}
		final String yesLabel = msg2;

		msg2 = app.getConfigString("SHARE.AllButtonNo");
		if (msg2 == null) {
			msg2 = "No";
		}
		final String noLabel = msg2;

		String name = app.getConfigString("NAME");
		if (name == null) {
			name = "";
		}

		msg2 = app.getConfigString("SHARE.AllBody");
		if (msg2 == null) {
			msg2 = "Invite your Friends to Download %N now!";
		}
		// "%N" in the body is replaced by NAME, empty when unset.
		msg2 = msg2.replace("%N", name);
		String msg = msg2;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(true);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setInverseBackgroundForced(true);

		dialog.setPositiveButton(yesLabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						app.logEvent("ACTION/ShareAppAll/Yes");

						// The invite and the plain share send the same simple message.
						shareAppMessage(false);
					}
				});

		dialog.setNegativeButton(noLabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						app.logEvent("ACTION/ShareAppAll/No");
						// Do nothing
					}
				});
		AlertDialog dialogObj = dialog.create();
		try {
			dialogObj.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getAdHeight() {
		if (!app.adsDisabled && !adsInitialized) {
			// Wait up to 1 second
			if (interstitialLoading) {
				// Blocks the calling thread up to 10 × 100 ms = 1 s while the banner thread
				// creates the view.
				for (int i = 0; i < 10; i++) {
					if (getBannerView() != null) {
						break;
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// For ads disabled, should be 0...
		if (bannerHeight > 0) {
			return bannerHeight;
		} else if (bannerView != null) {
			return bannerView.getHeight();
		} else if (app.adsDisabled) {
			return 0;
		} else if (isMlStartPassed()) {
			// Ad loading for first time.  Estimate 50
			return (int) (50 * app.density);
		} else {
			return 0;
		}
	}

	// True while a banner is attached to a layout.
	public boolean isBannerShown() {
		return bannerView != null && bannerView.getParent() != null;
	}

	/**
	 * Returns view for banner.  Can be rendered in a table row as:   room.addView(bannerView);
	 */
	public View getBannerView() {
		if (bannerView != null) {
			return bannerView;
		}
		return null;
	}

	public AdRequest buildAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();

		if (personalizedAds) {
			// Ads are personalized, so don't restrict the ad.
			app.logEvent("ACTION/Ad/GAD/GADRequestPersonalized");
		} else {
			// For non-personalized ads, pass 'npa: 1' in the extras Bundle
			app.logEvent("ACTION/Ad/GAD/GADRequestNotPersonalized");
			final Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}

		AdRequest adRequest = builder.build();

		adRequest.isTestDevice(this);

		return adRequest;
	}

	public boolean isQuotesNotificationEnabled() {
		int scheduledEnabled = app.prefs.getInt("QuotesNotificationsEnabled", 0);
		app.logEvent("ACTION/QuotesScheduledCheckEnabled/" + scheduledEnabled);

		// If the user hasn't scheduled or has cancelled the alarm, don't run this.
		if (scheduledEnabled != 1) {
			return false;
		}

		// Also, disable if the notifications for the app are disabled.
		return areNotificationsEnabled();
	}
}
