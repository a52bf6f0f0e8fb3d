package handlers;

import android.content.Context;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;

// Lists the "body" array of the categories data.
public class BrowseBodyClickListener implements View.OnClickListener {
	public Context context;
	public CollectionActivity activity;

	public BrowseBodyClickListener(Context context, CollectionActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void onClick(View v) {
		CollectionActivity.showBrowseList(activity, "body");
	}
}
