package handlers;

import android.content.Context;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;

// Lists the "categories" array of the categories data.
public class BrowseCategoriesClickListener implements View.OnClickListener {
	public Context context;
	public CollectionActivity activity;

	public BrowseCategoriesClickListener(Context context, CollectionActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void onClick(View v) {
		CollectionActivity.showBrowseList(activity, "categories");
	}
}
