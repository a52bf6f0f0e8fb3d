package handlers;

import android.content.Context;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;

// Lists the "colors" array of the categories data.
public class BrowseColorsClickListener implements View.OnClickListener {
	public Context context;
	public CollectionActivity activity;

	public BrowseColorsClickListener(Context context, CollectionActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void onClick(View v) {
		CollectionActivity.showBrowseList(activity, "colors");
	}
}
