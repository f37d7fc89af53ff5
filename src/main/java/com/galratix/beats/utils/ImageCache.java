/*
 * Backs an image cache with two tiers. A memory LruCache is sized in kilobytes, and a DiskLruCache
 * of up to 10 MB sits in a named directory under the cache dir. getInstance keeps a single
 * instance on a retained fragment. Adds write to both tiers, and disk reads promote hits into
 * memory. If the disk cache fails to open, or after close, every disk operation quietly does
 * nothing, leaving only the memory tier.
 */
package com.galratix.beats.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Keeps thumbnails in a memory cache and in a disk cache under the app's cache directory. One
 * instance lives in a retained fragment, so it outlasts configuration changes.
 */
public class ImageCache {

	private static final String TAG = "ImageCache";
	/**
	 * 10 × 1024 × 1024 = 10485760 bytes.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;

	private LruCache<String, Bitmap> mMemoryCache;
	private DiskLruCache mDiskLruCache;

	private ImageCache(ImageCacheParams params) {
		// The LruCache budget and sizeOf share one unit, kilobytes. A 200 × 200 ARGB_8888 bitmap
		// is 160000 bytes, which counts as 156.
		mMemoryCache = new LruCache<String, Bitmap>(params.mMemCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		try {
			// The app version 1 and one value per entry. Bumping the version would make
			// DiskLruCache discard old entries.
			mDiskLruCache = DiskLruCache.open(params.mDiskCacheDir, 1, 1, DISK_CACHE_SIZE);
		} catch (IOException e) {
			Log.e("DMM", TAG + ": no disk cache: " + e);
		}
	}

	/** Returns the cache kept by the fragment manager, creating it on first use. */
	public static ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
		RetainFragment retainFragment = (RetainFragment) fm.findFragmentByTag(TAG);
		// commitAllowingStateLoss lets this run even after state is saved. The add is not applied
		// at once, though.
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			fm.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
		}
		// A retained fragment that is found again keeps its existing cache, and the new params are
		// then ignored.
		if (retainFragment.mImageCache == null) {
			retainFragment.mImageCache = new ImageCache(params);
		}
		return retainFragment.mImageCache;
	}

	public void addBitmapToCache(String data, Bitmap bitmap) {
		// The memory tier is filled even when the disk tier is missing.
		mMemoryCache.put(data, bitmap);
		if (mDiskLruCache == null)
			return;
		try {
			DiskLruCache.Editor editor = mDiskLruCache.edit(hashKey(data));
			// edit returns null while another edit of the same key is open, and then the disk
			// write is skipped.
			if (editor != null) {
				OutputStream out = editor.newOutputStream(0);
				// PNG is lossless, so the quality argument of 100 has no effect. The disk copy
				// keeps every pixel of the bitmap.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				editor.commit();
			}
		} catch (IOException e) {
			Log.e("DMM", TAG + ": addBitmapToCache: " + e);
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return mMemoryCache.get(data);
	}

	public Bitmap getBitmapFromDiskCache(String data) {
		if (mDiskLruCache == null)
			return null;
		try {
			// A miss, a decode failure and an I/O error all end in null, so callers treat them
			// alike and fall back to downloading.
			DiskLruCache.Snapshot snapshot = mDiskLruCache.get(hashKey(data));
			if (snapshot == null)
				return null;
			InputStream in = snapshot.getInputStream(0);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			snapshot.close();
			if (bitmap != null)
				mMemoryCache.put(data, bitmap);
			return bitmap;
		} catch (IOException e) {
			Log.e("DMM", TAG + ": getBitmapFromDiskCache: " + e);
			return null;
		}
	}

	public void flush() {
		try {
			if (mDiskLruCache != null)
				mDiskLruCache.flush();
		} catch (IOException e) {
			Log.e("DMM", TAG + ": flush: " + e);
		}
	}

	public void close() {
		try {
			if (mDiskLruCache != null)
				mDiskLruCache.close();
			// Nulling the field makes later adds, reads and flushes skip the disk tier.
			mDiskLruCache = null;
		} catch (IOException e) {
			Log.e("DMM", TAG + ": close: " + e);
		}
	}

	/** Disk cache keys may hold only [a-z0-9_-], so each address is stored under its MD5. */
	private static String hashKey(String data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Signum 1 keeps the number non-negative, so there is no minus sign. Hex digits are
			// lowercase, and leading zero digits are dropped, so a key may be shorter than 32
			// characters.
			return new BigInteger(1, digest.digest(data.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static class ImageCacheParams {

		File mDiskCacheDir;
		/**
		 * 5120 KB, matching the kilobyte unit of sizeOf.
		 */
		int mMemCacheSize = 1024 * 5;

		public ImageCacheParams(Context context, String uniqueName) {
			mDiskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/** Sets the memory cache to the given share of the heap, in kilobytes. */
		public void setMemCacheSizePercent(Context context, float percent) {
			// percent is used as a fraction of the heap. For example, 0.25 with a 64 MB max heap
			// gives 0.25 × 67108864 / 1024 = 16384 KB.
			mMemCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	public static class RetainFragment extends Fragment {

		ImageCache mImageCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining the fragment carries mImageCache across configuration changes, since the
			// same object comes back.
			setRetainInstance(true);
		}
	}
}
