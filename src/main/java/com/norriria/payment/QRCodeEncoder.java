/*
 * Wraps zxing's MultiFormatWriter. The constructor keeps the text, format and size, and
 * encodeAsBitmap turns the writer's BitMatrix into an ARGB bitmap pixel by pixel.
 */
package com.norriria.payment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a square barcode bitmap with zxing: black modules on white.
 */
public class QRCodeEncoder {
	private final String contents;
	private final BarcodeFormat format;
	private final int dimension;

	/**
	 * data is encoded as plain text, the only type callers use ("TEXT_TYPE"), so the bundle and type
	 * (meant for contact-style payloads) are not read. format is a BarcodeFormat name; dimension is
	 * the side in pixels.
	 */
	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		this.contents = data;
		// Enum lookup is exact and case-sensitive: "QR_CODE" works, but "qr" throws
		// IllegalArgumentException.
		this.format = BarcodeFormat.valueOf(format);
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		// The payload declares UTF-8, so names outside Latin-1 survive.
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Throws WriterException when the text cannot fit the format.
		BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
		// Sizes are read from the matrix rather than taken from dimension, because the writer can
		// return a larger matrix when the code needs more modules than dimension pixels.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major order: pixel (x, y) lands at y * width + x, the layout setPixels
				// expects with a stride of width.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
