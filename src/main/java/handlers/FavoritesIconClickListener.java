/*
 * Opens the same gallery screen as a category row, with category set to Favorites. Unlike
 * CategoryItemClickListener it puts no categoryDisplay extra.
 */
package handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.collection.CollectionGalleryActivity;

// Opens the Favorites gallery.
public class FavoritesIconClickListener implements View.OnClickListener {
	public Context context;
	public CollectionActivity activity;

	public FavoritesIconClickListener(Context context, CollectionActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.app.logEvent("ACTION/Favorites");
		Intent intent = new Intent(context, CollectionGalleryActivity.class);
		intent.putExtra("category", "Favorites");
		activity.startActivityForResult(intent, 0);
	}
}
