/*
 * Resolves a picker's Uri to a device path. File Uris give their path directly, content Uris are
 * asked for the DATA column, and every other case falls through to the fixed sentinel string.
 */
package com.norriria.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked file's Uri into its path on the device.
 */
public class ImageFilePath {

	/**
	 * The path of a file:// Uri, or the DATA column of a content:// Uri. Any Uri that gives no path
	 * returns "Select Video Only", which the callers take as "no picture chosen".
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// A provider without a DATA column may throw instead of returning no row.
			try (Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
				// Only the first row is read, and a null column value is treated like no row at
				// all.
				if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
					return cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "Select Video Only";
	}
}
