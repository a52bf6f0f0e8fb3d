/*
 * Tests the app's bookkeeping against the local StubServer. It checks install time and launch
 * count kept in prefs across onCreate, and logged stats being uploaded on pause. It also checks
 * the network error text when the server is down, a category list that still loads when CDN.URL
 * points at a dead path, and loadJson returning null after its tries.
 */
package com.zalvonex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.zalvonex.TestSupport;
import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStatsTest extends TestSupport {
	@Test
	public void startKeepsInstallTimeAndCountsLaunches() {
		// The 2-second delta allows for the clock moving between app start and this check.
		assertEquals(app.nowSeconds(), app.installTime, 2);
		assertEquals(1, app.getLaunchCount());
		// On the next onCreate a stored InstallTime takes the place of the current time. The same
		// call raises the launch count to 2 and logs app_launch/2.
		app.prefsEditor.putInt("InstallTime", 1000).commit();
		app.onCreate();
		assertEquals(1000, app.installTime);
		assertEquals(2, app.getLaunchCount());
		assertTrue(app.pendingStats.contains("app_launch/2"));
	}

	@Test
	public void pauseUploadsLoggedEvents() {
		ActivityController<BonusAppsActivity> c = Robolectric.buildActivity(BonusAppsActivity.class).setup();
		// nanoTime makes the event unique, so entries that earlier tests left in StubServer.events
		// cannot satisfy the check.
		String event = "TEST/Stats/" + System.nanoTime();
		app.logEvent(event);
		// Pausing clears the pending stats string and the event count at once. The server later
		// receives both the test event and app_pause.
		c.pause();
		assertEquals("", app.pendingStats);
		assertEquals(0, app.eventCount);
		waitFor(() -> StubServer.events.contains(event));
		assertTrue(StubServer.events.contains("app_pause"));
	}

	@Test
	public void failedLoadShowsErrorAndSecondHostServes() throws Exception {
		// With the server stopped, the empty view must show the network error. The finally block
		// restarts the server so the next steps and later tests can use it.
		StubServer.stop();
		try {
			CollectionActivity act = Robolectric.buildActivity(CollectionActivity.class).setup().get();
			TextView empty = act.findViewById(R.id.empty_list_view);
			waitFor(() -> empty.getText().toString().startsWith("A network error occured."));
		} finally {
			startServer();
		}
		// The server answers this path with 404, so "Red Roses" can appear only if the category
		// load reaches the data some other way.
		app.config.put("CDN.URL", "http://localhost:8765/dead");
		CollectionActivity act = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView list = act.findViewById(R.id.category_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Red Roses", list.getAdapter().getItem(0));
	}

	@Test
	public void loadJsonGivesNullAfterItsTries() {
		assertNull(app.loadJson("http://localhost:8765/cdn/none.js", 3, 0));
		// Four pieces means three warnings, one for each of the 3 tries passed to loadJson.
		assertEquals(4, app.pendingStats.split("WARN/LoadJson/404", -1).length);
	}
}
