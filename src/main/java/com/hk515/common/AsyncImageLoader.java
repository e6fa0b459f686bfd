/*
 * Keeps downloaded drawables in a URL-keyed map of soft references, synchronizing on the map for
 * every read and write. loadDrawable returns a cached drawable at once without calling back.
 * Otherwise it returns null, downloads on a new thread, caches the result and posts the callback
 * to the main looper.
 */
package com.hk515.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.hk515.util.ErrorLog;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：已缓存的直接返回，否则在后台线程下载，完成后在主线程回调
 */
public class AsyncImageLoader {
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public Drawable loadDrawable(final Context context, final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			// The garbage collector may clear the referent under memory pressure, and then the
			// image is downloaded again.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(context, imageUrl);
				// A failed download is neither cached nor reported, so the callback never runs for
				// it.
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(Context context, String imageUrl) {
		try {
			InputStream in = new URL(imageUrl).openStream();
			try {
				// The finally block closes the stream whether decoding returns or throws.
				return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			ErrorLog.W("AsyncImageLoader", e);
			return null;
		}
	}
}
