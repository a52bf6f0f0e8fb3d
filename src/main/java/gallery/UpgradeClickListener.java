/*
 * Pairs with DeclineUpgradeListener: it logs the acceptance, then opens the URL given at
 * construction with an ACTION_VIEW intent. Which button was pressed is not checked.
 */
package gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalvonex.collection.CollectionGalleryActivity;

// Opens the upgrade URL.
public class UpgradeClickListener implements DialogInterface.OnClickListener {
	public CollectionGalleryActivity activity;
	public String url;

	public UpgradeClickListener(CollectionGalleryActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.app.logEvent("ACTION/ThrottleAlert/Yes");
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
