/*
 * Shows a picture from a URL in an ImageView, fetching it on a pool thread when it is not already
 * in the shared bitmap cache. A miss starts at most one download per URL, however many views ask
 * for it. The download thread posts its result to the main thread, where the in-flight mark is
 * cleared, the bitmap cached, and every view whose latest URL is this one updated. A failed
 * download caches nothing, so a later DisplayImage call for that URL tries again.
 */
package com.selmeria.skysports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads pictures off the main thread and shows them in their views. The memory cache and the
 * pool are shared by all loaders, so each picture is fetched once. The maps are only touched on the
 * main thread.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	/**
	 * URLs with a download in flight; add returns false for a second request, which then relies on
	 * the first download's loop over imageViews.
	 */
	private static final Set<String> downloading = new HashSet<String>();
	// The last url asked of each view, so that a recycled row shows only its own picture.
	private static final Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	/**
	 * Static, so every loader shares one pool, and at most Config.PARALLEL_DOWNLOADS pictures
	 * download at once.
	 */
	private static final ExecutorService service = Executors.newFixedThreadPool(Config.PARALLEL_DOWNLOADS);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, ImageView imageView) {
		// Recorded before the cache check, so a download for an older URL that finishes later no
		// longer matches this view and cannot overwrite its picture.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (downloading.add(url)) {
			service.submit(new Runnable() {
				public void run() {
					final Bitmap downloaded = downloadBitmap(url);
					handler.post(new Runnable() {
						public void run() {
							// Cleared whether or not the download worked, so a failed URL is
							// fetched again on the next request.
							downloading.remove(url);
							if (downloaded != null) {
								memoryCache.put(url, downloaded);
								// Every view is checked because several rows may have asked for
								// this URL while it loaded; two rows sharing a picture are both
								// filled from one download.
								for (Map.Entry<ImageView, String> entry : imageViews.entrySet()) {
									if (url.equals(entry.getValue())) {
										entry.getKey().setImageBitmap(downloaded);
									}
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Runs on a pool thread and gives null for a status other than 200, for an IOException, or
	 * when BitmapFactory cannot decode the bytes.
	 */
	private static Bitmap downloadBitmap(String url) {
		try {
			InputStream is;
			if (Config.DOWNLOAD_IMAGES_AS_HTTPGET) {
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
				if (response.getStatusLine().getStatusCode() != 200) {
					return null;
				}
				is = response.getEntity().getContent();
			} else {
				is = new URL(url).openStream();
			}
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
