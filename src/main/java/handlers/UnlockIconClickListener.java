/*
 * Logs the tap, then swaps two views in the activity's layout, hiding the browse buttons and
 * revealing the unlock view.
 */
package handlers;

import android.view.View;

import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.love.R;

// Shows the unlock view in place of the browse buttons.
public class UnlockIconClickListener implements View.OnClickListener {
	public CollectionActivity activity;

	public UnlockIconClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.app.logEvent("ACTION/Unlock");
		// GONE rather than INVISIBLE gives up the panel's space.
		activity.findViewById(R.id.browse_buttons).setVisibility(View.GONE);
		activity.findViewById(R.id.unlock_view).setVisibility(View.VISIBLE);
	}
}
