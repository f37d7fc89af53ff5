/*
 * Shows remote images in ImageViews. A memory-cache hit is set on the main thread right away.
 * Otherwise a BitmapWorkerTask checks the disk cache, then downloads and subsamples the image,
 * stores it in both tiers and sets it if the view still wants it. Work can be paused through a
 * shared lock and wakeup, or made to give up early. The view's tag records which request it
 * currently belongs to.
 */
package com.galratix.beats.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

/**
 * Loads images from their addresses into ImageViews in the background, scaled down to the
 * thumbnail size and kept in an ImageCache.
 */
public class ImageFetcher {

	private final int mImageSize;
	private ImageCache mImageCache;
	private boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	/**
	 * context is not kept.
	 */
	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	/** Shows the image at data's address in imageView, from the cache when it holds it. */
	public void loadImage(Object data, ImageView imageView) {
		if (data == null)
			return;
		// The tag marks the latest request for this view. A finished task checks it so a late
		// result doesn't land on a reused row.
		imageView.setTag(data);
		// Only memory is checked here, keeping disk reads off the main thread.
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(String.valueOf(data));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Clears whatever a reused view still shows while its own image loads.
			imageView.setImageDrawable(null);
			// The thread pool executor lets several covers load at once rather than one after
			// another.
			new BitmapWorkerTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
		}
	}

	/** While true, background loads wait, as while the list flings. */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Wakes every task blocked in doInBackground so each can re-check the flag.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/** While true, background loads give up without fetching, as while the screen is paused. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Also unpauses, so waiting tasks wake, see the exit flag and return without fetching.
		setPauseWork(false);
	}

	public void flushCache() {
		if (mImageCache != null)
			mImageCache.flush();
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
			mImageCache = null;
		}
	}

	private Bitmap downloadBitmap(String address) throws Exception {
		byte[] image = Utils.download(address);
		// Decode only as many pixels as the thumbnail needs.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, options);
		options.inSampleSize = 1;
		// Halves the size while both sides stay at least mImageSize. For a 1200 × 800 image and
		// size 200, sample 2 gives 600 × 400 and sample 4 gives 300 × 200. Sample 8 would give 150
		// wide, so the loop stops at 4. If the bytes are not an image, outWidth is -1, the loop
		// never runs and the final decode returns null.
		while (options.outWidth / (options.inSampleSize * 2) >= mImageSize
				&& options.outHeight / (options.inSampleSize * 2) >= mImageSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(image, 0, image.length, options);
	}

	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {

		private final ImageView mImageView;
		private Object mData;

		BitmapWorkerTask(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			mData = params[0];
			String address = String.valueOf(mData);
			synchronized (mPauseWorkLock) {
				// Waiting releases the lock so setPauseWork can take it. An interrupt is ignored
				// because the loop re-checks the flag and cancellation.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			// Read once into a local, so closeCache nulling the field mid-task can't cause a null
			// dereference below.
			ImageCache cache = mImageCache;
			if (mExitTasksEarly || cache == null)
				return null;
			Bitmap bitmap = cache.getBitmapFromDiskCache(address);
			if (bitmap == null) {
				try {
					bitmap = downloadBitmap(address);
				} catch (Exception e) {
					Log.e("DMM", "Image download failed: " + e);
				}
				// Failed downloads are not cached, so a later load tries again.
				if (bitmap != null)
					cache.addBitmapToCache(address, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A recycled row may show another issue by now.
			if (bitmap != null && mData.equals(mImageView.getTag())) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
}
