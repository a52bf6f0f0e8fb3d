/*
 * Logs the tap, then hands the image's JSON to the gallery, which writes the credit into its
 * popupStatus label. The image is fixed when the listener is made.
 */
package gallery;

import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;

// Shows the artist credit in the popup's label.
public class AboutClickListener implements View.OnClickListener {
	public CollectionGalleryActivity activity;
	public JSONObject imageObj;

	public AboutClickListener(CollectionGalleryActivity activity, JSONObject imageObj) {
		this.activity = activity;
		this.imageObj = imageObj;
	}

	public void onClick(View v) {
		activity.app.logEvent("ACTION/About");
		activity.showArtistText(activity.popupStatus, imageObj);
	}
}
