package handlers;

import android.content.Context;

import com.zalvonex.collection.CollectionActivity;

// Lists the "body" array of the categories data.
public class BrowseBodyClickListener extends BrowseCategoriesClickListener {
	public BrowseBodyClickListener(Context context, CollectionActivity activity) {
		super(context, activity);
		type = "body";
	}
}
