/*
 * Schedules one wake-up alarm per JSON entry and, when an alarm fires, posts a notification built
 * from that entry's extras. schedule clears old alarms through cancelAll, then copies every key of
 * each entry into a broadcast intent whose request code is its array index. cancelAll finds those
 * pending broadcasts by probing the same request codes, 0 up to MAX_ALARMS - 1. onReceive reads
 * the extras back to choose the channel, the texts and the activity class to open.
 */
package handlers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a scheduled notification when its alarm fires; its tap starts the scheduling activity
 * with "notification_launch" "local".
 */
public class NotificationReceiver extends BroadcastReceiver {
	public static final int MAX_ALARMS = 500;        // Above the daily and monthly passes together.

	// Replaces the scheduled alarms with one for each entry.
	public static void schedule(Context context, JSONArray notifs) {
		// Clearing first means alarms from an earlier, longer list don't outlive the new list.
		cancelAll(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The cap keeps every request code inside the range cancelAll probes, and entries past it
		// are dropped.
		for (int i = 0; i < notifs.length() && i < MAX_ALARMS; i++) {
			JSONObject notif = notifs.optJSONObject(i);
			Intent intent = new Intent(context, NotificationReceiver.class);
			for (Iterator<String> keys = notif.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// Every value is stored as a string, so numeric fields reach onReceive as text.
				intent.putExtra(key, notif.optString(key));
			}
			// The trigger time comes from the entry itself and is 0 if absent. UPDATE_CURRENT lets
			// a reused request code take the new extras.
			alarmManager.set(AlarmManager.RTC_WAKEUP, notif.optLong("notification_target_alarm_millis"),
					PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
	}

	public static void cancelAll(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < MAX_ALARMS; i++) {
			// NO_CREATE gives null where nothing was scheduled, so probing never creates pending
			// intents.
			PendingIntent pending = PendingIntent.getBroadcast(context, i, new Intent(context, NotificationReceiver.class),
					PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			if (pending != null) {
				alarmManager.cancel(pending);
				pending.cancel();
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launch = new Intent();
		launch.setClassName(context, intent.getStringExtra("notification_activity_class_name"));
		launch.putExtra("notification_launch", "local");
		launch.putExtra("notification_date_type", intent.getStringExtra("notification_date_type"));
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Notification notification = new Notification.Builder(context, intent.getStringExtra("notification_channel_id"))
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(intent.getStringExtra("notification_title"))
				.setContentText(intent.getStringExtra("notification_message"))
				.setTicker(intent.getStringExtra("notification_ticker"))
				.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 means a later alarm replaces a notification that is still shown.
		notificationManager.notify(1, notification);
	}
}
