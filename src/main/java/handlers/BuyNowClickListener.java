/*
 * Logs the BuyNow event before starting the view intent, so the tap is recorded first. The URL is
 * read from config on each tap.
 */
package handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;

// Opens the upgrade URL (APB.URL).
public class BuyNowClickListener implements View.OnClickListener {
	public CollectionActivity activity;

	public BuyNowClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.app.logEvent("ACTION/BuyNow");
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.app.getConfigString("APB.URL"))));
	}
}
