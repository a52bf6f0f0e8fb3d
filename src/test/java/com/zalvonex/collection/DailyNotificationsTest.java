/*
 * Exercises the daily notification flow under Robolectric. It covers the settings dialog storing
 * the time and then scheduling or cancelling alarms, and the receiver posting a notification whose
 * tap relaunches CollectionActivity. It also covers the startup prompt governed by the tries
 * counter and config flags, and the entry list getScheduledNotifications builds from the "otd" and
 * "otm" category data. Each launch helper first seeds the tries counter, because that counter
 * decides whether the prompt appears.
 */
package com.zalvonex.collection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TimePicker;

import com.zalvonex.TestSupport;
import com.zalvonex.love.R;

import handlers.NotificationReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationsTest extends TestSupport {
	/**
	 * Seeding the tries counter before building the activity controls the startup prompt. Waiting
	 * for the category adapter means the background category load has finished.
	 */
	CollectionActivity start(int tries, Intent intent) {
		app.prefsEditor.putInt("QuotesNotificationsTries", tries).commit();
		CollectionActivity act = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
		waitFor(() -> act.categoryList.getAdapter() != null);
		return act;
	}

	/**
	 * Reads the alarm shadow's current list, so cancelled alarms disappear from it.
	 */
	List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Opens the dialog through the settings icon, sets the picker, then presses the given button.
	 * The always-true waitFor just idles the main looper once.
	 */
	AlertDialog settings(CollectionActivity act, int button, int hour, int minute) {
		act.findViewById(R.id.i_action_settings).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) shadowOf(d).getView();
		picker.setHour(hour);
		picker.setMinute(minute);
		d.getButton(button).performClick();
		waitFor(() -> true);
		return d;
	}

	@Test
	public void settingsYesSchedulesAlarmsAtTheChosenTimeAndNoCancelsThem() throws Exception {
		CollectionActivity act = start(2, null);
		settings(act, AlertDialog.BUTTON_POSITIVE, 12, 30);
		assertEquals(1, app.prefs.getInt("QuotesNotificationsEnabled", 0));
		assertEquals("12:30", app.prefs.getString("QuotesNotificationsTime", ""));
		JSONArray notifs = act.getScheduledNotifications(CollectionActivity.class.getName());
		assertTrue(notifs.length() > 0);
		// One alarm per entry, and the earliest trigger must land at the chosen 12:30 in the local
		// zone.
		assertEquals(notifs.length(), alarms().size());
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(Collections.min(alarms()).getTriggerAtMs());
		assertEquals(12, first.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, first.get(Calendar.MINUTE));
		// No must clear the enabled flag and leave the shadow with no alarms at all.
		settings(act, AlertDialog.BUTTON_NEGATIVE, 9, 0);
		assertEquals(0, app.prefs.getInt("QuotesNotificationsEnabled", 1));
		assertEquals(0, alarms().size());
	}

	@Test
	public void alarmPostsNotificationOnTheChannelAndItsTapOpensTheNewGallery() throws Exception {
		CollectionActivity act = start(2, null);
		settings(act, AlertDialog.BUTTON_POSITIVE, 8, 0);
		// The saved intent carries the entry's keys as extras, exactly as the alarm would deliver
		// it.
		Intent fired = shadowOf(alarms().get(0).operation).getSavedIntent();
		new NotificationReceiver().onReceive(app, fired);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The channel id equals the package name, and the app must already have created that
		// channel.
		assertEquals(app.getPackageName(), n.getChannelId());
		assertNotNull(nm.getNotificationChannel(n.getChannelId()));
		assertEquals(fired.getStringExtra("notification_message"), n.extras.getString(Notification.EXTRA_TEXT));
		// Sending the content intent records the started activity on the application shadow.
		n.contentIntent.send();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(CollectionActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals("local", launch.getStringExtra("notification_launch"));
		assertEquals("Daily", launch.getStringExtra("notification_date_type"));
		// Relaunching with the tap intent and tries 0 shows that a Daily launch opens the New
		// gallery and leaves the counter at 0, so a notification launch does not prompt.
		act = start(0, launch);
		assertEquals("New", shadowOf(act).getNextStartedActivity().getStringExtra("category"));
		assertEquals(0, app.prefs.getInt("QuotesNotificationsTries", 0));
		launch.putExtra("notification_date_type", "Monthly");
		act = start(0, launch);
		assertEquals("Popular", shadowOf(act).getNextStartedActivity().getStringExtra("category"));
	}

	@Test
	public void firstLaunchPromptCountsTheTry() {
		start(0, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Daily notifications", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(1, app.prefs.getInt("QuotesNotificationsTries", 0));
	}

	/**
	 * Dates the install usageDays days plus one second back and clears pendingStats, then detects
	 * the prompt by its logged event. When prompted, it waits for the task to raise the counter to
	 * tries + 1.
	 */
	boolean prompts(int tries, int usageDays) {
		app.installTime = app.nowSeconds() - usageDays * 86400 - 1;
		app.pendingStats = "";
		start(tries, null);
		boolean prompted = app.pendingStats.contains("ACTION/QuotesNotificationsTriedFalse/" + tries);
		if (prompted) waitFor(() -> app.prefs.getInt("QuotesNotificationsTries", 0) == tries + 1);
		return prompted;
	}

	@Test
	public void promptFollowsTheTriesCounter() throws Exception {
		// Tries 0 prompts at once, tries 1 only after two usage days, and tries 2 does not prompt
		// even then. An enabled flag also suppresses the prompt.
		assertTrue(prompts(0, 0));
		assertFalse(prompts(1, 0));
		assertTrue(prompts(1, 2));
		assertFalse(prompts(2, 2));
		app.prefsEditor.putInt("QuotesNotificationsEnabled", 1).commit();
		assertFalse(prompts(0, 0));
		app.prefsEditor.putInt("QuotesNotificationsEnabled", 0).commit();
		// With TryAgain off the second try no longer prompts, and with Schedule off not even the
		// first does.
		app.config.put("FEATURE.QuotesNotificationsScheduleTryAgain", 0);
		assertFalse(prompts(1, 2));
		app.config.put("FEATURE.QuotesNotificationsSchedule", 0);
		assertFalse(prompts(0, 0));
	}

	/**
	 * A date n days from now in the app's own format, matching the keys of the otd and otm maps.
	 */
	String day(int n) {
		return app.formatDate(app.nowSeconds() + n * 86400);
	}

	String scheduled(CollectionActivity act) throws Exception {
		// Reduces each entry to its message plus the first letter of its date type, for example
		// "oneD,".
		JSONArray a = act.getScheduledNotifications("X");
		String s = "";
		for (int i = 0; i < a.length(); i++) {
			JSONObject n = a.getJSONObject(i);
			s += n.getString("notification_message") + n.getString("notification_date_type").charAt(0) + ",";
		}
		return s;
	}

	@Test
	public void scheduledEntriesFollowTheDailyAndMonthlyData() throws Exception {
		CollectionActivity act = start(2, null);
		app.prefsEditor.putString("QuotesNotificationsTime", "08:00").commit();
		// While disabled the list stays empty even with a time stored.
		assertEquals("", scheduled(act));
		app.prefsEditor.putInt("QuotesNotificationsEnabled", 1).commit();
		// In the expected result, today's entry, the empty message and the day-31 entry are all
		// skipped. Three generic fillers precede the monthly entry by default.
		JSONObject otd = new JSONObject().put(day(0), new JSONObject().put("notif", "zero"))
				.put(day(1), new JSONObject().put("notif", "one").put("notif_image", "rose1"))
				.put(day(2), new JSONObject().put("notif", ""))
				.put(day(3), new JSONObject().put("notif", "three"))
				.put(day(31), new JSONObject().put("notif", "late"));
		JSONObject otm = new JSONObject().put(day(40), new JSONObject().put("notif", "month"));
		act.categories = new JSONObject().put("otd", otd).put("otm", otm);
		String fill = "Daily Love Gallery";
		assertEquals("oneD,threeD," + fill + "D," + fill + "D," + fill + "D,monthM,", scheduled(act));
		// GenericLimit 1 cuts the fillers to one, and GenericFill 0 drops them.
		app.config.put("FEATURE.QuotesNotificationsGenericLimit", 1);
		assertEquals("oneD,threeD," + fill + "D,monthM,", scheduled(act));
		app.config.put("FEATURE.QuotesNotificationsScheduleGenericFill", 0);
		assertEquals("oneD,threeD,monthM,", scheduled(act));
		JSONArray a = act.getScheduledNotifications("X");
		// Alarm times are today at 08:00 local plus whole days: entry 0 (day 1) is one day later,
		// and entry 2 (monthly, day 40) is forty days later.
		long at8 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(app.today() + " 08:00").getTime();
		assertEquals(at8 + 86400000L, a.getJSONObject(0).getLong("notification_target_alarm_millis"));
		assertEquals(at8 + 40 * 86400000L, a.getJSONObject(2).getLong("notification_target_alarm_millis"));
		// Extra keys such as notif_image pass through as notification_image.
		assertEquals("rose1", a.getJSONObject(0).getString("notification_image"));
		// Without otd nothing is scheduled, not even the monthly entry.
		act.categories.remove("otd");
		assertEquals("", scheduled(act));
	}
}
