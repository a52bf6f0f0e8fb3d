/*
 * Each tap flips the state. It asks the gallery whether imageBase is a favorite and saves the
 * opposite, passing the whole image object. It then sets the star and logs to match.
 */
package gallery;

import android.view.View;
import android.widget.ImageView;

import com.zalvonex.collection.CollectionGalleryActivity;
import com.zalvonex.love.R;

import org.json.JSONObject;

// Adds the image to the favorites or removes it, and marks or unmarks the star.
public class FavoriteClickListener implements View.OnClickListener {
	public CollectionGalleryActivity activity;
	public CollectionGalleryActivity context;
	public String imageBase;
	public JSONObject imageObj;
	public ImageView star;

	public FavoriteClickListener(CollectionGalleryActivity activity, CollectionGalleryActivity context, String imageBase, JSONObject imageObj, ImageView star) {
		this.activity = activity;
		this.context = context;
		this.imageBase = imageBase;
		this.imageObj = imageObj;
		this.star = star;
	}

	public void onClick(View v) {
		// Read from the gallery before saving, so the choice follows the stored state, not the
		// star shown.
		boolean add = !activity.isFavorite(imageBase);
		activity.saveFavorite(imageObj, add);
		star.setImageResource(add ? R.drawable.i_rating_important_marked : R.drawable.i_rating_important);
		activity.app.logEvent("ACTION/Favorite/" + (add ? "Add" : "Remove"));
	}
}
