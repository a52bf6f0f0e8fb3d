package gallery;

import com.zalvonex.collection.CollectionGalleryActivity;

// Touches on the popup's image go to the gesture detector too.
public class PopupImageTouchListener extends PopupTouchListener {
	public PopupImageTouchListener(CollectionGalleryActivity activity) {
		super(activity);
	}
}
