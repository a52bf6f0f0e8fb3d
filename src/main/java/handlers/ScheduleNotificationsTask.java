package handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.main.MainApplication;

/**
 * Offers the daily notification at the first launches: counts the try (QuotesNotificationsTries)
 * and shows the question on the UI thread.
 */
public class ScheduleNotificationsTask implements Runnable {
	public CollectionActivity context;
	public CollectionActivity activity;

	public ScheduleNotificationsTask(CollectionActivity context, CollectionActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void run() {
		MainApplication app = activity.app;
		app.prefsEditor.putInt("QuotesNotificationsTries", app.prefs.getInt("QuotesNotificationsTries", 0) + 1).commit();
		activity.runOnUiThread(new Runnable() { public void run() {
			showDialog(activity);
		}});
	}

	/**
	 * Asks whether to get the daily notification and at what time. Yes stores the time "HH:mm" and
	 * schedules the entries of getScheduledNotifications; No turns them off.
	 */
	public static void showDialog(final CollectionActivity activity) {
		final MainApplication app = activity.app;
		final TimePicker picker = new TimePicker(activity);
		String[] time = app.prefs.getString("QuotesNotificationsTime", "09:00").split(":");
		picker.setHour(Integer.parseInt(time[0]));
		picker.setMinute(Integer.parseInt(time[1]));

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setCancelable(true);
		dialog.setTitle("Daily notifications");
		dialog.setMessage("Get a notification every day at this time?");
		dialog.setView(picker);
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				app.logEvent("ACTION/QuotesNotifications/Yes");
				app.prefsEditor.putInt("QuotesNotificationsEnabled", 1);
				app.prefsEditor.putString("QuotesNotificationsTime", String.format("%02d:%02d", picker.getHour(), picker.getMinute()));
				app.prefsEditor.commit();
				NotificationReceiver.schedule(activity, activity.getScheduledNotifications(activity.getClass().getName()));
			}
		});
		dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				app.logEvent("ACTION/QuotesNotifications/No");
				app.prefsEditor.putInt("QuotesNotificationsEnabled", 0).commit();
				NotificationReceiver.cancelAll(activity);
			}
		});
		dialog.create().show();
	}
}
