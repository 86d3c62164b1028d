// Stand-in for the AndBase library (com.ab.*): HTTP callbacks that save the body to a file.
package com.ab.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AbFileHttpResponseListener extends AbHttpResponseListener {

	private final File file;

	public AbFileHttpResponseListener(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public void onSuccess(int statusCode, File file) {
	}

	/** Bytes written so far and the total size (-1 when the server does not say). */
	public void onProgress(int bytesWritten, int totalSize) {
	}

	@Override
	void readResponse(final int statusCode, InputStream in, final int length) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			int written = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				written += n;
				final int done = written;
				deliver(new Runnable() {
					@Override
					public void run() {
						onProgress(done, length);
					}
				});
			}
		} finally {
			out.close();
		}
		deliver(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, file);
			}
		});
	}
}
