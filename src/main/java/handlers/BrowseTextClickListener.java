package handlers;

import com.zalvonex.collection.CollectionActivity;

// The browse label does what the browse icon does.
public class BrowseTextClickListener extends BrowseIconClickListener {
	public BrowseTextClickListener(CollectionActivity activity) {
		super(activity);
	}
}
