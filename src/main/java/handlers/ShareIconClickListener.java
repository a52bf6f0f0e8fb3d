/*
 * Each tap calls the activity's shareAppMain, and ShareTextClickListener inherits this so the
 * label acts like the icon.
 */
package handlers;

import android.content.Context;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;

// Sends the app's share message.
public class ShareIconClickListener implements View.OnClickListener {
	public Context context;
	public CollectionActivity activity;

	public ShareIconClickListener(Context context, CollectionActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.shareAppMain();
	}
}
