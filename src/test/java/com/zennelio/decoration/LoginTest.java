/*
 * Drives the login screen and the main screen under Robolectric against the stub server held in
 * the base class's server field. Most tests start from login(), which leaves a logged-in
 * MainActivity, then check the "app_share" preferences, the user stored through UserDao, or the
 * tabs and dialogs on screen. tapLogin fills both fields, clicks the login button and waits for a
 * toast or for the activity to finish. Its result is therefore the toast text, or null when the
 * login went through without a toast. The logout tests push a message and count notifications to
 * tell whether push handling stopped.
 */
package com.zennelio.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.decoration.activity.LoginActivity;
import com.zennelio.decoration.activity.MainActivity;
import com.zennelio.decoration.db.UserDao;
import com.zennelio.decoration.db.UserVO;
import com.zennelio.decoration.fragment.ManagerHomeFragment;
import com.zennelio.decoration.fragment.MessageFragment;
import com.zennelio.decoration.fragment.ProjectFragment;
import com.zennelio.decoration.fragment.UserInfoFragment;
import com.zennelio.decorationcm.R;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Log in, stay logged in, log out, and the version check at the start. */
public class LoginTest extends AppTestBase {

	/**
	 * The file name and mode the assertions read the login flag ("on_login_key") and the push
	 * client id ("client_id_key") from; each read passes a default, so a missing key yields that
	 * default rather than an error.
	 */
	private static SharedPreferences prefs() {
		return context().getSharedPreferences("app_share", Context.MODE_PRIVATE);
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views exist and
	 * findViewById works as soon as it returns.
	 */
	private static LoginActivity launch() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static String tapLogin(LoginActivity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.login_account_edit)).setText(user);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(pwd);
		// Cleared first so that the wait below and toastText see only the toast this click causes;
		// otherwise a toast left by an earlier call would end the wait at once and be returned
		// again.
		ShadowToast.reset();
		login.findViewById(R.id.login_btn).performClick();
		// A refused login shows a toast and stays open, an accepted one finishes the activity;
		// either condition ends the wait.
		waitUntil(() -> ShadowToast.getLatestToast() != null || login.isFinishing());
		return toastText();
	}

	/** The text of the latest toast, plain or with the app's custom view. */
	private static String toastText() {
		// With no toast at all, for instance after a successful login, the answer is null.
		if (ShadowToast.getLatestToast() == null)
			return null;
		// A toast built with the app's custom view carries its text inside that view, so it is
		// gathered with texts() and trimmed; a plain toast has no view and its text is read
		// directly.
		View v = ShadowToast.getLatestToast().getView();
		return v == null ? ShadowToast.getTextOfLatestToast() : texts(v).trim();
	}

	private static String title(MainActivity main) {
		return main.getTitleBar().getTitleTextButton().getText().toString();
	}

	/**
	 * Adds a message on the server, hands its payload to PushManager.sendPush and waits 1500 ms
	 * before counting every notification posted. The callers expect 0 after logout and 1 while
	 * still logged in.
	 */
	private static int notificationsAfterPush(Context ctx) {
		String payload = server.addMessage("推送测试", "1", "系统消息");
		PushManager.getInstance().sendPush(ctx, payload.getBytes(), "t1", "m1");
		settle(1500);
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size();
	}

	@Test
	public void manualLoginSavesUserAndOpensMainWithFourTabs() {
		MainActivity main = login();
		// The flag is set, and the stored user matches the server's account name, password and id.
		assertTrue(prefs().getBoolean("on_login_key", false));
		UserVO vo = new UserDao(context()).getUserVO();
		assertEquals(StubServer.USER_NAME, vo.getUserName());
		assertEquals(StubServer.PASSWORD, vo.getUserPwd());
		assertEquals(StubServer.USER_ID, vo.getUserId());
		assertTrue("credentials go over HTTPS", server.servedOverTls("AccountApi/ManagerLogin"));
		// the push stand-in was started: it handed the app a client id
		assertFalse(prefs().getString("client_id_key", "").isEmpty());

		// The tab host is read back after login so each tab can be selected in turn.
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
		// (Robolectric's TabHost shadow keeps the indicators off the TabWidget, so the tabs are walked instead)
		Class<?>[] types = { ManagerHomeFragment.class, ProjectFragment.class, MessageFragment.class,
				UserInfoFragment.class };
		// Index i matches tab i: the home tab has an empty title, and only the message tab (2)
		// shows the right-hand button's container.
		String[] titles = { "", "我的项目", "消息", "我" };
		int[] right = { View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE };
		// Walks the tabs from 3 down to 0; for each one the fragment under the current tab tag
		// must be of the expected type, and the title and button visibility must match the arrays
		// above.
		for (int i = 3; i >= 0; i--) {
			tabs.setCurrentTab(i);
			settle(300);
			assertTrue(types[i].isInstance(main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag())));
			assertEquals(titles[i], title(main));
			assertEquals(right[i], ((View) main.findViewById(R.id.rightButton).getParent()).getVisibility());
		}
	}

	@Test
	public void loginFormRejectsEmptyFieldsAndWrongPassword() {
		LoginActivity login = launch();
		// With no saved login the launcher overlay is GONE and the form is shown; the version
		// label reads "1.0".
		assertEquals(View.GONE, login.findViewById(R.id.launcher_view).getVisibility());
		assertEquals("1.0", ((TextView) login.findViewById(R.id.VersionNumTextView)).getText().toString());
		// Each tapLogin clears the previous toast, so each assert sees only its own message: empty
		// user name, then empty password, then the server's refusal of the wrong password.
		assertEquals("用户名为不能为空\n请输入用户名", tapLogin(login, "", "x"));
		assertEquals("密码为不能为空\n请输入密码", tapLogin(login, StubServer.USER_NAME, ""));
		assertEquals("用户名或密码错误", tapLogin(login, StubServer.USER_NAME, "wrong"));
		// None of the three attempts closed the form, started another activity, set the login flag
		// or stored a user id.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs().getBoolean("on_login_key", false));
		assertNull(new UserDao(context()).getUserVO().getUserId());
	}

	@Test
	public void launcherLogsInByItselfWhileLoggedIn() {
		// Logs in once and closes MainActivity, leaving the flag and the stored user in place for
		// the next launch.
		login().finish();
		LoginActivity again = launch();
		// With a saved login the launcher view covers the form, and the activity finishes by
		// itself once the automatic login succeeds.
		assertEquals(View.VISIBLE, again.findViewById(R.id.launcher_view).getVisibility());
		waitUntil(() -> again.isFinishing());
		MainActivity main = next(again);
		settle(500);
		// "tabHome" is the tag of the first tab; finding ManagerHomeFragment under it shows the
		// new MainActivity built its tabs.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tabHome") instanceof ManagerHomeFragment);
		assertEquals(StubServer.USER_ID, new UserDao(context()).getUserVO().getUserId());
	}

	@Test
	public void autoLoginWithStalePasswordFallsBackToTheForm() {
		login().finish();
		UserDao dao = new UserDao(context());
		UserVO vo = dao.getUserVO();
		// Changes only the password stored on the device, so the server refuses it at the next
		// launch.
		vo.setUserPwd("changed-elsewhere");
		dao.saveUserVO(vo);
		LoginActivity again = launch();
		// A refused automatic login hides the launcher view and reveals the form; the activity
		// neither finishes nor starts anything.
		waitUntil(() -> again.findViewById(R.id.launcher_view).getVisibility() == View.GONE);
		settle(500);
		assertFalse(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void logoutFromMeTabReturnsToLoginAndStopsPush() {
		MainActivity main = login();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
		// Tab 3 hosts UserInfoFragment, where the exit button lives.
		tabs.setCurrentTab(3);
		settle(1000);
		main.findViewById(R.id.exit_btn).performClick();
		settle(300);
		// The confirmation dialog's tag starts with a space; the lookup must match it character
		// for character.
		DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(" UserInfoFragment");
		assertNotNull(confirm);
		confirm.getDialog().findViewById(R.id.btn_confirmation).performClick();
		settle(300);
		// Confirming finishes MainActivity, clears the login flag and leaves pushes unanswered: 0
		// notifications.
		assertTrue(main.isFinishing());
		assertFalse(prefs().getBoolean("on_login_key", true));
		assertEquals(0, notificationsAfterPush(main));

		// The next activity is the login form without the launcher view, and it stays open because
		// no saved login is left.
		LoginActivity login = next(main);
		assertEquals(View.GONE, login.findViewById(R.id.launcher_view).getVisibility());
		settle(1000);
		assertFalse(login.isFinishing());
	}

	@Test
	public void cancellingLogoutKeepsTheUserLoggedIn() {
		MainActivity main = login();
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		settle(1000);
		main.findViewById(R.id.exit_btn).performClick();
		settle(300);
		DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(" UserInfoFragment");
		confirm.getDialog().findViewById(R.id.btn_cancel).performClick();
		settle(300);
		assertFalse(main.isFinishing());
		assertTrue(prefs().getBoolean("on_login_key", false));
		// One notification shows push handling still works while the user stays logged in.
		assertEquals(1, notificationsAfterPush(main));
	}

	@Test
	public void versionCheckAtStartShowsNoPromptWhenCurrent() {
		LoginActivity login = launch();
		// The 1500 ms let the start-up check answer; with the server's version current, no
		// "ConfirmDialogFragment" appears on either screen.
		settle(1500);
		assertNull(login.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment"));
		MainActivity main = login();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment"));
	}

	@Test
	public void versionCheckAtStartPromptsWhenNewerOnServer() {
		// The server announces 1.1, above the "1.0" the app shows, which must bring up the update
		// prompt.
		server.setCurrentVersion("1.1", "2024-01-01", "修复问题");
		LoginActivity login = launch();
		waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment") != null);
		DialogFragment prompt = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment");
		// The prompt's whole window is searched, since the message and the button text sit in
		// different views.
		String shown = texts(prompt.getDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("发现有新版本，是否更新？") && shown.contains("立即更新"));
		assertTrue(server.servedOverTls("SystemApi/ManagerCheckUpdate"));
	}
}
