package gallery;

import android.widget.ImageView;

import com.zalvonex.collection.CollectionGalleryActivity;

import org.json.JSONObject;

// A tap elsewhere on the popup does what a tap on its image does.
public class PopupClickListener extends PopupImageClickListener {
	public PopupClickListener(CollectionGalleryActivity activity, CollectionGalleryActivity context, ImageView imageView, JSONObject imageObj) {
		super(activity, context, imageView, imageObj);
	}
}
