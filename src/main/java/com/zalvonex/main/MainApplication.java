package com.zalvonex.main;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The application object that every screen reads: settings (assets/config.json), preferences,
 * usage stats, time, screen metrics and the shared image cache.
 */
public class MainApplication extends Application {
	public JSONObject config;                        // Settings from assets/config.json, read once.
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	// Usage stats, uploaded by BaseActivity.onPause.
	public boolean statsEnabled;
	public String statsConfig;
	public String statsBaseUrl;
	public String pendingStats = "";                 // Events logged since the last upload, one a line.
	public int eventCount;
	public int statsTime;                            // Time the pending batch started, or 0.
	public int lastStatsTime;
	public boolean adIdTracking;
	public int consentStatus;
	public String consentName;
	public int consentLevel;
	public int appVersion;

	// Time, in seconds.
	public int installTime;
	public int lastSessionTime;                      // Start of this session.
	public int lastLocalAdTime;

	// Screen.
	public float density;
	public int screenWidth;
	public int screenHeight;
	public String screenSize;
	public int actionBarColor;

	public Hashtable<String, Bitmap> imageCache = new Hashtable<String, Bitmap>();

	// Flags.
	public boolean isPro;                            // Never set by this app: purchase is the store's.
	public boolean adsDisabled;
	public String adUnitId;
	public String popupAdUnitId;
	public String popupAppOpenAdUnitId;
	public boolean inEea;
	public boolean viewedPopupOnLaunch;
	public boolean interstitialAppOpenRun;
	public boolean popupFirstShown;
	public boolean notificationHandled;

	@Override
	public void onCreate() {
		super.onCreate();
		prepare();

		if (prefs.getInt("InstallTime", 0) == 0) {
			prefsEditor.putInt("InstallTime", nowSeconds()).commit();
		}
		installTime = prefs.getInt("InstallTime", 0);
		prefsEditor.putInt("LaunchCount", getLaunchCount() + 1).commit();
		lastSessionTime = nowSeconds();
		lastLocalAdTime = prefs.getInt("LocalAdLastTime", 0);

		statsEnabled = getConfigInt("AN.MY") == 1;
		statsConfig = getConfigString("AN.MY.Config");
		statsBaseUrl = getConfigString("AN.MY.BaseURL");
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		logEvent("app_launch/" + getLaunchCount());
	}

	// Reads the settings and screen metrics, once.
	public void prepare() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefsEditor = prefs.edit();
		}
		if (config == null) {
			config = new JSONObject();
			try {
				InputStream in = getAssets().open("config.json");
				config = (JSONObject) new JSONTokener(readText(in)).nextValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		String[] sizes = {"normal", "small", "normal", "large", "xlarge"};
		screenSize = sizes[getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK];
	}

	/* Settings */

	public String getConfigString(String key) {
		return config.isNull(key) ? null : config.optString(key);
	}

	public int getConfigInt(String key) {
		return config.optInt(key, 0);
	}

	/* Stats */

	public synchronized void logEvent(String event) {
		if (statsTime == 0) {
			statsTime = nowSeconds();
		}
		pendingStats += event + "\n";
		eventCount++;
	}

	public String getInstallId() {
		String id = prefs.getString("InstallId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefsEditor.putString("InstallId", id).commit();
		}
		return id;
	}

	public String getDayCode() {
		return today().replace("-", "");
	}

	// Hex SHA-256 digest, 64 characters.
	public static String hash(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Sends the stats URL it is given with an HTTP GET, off the UI thread.
	public class StatsUploadTask extends AsyncTask<String, Void, Integer> {
		@Override
		public Integer doInBackground(String... urls) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				int code = conn.getResponseCode();
				conn.disconnect();
				return code;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
	}

	/* Time */

	public int nowSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public String today() {
		return formatDate(nowSeconds());
	}

	// "yyyy-MM-dd" of a time in seconds.
	public String formatDate(int seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
	}

	public int getDaysSinceInstall() {
		return getUsageSeconds() / (60 * 60 * 24);
	}

	// Seconds since the app was installed.
	public int getUsageSeconds() {
		return nowSeconds() - installTime;
	}

	public int getLaunchCount() {
		return prefs.getInt("LaunchCount", 0);
	}

	/* Screen */

	public int dpToPx(int dp) {
		return (int) (dp * density + 0.5f);
	}

	// True where VIEW.ExtraPadding asks for room around the content.
	public boolean needsExtraPadding() {
		return getConfigInt("VIEW.ExtraPadding") == 1;
	}

	public void applyFont(TextView view) {
		view.setTypeface(Typeface.SANS_SERIF);
	}

	// Labels drawn over images: the app's font in white.
	public void styleLabel(TextView view) {
		applyFont(view);
		view.setTextColor(Color.WHITE);
	}

	/* Content */

	/**
	 * Fetches and parses a JSON object, trying up to tries times with retryDelayMs between tries.
	 * Returns null when every try fails.
	 */
	public JSONObject loadJson(String url, int tries, int retryDelayMs) {
		for (int i = 0; i < tries; i++) {
			try {
				if (i > 0) {
					Thread.sleep(retryDelayMs);
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() == 200) {
					return (JSONObject) new JSONTokener(readText(conn.getInputStream())).nextValue();
				}
				logEvent("WARN/LoadJson/" + conn.getResponseCode());
			} catch (Exception e) {
				logEvent("WARN/LoadJson/" + e.getClass().getSimpleName());
			}
		}
		return null;
	}

	public static String readText(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
