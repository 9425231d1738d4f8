/*
 * Keeps one LruCache per name in a synchronized singleton, each cache bounded to 4 MiB of bitmap
 * bytes.
 */
package com.igaworks.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide image caches by name, each an LruCache of bitmaps by URL, made on first use.
 */
public class ImageCacheFactory {
	/**
	 * The limit holds for each cache on its own: 4,194,304 bytes fit four 512×512 ARGB_8888
	 * bitmaps of 1,048,576 bytes each.
	 */
	static final int CACHE_BYTES = 4 * 1024 * 1024;
	private static ImageCacheFactory instance;

	private final Map<String, LruCache<String, Bitmap>> caches = new HashMap<String, LruCache<String, Bitmap>>();

	public static synchronized ImageCacheFactory getInstance() {
		if (instance == null) instance = new ImageCacheFactory();
		return instance;
	}

	public synchronized LruCache<String, Bitmap> get(String name) {
		LruCache<String, Bitmap> cache = caches.get(name);
		if (cache == null) {
			cache = new LruCache<String, Bitmap>(CACHE_BYTES) {
				@Override
				protected int sizeOf(String url, Bitmap bitmap) {
					// Weighing entries by byte count makes the limit a number of bytes rather than
					// a number of entries.
					return bitmap.getByteCount();
				}
			};
			caches.put(name, cache);
		}
		return cache;
	}
}
