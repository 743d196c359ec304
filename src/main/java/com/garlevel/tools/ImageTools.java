/*
 * Shrinks a bitmap by dimensions and then by JPEG quality, returning the decoded result.
 */
package com.garlevel.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class ImageTools {

	private static final int MAX_SIDE = 800;
	private static final int MAX_BYTES = 100 * 1024;

	/** 长边缩到 800px 以内，再降低 JPEG 质量到 100KB 以内 */
	public Bitmap comp(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		if (Math.max(w, h) > MAX_SIDE) {
			// For example, 1600x1200 gives a scale of 0.5 and a size of 800x600. Math.max(1, ...)
			// keeps a very thin image from rounding down to zero.
			float scale = (float) MAX_SIDE / Math.max(w, h);
			image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps down 90, 80 and so on to 10; at 10 the loop stops even if the data is
		// still over 100KB.
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		// Decoding the JPEG bytes gives a bitmap with the reduced quality. If decoding returns
		// null, the scaled bitmap is returned instead.
		Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
		return result == null ? image : result;
	}
}
