/*
 * Shows a paged grid of images for one category, read either from a remote JSON manifest or from a
 * favorites list kept in shared preferences, and opens a full-size popup for a chosen image.
 * onCreate reads config and intent extras, onPostCreate starts ListLoadTask, and that task fills
 * images in the background and then builds the four-cell grid and calls showPage. Tapping a cell
 * calls showImage, which builds or reuses the popup, loads the picture, preloads a neighbour in
 * the direction of travel and wires the action buttons; closePopup tears the popup down.
 * SwipeListener turns flings into page changes when no popup is open, and into next or previous
 * image when one is, keeping page in step through pageForIndex. Page, image index and popup views
 * live in public fields shared by these methods and the gallery listeners.
 */
package com.zalvonex.collection;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import background.GalleryRunnable;

import com.zalvonex.love.R;
import com.zalvonex.main.BaseActivity;

import gallery.AboutClickListener;
import gallery.CancelClickListener;
import gallery.DeclineUpgradeListener;
import gallery.FavoriteClickListener;
import gallery.ImageLoader;
import gallery.PopupClickListener;
import gallery.PopupImageClickListener;
import gallery.PopupImageTouchListener;
import gallery.PopupTouchListener;
import gallery.SaveClickListener;
import gallery.ShareClickListener;
import gallery.StatusLabelClickListener;
import gallery.UpgradeClickListener;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Relies on inherited members it does not declare, such as app, assumeApp, exiting,
 * bonusAppsShown, checkPopupTimers and the banner helpers getBannerView, getAdHeight,
 * isBannerShown and loadBannerAd.
 */
public class CollectionGalleryActivity extends BaseActivity {
    /**
     * Used both as the starting page in onCreate and as the position showPage probes to decide
     * whether the list has any image at all.
     */
    public static final int zeroIndex = 0;

    /**
     * Parsed category manifest; set only for non-Favorites categories, and left null when neither
     * CDN answers.
     */
    public JSONObject manifest;
    /**
     * The list actually shown. It stays null until ListLoadTask fills it, and onPostExecute leaves
     * the activity if it is still null.
     */
    public JSONArray images;
    /**
     * Image objects for the cells of the current page, indexed by cell, sized imagesPerPage.
     */
    public JSONObject[] pageObjects;
    public String category;
    /**
     * Base for every image path. ListLoadTask may swap it to CDN.URL2 when only that host returned
     * the manifest, so later paths point at the host that answered.
     */
    public String cdnUrl;
    /**
     * Header text; falls back to category when the extra is missing or empty.
     */
    public String categoryDisplay;

