package handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.main.BonusAppsActivity;

// Opens the bonus-apps screen.
public class BonusIconClickListener implements View.OnClickListener {
	public Context context;
	public CollectionActivity activity;

	public BonusIconClickListener(Context context, CollectionActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.app.logEvent("ACTION/BonusApps");
		// Makes the next onPause skip the stats upload, as showBonusApps does.
		activity.bonusAppsShown = true;
		activity.startActivity(new Intent(context, BonusAppsActivity.class));
	}
}
