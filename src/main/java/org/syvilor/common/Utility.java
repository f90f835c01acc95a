/*
 * Static helpers for an Android app. They fetch HTTP response streams, read streams into text, and
 * decode images from files, resources and assets at a reduced sample size. They also load bundled
 * fonts, show toasts and build bold-plus-plain styled text. The network helpers return a raw
 * stream or null, and InputStreamToString takes either, turning null into an empty string and
 * closing the stream. The sized bitmap decoders read the image bounds first, pass them to
 * calculateInSampleSize, then decode again with that factor; on error they fall back to the
 * img_loading drawable or null. The class keeps no state between calls.
 */
package org.syvilor.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Debug;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.syvilor.R;

public class Utility {

	/* Returns the response stream of a GET request, or null unless the status is 200 */
	public static InputStream GetConnectionInputStream(String pUrl) {
		// A new client is created for each call; any exception, such as a network failure or a
		// malformed URL, is printed and turned into null, so callers cannot tell a failure from a
		// non-200 status.
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(pUrl));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The caller owns the returned stream and must close it; InputStreamToString does
				// so.
				return entity.getContent();
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/* Returns the response stream of a POST request, or null unless the status is 200 */
	public static InputStream PostConnectionInputStream(String pUrl) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpPost(pUrl));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return entity.getContent();
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/* Reads the whole stream as UTF-8 text, one "\n" after each line, and closes it */
	public static String InputStreamToString(InputStream pStream) {
		try {
			if (pStream != null) {
				// Reads through an 8-character buffer; readLine strips \n, \r or \r\n endings and
				// each is replaced by a single \n, so "a\r\nb" becomes "a\nb\n".
				BufferedReader reader = new BufferedReader(new InputStreamReader(pStream, "UTF-8"), 8);
				StringBuilder builder = new StringBuilder();
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						return builder.toString();
					}
					builder.append(line + "\n");
				}
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on every path, including the early returns, so the stream is closed once
			// reading ends or fails; closeSilently ignores a null stream.
			closeSilently(pStream);
		}
	}

	public static Boolean MemoryCardCheck() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static Bitmap DecodeFileGetBitmap(String pPath, Context pContext, int pReqWidth, int pReqHeight) {
		try {
			File file = new File(pPath);
			// A missing file is not an error: it logs a warning and returns the img_loading
			// placeholder instead of null.
			if (file.exists()) {
				// first pass only reads the image size
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this call returns no bitmap but fills outWidth and
				// outHeight for the sample-size calculation.
				BitmapFactory.decodeFile(pPath, options);
				int sampleSize = calculateInSampleSize(options, pReqWidth, pReqHeight);
				options.inJustDecodeBounds = false;
				options.inScaled = false;
				options.inSampleSize = sampleSize;
				return BitmapFactory.decodeFile(pPath, options);
			}
			Log.w("Image", "ImagePath Not Found.");
			return BitmapFactory.decodeResource(pContext.getResources(), R.drawable.img_loading);
		} catch (Exception e) {
			e.printStackTrace();
			return BitmapFactory.decodeResource(pContext.getResources(), R.drawable.img_loading);
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options pOptions, int pReqWidth, int pReqHeight) {
		int outHeight = pOptions.outHeight;
		int outWidth = pOptions.outWidth;
		int sampleSize;
		// Both sides within target keep full size; otherwise each side's ratio is rounded and the
		// smaller wins, e.g. 2000x1000 for 500x500 gives width 4, height 2, result 2, so the image
		// decodes at 1000x500.
		if (outHeight <= pReqHeight && outWidth <= pReqWidth) {
			sampleSize = 1;
		} else {
			// A ratio can round to 0 when only one side exceeds its target, e.g. 1200x100 for
			// 1000x1000 gives width 1, height 0, result 0, which the decoder treats as 1.
			int heightRatio = Math.round((float) outHeight / pReqHeight);
			sampleSize = Math.round((float) outWidth / pReqWidth);
			// use the smaller of the two ratios
			if (heightRatio < sampleSize) {
				sampleSize = heightRatio;
			}
		}
		return sampleSize;
	}

	public static Bitmap DecodeResourceGetBitmap(int pResId, Context pContext, int pReqWidth, int pReqHeight) {
		try {
			// first pass only reads the image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(pContext.getResources(), pResId, options);
			int sampleSize = calculateInSampleSize(options, pReqWidth, pReqHeight);
			options.inJustDecodeBounds = false;
			options.inScaled = false;
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeResource(pContext.getResources(), pResId, options);
		} catch (Exception e) {
			e.printStackTrace();
			return BitmapFactory.decodeResource(pContext.getResources(), R.drawable.img_loading);
		}
	}

	/* Scales the bitmap to the given size and recycles the source bitmap */
	private static Bitmap Image_Shrink(Bitmap pBitmap, Context pContext, int pNewWidth, int pNewHeight) {
		if (pBitmap != null) {
			try {
				int width = pBitmap.getWidth();
				int height = pBitmap.getHeight();
				Matrix matrix = new Matrix();
				// Separate x and y factors stretch the image to exactly the requested size, e.g.
				// 200x100 to 100x100 scales x by 0.5 and y by 1.0, so the aspect ratio is not
				// kept.
				matrix.postScale((float) pNewWidth / width, (float) pNewHeight / height);
				return Bitmap.createBitmap(pBitmap, 0, 0, width, height, matrix, true);
			} catch (Exception e) {
				e.printStackTrace();
				return BitmapFactory.decodeResource(pContext.getResources(), R.drawable.img_loading);
			} finally {
				// The source bitmap is recycled on both the success and failure paths, so callers
				// must not use it after this call; GC then requests that its memory be reclaimed.
				if (pBitmap != null && !pBitmap.isRecycled()) {
					pBitmap.recycle();
					GC();
				}
			}
		}
		return null;
	}

	/* Checks that the bitmap fits in memory, keeping a reserve of at least 4 MB or 10% of the max heap */
	private static boolean CheckBitmapFitsInMemory(long pWidth, long pHeight, int pBytesPerPixel) {
		// Sums pixel bytes, current native heap use and the reserve, and requires the total to
		// stay below the max heap; e.g. 1000x1000 at 4 bytes needs 4,000,000 bytes, and with a 64
		// MB max heap the reserve is 10%, about 6.7 MB.
		return pWidth * pHeight * pBytesPerPixel + Debug.getNativeHeapAllocatedSize()
				+ (long) Math.max(4.194304E06, Runtime.getRuntime().maxMemory() * 0.1)
				< Runtime.getRuntime().maxMemory();
	}

	public static Typeface setDINPro_Black_Font(Resources pResources) {
		return Typeface.createFromAsset(pResources.getAssets(), "fonts/DINPro_Black.ttf");
	}

	public static Typeface setDINPro_Bold_Font(Resources pResources) {
		return Typeface.createFromAsset(pResources.getAssets(), "fonts/DINPro_Bold.ttf");
	}

	public static Typeface setArial_Font(Resources pResources) {
		return Typeface.createFromAsset(pResources.getAssets(), "fonts/arial.ttf");
	}

	public static Typeface setDINPro_Light_Font(Resources pResources) {
		return Typeface.createFromAsset(pResources.getAssets(), "fonts/DINPro_Light.ttf");
	}

	public static Typeface setDINPro_Medium_Font(Resources pResources) {
		return Typeface.createFromAsset(pResources.getAssets(), "fonts/DINPro_Medium.ttf");
	}

	public static Typeface setDINPro_Regular_Font(Resources pResources) {
		return Typeface.createFromAsset(pResources.getAssets(), "fonts/DINPro_Regular.ttf");
	}

	public static void Show_Short_Toast(WeakReference<Context> pContext, CharSequence pText) {
		Toast.makeText(pContext.get(), pText, Toast.LENGTH_SHORT).show();
	}

	public static void Show_Long_Toast(WeakReference<Context> pContext, CharSequence pText) {
		Toast.makeText(pContext.get(), pText, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds its own view: a centered TextView with black text, the given background and padding
	 * of 5 pixels at the sides and 2 at top and bottom, placed by pGravity plus the offsets.
	 */
	public static void Show_Short_Custom_Toast(WeakReference<Context> pContext, CharSequence pText, int pGravity,
			int pXOffset, int pYOffset, int pBackgroundResId) {
		TextView view = new TextView(pContext.get());
		view.setBackgroundResource(pBackgroundResId);
		view.setPadding(5, 2, 5, 2);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setText(pText);
		Toast toast = new Toast(pContext.get());
		toast.setGravity(pGravity, pXOffset, pYOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static Spanned Bold_Normal_Text(String pBold, String pSeparator, String pNormal) {
		// Arguments are inserted unescaped, so ("Name", ": ", "Ram") gives "<b>Name</b>: Ram", and
		// any markup inside them is parsed as HTML too.
		return Html.fromHtml(String.format("<b>%s</b>%s%s", pBold, pSeparator, pNormal).toString());
	}

	public static Spanned Normal_Bold_Text(String pNormal, String pSeparator, String pBold) {
		return Html.fromHtml(String.format("%s%s<b>%s</b>", pNormal, pSeparator, pBold).toString());
	}

	public static Bitmap getBitmapFromAssets(Context pContext, String pFileName) {
		try {
			// Returns null on any failure, such as a missing asset, unlike the file and resource
			// decoders, which fall back to a placeholder.
			return BitmapFactory.decodeStream(pContext.getAssets().open(pFileName));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getBitmapFromAssets(Context pContext, String pFileName, int pReqWidth, int pReqHeight) {
		try {
			// first pass only reads the image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(pContext.getAssets().open(pFileName), null, options);
			int sampleSize = calculateInSampleSize(options, pReqWidth, pReqHeight);
			options.inJustDecodeBounds = false;
			options.inScaled = false;
			options.inSampleSize = sampleSize;
			// The asset is opened a second time because the bounds pass has already read the first
			// stream.
			return BitmapFactory.decodeStream(pContext.getAssets().open(pFileName), null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getStringFromAssets(Context pContext, String pFileName) {
		try {
			return InputStreamToString(pContext.getAssets().open(pFileName));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void closeSilently(Closeable pCloseable) {
		if (pCloseable == null) {
			return;
		}
		try {
			// Any Throwable from close is ignored, so cleanup in finally blocks cannot replace an
			// earlier result or exception.
			pCloseable.close();
		} catch (Throwable e) {
		}
	}

	public static void GC() {
		System.runFinalization();
		System.gc();
	}

	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[1024];
			while (true) {
				// Copies 1024-byte chunks until read reports -1; neither stream is closed here,
				// and an exception stops the copy silently, so a partial copy looks the same as a
				// complete one.
				int count = is.read(bytes, 0, 1024);
				if (count == -1) {
					return;
				}
				os.write(bytes, 0, count);
			}
		} catch (Exception e) {
		}
	}
}
