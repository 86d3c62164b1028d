package com.zennelio.decoration.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images through the ContentResolver.
 */
public class ImageUtil {

	/**
	 * Decodes the image at the uri (a file or content uri); null if it is not an image.
	 */
	public static Bitmap getBitMapByUri(Context context, Uri uri) throws FileNotFoundException {
		InputStream is = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
