package gallery;

import android.view.MotionEvent;
import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

// Hands the popup's touches to the gallery's gesture detector, so swipes move image to image.
public class PopupTouchListener implements View.OnTouchListener {
	public CollectionGalleryActivity activity;

	public PopupTouchListener(CollectionGalleryActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return activity.gestureDetector.onTouchEvent(event);
	}
}