    /**
     * Counts kept images per day for non-pro users when FEATURE.KeepImageLimit is positive, and
     * shows an upgrade dialog once the count passes the limit. The counter rises on every call,
     * including calls already over the limit. Example: limit 3, the fourth call on the same day
     * gives newValue 4 > 3, so the dialog opens and true is returned. The first call on a
     * different day stores that day and restarts the count at 1. Pro users and a limit of 0 or
     * less always get false.
     */
    public static boolean checkThrottleLimit(final CollectionGalleryActivity act) {
        boolean throttleActive = false;
        if (!act.app.isPro) {
            final int keepLimit = act.app.getConfigInt("FEATURE.KeepImageLimit");
            if (keepLimit > 0) {
                int value = act.app.prefs.getInt("ThrottleValue", 0);
                int newValue = 0;
                String day = act.app.prefs.getString("ThrottleDay", "");
                String now = act.app.today();
                // Day strings are compared for equality only, so any change of day, not just the
                // next one, resets the count.
                if (now.equals(day)) {
                    newValue = value + 1;
                    act.app.prefsEditor.putInt("ThrottleValue", newValue);
                } else {
                    newValue = 1;
                    act.app.prefsEditor.putString("ThrottleDay", now);
                    act.app.prefsEditor.putInt("ThrottleValue", newValue);
                }
                // The new count is committed before the limit test, so it persists even if the
                // dialog later fails to show.
                act.app.prefsEditor.commit();

                if (newValue > keepLimit) {
                    act.app.logEvent("ACTION/ThrottleAlert");
                    String msg = act.app.getConfigString("FEATURE.KeepImageLimitMessage");
                    String appName = act.app.getConfigString("APB.Name");
                    if (appName == null) {
                        appName = act.app.getConfigString("NAME");
                    }
                    String title = "Upgrade to " + appName + "!";
                    // %@ in the message becomes the app name and %L becomes the limit, for example
                    // "%L per day" with limit 3 becomes "3 per day".
                    msg = msg.replace("%@", appName + "");
                    msg = msg.replace("%L", keepLimit + "");
                    String upgradeURL = act.app.getConfigString("APB.URL");
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setCancelable(true);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton("Upgrade to Pro!", new UpgradeClickListener(act, upgradeURL));
                    builder.setNegativeButton("No Thanks", new DeclineUpgradeListener(act));
                    AlertDialog upgradeDialog = builder.create();
                    // A failure to show the dialog is only printed; throttleActive is still set,
                    // so the caller sees the limit as reached.
                    try {
                        upgradeDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    throttleActive = true;
                }
            }
        }
        return throttleActive;
    }

    /**
     * Never returns null. A missing preference uses the empty default, and text that does not
     * parse, whose top level is not an object (the cast throws), or that lacks an Images array all
     * yield a new empty array.
     */
    public final JSONArray loadFavorites() {
        SharedPreferences preferences = app.prefs;
        String fav = "{ Images: [] }";
        if (preferences != null) {
            fav = preferences.getString("Favorites", fav);
        }
        JSONArray images = null;
        try {
            JSONObject jsonData = (JSONObject) new JSONTokener(fav).nextValue();
            images = jsonData.getJSONArray("Images");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (images == null) {
            images = new JSONArray();
        }
        return images;
    }

    /**
     * Rereads the stored favorites on every call and scans them linearly, matching entries by
     * their "base" string; null entries are skipped and a null argument is never a favorite.
     */
    public final boolean isFavorite(final String imageBase) {
        if (imageBase == null) {
            return false;
        }
        JSONArray images = loadFavorites();
        for (int k = 0; k < images.length(); k++) {
            JSONObject img = images.optJSONObject(k);
            if (img == null) {
                continue;
            }
            String base = img.optString("base");
            if (base == null) {
                continue;
            }
            if (imageBase.equals(base)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the favorites list instead of editing it. When add is true, the given object goes
     * first, then every stored entry whose base differs follows in its old order. Adding an
     * existing favorite moves it to the front, and removing drops every entry with that base.
     * Example: stored [A, B], add B gives [B, A]; then remove A gives [B]. Null entries are
     * dropped along the way.
     */
    public final void saveFavorite(JSONObject imageObj, final boolean add) {
        if (imageObj == null) {
            return;
        }
        final String imageBase = imageObj.optString("base");
        if (imageBase == null) {
            return;
        }
        JSONArray images = loadFavorites();
        JSONArray newImages = new JSONArray();
        // o is the next free slot in newImages, so skipped entries leave no gaps.
        int o = 0;
        if (add) {
            try {
                newImages.put(o, imageObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            o++;
        }
        for (int k = 0; k < images.length(); k++) {
            JSONObject img = images.optJSONObject(k);
            if (img == null) {
                continue;
            }
            String base = img.optString("base");
            if (base == null) {
                continue;
            }
            if (imageBase.equals(base)) {
                continue;
            }
            try {
                newImages.put(o, img);
            } catch (Exception e) {
                e.printStackTrace();
            }
            o++;
        }
        // The array's JSON form is wrapped in this text and stored as a string; loadFavorites
        // reads it back through JSONTokener.
        String json = "{ Images = " + newImages + " }";
        app.prefsEditor.putString("Favorites", json);
        app.prefsEditor.commit();
    }

    /**
     * Sources longer than 40 characters keep their first 24 and last 14 characters around "...",
     * giving 41. Example: a 50-character URL becomes 24 + 3 + 14 = 41 characters. Null and shorter
     * strings come back unchanged, and so does any source with a line break, since "." in the
     * pattern does not match line terminators.
     */
    public final String shortenSource(String source) {
        try {
            if ((source != null) && (source.length() > 40)) {
                source = source.replaceAll("^(.{24}).*(.{14})$", "$1...$2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Replaces a license code with its text from config key GALLERY.ArtistLicenseMap.<code>;
     * empty, null or unmapped codes are returned as given.
     */
    public final String lookupLicense(String lic) {
        if ((lic != null) && (lic.length() > 0)) {
            String licMapped = app.getConfigString("GALLERY.ArtistLicenseMap." + lic);
            if (licMapped != null) {
                lic = licMapped;
            }
        }
        return lic;
    }

    /**
     * Fills the GALLERY.ArtistMessage template: %A is the artist, %S the shortened source, %U the
     * full source and %L the mapped license. An empty or missing template returns the bare artist.
     * Example: template "Art by %A" with no artist returns "" because it has no %U, %L or %S.
     * Template "Photo %S (%L)" with no artist still builds text from the source and license. The
     * result is trimmed.
     */
    public final String buildArtistCredit(JSONObject imageObj) {
        String msg = "";
        String art = imageObj.optString("art");
        try {
            String artistMsg = app.getConfigString("GALLERY.ArtistMessage");
            if ((artistMsg == null) || (artistMsg.length() == 0)) {
                msg = art;
            } else {
                String credit = artistMsg.replace("%A", art);
                // The pattern uses [\s\S] so a placeholder is found even in a multi-line template.
                if ((!credit.matches("^[\\s\\S]*%[ULS][\\s\\S]*$")) && (art.length() == 0)) {
                    return "";
                }
                String lic = imageObj.optString("lic", "");
                lic = lookupLicense(lic);
                msg = credit.replace("%S", shortenSource(imageObj.optString("src")))
                        .replace("%U", imageObj.optString("src"))
                        .replace("%L", lic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        msg = msg.trim();
        return msg;
    }

    /**
     * Does nothing when there is no artist template. Otherwise the label shows the shortened
     * source, or the full credit when the template uses %U or %S. When the source holds an http or
     * https URL, the label becomes clickable and opens that URL with ACTION_VIEW, logging
     * ACTION/AboutClick first.
     */
    public final void showArtistText(TextView label, JSONObject imageObj) {
        String msg = app.getConfigString("GALLERY.ArtistMessage");
        if (msg == null) {
            msg = "";
        }
        if (msg.length() == 0) {
            return;
        }
        final String imageBase = imageObj.optString("base");
        final String source = imageObj.optString("src");
        String text = shortenSource(source);
        if (msg.matches("^[\\s\\S]*%[US][\\s\\S]*$")) {
            text = buildArtistCredit(imageObj);
        }
        label.setText(text);
        if (source.matches("^.*https?://.*$")) {
            // Wraps the same text; no spans are attached here.
            SpannableString spanString = new SpannableString(text);
            label.setText(spanString);
            label.setClickable(true);
            label.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CollectionGalleryActivity act = CollectionGalleryActivity.this;
                    act.app.logEvent("ACTION/AboutClick");
                    Intent nextIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(source));
                    startActivity(nextIntent);
                }
            });
        }
    }

    /**
     * The popup views are created lazily by showImage and reused across images. closePopup sets
     * imagePopup back to null, and SwipeListener and onBackPressed use that null to tell whether a
     * popup is open.
     */
    public View popupView;
    public PopupWindow imagePopup;
    public WallpaperManager wallpaperManager;
    /**
     * Position in images of the image now in the popup.
     */
    public int imageIndex;
    public boolean wallpaperMode;
    public boolean fullScreen;
    /**
     * Screen-height target that picks the full-size wallpaper resolution in buildImagePath;
     * onCreate fills it from WallpaperManager or the screen height.
     */
    public int desiredHeight;
    /**
     * An image's "img" URL is loaded directly only when it matches this pattern; otherwise the CDN
     * path is used.
     */
    public String remoteImageRegex;

    public TextView headerLeft;
    public ImageView[] imageViews;
    public TableRow[] imageCells;
    public ProgressBar popupProgress;
    public TextView popupStatus;
    public TextView popupNotice;

    /**
     * Writes bmp as a JPEG at quality 95 into a folder under external storage and reports the
     * outcome on label. The folder name comes from GALLERY.DownloadDirectory, else VIEW.Title or
     * NAME with spaces removed. On API 30 and later it is nested under the Documents directory.
     * Example: title "My Pics" gives folder "MyPics", on API 30+ "Documents/MyPics", and file
     * "MyPics-save-<base><hash>.jpg". step records the last stage reached so a failure event names
     * where it stopped.
     */
    public static void saveImageToAlbum(final CollectionGalleryActivity activity, Bitmap bmp, final String imageBase, final TextView label) {
        String mediaPath = null;
        String filePath = Environment.getExternalStorageDirectory().toString();
        String dir = activity.app.getConfigString("GALLERY.DownloadDirectory");
        String step = "";
        if (dir == null) {
            dir = activity.app.getConfigString("VIEW.Title");
            if (dir == null) dir = activity.app.getConfigString("NAME");
            dir = dir.replace(" ", "");
        }
        String dir30 = dir;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && (dir30 != null) && (Environment.DIRECTORY_DOCUMENTS != null)) {
            dir30 = Environment.DIRECTORY_DOCUMENTS + "/" + dir30;
        }
        if (dir30 != null) {
            try {
                // String.hashCode can be negative, so the file name may contain a minus sign.
                String hash = imageBase.hashCode() + "";
                // The file name is made from the folder name, "-save-", the image base name and
                // its hashCode.
                String title = dir + "-save-" + imageBase + hash;
                step = "newFileDir";
                File myDir = new File(filePath + "/" + dir30);
                step = "mkdir";
                myDir.mkdirs();
                title = title + ".jpg";
                step = "newFile";
                File file = new File(myDir, title);
                step = "fileExists";
                // An existing file with the same name is deleted first, so saving the same image
                // again overwrites it.
                if (file.exists()) {
                    step = "fileDelete";
                    file.delete();
                }
                step = "fileOut";
                // try-with-resources closes the stream even when compress or flush throws.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    step = "compressOut";
                    bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.flush();
                }
                step = "mediaURI";
                mediaPath = Uri.fromFile(file).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // mediaPath is set only when every stage through building the URI succeeded; the broadcast
        // asks the media scanner to index the new file.
        if (mediaPath != null) {
            try {
                final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                final Uri contentUri = Uri.parse(mediaPath);
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The label shows the folder name without the Documents prefix.
            label.setText("< Saved to Album " + dir + " >");
            activity.app.logEvent("ACTION/ImageSaveImage");
        } else {
            label.setText("< Save Error >");
            activity.app.logEvent("ACTION/ImageSaveError/" + step);
        }
    }

    /**
     * Blanks the status label with a single space and installs StatusLabelClickListener, replacing
     * any link listener that showArtistText set for an earlier image.
     */
    public static void resetLabel(final CollectionGalleryActivity activity, final TextView label) {
        label.setText(" ");
        label.setClickable(false);
        label.setOnClickListener(new StatusLabelClickListener(activity));
    }

    /**
     * Maps an image index to its zero-based page. Example with 4 per page: index 3 gives ceil(4/4)
     * - 1 = 0 and index 4 gives ceil(5/4) - 1 = 1. Needs imagesPerPage set by onPostExecute.
     */
    public final int pageForIndex(final int index) {
        return (int)Math.ceil((index + 1) / (imagesPerPage * 1.0)) - 1;
    }

    /**
     * Wraps the index around the list: -1 becomes the last image and images.length() becomes 0. It
     * then starts loading that image's thumbnail path into a new ImageView that is never attached
     * to the screen. When an action bar colour is set it also reads popupView, so it must run only
     * after showImage has inflated the popup.
     */
    public final void preloadImage(final int index0) {
        int index = index0;
        if (images == null) {
            return;
        }
        if (index < 0) {
            index = images.length() - 1;
        }
        if (index >= images.length()) {
            index = 0;
        }
        final JSONObject imageObj = images.optJSONObject(index);
        if (imageObj == null) {
            return;
        }
        final String imageBase = imageObj.optString("base");
        if (imageBase == null) {
            return;
        }
        ImageView imageView = new ImageView(this);
        String imagePath = buildImagePath(imageBase, true);
        ImageLoader thumbnail = new ImageLoader(imageView, app, this, null, false);
        if (app.actionBarColor != 0) {
            TableLayout theView = (TableLayout)popupView.findViewById(R.id.view_action_bar);
            theView.setBackgroundColor(app.actionBarColor);
        }
        try {
            thumbnail.load(imagePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens or refreshes the popup for images[index]. It records the previous index for preload
     * direction and sizes the image area from the screen. It uses a cached full or thumbnail
     * bitmap as the placeholder while the full image loads, then wires the buttons, sets the
     * status text, shows the popup and logs the view. Out-of-range or null entries return without
     * changes.
     */
    public final void showImage(final int index) {
        final JSONObject imageObj = images.optJSONObject(index);
        if (imageObj == null) {
            return;
        }
        final String imageBase = imageObj.optString("base");
        if (imageBase == null) {
            checkPopupTimers();
            return;
        }
        app.logEvent("ACTION/ShowImage");
        previousImageIndex = imageIndex;
        imageIndex = index;
        String imagePathFull;
        String imagePathFullAlt;
        String imagePathThumb;
        boolean created = false;
        // created is true only for the first image after the popup was closed; it decides whether
        // the swipe hint is shown.
        if (imagePopup == null) {
            created = true;
        }
        if (created) {
            LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);

            popupView = layoutInflater.inflate(R.layout.view_image_hd, null);
            imagePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            popupStatus = (TextView)popupView.findViewById(R.id.popup_status);
            popupNotice = (TextView)popupView.findViewById(R.id.popup_notice);
            app.styleLabel(popupStatus);
            app.styleLabel(popupNotice);
        }
        imagePopup.setContentView(popupView);

        View imageView = findViewById(R.id.gallery_main);
        final ImageView imageViewPopup = (ImageView)popupView.findViewById(R.id.popup_image_view);
        try {
            popupProgress = (ProgressBar)popupView.findViewById(R.id.popup_progress);
            popupProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TableLayout popupMain = (TableLayout)popupView.findViewById(R.id.popup_main);

        View bnrView = getBannerView();
        // With a banner present the popup is shortened by the ad height so the banner stays
        // visible below it, and the banner background is painted black.
        if (bnrView != null) {
            int adjHeight = findViewById(R.id.gallery_main).getHeight();
            adjHeight -= getAdHeight();
            imagePopup.setHeight(adjHeight);
            bnrView.setBackgroundColor(Color.BLACK);
        }
        popupMain.setBackgroundResource(R.drawable.background);

        int artistLines = app.getConfigInt("GALLERY.ArtistMessageLines");

        imagePathFull = buildImagePath(imageBase, false);
        imagePathFullAlt = cdnUrl + "/" + imageBase + ".jpg";
        imagePathThumb = buildImagePath(imageBase, true);

        float density = app.density;
        // A density below 0.01 is treated as 1 so the dp arithmetic below cannot collapse to zero.
        if (density < 0.01) {
            density = 1.0f;
        }

        int screenHeight = app.screenHeight;
        int screenWidth = app.screenWidth;
        int minH = 320;
        int minV = 310;
        // Screen sizes are clamped to at least 320 by 310 before padding is taken off.
        if (screenWidth <= minH) {
            screenWidth = minH;
        }
        if (screenHeight <= minV) {
            screenHeight = minV;
        }
        int padding = 10;
        // Compound assignment narrows the float result back to int. Example: width 720 at density
        // 2 gives 720 - 40 = 680.
        screenWidth -= padding * 2 * density;

        int adjHeight = screenHeight;
        // Height loses 100dp, then 60dp more with extra padding (120dp on xlarge), the ad height,
        // and 25dp per artist line beyond the first. Example: 1280 at density 2, ad 100, three
        // lines gives 1280 - 200 - 100 - 100 = 880.
        adjHeight -= 100 * density;
        int adjWidth = screenWidth;
        if (app.needsExtraPadding()) {
            adjHeight -= 30 * 2 * app.density;
            if (app.screenSize.equals("xlarge")) {
                adjHeight -= 30 * 2 * app.density;
            }
        }

        adjHeight -= getAdHeight();
        if (artistLines > 1) {
            adjHeight -= (artistLines - 1) * 25 * density;
        }

        imageViewPopup.setMinimumHeight(adjHeight);
        imageViewPopup.setMaxHeight(adjHeight);
        imageViewPopup.setMaxWidth(adjWidth);
        imageViewPopup.setMinimumWidth(adjWidth);
        imageViewPopup.setLayoutParams(new TableRow.LayoutParams(adjWidth, adjHeight));

        // The full-size cached bitmap is preferred; the thumbnail serves as a lower-quality
        // placeholder when only it is cached.
        Bitmap bitmap = app.imageCache.get(imagePathFull);
        if (bitmap == null) {
            bitmap = app.imageCache.get(imagePathThumb);
        }
        ImageLoader imageLoader = new ImageLoader(imageViewPopup, app, this, bitmap, true);
        // In full-screen mode the loader draws into popupMain's background and the ImageView
        // itself is hidden.
        if (fullScreen) {
            imageLoader.backgroundTarget = popupMain;
            imageViewPopup.setVisibility(View.GONE);
        }
        if (app.actionBarColor != 0) {
            TableLayout theView = (TableLayout)popupView.findViewById(R.id.view_action_bar);
            theView.setBackgroundColor(app.actionBarColor);
        }
        try {
            String imageURL = imageObj.optString("img");
            // A remote "img" URL is used only when it is http or https and matches
            // remoteImageRegex; the CDN path is then given to the loader as cachePath.
            if ((imageURL == null) || (!imageURL.matches("^https?:.*$")) || (!imageURL.matches(remoteImageRegex))) {
                imageURL = null;
            }
            if (imageURL != null) {
                imageLoader.cachePath = imagePathFull;
                imageLoader.load(imageURL);
            } else {
                imageLoader.load(imagePathFull);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Moving forward, or showing the same index, preloads the next image; moving backward
        // preloads the previous one. Example: previous 5, now 4 preloads 3; preloadImage wraps -1
        // or the list end.
        int preloadIndex = 0;
        if (previousImageIndex <= imageIndex) {
            preloadIndex = imageIndex + 1;
            preloadImage(preloadIndex);
        } else {
            preloadIndex = imageIndex - 1;
            preloadImage(preloadIndex);
        }

        imageViewPopup.setOnClickListener(new PopupImageClickListener(this, this, imageViewPopup, imageObj));
        popupView.setOnClickListener(new PopupClickListener(this, this, imageViewPopup, imageObj));

        popupView.setOnTouchListener(new PopupTouchListener(this));

        imageViewPopup.setOnTouchListener(new PopupImageTouchListener(this));

        ImageView butView = (ImageView)popupView.findViewById(R.id.i_action_cancel);
        butView.setOnClickListener(new CancelClickListener(this, this));

        butView = (ImageView)popupView.findViewById(R.id.i_action_share);
        butView.setOnClickListener(new ShareClickListener(this, imageLoader, imagePathFullAlt, imageObj, this));

        butView = (ImageView)popupView.findViewById(R.id.i_action_about);
        String artistMsg = app.getConfigString("GALLERY.ArtistMessage");
        if (artistMsg == null) {
            artistMsg = "";
        }
        // The about button is hidden when there is no artist template, since it would have nothing
        // to show.
        if (artistMsg.length() > 0) {
            butView.setOnClickListener(new AboutClickListener(this, imageObj));
        } else {
            butView.setVisibility(View.GONE);
        }

        butView = (ImageView)popupView.findViewById(R.id.i_action_save);
        butView.setOnClickListener(new SaveClickListener(this, imageLoader, this, imageBase));

        butView = (ImageView)popupView.findViewById(R.id.i_action_favorite);
        // The favourite icon is chosen from the stored list each time, so it reflects changes made
        // on earlier images.
        if (isFavorite(imageBase)) {
            butView.setImageResource(R.drawable.i_rating_important_marked);
        } else {
            butView.setImageResource(R.drawable.i_rating_important);
        }
        butView.setOnClickListener(new FavoriteClickListener(this, this, imageBase, imageObj, butView));
        String initialStr = " ";
        if (created) {
            initialStr = "< swipe left/right >";
        }
        // Extra artist lines turn the status label multi-line; the same count shrank the image
        // height above.
        if (artistLines > 1) {
            popupStatus.setLines(artistLines);
            popupStatus.setSingleLine(false);
        }
        // The label is reset before new text is set so a previous image's link does not carry
        // over.
        resetLabel(this, popupStatus);
        int curArtistOnLoad = app.getConfigInt("GALLERY.ArtistOnLoad");
        // With ArtistOnLoad 1, a template using %U or %S shows the credit through showArtistText,
        // which can make it a link. Otherwise the plain credit, or the hint when the credit is
        // empty, is shown.
        if (curArtistOnLoad == 1) {
            String artist = buildArtistCredit(imageObj);
            if (artist == null) {
                artist = "";
            }
            if (artist.length() > 0) {
                initialStr = artist;
            }
            artistMsg = app.getConfigString("GALLERY.ArtistMessage");
            if ((artistMsg != null) && (artistMsg.matches("^[\\s\\S]*%[US][\\s\\S]*$"))) {
                showArtistText(popupStatus, imageObj);
            } else {
                popupStatus.setText(initialStr);
            }
        } else {
            popupStatus.setText(initialStr);
        }

        // Called on every image, including when the popup is reused.
        imagePopup.showAtLocation(imageView, Gravity.TOP, 0, 0);
        app.logEvent(category + "/image/" + imageIndex);
        checkPopupTimers();
    }

    /**
     * For Favorites the list is reloaded and redrawn, since entries may have been added or removed
     * while the popup was open. Other categories redraw only when swiping in the popup moved page
     * away from the page drawn. Clearing imagePopup makes the next showImage build a fresh popup.
     */
    public void closePopup() {
        if (imagePopup == null) {
            return;
        }
        if (category.equals("Favorites")) {
            try {
                images = loadFavorites();
                showPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (shownPage != page) {
                showPage();
            }
        }
        if (getBannerView() != null) {
            getBannerView().setBackgroundColor(Color.TRANSPARENT);
        }
        imagePopup.dismiss();
        imagePopup = null;
    }

    /**
     * Created in onPostExecute; stays null before that, which onTouchEvent guards against.
     */
    public GestureDetector gestureDetector;

    /**
     * Set to 4 in onPostExecute; pageForIndex and showPage divide by it.
     */
    public int imagesPerPage;
    /**
     * page is the target page and shownPage the one last drawn; they differ after swiping between
     * images in the popup.
     */
    public int page;
    public int shownPage;
    /**
     * Both are recomputed by every showPage call and gate page flips in SwipeListener.
     */
    public boolean hasPreviousPage;
    public boolean hasNextPage;

    /**
     * Compared with imageIndex in showImage to choose which neighbour to preload.
     */
    public int previousImageIndex;

    /**
     * Only flings are acted on. The other callbacks return false, so a tap passed through a cell's
     * touch listener falls through to that cell's click listener.
     */
    public class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * The horizontal difference is start minus end in pixels: more than 50 (leftward) or an
         * upward move over 100 means next, the mirror means previous. Without a popup, pages flip
         * only if one exists. With a popup, images wrap and page follows for closePopup. Example:
         * 10 images, 4 per page, at index 9 next shows 0 and sets page 0. At index 0, previous
         * shows 9 and sets page ceil(10/4) - 1 = 2.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (imagePopup == null) {
                    if ((e1.getX() - e2.getX() > 50) || (e1.getY() - e2.getY() > 100)) {
                        if (hasNextPage) {
                            page++;
                            showPage();
                        }
                        return true;
                    } else if ((e1.getX() - e2.getX() < -50) || (e1.getY() - e2.getY() < -100)) {
                        if (hasPreviousPage) {
                            page--;
                            showPage();
                        }
                        return true;
                    }
                } else {
                    if ((e1.getX() - e2.getX() > 50) || (e1.getY() - e2.getY() > 100)) {
                        boolean hasNext = (imageIndex + 1) < images.length();
                        if (hasNext) {
                            page = pageForIndex(imageIndex + 1);
                            showImage(imageIndex + 1);
                        } else {
                            showImage(0);
                            page = 0;
                        }
                        return true;
                    } else if ((e1.getX() - e2.getX() < -50) || (e1.getY() - e2.getY() < -100)) {
                        boolean hasPrevious = imageIndex > 0;
                        if (hasPrevious) {
                            page = pageForIndex(imageIndex - 1);
                            showImage(imageIndex - 1);
                        } else {
                            final int lastIndex = images.length() - 1;
                            final int lastPage = pageForIndex(lastIndex);
                            page = lastPage;
                            showImage(lastIndex);
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Flings under both thresholds are still reported as handled.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }

    /**
     * Outside wallpaper mode a thumbnail is <cdn>/<base>_tn0.jpg and the full image
     * <cdn>/<base>.jpg. In wallpaper mode paths end in _wfa_<res>.jpg, with 320 for thumbnails and
     * full size chosen from desiredHeight. Example: desiredHeight 1280 gives 1600, so
     * <cdn>/<base>_wfa_1600.jpg; 0 falls back to 1138, which also yields 1138. A null base becomes
     * "".
     */
    public final String buildImagePath(final String imageBase, final boolean thumbnail) {
        String base = imageBase;
        if (imageBase == null) {
            base = "";
        }
        String resolution = "320";
        String baseURL = cdnUrl + "/" + base;
        if (wallpaperMode) {
            int curHeight = desiredHeight;
            if (curHeight == 0) {
                curHeight = 1138;
            }
            if (thumbnail) {
                resolution = "320";
            } else {
                if (curHeight >= 1700) {
                    resolution = "2000";
                } else if (curHeight >= 1200) {
                    resolution = "1600";
                } else if (curHeight >= 900) {
                    resolution = "1138";
                } else if (curHeight >= 560) {
                    resolution = "800";
                } else {
                    resolution = "480";
                }
                app.logEvent("ACTION/WallpaperSize" + "/" + resolution);
            }
            return baseURL + "_wfa_" + resolution + ".jpg";
        } else {
            if (thumbnail) {
                return baseURL + "_tn0.jpg";
            } else {
                return baseURL + ".jpg";
            }
        }
    }

    /**
     * Draws page into the cells; an empty list returns at once. Example: 10 images, 4 per page
     * gives maxPages 3, and page 2 shows images 8 and 9 while cells 2 and 3 stay hidden.
     * hasNextPage uses the last computed index p + imagesPerPage - 1. Page 1 ends at 7, and 8 < 10
     * sets it. Page 2 ends at 11, so it stays false.
     */
    public final void showPage() {
        if (images.optJSONObject(zeroIndex) == null) {
            return;
        }
        app.logEvent("ACTION/ShowPage");

        shownPage = page;
        hasNextPage = false;
        hasPreviousPage = page > 0;
        int maxPages = (int)Math.ceil((images.length() / (imagesPerPage * 1.0)));
        headerLeft.setText(" " + categoryDisplay + " (" + (page + 1) + "/" + maxPages + ")");

        int o = 0;
        int k = 0;
        int p = page * imagesPerPage;
        for (k = 0; k < imagesPerPage; k++) {
            o = p + k;
            // Every cell is hidden first and shown only once a usable image object is found, so
            // stale thumbnails from the previous page never remain.
            imageViews[k].setVisibility(View.INVISIBLE);
            imageCells[k].setVisibility(View.INVISIBLE);
            if (k < images.length()) {
                // optJSONObject returns null past the end of the array, so missing entries leave
                // their cells hidden.
                pageObjects[k] = images.optJSONObject(o);

                if (pageObjects[k] == null) {
                    continue;
                }

                String base = pageObjects[k].optString("base");
                if (base == null) {
                    continue;
                }

                String urlString;
                imageViews[k].setVisibility(View.VISIBLE);
                imageCells[k].setVisibility(View.VISIBLE);
                if (wallpaperMode) {
                    urlString = buildImagePath(base, true);
                } else {
                    urlString = cdnUrl + "/" + base + "_tn0.jpg";
                }
                ImageLoader imageLoader = new ImageLoader(imageViews[k], app, this, null, false);
                imageLoader.load(urlString);

                // The absolute index is captured per cell so a tap opens the right image
                // regardless of page.
                final int cellIndex = o;
                // Touches on a cell are fed to the gesture detector so a swipe that starts on an
                // image still flips pages.
                imageViews[k].setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (gestureDetector.onTouchEvent(event)) {
                            return true;
                        }
                        return false;
                    }
                });
                imageViews[k].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showImage(cellIndex);
                    }
                });
            }
        }
        if (o + 1 < images.length()) {
            hasNextPage = true;
        }
        app.logEvent(category + "/page/" + page);
        checkPopupTimers();
    }

    /**
     * Sets up config-driven state before the layout exists. It reads the CDN URL, the full-screen
     * and wallpaper switches and the remote image pattern, then the wallpaper height and the
     * category extras. It shows the loading layout and, for non-pro users, starts GalleryRunnable
     * on its own thread. Loading the list itself happens later in onPostCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assumeApp = true;
        page = zeroIndex;

        app.prepare();
        cdnUrl = app.getConfigString("CDN.URL");

        // Without extras, no layout is set; the list load then finds no category and leaves.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        fullScreen = app.getConfigInt("GALLERY.FullScreen") == 1;
        wallpaperMode = app.getConfigInt("GALLERY.Wallpaper") == 1;

        String remoteImageRegexTmp = app.getConfigString("GALLERY.RemoteImageMatch");
        if (remoteImageRegexTmp != null) {
            remoteImageRegex = remoteImageRegexTmp;
        } else {
            // Built-in pattern used when GALLERY.RemoteImageMatch is not configured.
            remoteImageRegex = "^https?://.*(tumblr\\.com|flickr\\.com|pinterest\\.com|pinimg\\.com|fbcdn|igcdn|i\\.imgur\\.com|instagram\\.com).*$";
        }
        if (wallpaperMode) {
            try {
                wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                desiredHeight = wallpaperManager.getDesiredMinimumHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Applies outside wallpaper mode too, and when WallpaperManager failed or reported no
        // size, so desiredHeight is always positive afterwards if the screen height is.
        if (desiredHeight <= 0) {
            desiredHeight = app.screenHeight;
        }
        category = extras.getString("category");
        if (category != null) {
            categoryDisplay = extras.getString("categoryDisplay");
            if ((categoryDisplay == null) || (categoryDisplay.length() == 0)) {
                categoryDisplay = category;
            }
            setContentView(R.layout.gallery_loading);
        }
        if (!app.isPro) {
            Thread t = new Thread(new GalleryRunnable(this, this));
            t.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // When exiting is set, bonusAppsShown is marked before the base class pauses.
        if (exiting) {
            bonusAppsShown = true;
        }
        super.onPause();
    }

    /**
     * Fetches the image list off the UI thread and builds the grid on it. onPostExecute runs after
     * doInBackground, so images written in the background is visible there.
     */
    public class ListLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            CollectionGalleryActivity t = CollectionGalleryActivity.this;
            // Without a category images stays null, so onPostExecute leaves the activity.
            if (t.category == null) {
                return null;
            }
            // Favorites come from preferences; any other category loads
            // <cdn>/<prefix><category>.js.
            if (t.category.equals("Favorites")) {
                t.images = loadFavorites();
            } else {
                String categoryPrefix = t.app.getConfigString("CDN.DirectoryPrefix");
                if (categoryPrefix == null) {
                    categoryPrefix = "";
                }
                t.manifest = t.app.loadJson(t.cdnUrl + "/" + categoryPrefix + t.category + ".js", 2, 0);

                // The second CDN is tried only when the first returned nothing, and cdnUrl is
                // switched only if it succeeds.
                if (t.manifest == null) {
                    String cdnAlt = t.app.getConfigString("CDN.URL2");
                    if (cdnAlt != null) {
                        t.manifest = t.app.loadJson(cdnAlt + "/" + categoryPrefix + t.category + ".js", 2, 0);
                        if (t.manifest != null) {
                            t.cdnUrl = cdnAlt;
                        }
                    }
                }

                if (t.manifest == null) {
                    return null;
                }
                JSONArray allImages = t.manifest.optJSONArray("Images");
                // With the publish filter on, entries without "pub" are always kept, and others
                // only when today sorts at or after pub. The comparison is lexical, so both
                // strings must share one fixed-width, most-significant-first format.
                int filter = t.app.getConfigInt("GALLERY.PublishDateFilter");
                if (filter == 1) {
                    String today = t.app.today();
                    t.images = new JSONArray();
                    for (int k = 0; k <= allImages.length() - 1; k++) {
                        JSONObject image = allImages.optJSONObject(k);
                        if (image == null) {
                            continue;
                        }
                        String publishDate = image.optString("pub");
                        if ((publishDate == null) || (publishDate.length() <= 0)) {
                            t.images.put(image);
                        } else {
                            if (today.compareTo(publishDate) >= 0) {
                                t.images.put(image);
                            }
                        }
                    }
                } else {
                    t.images = allImages;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            CollectionGalleryActivity t = CollectionGalleryActivity.this;
            // A null list means no category or no manifest; the back press leaves the activity
            // because no popup is open yet.
            if (t.images == null) {
                onBackPressed();
                return;
            }

            t.imagesPerPage = 4;

            int cellPadding = 8;

            t.setContentView(R.layout.gallery4_hd);

            t.loadBannerAd((TableLayout)findViewById(R.id.gallery_adview));

            TextView statusLabel = (TextView)findViewById(R.id.gallery_header_left);
            t.headerLeft = statusLabel;
            t.app.styleLabel(statusLabel);

            TextView instructionsLabel = (TextView)findViewById(R.id.gallery_header_instructions);
            // Instructions are hidden once a day, 86400 seconds, has passed since install.
            if (t.app.getUsageSeconds() > 24 * 60 * 60) {
                instructionsLabel.setVisibility(View.GONE);
            }

            t.imageViews = new ImageView[t.imagesPerPage];
            t.imageCells = new TableRow[t.imagesPerPage];
            t.pageObjects = new JSONObject[t.imagesPerPage];
            t.imageViews[0] = (ImageView)findViewById(R.id.gallery_image_0);
            t.imageViews[1] = (ImageView)findViewById(R.id.gallery_image_1);
            t.imageViews[2] = (ImageView)findViewById(R.id.gallery_image_2);
            t.imageViews[3] = (ImageView)findViewById(R.id.gallery_image_3);

            t.imageCells[0] = (TableRow)findViewById(R.id.gallery_cell_0);
            t.imageCells[1] = (TableRow)findViewById(R.id.gallery_cell_1);
            t.imageCells[2] = (TableRow)findViewById(R.id.gallery_cell_2);
            t.imageCells[3] = (TableRow)findViewById(R.id.gallery_cell_3);

            if (t.imagesPerPage >= 6) {
                t.imageViews[4] = (ImageView)findViewById(R.id.gallery_image_4);
                t.imageViews[5] = (ImageView)findViewById(R.id.gallery_image_5);

                t.imageCells[4] = (TableRow)findViewById(R.id.gallery_cell_4);
                t.imageCells[5] = (TableRow)findViewById(R.id.gallery_cell_5);
            }

            // Each cell gets half the usable area for a 2 by 2 grid. Horizontal padding is density
            // × 36 (two 8dp cell paddings plus 10 and 10) and vertical is 130dp. Example: 720 ×
            // 1280 at density 2 with no banner or extra padding gives (720 - 72) / 2 = 324 by
            // (1280 - 260) / 2 = 510.
            int screenHeight = t.app.screenHeight;
            int screenWidth = t.app.screenWidth;
            float padding = t.app.density;
            padding *= cellPadding * 2 + 10 + 10;
            int hSize = (int)(screenWidth - padding);
            int vSize = (int)(screenHeight - t.app.density * 130);

            int adjHSize = hSize;
            int adjVSize = vSize;
            // A shown banner costs its height, plus 100dp more on xlarge screens.
            if (t.isBannerShown()) {
                adjVSize -= t.getAdHeight();
                String deviceSize = t.app.screenSize;
                if ((deviceSize != null) && (deviceSize.equals("xlarge"))) {
                    adjVSize -= t.app.density * 50 * 2;
                }
            }
            if (t.app.needsExtraPadding()) {
                adjVSize -= t.app.density * 30 * 2;
            }

            adjHSize = adjHSize / 2;
            adjVSize = adjVSize / 2;
            for (int k = 0; k < t.imagesPerPage; k++) {
                t.imageViews[k].setMinimumHeight(adjVSize);
                t.imageViews[k].setMinimumWidth(adjHSize);
                t.imageViews[k].setMaxHeight(adjVSize);
                t.imageViews[k].setMaxWidth(adjHSize);

                TableRow cellView = (TableRow)t.imageViews[k].getParent();
                cellView.setLayoutParams(new TableRow.LayoutParams(adjHSize, adjVSize));
            }
            // The detector must exist before showPage, whose cell touch listeners call it.
            t.gestureDetector = new GestureDetector(t, t.new SwipeListener());

            t.showPage();

            // Write access is requested with request code 1 after the grid is shown; the result is
            // only logged here.
            if (ContextCompat.checkSelfPermission(t, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                t.app.logEvent("ACTION/Permission/WriteExternalStorage/Request");
                ActivityCompat.requestPermissions(t, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                t.app.logEvent("ACTION/Permission/WriteExternalStorage/Granted");
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts after onCreate so category and cdnUrl are already set when the task reads
        // them.
        ListLoadTask loader = new ListLoadTask();
        loader.execute();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the cells reach the detector here, so swipes work on the whole screen
        // once the grid is built.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            if (imagePopup != null) {
                closePopup();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void attachBannerTo(TableLayout tableLayout) {
        super.attachBannerTo(tableLayout);
    }
}
