/*
 * The gallery's static throttle check runs first, and a true result stops the save. Otherwise the
 * ImageLoader's bitmap is saved under imageBase, with popupStatus passed along.
 */
package gallery;

import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

// Saves the loaded image to the album, within the daily limit of non-pro users.
public class SaveClickListener implements View.OnClickListener {
	public CollectionGalleryActivity activity;
	public ImageLoader imageLoader;
	public CollectionGalleryActivity context;
	public String imageBase;

	public SaveClickListener(CollectionGalleryActivity activity, ImageLoader imageLoader, CollectionGalleryActivity context, String imageBase) {
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.context = context;
		this.imageBase = imageBase;
	}

	public void onClick(View v) {
		if (CollectionGalleryActivity.checkThrottleLimit(activity)) {
			return;
		}
		// The bitmap is read at tap time, so it is still null if the image has not loaded yet.
		CollectionGalleryActivity.saveImageToAlbum(activity, imageLoader.bitmap, imageBase, activity.popupStatus);
	}
}
