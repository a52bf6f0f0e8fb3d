/*
 * Drives CollectionGalleryActivity against the stub server. It covers the paged thumbnail grid and
 * swipe paging, and the full-image popup with wrap-around swiping and artist credits. It also
 * covers favourites kept in preferences, saving under the daily limit, sharing through a temporary
 * content URI, the publish-date filter, CDN fallback and remote image loading. Bitmaps are
 * compared by identity with entries in app.imageCache, keyed by cdnUrl plus file name. Helpers
 * open a gallery through an intent, build a bare instance for direct method checks, and synthesise
 * touch swipes.
 */
package com.zalvonex.collection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalvonex.TestSupport;
import com.zalvonex.love.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends TestSupport {
	ActivityController<CollectionGalleryActivity> ctl;
	CollectionGalleryActivity a;

	/**
	 * Storage permission is granted up front for the save test. The wait ends when the header
	 * exists or the activity is finishing, since failed loads make it leave.
	 */
	void open(String cat) {
		Intent i = new Intent(app, CollectionGalleryActivity.class).putExtra("category", cat).putExtra("categoryDisplay", "My " + cat);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ctl = Robolectric.buildActivity(CollectionGalleryActivity.class, i).setup();
		a = ctl.get();
		waitFor(() -> a.headerLeft != null || a.isFinishing());
	}

	/**
	 * Only onCreate runs and there is no intent; imagesPerPage is forced to 4 so the page
	 * arithmetic below is fixed.
	 */
	CollectionGalleryActivity bare() {
		CollectionGalleryActivity g = Robolectric.buildActivity(CollectionGalleryActivity.class).create().get();
		g.imagesPerPage = 4;
		return g;
	}

	/**
	 * Sends down, move and up events across dx pixels at one height. Negative dx advances to the
	 * next page or image, and positive dx goes back.
	 */
	static void swipe(View v, int dx) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
		waitFor(() -> true);
	}

	ImageView popupView(int id) {
		return a.popupView.findViewById(id);
	}

	/**
	 * Returns null while the view holds no bitmap drawable.
	 */
	Bitmap shown(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	Bitmap cached(String name) {
		return app.imageCache.get(a.cdnUrl + "/" + name);
	}

	/**
	 * The progress indicator hides once the full-image load ends, whether it succeeded or failed.
	 */
	void openImage(int k) {
		a.imageViews[k].performClick();
		waitFor(() -> a.popupProgress.getVisibility() == View.GONE);
	}

	@Test
	public void galleryOpenedWithoutCategoryLeaves() {
		CollectionGalleryActivity g = Robolectric.buildActivity(CollectionGalleryActivity.class).setup().get();
		waitFor(() -> g.isFinishing());
	}

	@Test
	public void gridShowsFourThumbnailsAPageAndSwipes() throws Exception {
		open("Roses");
		// Ten images at four per page give three pages, and the header shows the display name and
		// the page.
		assertEquals(" My Roses (1/3)", a.headerLeft.getText().toString());
		waitFor(() -> shown(a.imageViews[3]) != null);
		// The view holds the cached bitmap object itself.
		assertSame(cached("rose4_tn0.jpg"), shown(a.imageViews[3]));
		assertEquals(64, shown(a.imageViews[3]).getWidth());
		swipe(a.imageViews[0], -200);
		assertEquals(" My Roses (2/3)", a.headerLeft.getText().toString());
		waitFor(() -> shown(a.imageViews[0]) == cached("rose5_tn0.jpg"));
		swipe(a.imageViews[0], -200);
		assertEquals(" My Roses (3/3)", a.headerLeft.getText().toString());
		// The last page has only images 8 and 9, so cells 2 and 3 are INVISIBLE.
		assertEquals(View.INVISIBLE, a.imageCells[2].getVisibility());
		for (int k = 0; k < 3; k++) {
			// Three backward swipes from page 3 stop on page 1, so the grid does not wrap, unlike
			// the popup.
			swipe(a.imageViews[0], 200);
		}
		assertEquals(" My Roses (1/3)", a.headerLeft.getText().toString());
	}

	@Test
	public void popupShowsImageSwipesWithWrapAndCloses() throws Exception {
		open("Roses");
		// The popup opens at once, showing the credit before the full image arrives.
		a.imageViews[3].performClick();
		PopupWindow first = a.imagePopup;
		assertTrue(first.isShowing());
		assertEquals("Photo: Dev Patel, CC BY 4.0 (https://example.com/photos/rose4)", a.popupStatus.getText().toString());
		ImageView img = popupView(R.id.popup_image_view);
		waitFor(() -> a.popupProgress.getVisibility() == View.GONE);
		assertSame(cached("rose4.jpg"), shown(img));
		assertEquals(160, shown(img).getWidth());
		swipe(img, -200);
		// One forward swipe from index 3 reaches index 4, on the next page.
		assertEquals(4, a.imageIndex);
		assertTrue(a.popupStatus.getText().toString().startsWith("Photo: Eva Novak, CC0"));
		waitFor(() -> cached("rose6_tn0.jpg") != null);
		// Tapping the credit opens its source address.
		a.popupStatus.performClick();
		assertEquals(Uri.parse("https://example.com/photos/rose5"), shadowOf(a).getNextStartedActivity().getData());
		popupView(R.id.i_action_cancel).performClick();
		assertFalse(first.isShowing());
		// Closing clears imagePopup and leaves the grid on the page of the last image viewed, here
		// page 2.
		assertNull(a.imagePopup);
		assertEquals(" My Roses (2/3)", a.headerLeft.getText().toString());
		a.imageViews[0].performClick();
		// From index 4, five backward swipes pass 0 and wrap to 9, the last image.
		for (int k = 0; k < 5; k++) {
			swipe(popupView(R.id.popup_image_view), 200);
		}
		assertEquals(9, a.imageIndex);
		assertTrue(a.popupStatus.getText().toString().startsWith("Photo: Dev Patel"));
		// A forward swipe from the last image wraps to 0.
		swipe(popupView(R.id.popup_image_view), -200);
		assertEquals(0, a.imageIndex);
		PopupWindow second = a.imagePopup;
		// Back closes the popup without finishing and moves the grid to page 1, where index 0
		// lives.
		a.onBackPressed();
		assertFalse(second.isShowing());
		assertFalse(a.isFinishing());
		assertEquals(" My Roses (1/3)", a.headerLeft.getText().toString());
	}

	@Test
	public void aboutButtonShowsCredit() throws Exception {
		// With ArtistOnLoad 0 the status shows the swipe hint until the about button asks for the
		// credit.
		app.config.put("GALLERY.ArtistOnLoad", 0);
		open("Roses");
		a.imageViews[0].performClick();
		assertEquals("< swipe left/right >", a.popupStatus.getText().toString());
		popupView(R.id.i_action_about).performClick();
		assertEquals("Photo: Ana Lima, CC0 (https://example.com/photos/rose1)", a.popupStatus.getText().toString());
	}

	@Test
	public void starTogglesFavoriteAndFavoritesGalleryReloads() throws Exception {
		open("Roses");
		// Stars two images, and each popup opens unmarked before the tap marks it.
		for (int k = 1; k >= 0; k--) {
			a.imageViews[k].performClick();
			ImageView star = popupView(R.id.i_action_favorite);
			assertEquals(R.drawable.i_rating_important, icon(star));
			star.performClick();
			assertEquals(R.drawable.i_rating_important_marked, icon(star));
			a.onBackPressed();
		}
		a.imageViews[0].performClick();
		assertEquals(R.drawable.i_rating_important_marked, icon(popupView(R.id.i_action_favorite)));
		// The Favorites gallery holds both starred images on one page.
		open("Favorites");
		assertEquals(" My Favorites (1/1)", a.headerLeft.getText().toString());
		assertEquals("rose1", a.pageObjects[0].optString("base"));
		assertEquals(View.VISIBLE, a.imageCells[1].getVisibility());
		a.imageViews[1].performClick();
		ImageView star = popupView(R.id.i_action_favorite);
		// Unstarring here removes the stored entry at once but keeps the cell until the popup
		// closes, and closing reloads the list down to one image.
		star.performClick();
		assertEquals(R.drawable.i_rating_important, icon(star));
		assertFalse(a.isFavorite("rose2"));
		assertEquals(View.VISIBLE, a.imageCells[1].getVisibility());
		popupView(R.id.i_action_cancel).performClick();
		assertEquals(1, a.images.length());
		assertEquals(View.INVISIBLE, a.imageCells[1].getVisibility());
	}

	@Test
	public void saveWritesJpegAndThrottlesWithUpgrade() throws Exception {
		open("Roses");
		openImage(0);
		File dir = new File(Environment.getExternalStorageDirectory(), "Documents/LoveGallery");
		// Three saves in a row all report success, yet the album directory ends with a single
		// file.
		for (int k = 0; k < 3; k++) {
			a.popupStatus.setText("");
			popupView(R.id.i_action_save).performClick();
			assertEquals("< Saved to Album LoveGallery >", a.popupStatus.getText().toString());
		}
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		byte[] jpeg = Files.readAllBytes(files[0].toPath());
		// The first two bytes are the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		a.popupStatus.setText("");
		// The fourth save hits the daily limit, so there is no status text but an upgrade dialog
		// instead, and its Yes opens the upgrade listing.
		popupView(R.id.i_action_save).performClick();
		assertEquals("", a.popupStatus.getText().toString());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Love Gallery Pro saves without limits. The free app keeps 3 images a day.", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
		assertEquals(Uri.parse("https://example.com/apps/love-gallery-pro"), shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void shareSendsTempContentUriClearedOnReturn() throws Exception {
		open("Roses");
		openImage(0);
		popupView(R.id.i_action_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image goes out as a content URI, which is also kept in tempImageUri.
		assertEquals("content", uri.getScheme());
		assertEquals(uri, a.tempImageUri);
		// A pause and resume, as on returning from the chooser, clears tempImageUri.
		ctl.pause().resume();
		assertNull(a.tempImageUri);
	}

	@Test
	public void publishDateFilterLeavesOutFutureImages() throws Exception {
		// Of New's three images one is held back by the default publish-date filter, and turning
		// PublishDateFilter off lists all three.
		open("New");
		assertEquals(2, a.images.length());
		assertFalse(a.images.toString().contains("new1"));
		app.config.put("GALLERY.PublishDateFilter", 0);
		open("New");
		assertEquals(3, a.images.length());
	}

	@Test
	public void manifestFallsBackToSecondHostThenLeaves() throws Exception {
		// With CDN.URL unreachable the manifest loads from the second host and cdnUrl switches to
		// it. With both unreachable the gallery finishes.
		app.config.put("CDN.URL", "http://localhost:1/cdn");
		open("Roses");
		assertEquals("http://127.0.0.1:8765/cdn", a.cdnUrl);
		waitFor(() -> shown(a.imageViews[0]) != null);
		assertSame(cached("rose1_tn0.jpg"), shown(a.imageViews[0]));
		app.config.put("CDN.URL2", "http://localhost:1/cdn");
		open("Roses");
		assertTrue(a.isFinishing());
	}

	@Test
	public void popupImageFromRemoteUrlOrFailedLoad() throws Exception {
		app.config.put("GALLERY.RemoteImageMatch", "^http://localhost:8765/cdn/rose2.jpg$");
		open("Roses");
		a.images.getJSONObject(0).put("img", a.cdnUrl + "/rose2.jpg");
		a.images.getJSONObject(1).put("img", a.cdnUrl + "/rose3.jpg");
		// Opening image 0 caches rose1.jpg but not rose2.jpg. Moving to image 1 then caches
		// rose2.jpg and never rose3.jpg.
		openImage(0);
		assertNotNull(cached("rose1.jpg"));
		assertNull(cached("rose2.jpg"));
		swipe(popupView(R.id.popup_image_view), -200);
		waitFor(() -> cached("rose2.jpg") != null);
		assertNull(cached("rose3.jpg"));
		// A cdnUrl with a missing path makes the load fail, and the failure is logged as a WARN
		// stat naming the exception.
		a.cdnUrl += "/none";
		openImage(2);
		assertTrue(app.pendingStats.contains("WARN/ImageLoad/FileNotFoundException"));
	}

	@Test
	public void pageForIndexAndImagePaths() throws Exception {
		CollectionGalleryActivity g = bare();
		// Index and page pairs at four per page: 3 is still page 0, 4 starts page 1, and 9 falls
		// on page 2.
		int[][] pages = {{0, 0}, {3, 0}, {4, 1}, {9, 2}};
		for (int[] p : pages) {
			assertEquals(p[1], g.pageForIndex(p[0]));
		}
		String cdn = g.cdnUrl + "/rose1";
		// Thumbnails get the _tn0 suffix and full images none. Wallpaper mode switches to _wfa_
		// files, with 320 for thumbnails.
		assertEquals(cdn + "_tn0.jpg", g.buildImagePath("rose1", true));
		assertEquals(cdn + ".jpg", g.buildImagePath("rose1", false));
		g.wallpaperMode = true;
		assertEquals(cdn + "_wfa_320.jpg", g.buildImagePath("rose1", true));
		// Each pair maps a desiredHeight to the size suffix it picks. 0 picks the same as 900,
		// while 560 and 559 fall on either side of the step from 800 to 480.
		int[][] sizes = {{1920, 2000}, {1200, 1600}, {900, 1138}, {0, 1138}, {560, 800}, {559, 480}};
		for (int[] h : sizes) {
			g.desiredHeight = h[0];
			assertEquals(cdn + "_wfa_" + h[1] + ".jpg", g.buildImagePath("rose1", false));
		}
	}

	@Test
	public void artistCreditRules() throws Exception {
		CollectionGalleryActivity g = bare();
		String src = "https://example.com/photos/" + "x".repeat(33);
		assertEquals(60, src.length());
		// The 60-character source keeps its first 24 characters, then three dots, then its last
		// 14. A 40-character source passes unchanged and null stays null.
		assertEquals("https://example.com/phot...xxxxxxxxxxxxxx", g.shortenSource(src));
		assertEquals(src.substring(0, 40), g.shortenSource(src.substring(0, 40)));
		assertNull(g.shortenSource(null));
		// Known codes map to display names, while unknown codes and the empty string pass through
		// as they are.
		assertEquals("CC BY 4.0", g.lookupLicense("by"));
		assertEquals("xx", g.lookupLicense("xx"));
		assertEquals("", g.lookupLicense(""));
		JSONObject img = new JSONObject().put("art", "Ana").put("lic", "cc0").put("src", src);
		// The default credit is "Photo: artist, license (shortened source)". In
		// GALLERY.ArtistMessage, %A and %U insert the artist and the full source. An empty artist
		// gives an empty credit, and an empty template gives the artist alone.
		assertEquals("Photo: Ana, CC0 (https://example.com/phot...xxxxxxxxxxxxxx)", g.buildArtistCredit(img));
		app.config.put("GALLERY.ArtistMessage", "%A %U");
		assertEquals("Ana " + src, g.buildArtistCredit(img));
		app.config.put("GALLERY.ArtistMessage", "By %A");
		assertEquals("", g.buildArtistCredit(img.put("art", "")));
		app.config.put("GALLERY.ArtistMessage", "");
		assertEquals("Bo", g.buildArtistCredit(img.put("art", "Bo")));
	}

	@Test
	public void favoritesAndThrottleRules() throws Exception {
		CollectionGalleryActivity g = bare();
		JSONObject r1 = new JSONObject().put("base", "rose1");
		// Saving rose1 twice keeps one entry, and saving with false removes it.
		g.saveFavorite(r1, true);
		g.saveFavorite(new JSONObject().put("base", "rose2"), true);
		g.saveFavorite(r1, true);
		assertEquals("[{\"base\":\"rose1\"},{\"base\":\"rose2\"}]", g.loadFavorites().toString());
		g.saveFavorite(r1, false);
		assertFalse(g.isFavorite("rose1"));
		assertTrue(g.isFavorite("rose2"));
		// Unparseable stored JSON reads as an empty list.
		app.prefsEditor.putString("Favorites", "{").commit();
		assertEquals(0, g.loadFavorites().length());
		// A stored day other than today resets the counter, so the check passes and stores 1. A
		// value of 99 under today's day is over the limit, and KeepImageLimit 0 turns the limit
		// off.
		app.prefsEditor.putString("ThrottleDay", "2000-01-01").putInt("ThrottleValue", 99).commit();
		assertFalse(CollectionGalleryActivity.checkThrottleLimit(g));
		assertEquals(1, app.prefs.getInt("ThrottleValue", 0));
		app.prefsEditor.putInt("ThrottleValue", 99).commit();
		assertTrue(CollectionGalleryActivity.checkThrottleLimit(g));
		app.config.put("FEATURE.KeepImageLimit", 0);
		assertFalse(CollectionGalleryActivity.checkThrottleLimit(g));
	}
}
