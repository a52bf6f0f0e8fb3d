package handlers;

import android.content.Context;

import com.zalvonex.collection.CollectionActivity;

// Lists the "colors" array of the categories data.
public class BrowseColorsClickListener extends BrowseCategoriesClickListener {
	public BrowseColorsClickListener(Context context, CollectionActivity activity) {
		super(context, activity);
		type = "colors";
	}
}
