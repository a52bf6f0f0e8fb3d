/*
 * A tap writes the loaded bitmap as a JPEG into a new MediaStore image entry. The entry's URI then
 * goes into a send intent with the image's URL as text, and a chooser lets the user pick the
 * target.
 */
package gallery;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.zalvonex.collection.CollectionGalleryActivity;

import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Shares the loaded image through a temporary content URI, kept in tempImageUri so that onResume
 * deletes it once the user returns.
 */
public class ShareClickListener implements View.OnClickListener {
	public CollectionGalleryActivity activity;
	public ImageLoader imageLoader;
	public String imageUrl;
	public JSONObject imageObj;
	public CollectionGalleryActivity context;

	public ShareClickListener(CollectionGalleryActivity activity, ImageLoader imageLoader, String imageUrl, JSONObject imageObj, CollectionGalleryActivity context) {
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.imageUrl = imageUrl;
		this.imageObj = imageObj;
		this.context = context;
	}

	public void onClick(View v) {
		Bitmap bitmap = imageLoader.bitmap;
		// ImageLoader sets bitmap only once a load succeeds, so a tap before that logs and
		// returns.
		if (bitmap == null) {
			activity.app.logEvent("ACTION/ShareImage/NotLoaded");
			return;
		}
		try {
			ContentValues values = new ContentValues();
			// The file name comes from the image's base field, e.g. base rose gives rose.jpg.
			values.put(MediaStore.Images.Media.DISPLAY_NAME, imageObj.optString("base") + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// try-with-resources closes the stream even when compress throws. The quality is 95 on
			// a scale of 0 to 100.
			try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
			// Set only after the data is written, so a failed write leaves tempImageUri unchanged.
			activity.tempImageUri = uri;

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.putExtra(Intent.EXTRA_TEXT, imageUrl);
			// Lets the chosen app read the content URI without holding storage permission itself.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.app.logEvent("ACTION/ShareImage");
			activity.startActivity(Intent.createChooser(share, "Share Image"));
		} catch (Exception e) {
			activity.app.logEvent("ACTION/ShareImage/Error");
			e.printStackTrace();
		}
	}
}
