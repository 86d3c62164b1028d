package com.zennelio.decoration.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads local files, e.g. a taken photo before it is encoded for upload.
 */
public class FileUtil {

	private static FileUtil instance;

	private FileUtil() {
	}

	public static synchronized FileUtil getInstances() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	/**
	 * The whole content of the file.
	 */
	public byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
