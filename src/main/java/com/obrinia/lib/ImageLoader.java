/*
 * Loads remote pictures into ImageViews. DisplayImage records which URL a view wants and serves a
 * cached bitmap at once. Otherwise it queues a fetch on a shared pool and posts the result back to
 * the main thread. The cache, the pool and the view-to-URL map are static, so all instances work
 * on the same ones.
 */
package com.obrinia.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches pictures by URL in the background and sets them on image views. Pictures are kept by
 * URL for every loader, so a list does not fetch the same picture twice.
 */
public class ImageLoader {

	/**
	 * Bitmaps stay here until clearCache; nothing else removes them.
	 */
	private static Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * At most three downloads run at once; further ones wait in the pool's queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	/** The URL each view waits for; a recycled row must not get an older row's picture. */
	private static Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, int placeholder, final ImageView view) {
		// Recorded before the cache check, so a fetch still running for the view's previous URL
		// finds a different URL here and does not overwrite the picture.
		views.put(view, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		// 0 means no placeholder, and the view then keeps whatever it showed.
		if (placeholder != 0)
			view.setImageResource(placeholder);
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap fetched = fetch(url);
				handler.post(new Runnable() {
					public void run() {
						// Runs on the main thread, where views may be touched. A failed fetch
						// leaves the placeholder in place.
						if (fetched != null && url.equals(views.get(view)))
							view.setImageBitmap(fetched);
					}
				});
			}
		});
	}

	private Bitmap fetch(String url) {
		// Checked again on the pool thread because several queued requests for one URL may be
		// waiting; the first to finish fills the cache for the rest.
		Bitmap bitmap = cache.get(url);
		if (bitmap != null)
			return bitmap;
		try {
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null)
				cache.put(url, bitmap);
		} catch (Exception e) {
			// Any failure, including a malformed URL, makes fetch return null.
			e.printStackTrace();
		}
		return bitmap;
	}

	public void clearCache() {
		cache.clear();
	}
}
