package com.zennelio.decoration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zennelio.decoration.activity.LoginActivity;
import com.zennelio.decoration.activity.MainActivity;
import com.zennelio.decoration.global.Constant;
import com.zennelio.decoration.model.NodesModel;
import com.zennelio.decorationcm.R;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Starts the server stand-in once, points the app's host names at it, and drives the main looper while requests run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	@Before
	public void startServer() throws java.io.IOException {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			System.setProperty("http.nonProxyHosts", "");
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(server.getTlsProxyPort()));
			HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.sslContext().getSocketFactory());
		}
		server.reset();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper (and time) until the condition holds, while background work goes on. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				assertTrue("condition not met in time", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a while, so that requests started now finish. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity that the given one started last, created and resumed. */
	public static <T extends Activity> T next(Activity from) {
		return AppTestBase.<T>open(from).get();
	}

	/** The activity that the given one started last, as a controller (created and resumed). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> open(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts shown in a view tree, in order, one per line. */
	public static String texts(View view) {
		StringBuilder b = new StringBuilder();
		collect(view, b);
		return b.toString();
	}

	private static void collect(View view, StringBuilder b) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			b.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), b);
	}

	/** The first shown TextView in the tree whose text is the given one, or null. */
	public static View find(View v, String text) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** The shown cell of node n (1..36) among the node grid's children, or null. */
	protected static View nodeCell(GridView grid, int n) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object tag = grid.getChildAt(i).getTag();
			if (tag instanceof NodesModel.NodesChildModel && ((NodesModel.NodesChildModel) tag).getNodePosition() == n
					&& grid.getChildAt(i).getVisibility() == View.VISIBLE)
				return grid.getChildAt(i);
		}
		return null;
	}

	/** The window of the dialog fragment shown under the tag, once it is there. */
	protected static View dialogView(FragmentActivity a, String tag) {
		waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	/** Logs in as the seeded manager through the login screen and returns the MainActivity it opens. */
	protected static MainActivity login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account_edit)).setText(StubServer.USER_NAME);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(StubServer.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(() -> login.isFinishing());
		MainActivity main = next(login);
		settle(1000);
		return main;
	}

	/**
	 * The device's media provider, registered with Robolectric.setupContentProvider(MediaProvider.class,
	 * MediaStore.AUTHORITY): an app targeting SDK 19 that hands the camera a file:// output has it scanned
	 * first; this one answers the scan with the file's own uri, so the intent keeps it.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The app's storage paths (Constant), where it copies base.db at start, are fixed in the first test of a run,
	 * while Robolectric gives each test a new external storage folder: point it back at the app's folder, as on a
	 * device, for tests that need the node grid.
	 */
	protected static void useConstantStorage() {
		ShadowEnvironment.setExternalStorageDirectory(new java.io.File(Constant.FILE_DIR_PATH).getParentFile().toPath());
	}

	/** Whether a file in shared (external) storage holds the photo, Base64- and URL-encoded as an upload sends it. */
	protected static boolean sharedStorageHoldsUpload(byte[] photo) throws IOException {
		String encoded = URLEncoder.encode(Base64.getEncoder().encodeToString(photo), "UTF-8");
		try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
			return files.filter(Files::isRegularFile).anyMatch(f -> {
				try {
					return new String(Files.readAllBytes(f), "ISO-8859-1").contains(encoded);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
		}
	}

	/** The texts the activity shows. */
	protected static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The latest toast's text ("null" when there is none). */
	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
