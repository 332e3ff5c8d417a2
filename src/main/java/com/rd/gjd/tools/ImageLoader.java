/*
 * Loads remote pictures into ImageViews through one process-wide instance. DisplayImage records
 * the URL each view now wants and serves a cache hit at once; otherwise it shows the placeholder
 * and downloads on HttpApi's pool. A finished download is cached and then posted to the main
 * thread, where it is shown only if the view still waits for that URL.
 */
package com.rd.gjd.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.rd.gjd.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载: downloads off the main thread (HttpApi.getUrl resolves the address), keeps bitmaps in
 * a memory cache and sets them on the main thread. Until then, or when loading fails, the view
 * shows banner_loading.
 */
public class ImageLoader {

	private static ImageLoader instance;

	/** Sized in bytes: an eighth of the heap. */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times rows is the bitmap's pixel memory, matching the byte-based limit
			// above. That limit is capped at Integer.MAX_VALUE because LruCache takes an int; a
			// 256 MB heap gives 32 MB.
			return value.getRowBytes() * value.getHeight();
		}
	};
	/** The URL each view waits for, so a recycled view never gets an older picture. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	/** One loader for the app; pictures are set with each view's own resources. */
	public static synchronized ImageLoader getInstances(Context context) {
		// The context is never stored, so the singleton keeps no Activity alive.
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, false);
	}

	/**
	 * @param isBg true: the picture becomes the view's background (stretched to fill it), as
	 *             the banner pages use it; false: its image
	 */
	public void DisplayImage(final String url, final ImageView imageView, final boolean isBg) {
		// The URL is recorded first, so a newer call for the same view replaces the URL that older
		// downloads compare against. The weak keys let discarded views be collected.
		pending.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			show(imageView, bitmap, isBg);
			return;
		}
		show(imageView, null, isBg);
		HttpApi.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = AppTools.getHttpBitmapAndSave(url, null, false);
				} catch (Exception e) {
					AppTools.debug("ImageLoader", url + ": " + e);
				}
				if (loaded != null) {
					// The bitmap is cached even when the view has moved on, so a later request for
					// the same URL is a hit.
					cache.put(url, loaded);
				}
				final Bitmap result = loaded;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A failed load leaves the placeholder and the pending entry in place. A
						// stale result is not shown but stays cached.
						if (result != null && url.equals(pending.get(imageView))) {
							pending.remove(imageView);
							show(imageView, result, isBg);
						}
					}
				});
			}
		});
	}

	/** bitmap null: the loading picture */
	@SuppressWarnings("deprecation")
	private void show(ImageView view, Bitmap bitmap, boolean isBg) {
		if (isBg) {
			// The image is cleared so that only the background shows.
			view.setImageDrawable(null);
			if (bitmap == null) {
				view.setBackgroundResource(R.drawable.banner_loading);
			} else {
				view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
			}
		} else if (bitmap == null) {
			view.setImageResource(R.drawable.banner_loading);
		} else {
			view.setImageBitmap(bitmap);
		}
	}
}
