/*
 * Hands the tap to CollectionActivity's static toggleBrowseView. BrowseTextClickListener inherits
 * this, so the label toggles the same way.
 */
package handlers;

import android.view.View;

import com.zalvonex.collection.CollectionActivity;

// Shows or hides the browse buttons.
public class BrowseIconClickListener implements View.OnClickListener {
	public CollectionActivity activity;

	public BrowseIconClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		CollectionActivity.toggleBrowseView(activity);
	}
}
