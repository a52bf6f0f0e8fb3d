package handlers;

import android.content.Context;
import android.view.View;

import com.zalvonex.collection.CollectionActivity;

// Asks whether to get the daily notification, and at what time.
public class SettingsIconClickListener implements View.OnClickListener {
	public Context context;
	public CollectionActivity activity;

	public SettingsIconClickListener(Context context, CollectionActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.app.logEvent("ACTION/Settings");
		ScheduleNotificationsTask.showDialog(activity);
	}
}
