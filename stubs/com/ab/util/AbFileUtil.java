// Stand-in for the AndBase library (com.ab.*): file helpers on the SD card.
package com.ab.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AbFileUtil {

	private static final String TAG = "AbFileUtil";

	/** True when external storage is mounted. */
	public static boolean isCanUseSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Writes content to path; a relative path is taken under external storage. With create the
	 * missing parent folders are made.
	 */
	public static void writeByteArrayToSD(String path, byte[] content, boolean create) {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(Environment.getExternalStorageDirectory(), path);
		}
		File parent = file.getParentFile();
		if (create && parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content);
		} catch (IOException e) {
			Log.e(TAG, "write " + file + " failed", e);
		} finally {
			close(out);
		}
	}

	/** The last path segment of the url, without a query. */
	public static String getRealFileNameFromUrl(String url) {
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/** Downloads url into external storage /download/name; returns the path, or null on failure. */
	public static String downFileToSD(String url, String name) {
		File file = new File(Environment.getExternalStorageDirectory(), "download/" + name);
		file.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return file.getPath();
		} catch (IOException e) {
			Log.e(TAG, "download " + url + " failed", e);
			return null;
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
