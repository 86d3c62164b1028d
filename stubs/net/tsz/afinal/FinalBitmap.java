// Stand-in for the afinal library's FinalBitmap: shows a loading image, loads the picture from an
// http URL or a file path on a background thread, then sets it on an ImageView (or as a view's
// background); the fail image on an error. One shared instance with a small in-memory cache.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

	private static final int MAX_SIDE = 1280;

	private static FinalBitmap sInstance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalBitmap");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Only this in-memory cache of up to 8 MB of bitmap bytes is kept, so a restart loads each
	 * picture again; afinal's FinalBitmap also keeps a disk cache.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The URL each view waits for, so a recycled view shows only its latest request. */
	private final Map<View, String> mPending = new WeakHashMap<View, String>();

	private Bitmap mLoadingImage;
	private Bitmap mLoadfailImage;
	private int mAnimationType = 1;
	private Animation mAnimation;

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized FinalBitmap create(Context context) {
		if (sInstance == null) {
			sInstance = new FinalBitmap(context);
		}
		return sInstance;
	}

	public FinalBitmap configLoadingImage(Bitmap bitmap) {
		mLoadingImage = bitmap;
		return this;
	}

	public FinalBitmap configLoadfailImage(Bitmap bitmap) {
		mLoadfailImage = bitmap;
		return this;
	}

	/** 0 plays the animation given to configAnimation when a loaded image is shown, 1 fades it in. */
	public FinalBitmap configAnimationType(int type) {
		mAnimationType = type;
		return this;
	}

	public FinalBitmap configAnimation(Animation animation) {
		mAnimation = animation;
		return this;
	}

	public void display(final View view, final String uri) {
		if (view == null) {
			return;
		}
		final Bitmap failImage = mLoadfailImage;
		if (uri == null || uri.length() == 0) {
			mPending.remove(view);
			show(view, failImage);
			return;
		}
		Bitmap cached = mCache.get(uri);
		if (cached != null) {
			mPending.remove(view);
			show(view, cached);
			return;
		}
		mPending.put(view, uri);
		show(view, mLoadingImage);
		final Animation animation = mAnimationType == 0 ? mAnimation : null;
		final boolean fade = mAnimationType != 0;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(mPending.get(view))) {
							return;
						}
						mPending.remove(view);
						if (bitmap == null) {
							show(view, failImage);
							return;
						}
						mCache.put(uri, bitmap);
						show(view, bitmap);
						if (animation != null) {
							view.startAnimation(animation);
						} else if (fade) {
							AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
							alpha.setDuration(300);
							view.startAnimation(alpha);
						}
					}
				});
			}
		});
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if (bitmap != null) {
			view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	private Bitmap load(String uri) {
		InputStream in = null;
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}
}
