package gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.zalvonex.collection.CollectionGalleryActivity;
import com.zalvonex.main.MainApplication;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the placeholder, fetches the image off the UI thread into app.imageCache (under cachePath,
 * else the URL), then shows it in the view, or as backgroundTarget's background. A full image ends
 * the popup's progress bar.
 */
public class ImageLoader {
	public ImageView view;
	public MainApplication app;
	public CollectionGalleryActivity activity;
	public Bitmap placeholder;
	public boolean full;
	public String cachePath;                         // Cache key when the URL is not the image's CDN path.
	public View backgroundTarget;                    // Shows the image as this view's background instead.
	public Bitmap bitmap;                            // The loaded image, for save and share.

	public ImageLoader(ImageView view, MainApplication app, CollectionGalleryActivity activity, Bitmap placeholder, boolean full) {
		this.view = view;
		this.app = app;
		this.activity = activity;
		this.placeholder = placeholder;
		this.full = full;
	}

	public void load(String url) {
		String key = cachePath != null ? cachePath : url;
		Bitmap cached = app.imageCache.get(key);
		if (cached != null) {
			loaded(cached);
			return;
		}
		if (placeholder != null) {
			show(placeholder);
		}
		new LoadTask().execute(url, key);
	}

	public void show(Bitmap bmp) {
		if (backgroundTarget != null) {
			backgroundTarget.setBackground(new BitmapDrawable(activity.getResources(), bmp));
		} else {
			view.setImageBitmap(bmp);
		}
	}

	public void loaded(Bitmap bmp) {
		if (bmp != null) {
			bitmap = bmp;
			show(bmp);
		}
		if (full && activity.popupProgress != null) {
			activity.popupProgress.setVisibility(View.GONE);
		}
	}

	public class LoadTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		public Bitmap doInBackground(String... args) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(args[0]).openConnection();
				Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());
				conn.disconnect();
				if (bmp != null) {
					app.imageCache.put(args[1], bmp);
				}
				return bmp;
			} catch (Exception e) {
				app.logEvent("WARN/ImageLoad/" + e.getClass().getSimpleName());
				return null;
			}
		}

		@Override
		public void onPostExecute(Bitmap bmp) {
			loaded(bmp);
		}
	}
}
