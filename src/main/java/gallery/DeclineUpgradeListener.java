/*
 * Only logs the refusal as a ThrottleAlert event, the counterpart of UpgradeClickListener's Yes.
 * Which button was pressed is not checked.
 */
package gallery;

import android.content.DialogInterface;

import com.zalvonex.collection.CollectionGalleryActivity;

// Records that the upgrade was refused.
public class DeclineUpgradeListener implements DialogInterface.OnClickListener {
	public CollectionGalleryActivity activity;

	public DeclineUpgradeListener(CollectionGalleryActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.app.logEvent("ACTION/ThrottleAlert/No");
	}
}
