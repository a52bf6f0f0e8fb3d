package com.zalvonex.main;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;

/**
 * Base class of the app's main screen: start-up ads, bonus apps on launch and exit, exit ads, and
 * the category load that the subclass fills in once it has set its layout.
 */
public class MainActivity extends BaseActivity {
	public Intent launchIntent;                      // The intent that started this screen.

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchIntent = getIntent();
		exitAdsEnabled = true;

		// Startup ad initialization.
		if (isMlStartPassed()) {
			initAds();
		}
		if (app.getConfigInt("PUB.BonusAppsOnLaunch") == 1) {
			showBonusApps(true);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The subclass has set its layout by now.
		reloadCategories();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (exiting && app.getConfigInt("PUB.BonusAppsOnExit") == 1) {
			showBonusApps(false);
		}
	}

	public void reloadCategories() {
		showLoading();
	}

	public void showLoading() {
		app.logEvent("ACTION/Loading");
	}

	public void refreshIfLoaded() {
		app.logEvent("ACTION/Loaded");
	}

	// Notifications to schedule when the subclass has none of its own.
	public JSONArray getScheduledNotifications(String activityClassName) {
		return new JSONArray();
	}

	public boolean shouldScheduleNotifications() {
		return isQuotesNotificationEnabled();
	}
}
