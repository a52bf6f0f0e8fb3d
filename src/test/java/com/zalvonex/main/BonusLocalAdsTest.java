/*
 * Tests the bonus-apps screen and the local ad dialog. It covers the bonus icon opening
 * BonusAppsActivity, that screen's list and links, and when the app opens the bonus screen by
 * itself at launch. It also covers how a PUB.LocalAds config entry and the LocalAdsHits pref
 * decide whether the dialog shows. LocalAdsHits is a JSON object keyed by ad URL, and each value
 * is three colon-separated numbers that the tests write and read back.
 */
package com.zalvonex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvonex.TestSupport;
import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.love.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BonusLocalAdsTest extends TestSupport {
	static final String URL = "https://example.com/apps/flowers";
	static final int DAY = 86400;

	CollectionActivity mainScreen() {
		CollectionActivity act = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView list = act.findViewById(R.id.category_list);
		waitFor(() -> list.getAdapter() != null);
		return act;
	}

	String hits() throws Exception {
		// Returns the record for URL, or an empty string when the pref or the key is missing.
		return new JSONObject(app.prefs.getString("LocalAdsHits", "{}")).optString(URL);
	}

	@Test
	public void bonusIconListsAppsAndOpensOne() throws Exception {
		app.config.put("FEATURE.QuotesNotificationsSchedule", 0);
		CollectionActivity act = mainScreen();
		act.findViewById(R.id.i_action_bonus).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(BonusAppsActivity.class.getName(), intent.getComponent().getClassName());

		BonusAppsActivity bonus = Robolectric.buildActivity(BonusAppsActivity.class, intent).setup().get();
		// The list is taken as the first child of the content root, so the bonus screen has to
		// keep it there.
		ListView list = (ListView) ((ViewGroup) bonus.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("Flower Gallery\n"));
		// Clicking the second item must start an activity whose data is that app's URL.
		shadowOf(list).performItemClick(1);
		assertEquals("https://example.com/apps/quotes", shadowOf(bonus).getNextStartedActivity().getDataString());
	}

	@Test
	public void bonusAppsOnLaunchAndTheirLimits() {
		// Thirty-one days after install, the launch itself opens BonusAppsActivity, so an
		// immediate second request is refused. A last time just over 3 days ago allows it again. A
		// last time of 0 is refused, and so is a request after clearing BonusAppsViews with an
		// install only 29 days old.
		app.installTime -= 31 * DAY;
		CollectionActivity act = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		assertEquals(BonusAppsActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertFalse(act.showBonusApps(false));
		app.prefsEditor.putInt("BonusAppsLastTime", app.nowSeconds() - 3 * DAY - 1).commit();
		assertTrue(act.showBonusApps(false));
		app.prefsEditor.putInt("BonusAppsLastTime", 0).commit();
		assertFalse(act.showBonusApps(false));
		app.prefsEditor.putInt("BonusAppsViews", 0).commit();
		app.installTime = app.nowSeconds() - 29 * DAY;
		assertFalse(act.showBonusApps(false));
	}

	@Test
	public void backShowsLocalAdAndYesOpensIt() throws Exception {
		// The entry is tab-separated: URL, title, message, and a last field that disables the ad
		// when it is 0, as the next test shows.
		app.config.put("PUB.LocalAds0", URL + "\tFlower Gallery\tMore flowers.\t1");
		CollectionActivity act = mainScreen();
		app.lastSessionTime = app.nowSeconds();
		act.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Flower Gallery", shadowOf(dialog).getTitle());
		assertFalse(act.isFinishing());
		// Pressing the positive button must finish the activity, open URL and write a record that
		// starts with 1:1:.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(act::isFinishing);
		assertEquals(URL, shadowOf(act).getNextStartedActivity().getDataString());
		assertTrue(hits().startsWith("1:1:"));
	}

	@Test
	public void localAdLimitsIntervalAndWeight() throws Exception {
		BaseActivity act = Robolectric.buildActivity(BonusAppsActivity.class).setup().get();
		// Removing PUB.LocalAds1 leaves the entry under test as the only candidate.
		app.config.remove("PUB.LocalAds1");
		String entry = URL + "\tFlower Gallery\tMore flowers.\t";
		app.config.put("PUB.LocalAds0", entry + "0");
		assertFalse(act.showLocalAdDialog(false));
		app.config.put("PUB.LocalAds0", entry + "1");
		// By these assertions, the record holds accepted count, show count and last show time.
		// Three shows, one acceptance, or a show 100 seconds ago each block the dialog.
		for (String h : new String[] {"0:3:0", "1:0:0", "0:0:" + (app.nowSeconds() - 100)}) {
			app.prefsEditor.putString("LocalAdsHits", new JSONObject().put(URL, h).toString()).commit();
			assertFalse(h, act.showLocalAdDialog(false));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Two shows with the last one over a day ago allow the dialog, and showing it raises the
		// show count to 3.
		app.prefsEditor.putString("LocalAdsHits", new JSONObject().put(URL, "0:2:" + (app.nowSeconds() - DAY - 1)).toString()).commit();
		assertTrue(act.showLocalAdDialog(true));
		assertTrue(hits().startsWith("0:3:"));
		// Declining leaves the counts as they are. recordLocalAdHit with both flags true then adds
		// one to each count.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(act::isFinishing);
		assertTrue(hits().startsWith("0:3:"));
		act.recordLocalAdHit(URL, true, true);
		assertTrue(hits().startsWith("1:4:"));
	}
}
