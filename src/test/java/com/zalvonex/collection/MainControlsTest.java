/*
 * Checks CollectionActivity's main controls: the browse buttons and the category list they fill,
 * the favourites and share icons, the invite offered on back, and the unlock view with its upgrade
 * dialog. start seeds the tries counter at 2 before each launch and waits for the category
 * adapter, as the notification tests do for launches meant to reach the main screen.
 */
package com.zalvonex.collection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.zalvonex.TestSupport;
import com.zalvonex.love.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainControlsTest extends TestSupport {
	CollectionActivity start() {
		app.prefsEditor.putInt("QuotesNotificationsTries", 2).commit();
		CollectionActivity act = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		waitFor(() -> act.categoryList.getAdapter() != null);
		return act;
	}

	/**
	 * The pressed browse button must show the category list before the row is clicked. The helper
	 * returns the intent that row started.
	 */
	Intent tap(CollectionActivity act, int id, int row) {
		act.findViewById(id).performClick();
		assertEquals(View.VISIBLE, act.categoryList.getVisibility());
		shadowOf(act.categoryList).performItemClick(row);
		return shadowOf(act).getNextStartedActivity();
	}

	void assertOpens(Intent i, String category, String display) {
		assertEquals(CollectionGalleryActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(category, i.getStringExtra("category"));
		assertEquals(display, i.getStringExtra("categoryDisplay"));
	}

	@Test
	public void browseButtonsListTheirArraysAndRowsOpenTheCategory() throws Exception {
		CollectionActivity act = start();
		View buttons = act.findViewById(R.id.browse_buttons);
		act.findViewById(R.id.i_action_browse).performClick();
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertEquals(View.GONE, act.categoryList.getVisibility());
		assertEquals(View.VISIBLE, act.browseColorsButton.getVisibility());
		assertEquals(View.VISIBLE, act.browseBodyButton.getVisibility());
		// The browse label hides the panel the icon showed and brings the list back.
		act.findViewById(R.id.t_action_browse).performClick();
		assertEquals(View.GONE, buttons.getVisibility());
		assertEquals(View.VISIBLE, act.categoryList.getVisibility());
		// Row 1 of colors opens Pink, with its display title read from the titles data.
		assertOpens(tap(act, R.id.button_browse_colors, 1), "Pink", "Pretty in Pink");
		// The list length follows the array behind the button: three colors, and later five
		// categories.
		assertEquals(3, act.categoryList.getAdapter().getCount());
		assertOpens(tap(act, R.id.button_browse_body, 2), "Silhouettes", "Silhouettes at Dusk");
		// Without titles, the display name falls back to the category name itself.
		act.categories.remove("titles");
		assertOpens(tap(act, R.id.button_browse_category, 0), "Roses", "Roses");
		assertEquals(5, act.categoryList.getAdapter().getCount());

		act.browseColorsButton.setVisibility(View.GONE);
		act.browseBodyButton.setVisibility(View.GONE);
		act.categories.put("colors", new JSONArray("[\"Red\",\"Pink\"]")).remove("body");
		// Rerunning onPostExecute with a two-item colors array and no body array leaves both
		// buttons hidden.
		act.new CategoriesLoadTask().onPostExecute(null);
		assertEquals(View.GONE, act.browseColorsButton.getVisibility());
		assertEquals(View.GONE, act.browseBodyButton.getVisibility());
	}

	@Test
	public void favoritesAndShareIcons() {
		CollectionActivity act = start();
		act.findViewById(R.id.i_action_favorites).performClick();
		assertOpens(shadowOf(act).getNextStartedActivity(), "Favorites", null);
		act.findViewById(R.id.i_action_share).performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getConfigString("SHARE.URL")));
	}

	@Test
	public void backOffersTheInviteOnceAfter15Seconds() throws Exception {
		app.config.put("PUB.LocalAdsOnExitPre", 0);
		CollectionActivity act = start();
		// With LocalAdsOnExitPre 0 the first back finishes. After lastSessionTime is moved 15
		// seconds back, back shows the invite instead. Once it is accepted, neither the next back
		// nor a new launch shows it again.
		act.onBackPressed();
		assertTrue(act.isFinishing());
		app.lastSessionTime -= 15;
		act = start();
		act.onBackPressed();
		assertFalse(act.isFinishing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invite Friends", shadowOf(d).getTitle());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).getNextStartedActivity().getAction());
		act.onBackPressed();
		assertTrue(act.isFinishing());
		act = start();
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void unlockViewBuyNowAndBackShowsUpgrade() {
		CollectionActivity act = start();
		View unlock = act.findViewById(R.id.unlock_view);
		act.findViewById(R.id.i_action_unlock).performClick();
		assertEquals(View.VISIBLE, unlock.getVisibility());
		// Buy now opens APB.URL through a view intent.
		act.findViewById(R.id.button_buy_now).performClick();
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(app.getConfigString("APB.URL"), view.getDataString());
		// Back from the unlock view hides it and offers the upgrade dialog instead of finishing,
		// and the dialog's Yes opens the same address.
		act.onBackPressed();
		assertEquals(View.GONE, unlock.getVisibility());
		assertFalse(act.isFinishing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upgrade to Love Gallery Pro!", shadowOf(d).getTitle());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(app.getConfigString("APB.URL"), shadowOf(act).getNextStartedActivity().getDataString());
		// Opening the store page leaves isPro unset.
		assertFalse(app.isPro);
		// The unlock label reopens the view, and the browse icon hides it again.
		act.findViewById(R.id.t_action_unlock).performClick();
		act.findViewById(R.id.i_action_browse).performClick();
		assertEquals(View.GONE, unlock.getVisibility());
	}
}
