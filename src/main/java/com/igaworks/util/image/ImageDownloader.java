/*
 * Checks the named cache on the calling thread and starts a new thread for each miss; concurrent
 * requests for one URL each download it.
 */
package com.igaworks.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.igaworks.liveops.utils.LiveOpsUtils;

/**
 * Downloads images once: an image already in the named cache is handed back without a request; the
 * callback keeps a downloaded one there.
 */
public class ImageDownloader {
	private final LruCache<String, Bitmap> cache;

	/** The context is not kept. */
	public ImageDownloader(Context context, String cacheName) {
		cache = ImageCacheFactory.getInstance().get(cacheName);
	}

	/** The second to fourth arguments are not used. */
	public void download(final String url, Object unused, Object unused2, Object unused3,
			final ImageDownloadAsyncCallback callback) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			// A hit still goes through onResult, so its result reaches the main thread just as a
			// download's does.
			callback.onResult(cached);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result, null included, goes to onResult, which caches only non-null bitmaps.
				callback.onResult(LiveOpsUtils.getBitmapFromURL(url));
			}
		}).start();
	}
}
