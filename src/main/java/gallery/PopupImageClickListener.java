/*
 * Unlike AboutClickListener it logs nothing; the credit goes into the gallery's popupStatus label.
 * PopupClickListener inherits this onClick, so taps elsewhere on the popup act the same.
 */
package gallery;

import android.view.View;
import android.widget.ImageView;

import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;

// A tap on the popup's image shows its artist credit.
public class PopupImageClickListener implements View.OnClickListener {
	public CollectionGalleryActivity activity;
	public CollectionGalleryActivity context;
	public ImageView imageView;
	public JSONObject imageObj;

	public PopupImageClickListener(CollectionGalleryActivity activity, CollectionGalleryActivity context, ImageView imageView, JSONObject imageObj) {
		this.activity = activity;
		this.context = context;
		this.imageView = imageView;
		this.imageObj = imageObj;
	}

	public void onClick(View v) {
		activity.showArtistText(activity.popupStatus, imageObj);
	}
}
