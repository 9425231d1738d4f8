/*
 * Completion handler shared by ImageDownloader's cache-hit path and its download path.
 */
package com.igaworks.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

/**
 * Receives a downloaded image: keeps it in the given cache under its URL and hands it to
 * onResultCustom on the UI thread (null when the download failed).
 */
public abstract class ImageDownloadAsyncCallback {
	private final String url;
	private final LruCache<String, Bitmap> cache;

	/** The second and fourth arguments are not used. */
	public ImageDownloadAsyncCallback(String url, Object unused, LruCache<String, Bitmap> cache, Object unused2) {
		this.url = url;
		this.cache = cache;
	}

	void onResult(final Bitmap bitmap) {
		// A failed download is not cached, so the next request for that URL downloads again.
		if (bitmap != null && cache != null) {
			cache.put(url, bitmap);
		}
		// Posting even when already on the main thread means onResultCustom runs after the caller
		// returns, never inline.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onResultCustom(bitmap);
			}
		});
	}

	public abstract void onResultCustom(Bitmap bitmap);
}
