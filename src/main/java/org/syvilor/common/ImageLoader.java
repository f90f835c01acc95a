package org.syvilor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from the web: the loading drawable first, then the image fetched off the UI thread
 * (kept as a file in the app's cache dir), decoded down to width x height and kept in memory.
 */
public class ImageLoader {

	private Context mContext = null;
	private int mWidth = 0;
	private int mHeight = 0;
	// true scales each image to exactly width x height, as grid and strip cells show them
	private boolean mFitSize = false;
	private int mLoadingResId = 0;

	private Map<String, Bitmap> mMemoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// the URL each view waits for, so a recycled view shows only its latest image
	private Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context pContext, int pWidth, int pHeight, boolean pFitSize, int pLoadingResId) {
		mContext = pContext.getApplicationContext();
		mWidth = pWidth;
		mHeight = pHeight;
		mFitSize = pFitSize;
		mLoadingResId = pLoadingResId;
	}

	public void DisplayImage(final String pUrl, final ImageView pImageView) {
		mViews.put(pImageView, pUrl);
		Bitmap cached = mMemoryCache.get(pUrl);
		if (cached != null) {
			pImageView.setImageBitmap(cached);
			return;
		}
		pImageView.setImageResource(mLoadingResId);
		mExecutor.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(pUrl);
				if (bitmap == null) {
					return;
				}
				mMemoryCache.put(pUrl, bitmap);
				mHandler.post(new Runnable() {
					public void run() {
						if (pUrl.equals(mViews.get(pImageView))) {
							pImageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String pUrl) {
		File file = new File(mContext.getCacheDir(), String.valueOf(pUrl.hashCode()));
		if (!file.exists()) {
			InputStream is = Utility.GetConnectionInputStream(pUrl);
			if (is == null) {
				return null;
			}
			try {
				OutputStream os = new FileOutputStream(file);
				Utils.CopyStream(is, os);
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				return null;
			} finally {
				Utility.closeSilently(is);
			}
		}
		Bitmap bitmap = Utility.DecodeFileGetBitmap(file.getPath(), mContext, mWidth, mHeight);
		if (mFitSize && bitmap != null) {
			bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
		}
		return bitmap;
	}
}
