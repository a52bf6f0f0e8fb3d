/*
 * The row's text is the shown title. titleMap, when set, turns it into the category name sent as
 * the category extra, while the title itself goes as categoryDisplay.
 */
package handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.collection.CollectionGalleryActivity;

// Opens the gallery of the tapped row's category; a shown title maps back to its name.
public class CategoryItemClickListener implements AdapterView.OnItemClickListener {
	public Context context;
	public CollectionActivity activity;

	public CategoryItemClickListener(Context context, CollectionActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String title = (String) parent.getItemAtPosition(position);
		String name = title;
		if (activity.titleMap != null) {
			// A title that is not in the map stands for itself. E.g. with map {"Red
			// Roses":"roses"} the row Red Roses opens roses, and Tulips opens Tulips.
			name = activity.titleMap.optString(title, title);
		}
		activity.app.logEvent("ACTION/Category/" + name);
		Intent intent = new Intent(context, CollectionGalleryActivity.class);
		intent.putExtra("category", name);
		intent.putExtra("categoryDisplay", title);
		// Started for a result with request code 0, like the Favorites gallery.
		activity.startActivityForResult(intent, 0);
	}
}
