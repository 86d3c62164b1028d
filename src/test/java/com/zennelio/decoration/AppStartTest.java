/*
 * Starts the app as the launcher would and checks that it lands on the login form. The test
 * resolves the package's launch intent, builds that activity with Robolectric and runs the main
 * looper for 1.5 seconds. It then asserts the activity class, the account, password and button
 * views, and that the collected screen text contains "1.0", and it prints that text.
 */
package com.zennelio.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.zennelio.decoration.activity.LoginActivity;
import com.zennelio.decoration.global.DecorationEMApplication;
import com.zennelio.decorationcm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: also the README's start command, which prints the screen that opens. */
public class AppStartTest extends AppTestBase {

	@Test
	public void launcherIntentOpensTheLoginForm() throws Exception {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertTrue(context() instanceof DecorationEMApplication);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		settle(1500);
		// The activity built from the launch intent must itself be LoginActivity, not a screen
		// that forwards to it.
		assertEquals(LoginActivity.class, activity.getClass());
		assertTrue(activity.findViewById(R.id.login_account_edit) instanceof EditText);
		assertTrue(activity.findViewById(R.id.login_password_edit) instanceof EditText);
		assertTrue(activity.findViewById(R.id.login_btn) instanceof Button);
		String screen = texts(activity.getWindow().getDecorView());
		System.out.println("---- " + type.getSimpleName() + " ----\n" + screen);
		assertTrue(screen.contains("1.0"));
	}
}
