package handlers;

import android.content.Context;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;

// Lists an array of the categories data: "categories" here, another in the subclasses.
public class BrowseCategoriesClickListener implements View.OnClickListener {
	public Context context;
	public CollectionActivity activity;
	public String type = "categories";

	public BrowseCategoriesClickListener(Context context, CollectionActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void onClick(View v) {
		CollectionActivity.showBrowseList(activity, type);
	}
}
