/*
 * Robolectric tests that drive the profile tab and the More screen end to end against StubServer,
 * asserting on screens, toasts, dialogs, started intents, shared preferences and notifications.
 * The helpers chain together: meTab logs in, switches to the profile tab and waits for the account
 * text; more opens the More screen from there; change walks one editor row through
 * ChangeUserinfoActivity and hands its result back. Server behaviour is set per test with
 * answerNext or setCurrentVersion before the action that triggers the request, so the queued
 * answer is the one that request gets. Asynchronous replies are awaited with waitUntil or settle
 * before asserting.
 */
package com.zennelio.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zennelio.decoration.activity.ChangeUserinfoActivity;
import com.zennelio.decoration.activity.CommonProblemDetailActivity;
import com.zennelio.decoration.activity.ImageBrowseActivity;
import com.zennelio.decoration.activity.ImageDisplayActivity;
import com.zennelio.decoration.activity.LoginActivity;
import com.zennelio.decoration.activity.MainActivity;
import com.zennelio.decoration.activity.ModifyInfoActivity;
import com.zennelio.decoration.activity.MoreActivity;
import com.zennelio.decoration.activity.VersionUpdateActivity;
import com.zennelio.decoration.service.DownloadService;
import com.zennelio.decoration.view.CommonWarnDialog;
import com.zennelio.decorationcm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class ProfileMoreTest extends AppTestBase {

	/**
	 * Logs in, selects tab index 3 and blocks until the account number view holds some text, which
	 * is taken as the sign that the profile request has answered and filled the tab.
	 */
	private static MainActivity meTab() {
		MainActivity main = login();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		waitUntil(() -> {
			TextView account = (TextView) main.findViewById(R.id.account_number_tv);
			return account != null && account.getText().length() > 0;
		});
		return main;
	}

	/**
	 * Reads which drawable resource the gender icon was built from, so tests can compare it with
	 * R.drawable.gender_male or gender_female instead of comparing bitmaps.
	 */
	private static int genderIcon(Activity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.gender_imageView)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Goes through the profile tab because the More screen is only reached from its more_layout
	 * row.
	 */
	private static MoreActivity more() {
		MainActivity main = meTab();
		main.findViewById(R.id.more_layout).performClick();
		return next(main);
	}

	/** Taps a row of the profile editor, fills ChangeUserinfoActivity and hands its result back. */
	private static void change(ModifyInfoActivity edit, int row, String text, int sexRow) {
		edit.findViewById(row).performClick();
		// The request intent is peeked, not consumed, before next(edit) so it can be passed back
		// to receiveResult and matched to the pending request.
		Intent req = shadowOf(edit).peekNextStartedActivityForResult().intent;
		ChangeUserinfoActivity c = next(edit);
		// A null text means the row is the sex picker, so the given sex row is tapped instead of
		// typing.
		if (text != null)
			((EditText) c.findViewById(R.id.change_info_edittext)).setText(text);
		else
			c.findViewById(sexRow).performClick();
		c.findViewById(R.id.rightButton).performClick();
		// The confirm button must finish the screen; only then is its result intent read and
		// delivered to the editor as RESULT_OK.
		assertTrue(c.isFinishing());
		shadowOf(edit).receiveResult(req, Activity.RESULT_OK, shadowOf(c).getResultIntent());
	}

	@Test
	public void profileTabShowsTheProfileAndAvatar() {
		MainActivity main = meTab();
		String s = screen(main);
		assertTrue(s, s.contains("李经理") && s.contains(StubServer.USER_NAME));
		assertEquals(R.drawable.gender_male, genderIcon(main));
		main.findViewById(R.id.personHeadImageView).performClick();
		// Tapping the avatar opens the image browser with a one-element URL list holding the
		// user's avatar file.
		ArrayList<?> urls = (ArrayList<?>) shadowOf(main).peekNextStartedActivity().getSerializableExtra("image_url_list_key");
		assertTrue(String.valueOf(urls), urls.size() == 1 && urls.get(0).toString().endsWith("u1001.png"));
		assertTrue(next(main) instanceof ImageBrowseActivity);
	}

	@Test
	public void aFailedFirstProfileLoadOffersAReload() {
		MainActivity main = login();
		// Queued before the tab switch so the very first profile fetch gets an empty answer with
		// HTTP status 500.
		server.answerNext("ManagerPersonal/GetBasicInformation", 1, 500, "");
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		settle(1500);
		// The profile tab's fragment is looked up by its tag so the reload view is searched inside
		// that fragment only.
		View me = main.getSupportFragmentManager().findFragmentByTag("tabUserInfo").getView();
		assertEquals(View.VISIBLE, me.findViewById(R.id.content_load_failed).getVisibility());
		// Tapping the failure view retries the fetch; with the queued answer used up, the normal
		// stub answer fills the tab.
		me.findViewById(R.id.content_load_failed).performClick();
		settle(1500);
		assertTrue(screen(main).contains("李经理"));
	}

	@Test
	public void editedFieldsAreSavedAndShownOnTheMeTab() {
		MainActivity main = meTab();
		main.findViewById(R.id.modify_info_tv).performClick();
		ModifyInfoActivity edit = next(main);
		// The name is padded with blanks; the later check expects it directly followed by a
		// newline in the screen text, so the trailing blank must not reach the display.
		change(edit, R.id.profile_name_layout, "  王工 ", 0);
		change(edit, R.id.profile_address_linearlayout, "长江路1号", 0);
		change(edit, R.id.profile_sign_linearlayout, "品质第一", 0);
		change(edit, R.id.profile_sex_linearlayout, null, R.id.change_sex_woman_layout);
		String s = screen(edit);
		assertTrue(s, s.contains("王工\n") && s.contains("长江路1号") && s.contains("品质第一") && s.contains("女"));
		// Saving goes to the server and only finishes the editor once the reply arrives, hence the
		// wait before reading the toast.
		edit.findViewById(R.id.save_info_btn).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals("修改资料成功！", toast());
		// The save must have gone over TLS to the modify-information endpoint.
		assertTrue(server.servedOverTls("ManagerPersonal/ModifiedInformation"));
		// A fresh profile tab must show the saved name and the female icon, and reopening the
		// editor must show the saved address, signature and sex, proving they were stored rather
		// than only displayed.
		MainActivity again = meTab();
		assertTrue(screen(again).contains("王工"));
		assertEquals(R.drawable.gender_female, genderIcon(again));
		again.findViewById(R.id.modify_info_tv).performClick();
		s = screen(next(again));
		assertTrue(s, s.contains("长江路1号") && s.contains("品质第一") && s.contains("女"));
	}

	@Test
	public void avatarFromCameraOrAlbumIsCroppedAndSaved() throws Exception {
		// Registers MediaProvider under the media store authority so content URIs used in the
		// album and camera flows resolve under Robolectric.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MainActivity main = meTab();
		main.findViewById(R.id.modify_info_tv).performClick();
		ModifyInfoActivity edit = next(main);
		// album: picked image goes to the crop
		edit.findViewById(R.id.profile_head_image_linearlayout).performClick();
		dialogView(edit, "SelectUploadModeDialogFragment").findViewById(R.id.open_album_btn).performClick();
		settle(100);
		// Consumed with getNext rather than peek, so the following getNext call returns the crop
		// request and not the pick again.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// camera: the photo written to EXTRA_OUTPUT goes to the crop, whose bitmap becomes the avatar
		edit.findViewById(R.id.profile_head_image_linearlayout).performClick();
		dialogView(edit, "SelectUploadModeDialogFragment").findViewById(R.id.take_photo_btn).performClick();
		settle(100);
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is simulated by writing a 300x200 red JPEG to the file the app passed in
		// EXTRA_OUTPUT; the app must then crop that same file.
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xFFFF0000);
		FileOutputStream fo = new FileOutputStream(out);
		shot.compress(Bitmap.CompressFormat.JPEG, 90, fo);
		fo.close();
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
		crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(out), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop activity is simulated by returning a 200x200 bitmap in the data extra, which
		// the editor takes as the new avatar.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		edit.findViewById(R.id.save_info_btn).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals("修改资料成功！", toast());
		MainActivity again = meTab();
		again.findViewById(R.id.personHeadImageView).performClick();
		ArrayList<?> urls = (ArrayList<?>) shadowOf(again).getNextStartedActivity()
				.getSerializableExtra("image_url_list_key");
		// After saving, the avatar URL must contain u1001_ rather than the stock u1001.png,
		// showing the uploaded image replaced the old one.
		assertTrue(String.valueOf(urls), urls.get(0).toString().contains("/u1001_"));
	}

	@Test
	public void leavingWithUnsavedChangesAsksFirst() {
		MainActivity main = meTab();
		main.findViewById(R.id.modify_info_tv).performClick();
		ModifyInfoActivity untouched = next(main);
		// the title bar's back view: nothing changed, so it leaves at once
		((ViewGroup) untouched.getTitleBar().getChildAt(0)).getChildAt(0).performClick();
		assertTrue(untouched.isFinishing());
		main.findViewById(R.id.modify_info_tv).performClick();
		ModifyInfoActivity edit = next(main);
		change(edit, R.id.profile_name_layout, "新名字", 0);
		// onKeyDown is called directly with a back key event so the editor's own back handling
		// runs after a field was changed.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		View d = dialogView(edit, "ModifyInfoActivity");
		assertTrue(texts(d).contains("修改内容暂未提交，确定退出编辑？"));
		// While the confirm dialog is open the editor must still be alive; only the confirm button
		// finishes it.
		assertFalse(edit.isFinishing());
		d.findViewById(R.id.btn_confirmation).performClick();
		settle(100);
		assertTrue(edit.isFinishing());
		// Leaving without saving must keep the server's original name on the profile tab.
		assertTrue(screen(meTab()).contains("李经理"));
	}

	@Test
	public void passwordChangeIsKeptForTheNextAutomaticLogin() {
		MoreActivity more = more();
		more.findViewById(R.id.account_security_layout).performClick();
		Activity pwd = next(more);
		((EditText) pwd.findViewById(R.id.old_paswd)).setText(StubServer.PASSWORD);
		((EditText) pwd.findViewById(R.id.new_paswd)).setText("654321");
		((EditText) pwd.findViewById(R.id.confirm_pswd)).setText("654321");
		pwd.findViewById(R.id.changepswd_save).performClick();
		waitUntil(() -> pwd.isFinishing());
		assertEquals("修改密码成功", toast());
		assertTrue(server.servedOverTls("ManagerPersonal/ModifiedPwd"));
		// A newly built LoginActivity that finishes itself and starts MainActivity shows the
		// stored credentials were updated to the new password for automatic login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitUntil(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordChecksAndWrongOldPassword() {
		MoreActivity more = more();
		more.findViewById(R.id.account_security_layout).performClick();
		Activity pwd = next(more);
		EditText old = (EditText) pwd.findViewById(R.id.old_paswd);
		EditText nw = (EditText) pwd.findViewById(R.id.new_paswd);
		EditText confirm = (EditText) pwd.findViewById(R.id.confirm_pswd);
		// Each tap checks one rule in order: empty old password, empty new password, new equal to
		// old, new differing from confirmation; each fix moves the failure to the next rule.
		pwd.findViewById(R.id.changepswd_save).performClick();
		assertEquals("原密码不能为空", toast());
		old.setText("a1");
		pwd.findViewById(R.id.changepswd_save).performClick();
		assertEquals("新密码不能为空", toast());
		nw.setText("a1");
		confirm.setText("a1");
		pwd.findViewById(R.id.changepswd_save).performClick();
		assertEquals("新旧密码不能相同", toast());
		nw.setText("b2");
		pwd.findViewById(R.id.changepswd_save).performClick();
		assertEquals("新密码与确认密码不相同", toast());
		confirm.setText("b2");
		pwd.findViewById(R.id.changepswd_save).performClick();
		// The wrong old password is only reported after the server reply, so the latest toast text
		// is polled.
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The concatenation equals the empty string only when all three fields were cleared after
		// the rejected change.
		assertEquals("", old.getText().toString() + nw.getText() + confirm.getText());
		assertFalse(pwd.isFinishing());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		MoreActivity more = more();
		more.findViewById(R.id.feedBack_layout).performClick();
		Activity fb = next(more);
		// With an empty text the commit is refused locally and the screen stays open.
		fb.findViewById(R.id.commitBtn).performClick();
		assertEquals("请说点什么", toast());
		assertFalse(fb.isFinishing());
		((EditText) fb.findViewById(R.id.feedback_content)).setText("拍照后希望能加水印");
		fb.findViewById(R.id.commitBtn).performClick();
		waitUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fb.isFinishing());
	}

	@Test
	public void feedbackScreenClosesOnlyOnceTheReplyIsIn() {
		MoreActivity more = more();
		more.findViewById(R.id.feedBack_layout).performClick();
		// Opened through a controller so the test can later drive the lifecycle of the feedback
		// screen itself.
		ActivityController<FragmentActivity> c = open(more);
		FragmentActivity fb = c.get();
		((EditText) fb.findViewById(R.id.feedback_content)).setText("希望能按日期查看照片");
		fb.findViewById(R.id.commitBtn).performClick();
		// the loading dialog shows and goes on a screen that is still open
		assertFalse(fb.isFinishing());
		// The screen finishes only after the server reply, not when the commit is tapped.
		waitUntil(() -> fb.isFinishing());
		assertEquals("感谢您的反馈", toast());
		// Tears the finished screen down and settles so any pending work runs against a destroyed
		// activity within this test.
		c.pause().stop().destroy();
		settle(200);
	}

	@Test
	public void faqDisclaimerAndContactScreens() {
		MoreActivity more = more();
		more.findViewById(R.id.commonProblem_layout).performClick();
		Activity faq = next(more);
		ListView list = (ListView) faq.findViewById(R.id.common_problem_listview);
		String[] q = faq.getResources().getStringArray(R.array.common_problem_list);
		String[] a = faq.getResources().getStringArray(R.array.common_answer_list);
		// The list must show one row per question in the resource array, and row 2 must carry both
		// question and answer at the same index.
		assertEquals(q.length, list.getAdapter().getCount());
		String row = texts(list.getAdapter().getView(2, null, list));
		assertTrue(row, row.contains(q[2]) && row.contains(a[2]));
		// The row at index 6 must show the tianmao_image view.
		assertEquals(View.VISIBLE, list.getAdapter().getView(6, null, list).findViewById(R.id.tianmao_image).getVisibility());
		more.findViewById(R.id.disclaimer_layout).performClick();
		String s = screen(next(more));
		assertTrue(s, s.contains("免 责 说 明") && s.contains("免责声明"));
		more.findViewById(R.id.contactServer_layout).performClick();
		s = screen(next(more));
		assertTrue(s, s.contains("联 系 客 服") && s.contains("客服电话"));
	}

	@Test
	public void soundAndVibrateSwitchesKeepTheirState() {
		MoreActivity more = more();
		more.findViewById(R.id.sound_button).performClick();
		more.findViewById(R.id.shake_button).performClick();
		// Both switch taps must persist true values to the notification_setting preferences.
		android.content.SharedPreferences sp = context().getSharedPreferences("notification_setting", Context.MODE_PRIVATE);
		assertTrue(sp.getBoolean("notification_sound", false) && sp.getBoolean("notification_vibrate", false));
		more.finish();
		// reopened, each switch is on: one more tap turns it off
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertTrue(sp.getBoolean("notification_sound", false) && sp.getBoolean("notification_vibrate", false));
		again.findViewById(R.id.sound_button).performClick();
		assertFalse(sp.getBoolean("notification_sound", true));
		assertTrue(sp.getBoolean("notification_vibrate", false));
		again.findViewById(R.id.shake_button).performClick();
		assertFalse(sp.getBoolean("notification_vibrate", true));
	}

	@Test
	public void versionCheckWhenCurrent() {
		MoreActivity more = more();
		more.findViewById(R.id.edition_layout).performClick();
		// With no newer version the check shows the common dialog and never the update
		// confirmation.
		View d = dialogView(more, "CommonDialogFragment");
		assertTrue(texts(d), texts(d).contains("已是最新版本，暂无更新"));
		assertTrue(server.servedOverTls("SystemApi/ManagerCheckUpdate"));
		assertNull(more.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment"));
	}

	@Test
	public void versionCheckServerErrorClosesTheLoadingDialog() {
		MoreActivity more = more();
		// An HTTP 200 reply with an error status in the body must still be treated as a failed
		// check.
		server.answerNext("SystemApi/ManagerCheckUpdate", 1, 200, "{\"status\":\"error\",\"message\":\"SystemError\",\"data\":\"服务器错误\"}");
		more.findViewById(R.id.edition_layout).performClick();
		waitUntil(() -> "获取版本更新失败".equals(toast()));
		// The loading dialog, tagged MoreActivity, must be gone after the failure.
		assertNull(more.getSupportFragmentManager().findFragmentByTag("MoreActivity"));
	}

	@Test
	public void newerVersionIsDownloadedWithProgressNotification() {
		// setCurrentVersion returns the download URL that the service must be started with.
		String url = server.setCurrentVersion("9.0", "2024-06-01", "修复问题");
		MoreActivity more = more();
		more.findViewById(R.id.edition_layout).performClick();
		View d = dialogView(more, "ConfirmDialogFragment");
		assertTrue(texts(d), texts(d).contains("发现有新版本，是否更新？"));
		d.findViewById(R.id.btn_confirmation).performClick();
		settle(100);
		Intent start = shadowOf(more).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		assertEquals(url, start.getStringExtra("URL"));
		File apk = new File(start.getStringExtra("APK_SDPATH"));
		// The APK target path is built from the version name, here 9.0 giving updateApk/9.0.apk.
		assertTrue(apk.getPath(), apk.getPath().endsWith("/decorationM/updateApk/9.0.apk"));
		// The service is built from the exact intent MoreActivity started and given start id 1, so
		// it reads the URL and path extras set above.
		DownloadService svc = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1000001 must be posted while the download runs and later carry the app
		// icon.
		assertNotNull(shadowOf(nm).getNotification(1000001));
		waitUntil(() -> shadowOf(svc).isStoppedBySelf());
		// More than 1024 bytes on disk shows the file was actually downloaded before the service
		// stopped.
		assertTrue(apk.length() > 1024);
		Notification n = shadowOf(nm).getNotification(1000001);
		assertEquals(R.drawable.icon, n.icon);
		// On completion the service starts an install activity typed as an Android package
		// archive.
		Intent install = shadowOf(svc).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void downloadServiceRestartedWithoutItsIntentStopsItself() {
		DownloadService svc = Robolectric.buildService(DownloadService.class).create().get();
		// A null intent, as given when the system restarts a service, must make it stop itself
		// instead of downloading.
		svc.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(svc).isStoppedBySelf());
	}

	@Test
	public void unreachableScreensOpenByExplicitIntent() {
		server.setCurrentVersion("9.0", "2024-06-01", "修复问题");
		VersionUpdateActivity vu = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
		assertTrue(screen(vu).contains("版 本 升 级"));
		vu.findViewById(R.id.vesionUpdateButton).performClick();
		assertTrue(texts(dialogView(vu, "ConfirmDialogFragment")).contains("立即更新"));
		Intent detail = new Intent(context(), CommonProblemDetailActivity.class).putExtra("title_name", "如何上传现场照片呢？")
				.putExtra("message_type_key", "进入节点详情拍照");
		String s = screen(Robolectric.buildActivity(CommonProblemDetailActivity.class, detail).setup().get());
		// The ten-character title is shown as its first eight characters followed by two dots.
		assertTrue(s, s.contains("如何上传现场照片..") && s.contains("进入节点详情拍照"));
		Intent img = new Intent(context(), ImageDisplayActivity.class).putExtra("URL", "http://api.example/files/u1001.png");
		ImageDisplayActivity show = Robolectric.buildActivity(ImageDisplayActivity.class, img).setup().get();
		ImageView iv = (ImageView) show.findViewById(R.id.mPlayImage);
		// The image loads asynchronously, so the test waits for a drawable before tapping it
		// closed.
		waitUntil(() -> iv.getDrawable() != null);
		iv.performClick();
		assertTrue(show.isFinishing());
	}

	@Test
	public void warnDialogWithListenerAndThemeShowsItsTextsAndOkButton() {
		VersionUpdateActivity a = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
		// A one-element array lets the lambda record the click, since a captured local cannot be
		// reassigned.
		boolean[] ok = { false };
		AlertDialog d = new CommonWarnDialog(a, "升级提示", "已是最新版本，暂无更新", v -> ok[0] = true,
				AlertDialog.THEME_HOLO_LIGHT).show();
		String s = texts(d.getWindow().getDecorView());
		assertTrue(s, s.contains("升级提示") && s.contains("已是最新版本，暂无更新"));
		d.findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(ok[0]);
	}

	@Test
	public void sexChoiceStartsFromTheCurrentSexAndTextIsCappedAt40() {
		MainActivity main = meTab();
		main.findViewById(R.id.modify_info_tv).performClick();
		ModifyInfoActivity edit = next(main);
		// saving the sex screen untouched keeps 男
		edit.findViewById(R.id.profile_sex_linearlayout).performClick();
		ChangeUserinfoActivity c = next(edit);
		// The man check mark is visible on entry, so confirming untouched returns the current sex.
		assertEquals(View.VISIBLE, c.findViewById(R.id.change_sex_man_shook).getVisibility());
		c.findViewById(R.id.rightButton).performClick();
		assertEquals("男", shadowOf(c).getResultIntent().getStringExtra("change_info_text"));
		edit.findViewById(R.id.profile_sign_linearlayout).performClick();
		c = next(edit);
		EditText e = (EditText) c.findViewById(R.id.change_info_edittext);
		// Thirty-nine characters are set; appending two more would make 41.
		e.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九");
		e.append("十零");
		// The field stays at 39, so the whole append is dropped rather than cut to fit, and the
		// max-size toast is shown.
		assertEquals(39, e.getText().length());
		assertEquals(c.getString(R.string.changeinfo_text_maxsize), toast());
	}
}
