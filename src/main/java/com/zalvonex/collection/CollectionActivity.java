/*
 * Shows a list of content categories fetched as JSON from a CDN, and builds the schedule of local
 * daily and monthly notifications from that same JSON. reloadCategories starts CategoriesLoadTask,
 * which fills the shared categories object on a background thread; onPostExecute then wires the
 * action bar, browse buttons and list listeners on the UI thread and may launch the gallery or
 * start notification scheduling. The categories field stays null from showLoading until a load
 * succeeds, and refreshIfLoaded, populateList and getOfTheDayEntry all depend on it. Browse-by
 * buttons let the user swap the list between the categories, colors and body arrays.
 */
package com.zalvonex.collection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalvonex.love.R;
import com.zalvonex.main.MainActivity;

import handlers.BrowseBodyClickListener;
import handlers.BrowseCategoriesClickListener;
import handlers.BrowseColorsClickListener;
import handlers.BrowseIconClickListener;
import handlers.BrowseTextClickListener;
import handlers.BonusIconClickListener;
import handlers.BonusTextClickListener;
import handlers.BuyNowClickListener;
import handlers.CategoryItemClickListener;
import handlers.FavoritesIconClickListener;
import handlers.FavoritesTextClickListener;
import handlers.ScheduleNotificationsTask;
import handlers.SettingsIconClickListener;
import handlers.SettingsTextClickListener;
import handlers.ShareIconClickListener;
import handlers.ShareTextClickListener;
import handlers.UnlockIconClickListener;
import handlers.UnlockTextClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActivity extends MainActivity {

	public static final int DEFAULT_INDEX = 0;

	/**
	 * Maps each displayed title back to its category key; populateList rebuilds it and leaves it
	 * null when the JSON has no "titles" object.
	 */
	public JSONObject titleMap;
	public Button browseColorsButton, browseBodyButton, browseCategoriesButton;
	/**
	 * Parsed categories JSON, written by the load task's background thread and read on the UI
	 * thread; null means not loaded yet or the load failed.
	 */
	public JSONObject categories;
	public ListView categoryList;
	public ProgressBar progressBar;
	public TextView emptyView;
	
	
	/**
	 * Flips between the browse-button panel and the category list, so each call undoes the
	 * previous one; the unlock view is hidden in both states.
	 */
	public static void toggleBrowseView(CollectionActivity activity) {
		// hide/show layout
		TableLayout unlockView = (TableLayout) activity.findViewById(R.id.unlock_view);
		TableLayout browseButtons = (TableLayout) activity.findViewById(R.id.browse_buttons);
		if (browseButtons.getVisibility() == View.GONE) {
			activity.app.logEvent("ACTION/BrowseBy");
			browseButtons.setVisibility(View.VISIBLE);
			unlockView.setVisibility(View.GONE);
			activity.categoryList.setVisibility(View.GONE);
		} else {
			browseButtons.setVisibility(View.GONE);
			unlockView.setVisibility(View.GONE);
			activity.categoryList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refills the list from the array stored under the given key of categories, then hides the
	 * browse buttons so the new list is shown.
	 */
	public static void showBrowseList(CollectionActivity activity, String type) {
		TableLayout browseButtons = (TableLayout) activity.findViewById(R.id.browse_buttons);
		activity.app.logEvent("ACTION/BrowseBy/" + type);
		activity.populateList(type);
		browseButtons.setVisibility(View.GONE);
		activity.categoryList.setVisibility(View.VISIBLE);
	}

	@Override
	public JSONArray getScheduledNotifications(String activityClassName) {
		// Every unmet condition below falls through to the superclass result, and so does a pass
		// that builds no entries.
		if (shouldScheduleNotifications()) {
			JSONArray allNotifs = new JSONArray();
			JSONObject contentDataOTD = getOfTheDayEntry("otd");
			JSONObject contentDataOTM = getOfTheDayEntry("otm");
			if (contentDataOTD != null) {
				Date scheduledTime = null;
				String scheduledTimeStr = app.prefs.getString("QuotesNotificationsTime", "");
				// The stored time is expected as HH:mm, which is combined with today's date and
				// ":00" seconds to form one full timestamp; an empty or colon-free preference
				// leaves scheduledTime null.
				if (scheduledTimeStr.contains(":")) {
					String dtStartStr = app.today() + " " + scheduledTimeStr + ":00";
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						scheduledTime = dateFormat.parse(dtStartStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (scheduledTime == null) {
					app.logEvent("WARN/getScheduledNotificationContentOfTheDay/NoScheduledTime");
					app.logEvent("WARN/maybeScheduleQuotesNotifications/NoScheduledTime");
				} else {
					String curYear = app.today().substring(0, 2);
					// Continues only when the first two characters of today's date string are
					// "20".
					if (curYear != null && curYear.contains("20")) {
						int maxDays = app.getConfigInt("FEATURE.QuotesNotificationsLimit");
						// Clamps the daily horizon: a missing or non-positive limit becomes 30
						// days and anything above 100 becomes 100.
						if (maxDays <= 0) {
							maxDays = 30;
						}
						if (maxDays > 100) {
							maxDays = 100;
						}
						app.logEvent("ACTION/QuotesNotificationsSchedule/Yes");
						String appName = app.getConfigString("NAME");
						String notifTitleDefault = "Daily "
								+ (appName == null ? "Update" : appName);
						String defaultNotifText = app.getConfigString("FEATURE.QuotesNotificationsScheduleGenericMessage");
						if (defaultNotifText == null)
							defaultNotifText = notifTitleDefault;
						int genericFill = app.getConfigInt("FEATURE.QuotesNotificationsScheduleGenericFill");
						String notifTitle = app.getConfigString("FEATURE.QuotesNotificationsScheduleTitle");
						if (notifTitle == null)
							notifTitle = notifTitleDefault;

						// schedule some days, if they exist
						int nowTS = app.nowSeconds();
						long nowMs = System.currentTimeMillis();
						int genericFillLimit = app.getConfigInt("FEATURE.QuotesNotificationsGenericLimit");
						// A limit of zero falls back to three generic notifications per pass.
						if (genericFillLimit == 0) genericFillLimit = 3;
						int countScheduled = 0;
						int countDaily = 0;
						int countGeneric = 0;
						int countMonthly = 0;
						// last day handled by the daily pass
						int curDay = 0;
						JSONObject contentData = null;
						// Pass 0 walks the daily ("otd") entries and pass 1 the monthly ("otm")
						// entries; the else branch can never be reached.
						for (int i = 0; i < 2; i++) {
							boolean isDailyNotif = false;
							boolean isMonthlyNotif = false;
							String dateType = "Daily";
							if (i == 0) {
								// todays content (specific)
								isDailyNotif = true;
								contentData = contentDataOTD;
							} else if (i == 1) {
								// future content (monthly)	
								dateType = "Monthly";
								isMonthlyNotif = true;
								contentData = contentDataOTM;
							} else {
								break;
							}

							// Daily days run from 1 through maxDays inclusive. The monthly pass
							// starts at curDay, the last day the daily pass reached, and ends at
							// day 394; with maxDays 30 it runs from day 30, so that day is looked
							// at in both passes.
							int dayFrom = 1;
							int dayTo = maxDays+1;
							if (isMonthlyNotif) {
								// monthly content continues from the last daily day
								dayFrom = curDay;
								dayTo = 30+365;
							}
							for (int day = dayFrom; day < dayTo; day++) {								
								// parse content json object
								int dayOffset = day * (60*60*24);
								// Day N is formatted as the date key N days from now, and that key
								// selects the entry in the content object.
								String yyyyMmDd = app.formatDate(nowTS + dayOffset);
								if (yyyyMmDd == null) {
									// no date, skip this day
									continue;
								}
								if (isDailyNotif) {
									curDay = day;
								}
								// optString returns "" for an absent key, so notifText and
								// notifImage stay null only when there is no entry for the day.
								JSONObject contentOfTheDay = contentData.optJSONObject(yyyyMmDd);
								JSONObject notif = new JSONObject();
								String notifText = null;
								String notifImage = null;
								
								if (contentOfTheDay != null) {
									notifText = contentOfTheDay.optString("notif");
									notifImage = contentOfTheDay.optString("notif_image");
									// A daily entry with neither text nor image is skipped. Text
									// without an image, or an image without text, still goes on.
									if (isDailyNotif && (notifText == null || notifText.length() == 0)) {
										// no specific content for schedule daily							
										if (notifImage == null || notifImage.length() == 0) {
											app.logEvent("WARN/maybeScheduleQuotesNotifications/NoFutureNotif/" + yyyyMmDd);
											continue;
										}
									}
								} else {
									// A missing monthly day is skipped quietly; a missing daily
									// day is logged and may still get generic text below.
									if (!isDailyNotif) continue;
									app.logEvent("WARN/maybeScheduleQuotesNotifications/NoFutureData/" + yyyyMmDd);
								}
								// With generic fill on, an image-only entry receives the
								// configured generic message as its text.
								if (notifImage != null && notifImage.length() > 0 && (notifText == null || notifText.length() == 0) && genericFill == 1) {									
									notifText = defaultNotifText;
								}
								if (genericFill == 1) {
									// The generic counter counts each day that takes generic text,
									// including the final daily day. Once it goes past the limit,
									// the current pass stops; with limit 3, the fourth generic day
									// ends it. A daily stop also fixes curDay, which moves the
									// start of the monthly pass.
									if (notifText == null || day == maxDays) {
										// use generic							
										countGeneric++;
										if (countGeneric > genericFillLimit) break;
										notifText = defaultNotifText;							
									}
								} else {
									// doesnt generate if text is empty	
									if (notifText == null) continue;
								}
								// schedule time								
								long schedTimeMs = scheduledTime.getTime();
								// Alarm time is today's chosen clock time plus whole days, for
								// example day 1 at 08:30 fires tomorrow at 08:30. Times already in
								// the past are dropped.
								long alarmMillis = (day * (1000L*60*60*24)) + schedTimeMs;
								if (alarmMillis >= nowMs){
									try {
										// schedule						
										notif.put("notification_message", notifText);
										if (notifImage != null) {
											notif.put("notification_image", notifImage);
										}
										notif.put("notification_activity_class_name", activityClassName);
										notif.put("notification_target_alarm_millis", alarmMillis);
										notif.put("notification_channel_id", getPackageName());
										notif.put("notification_title", notifTitle);
										notif.put("notification_ticker", notifTitle);
										notif.put("notification_date_type", dateType);
										countScheduled++;
										if (isDailyNotif) countDaily++;
										if (isMonthlyNotif) countMonthly++;
									} catch (Exception e) {
										app.logEvent("WARN: getScheduledNotificationContentOfTheDay: error adding to JSONObject notifData for notifText: " + notifText);
										e.printStackTrace();
										continue;
									}
									allNotifs.put(notif);
								}
							}
						}
						// The counts are logged only when at least one notification was built, and
						// that list is returned in place of the superclass result.
						if (allNotifs.length() != 0) {
							app.logEvent("ACTION/NotificationsScheduled/" + countScheduled);
							app.logEvent("ACTION/NotificationsScheduledDaily/" + countDaily);
							app.logEvent("ACTION/NotificationsScheduledMonthly/" + countMonthly);
							return allNotifs;
						}
					}
				}
			}
		}
		return super.getScheduledNotifications(activityClassName);
	}
	
	public JSONObject getOfTheDayEntry(String key) {
		// Accepts only the "otd" and "otm" keys and returns null for any other key, or while
		// categories is not loaded.
		if (!key.equals("otd") && !key.equals("otm")) return null;
		if (categories != null) {
			try {
				return categories.optJSONObject(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void reloadCategories() {
		super.reloadCategories();
		loadBannerAd(null);
		CategoriesLoadTask task = new CategoriesLoadTask();
		task.execute();
	}
	
	@Override
	public void refreshIfLoaded() {
		// Does nothing until categories has loaded, so a resume during loading does not refresh
		// against null data.
		if (categories == null) return;
		super.refreshIfLoaded();
	}
	
	@Override
	public void showLoading() {
		// Clears the list and shows the empty view with loading text; setting categories to null
		// makes refreshIfLoaded a no-op until the next successful load.
		categoryList.setEmptyView(emptyView);
		categoryList.setAdapter(null);
		progressBar.setIndeterminate(true);
		emptyView.setText("Loading...");
		categories = null;
		LinearLayout ll = (LinearLayout) findViewById(R.id.progress_section);
		ll.setVisibility(View.VISIBLE);
		super.showLoading();
	}
	
	/**
	 * Builds the upgrade prompt from config. "%@" becomes the upgrade name and "%L" the image
	 * limit, so a message "Keep more than %L with %@" and limit 50 reads "Keep more than 50 with"
	 * followed by the name. The name falls back to the app NAME when APB.Name is absent.
	 */
	public final void showUpgradeDialog() {
		int imageLimit = app.getConfigInt("FEATURE.KeepImageLimit");
		String upgradeMessage = app.getConfigString("FEATURE.KeepImageLimitMessage");
		String upgradeName = app.getConfigString("APB.Name");
		if (upgradeName == null) upgradeName = app.getConfigString("NAME");
		String title = "Upgrade to " + upgradeName + "!";
		String message = upgradeMessage.replaceAll("%@", "" + upgradeName).replaceAll("%L", "" + imageLimit);
		final String url = app.getConfigString("APB.URL");
		app.logEvent("ACTION/UpgradeMain");
		AlertDialog.Builder ad = new AlertDialog.Builder(CollectionActivity.this);
		ad.setCancelable(true);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setInverseBackgroundForced(true);
		// The positive button opens the configured APB.URL with an ACTION_VIEW intent, which hands
		// it to whatever app handles that link.
		ad.setPositiveButton("Upgrade!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				app.logEvent("ACTION/UpgradeMainClick/Yes");
				Intent browseIntent = new Intent(Intent.ACTION_VIEW);
				browseIntent.setData(Uri.parse(url));
				startActivity(browseIntent);
			}});
		ad.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				app.logEvent("ACTION/UpgradeMainClick/No");
			}});
		AlertDialog alert = ad.create();
		// Errors raised by show are caught and printed so the activity keeps running.
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds display strings for the array under key, using each entry's title from "titles" when
	 * one exists and the raw name otherwise.
	 */
	public final void populateList(String key) {
		List<String> values = new ArrayList<String>();
		try {

			titleMap = null;
			JSONObject titleObj = null;
			// getJSONObject throws when "titles" is absent; the empty catch leaves titleObj and
			// titleMap null so raw names are shown.
			try {
				titleObj = categories.getJSONObject("titles");
				if (titleObj != null) {
					titleMap = new JSONObject();
				}
			} catch (Exception e) {}
			// If categories is null or lacks this key, the exception is caught below and the
			// method returns with the current adapter left in place.
			JSONArray categoryObjs = categories.getJSONArray(key);
			for (int i = 0; i < categoryObjs.length(); i++) {
				if (titleObj != null) {
					try {
						String name = categoryObjs.getString(i);
						// A name missing from the titles object throws here, and the fall-through
						// adds the raw name instead.
						String title = titleObj.getString(name);
						if (title != null) {
							titleMap.put(title, name);
							values.add(title);
							continue;
						}
					} catch (Exception e) {}
				}
				values.add(categoryObjs.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.category_row, values);
		categoryList.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		// While the unlock view is open, back closes it and shows the upgrade dialog rather than
		// leaving the activity.
		TableLayout unlockView = (TableLayout) findViewById(R.id.unlock_view);
		if (unlockView.getVisibility() == View.VISIBLE) {
			showUpgradeDialog();
			unlockView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		categoryList = (ListView) findViewById(R.id.category_list);
		String title = app.getConfigString("VIEW.Title");
		if (title != null) {
			TextView titleTextView = (TextView) findViewById(R.id.main_title);
			titleTextView.setText(title);
			app.applyFont(titleTextView);
		}
		String actionBarColorStr = app.getConfigString("VIEW.ActionBarColor");
		if (actionBarColorStr != null) {
			try {
				// Long.decode accepts forms like "0xFF336699" or "#FF336699"; intValue keeps the
				// low 32 bits, so colours with a high alpha byte such as 0xFF000000, which are too
				// big for Integer.decode, still become valid ARGB ints.
				int actionBarColor = Long.decode(actionBarColorStr).intValue();
				app.actionBarColor = actionBarColor;
				TableLayout tl = (TableLayout) findViewById(R.id.main_action_bar);
				tl.setBackgroundColor(app.actionBarColor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setIndeterminate(true);
		emptyView = (TextView) findViewById(R.id.empty_list_view);
		app.applyFont(emptyView);
		categoryList.setEmptyView(emptyView);		
		
		// hide/show buttons
		browseColorsButton = (Button) findViewById(R.id.button_browse_colors);
		browseBodyButton = (Button) findViewById(R.id.button_browse_body);
		browseCategoriesButton = (Button) findViewById(R.id.button_browse_category);
		// Colors and body browsing stay hidden until the loaded data shows at least three entries
		// for them.
		browseColorsButton.setVisibility(View.GONE);
		browseBodyButton.setVisibility(View.GONE);
		
		// change labels
		String browseColorsButtonLabel = app.getConfigString("GALLERY.BrowseColorsName");
		String browseCategoryButtonLabel = app.getConfigString("GALLERY.BrowseCategoriesName");
		String browseBodyButtonLabel = app.getConfigString("GALLERY.BrowseBodyName");
		if (browseColorsButtonLabel != null) {
			browseColorsButton.setText(browseColorsButtonLabel);
		}
		if (browseCategoryButtonLabel != null) {
			browseCategoriesButton.setText(browseCategoryButtonLabel);
		}
		if (browseBodyButtonLabel != null) {
			browseBodyButton.setText(browseBodyButtonLabel);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshIfLoaded();
	}

	/**
	 * Fetches the categories JSON off the UI thread and then, once on the UI thread, sets up the
	 * screen from it.
	 */
	public class CategoriesLoadTask extends AsyncTask<Void, Integer, Void> {
		@Override
		public Void doInBackground(Void... params) {
			try {
				String cdn = app.getConfigString("CDN.URL");
				String dirPrefix = app.getConfigString("CDN.DirectoryPrefix");
				if (cdn != null) {
					if (dirPrefix == null) dirPrefix = "";
					// The URL is cdn + "/" + prefix + "categories.js", so the prefix "v2/" gives
					// "<cdn>/v2/categories.js". A missing prefix becomes an empty string, and the
					// second CDN is tried with the same path only when the first returns null.
					String categoriesUrl = cdn + "/" + dirPrefix + "categories.js";
					categories = app.loadJson(categoriesUrl, 2, 0);
					if (categories == null) {
						// try cdn2
						String cdn2 = app.getConfigString("CDN.URL2");
						if (cdn2 != null) {
							categoriesUrl = cdn2 + "/" + dirPrefix + "categories.js";
							categories = app.loadJson(categoriesUrl, 2, 0);
						}
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void notUsed) {
			// A null result shows a network error and stops the spinner animation. The listeners
			// below are set up only after a successful load.
			if (categories == null) {
				emptyView.setText("A network error occured.\n Please try again later.\n");
				emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				progressBar.setIndeterminate(false);
			} else {
				// Runs after categories is set, so the superclass refresh is no longer skipped.
				refreshIfLoaded();
				LinearLayout ll = (LinearLayout) findViewById(R.id.progress_section);
				ll.setVisibility(View.GONE);
				categoryList.setClickable(true);
				categoryList.setOnItemClickListener(new CategoryItemClickListener(CollectionActivity.this, CollectionActivity.this));

				// setup active area
				TableLayout unlockView = (TableLayout) findViewById(R.id.unlock_view);				
				unlockView.setVisibility(View.GONE);

				// add listeners
				((ImageView) findViewById(R.id.i_action_favorites)).setOnClickListener(new FavoritesIconClickListener(CollectionActivity.this, CollectionActivity.this));
				TextView t_action_favorites = (TextView) findViewById(R.id.t_action_favorites);
				app.applyFont(t_action_favorites);
				t_action_favorites.setOnClickListener(new FavoritesTextClickListener(CollectionActivity.this, CollectionActivity.this));

				ImageView bonusButton = (ImageView) findViewById(R.id.i_action_bonus);
				TextView bonusText = (TextView) findViewById(R.id.t_action_bonus);
				app.applyFont(bonusText);
				ImageView settingsButton = (ImageView) findViewById(R.id.i_action_settings);
				TextView settingsText = (TextView) findViewById(R.id.t_action_settings);
				app.applyFont(settingsText);				
				// When notification scheduling is on, the settings action replaces the bonus
				// action, and the bonus-apps flag is checked only when scheduling is off.
				if (app.getConfigInt("FEATURE.QuotesNotificationsSchedule") == 1) {
					bonusButton.setVisibility(View.GONE);
					bonusText.setVisibility(View.GONE);
					settingsButton.setVisibility(View.VISIBLE);
					settingsText.setVisibility(View.VISIBLE);
					settingsButton.setOnClickListener(new SettingsIconClickListener(CollectionActivity.this, CollectionActivity.this));
					settingsText.setOnClickListener(new SettingsTextClickListener(CollectionActivity.this, CollectionActivity.this));
				} else if (app.getConfigInt("PUB.BonusApps") == 1) {
					bonusButton.setVisibility(View.VISIBLE);
					bonusText.setVisibility(View.VISIBLE);
					settingsButton.setVisibility(View.GONE);
					settingsText.setVisibility(View.GONE);
					bonusButton.setOnClickListener(new BonusIconClickListener(CollectionActivity.this, CollectionActivity.this));
					bonusText.setOnClickListener(new BonusTextClickListener(CollectionActivity.this, CollectionActivity.this));
				} else {
					bonusButton.setVisibility(View.GONE);
					bonusText.setVisibility(View.GONE);
					settingsButton.setVisibility(View.GONE);
					settingsText.setVisibility(View.GONE);
				}

				ImageView shareButton = (ImageView) findViewById(R.id.i_action_share);
				shareButton.setOnClickListener(new ShareIconClickListener(CollectionActivity.this, CollectionActivity.this));
				TextView shareText = (TextView) findViewById(R.id.t_action_share);
				app.applyFont(shareText);
				shareText.setOnClickListener(new ShareTextClickListener(CollectionActivity.this, CollectionActivity.this));

				ImageView browseByButton = (ImageView) findViewById(R.id.i_action_browse);
				TextView browseByText = (TextView) findViewById(R.id.t_action_browse);
				app.applyFont(browseByText);
				
				// Browse-by is enabled only when GALLERY.BrowseByOff is 0; any other value hides
				// both controls.
				if (app.getConfigInt("GALLERY.BrowseByOff") == 0) {
					browseByButton.setOnClickListener(new BrowseIconClickListener(CollectionActivity.this));
					browseByText.setOnClickListener(new BrowseTextClickListener(CollectionActivity.this));
				} else {
					browseByButton.setVisibility(View.GONE);
					browseByText.setVisibility(View.GONE);
				}
				
				browseCategoriesButton.setOnClickListener(new BrowseCategoriesClickListener(CollectionActivity.this, CollectionActivity.this));
				boolean hasColors = false;
				if (categories != null) {
					try {
						JSONArray colors = categories.getJSONArray("colors");
						// getJSONArray throws when the key is missing, which leaves the flag
						// false.
						if (colors != null && colors.length() >= 3) hasColors = true;
					} catch (Exception e) {}
					if (hasColors) {
						browseColorsButton.setVisibility(View.VISIBLE);
						browseColorsButton.setOnClickListener(new BrowseColorsClickListener(CollectionActivity.this, CollectionActivity.this));
					}
				}
				boolean hasBodies = false;
				if (categories != null) {
					try {
						JSONArray bodies = categories.getJSONArray("body");
						if (bodies != null && bodies.length() >= 3) hasBodies = true;
					} catch (Exception e) {}
					if (hasBodies) {
						browseBodyButton.setVisibility(View.VISIBLE);
						browseBodyButton.setOnClickListener(new BrowseBodyClickListener(CollectionActivity.this, CollectionActivity.this));
					}
				}
				ImageView unlockIcon = (ImageView) findViewById(R.id.i_action_unlock);
				unlockIcon.setOnClickListener(new UnlockIconClickListener(CollectionActivity.this));
				TextView unlockText = (TextView) findViewById(R.id.t_action_unlock);
				app.applyFont(unlockText);
				unlockText.setOnClickListener(new UnlockTextClickListener(CollectionActivity.this));
				// Unlock controls are made visible only for non-pro users; for pro users they keep
				// the visibility the layout gives them.
				if (!app.isPro) {
					unlockIcon.setVisibility(View.VISIBLE);
					unlockText.setVisibility(View.VISIBLE);
				}
				Button buyNowButton = (Button) findViewById(R.id.button_buy_now);
				buyNowButton.setOnClickListener(new BuyNowClickListener(CollectionActivity.this));

				populateList("categories");			

				// A launch whose notification_launch extra contains "local" opens the gallery
				// straight away. "Monthly", the date type the second scheduling pass writes, opens
				// "Popular"; any other value opens "New".
				if (launchIntent != null) {
					String notificationsLaunch = launchIntent.getStringExtra("notification_launch");
					if (notificationsLaunch != null) {
						// launched from a notification
						if (notificationsLaunch.contains("local")) {
							String notificationDateType = launchIntent.getStringExtra("notification_date_type");
							String galCat = "New";
							if (notificationDateType != null) {
								if (notificationDateType.equals("Monthly")) {									
									galCat = "Popular";
								}
							}
							app.logEvent("ACTION/NotificationsLaunch/Gallery" + galCat + "Category");
							bonusAppsShown = true;
							Intent galIntent = new Intent(CollectionActivity.this, CollectionGalleryActivity.class);
							galIntent.putExtra("category", galCat);
							startActivityForResult(galIntent, 0);							
							// Setting this flag skips the scheduling block below for this launch.
							app.notificationHandled = true;
						} else {
							app.logEvent("WARN/NotificationsUnknown/" + launchIntent.getExtras());
						}
					}
				}

				// maybe schedule notifications
				if (!app.notificationHandled) {
					boolean autoOpened = true;
					if (app.getConfigInt("FEATURE.QuotesNotificationsSchedule") != 0) {
						// try alarm schedule
						if (!isQuotesNotificationEnabled()) {
							int appTryNum = app.prefs.getInt("QuotesNotificationsTries", 0);
							if (appTryNum < 2) {
								if (appTryNum == 0) {
									autoOpened = false;
									app.logEvent("ACTION/QuotesNotificationsTriedFalse/" + appTryNum);
								} else if (app.getConfigInt("FEATURE.QuotesNotificationsScheduleTryAgain") == 1) {
									if (appTryNum == 1) {
										if (app.getUsageSeconds() > 60 * 60 * 24) {
											autoOpened = false;
											app.logEvent("ACTION/QuotesNotificationsTriedFalse/" + appTryNum);
										}
									}
								}
							}							
						}
						if (!autoOpened) {
							try {

								// Scheduling runs on a separate thread instead of the UI thread; a
								// failure to start it is caught and printed.
								Thread updateThread = new Thread(new ScheduleNotificationsTask(CollectionActivity.this, CollectionActivity.this));
								updateThread.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}					
				}
			}
		}
	}
}
