/*
 * Static helpers that decode downloaded image bytes into a Bitmap and check network connectivity.
 * The decoder first reads only the image bounds. It then decodes again with the sample size that
 * calculateInSampleSize derives from those bounds.
 */
package com.taldeno.quizoflegends.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class QuizUtils {

	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request.
	 * Example: 1000x800 bounds with a 200x200 request give halves of 500x400. Size 1 passes,
	 * because 400 > 200, so it doubles to 2. At 2 the height gives 200, which is not above 200, so
	 * the result is 2.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options option,
			int reqWidth, int reqHeight, byte[] splash) {

		final int height = option.outHeight;
		final int width = option.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while (((halfHeight / inSampleSize) > reqHeight)
					&& ((halfWidth / inSampleSize) > reqWidth)) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;

	}

	public static Bitmap decodeSampledBitmapFromResource(
			byte[] splash) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixel memory is
		// allocated.
		BitmapFactory.decodeByteArray(splash, 0, splash.length, option);

		// The request is the image's own size, so calculateInSampleSize returns 1 and the second
		// pass decodes at full size.
		final int reqHeight = option.outHeight;
		final int reqWidth = option.outWidth;
		// Calculate inSampleSize
		option.inSampleSize = calculateInSampleSize(option, reqWidth, reqHeight,
				splash);

		// Decode bitmap with inSampleSize set
		option.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(splash, 0, splash.length, option);
	}

	/**
	 * True only when an active network exists and reports connected or connecting.
	 */
	public static Boolean isConnectionAvailable(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() == null) {
			return false;
		}

		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.isConnectedOrConnecting()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
