/*
 * One tap hands off to the gallery's closePopup, with nothing logged; the view that was tapped is
 * not read.
 */
package gallery;

import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

// Closes the image popup.
public class CancelClickListener implements View.OnClickListener {
	public CollectionGalleryActivity activity;
	public CollectionGalleryActivity context;

	public CancelClickListener(CollectionGalleryActivity activity, CollectionGalleryActivity context) {
		this.activity = activity;
		this.context = context;
	}

	public void onClick(View v) {
		activity.closePopup();
	}
}
