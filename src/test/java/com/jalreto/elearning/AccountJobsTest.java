package com.jalreto.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.edu.rimiflat.R;
import com.jalreto.elearning.dialog.ChangePwdDialog;
import com.jalreto.elearning.dialog.ForgotPwdDialog;
import com.jalreto.elearning.dialog.LoginDialog;
import com.jalreto.elearning.dialog.OverTurnDialog;
import com.jalreto.elearning.dialog.SentSuccessfullyDialog;
import com.jalreto.elearning.dialog.UpdateUserDialog;
import com.jalreto.elearning.download.DownloadedDb;
import com.jalreto.elearning.download.TaskInfo;
import com.jalreto.elearning.fragment.AboutUsFragment;
import com.jalreto.elearning.fragment.AccountInfoFragment;
import com.jalreto.elearning.fragment.DownloadFragment;
import com.jalreto.elearning.fragment.EliteTeacherFragment;
import com.jalreto.elearning.fragment.HomePageFragment;
import com.jalreto.elearning.fragment.LivePageFragment;
import com.jalreto.elearning.fragment.ProficiencyTestListFragment;
import com.jalreto.elearning.fragment.TalentPoolFragment;
import com.jalreto.elearning.fragment.UpcomingEventsFragment;
import com.jalreto.elearning.fragment.VideoPageFragment;
import com.jalreto.elearning.fragment.FeedbackFragment;
import com.jalreto.elearning.fragment.FirstPageFragment;
import com.jalreto.elearning.fragment.MyCheckoutFragment;
import com.jalreto.elearning.fragment.MyCollectFragment;
import com.jalreto.elearning.fragment.MyCourseFragment;
import com.jalreto.elearning.fragment.MyFriendsFragment;
import com.jalreto.elearning.fragment.MyNotesFragment;
import com.jalreto.elearning.fragment.MyQuestionAnswerFragment;
import com.jalreto.elearning.fragment.PersonalInfoFragment;
import com.jalreto.elearning.fragment.SystemMsgFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Account, session and navigation jobs (FRAME-1/2/3/5/6/7, ACCT-1..16, MY-1), each from MainActivity through the
 * "我的" tab against the replacement server. "Another device" is a request sent straight to the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppTestBase {
	private MainActivity main;
	private View root;
	private Intent editorIntent;

	/** Starts the app and opens the "我的" tab (personal info in the right pane). */
	private void mine() {
		main = launch();
		root = main.getWindow().getDecorView();
		tap(root, R.id.main_radio_myself_home);
	}

	private Fragment right() {
		return main.getFragmentManager().findFragmentById(R.id.right_framelayout);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(View v, int id, String s) {
		((EditText) v.findViewById(id)).setText(s);
	}

	private static String error(View v, int id) {
		CharSequence e = ((TextView) v.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static View dialogView() {
		return dialog().getWindow().getDecorView();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(main).getString(key, null);
	}

	/** Fills a login dialog and taps 登录. */
	private static void fillLogin(Dialog login, String user, String pwd, String code) {
		View d = login.getWindow().getDecorView();
		type(d, R.id.login_name, user);
		type(d, R.id.login_pwd, pwd);
		type(d, R.id.login_code, code);
		tap(d, R.id.login_login);
	}

	/** Opens the login dialog from the personal page's "点击登录". */
	private Dialog loginDialog() {
		tap(root, R.id.personal_my_login);
		return dialog();
	}

	/** Logs in from the personal page's "点击登录", with the captcha the server drew; returns the dialog. */
	private Dialog loginHere(String user, String pwd) {
		Dialog d = loginDialog();
		fillLogin(d, user, pwd, server.lastCaptcha());
		return d;
	}

	/** Another device: a POST straight to the server; returns its JSON reply. */
	private static JSONObject other(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + pathAndQuery)
				.openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Whether an address the app asked for (absolute form, through the proxy) holds the text. */
	private static boolean appAddressHolds(String text) {
		return server.targets.stream().anyMatch(t -> t.startsWith("http") && t.contains(text));
	}

	/** Logs the account in on another device (a forced login asks no captcha); returns its token. */
	private static String elsewhere(String user, String pwd) throws Exception {
		return other("/frontHome/login.html?qiang=1&username=" + user + "&password=" + pwd).getString("token");
	}

	/** Opens the profile editor (UpdateUserDialog) from the logged-in personal page, as the host starts it. */
	private UpdateUserDialog editor() {
		tap(root, R.id.personal_headimage);
		editorIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		UpdateUserDialog u = Robolectric.buildActivity(UpdateUserDialog.class, editorIntent).setup().get();
		settle();
		return u;
	}

	/** The result the editor finished with, handed back to MainActivity as the host does. */
	private void returnFrom(UpdateUserDialog u) {
		ShadowActivity s = shadowOf(u);
		assertTrue(u.isFinishing());
		shadowOf(main).receiveResult(editorIntent, s.getResultCode(), s.getResultIntent());
		settle();
	}

	// FRAME-2: Back on a tab root asks before leaving; on a sub-page it does the default Back and tells the tabs.
	@Test
	public void backAsksOnTabRootOnly() throws Exception {
		mine();
		main.onBackPressed();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(d.isShowing());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(main.isFinishing());
		shadowOf(main).resetIsFinishing();
		ShadowAlertDialog.reset();
		tap(root, R.id.personal_feedback);
		main.onBackPressed(); // the default Back (Robolectric's stands in for the framework's pop)
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.elearning.com.back".equals(i.getAction())));
	}

	// FRAME-3: at start, finished downloads whose file is gone are forgotten; the others stay.
	@Test
	public void startForgetsFinishedDownloadsWhoseFileIsGone() throws Exception {
		DownloadedDb db = ((ElearningApplication) RuntimeEnvironment.getApplication()).getmDownManager().mDb;
		File kept = File.createTempFile("lesson", ".mp4");
		db.add(task("gone", 8, "/nowhere/l1.mp4"));
		db.add(task("kept", 8, kept.getPath()));
		db.add(task("partial", 1, "/nowhere/l2.mp4"));
		launch();
		for (int i = 0; i < 100 && db.findById("gone"); i++) {
			Thread.sleep(50);
		}
		assertFalse(db.findById("gone"));
		assertTrue(db.findById("kept"));
		assertTrue(db.findById("partial"));
	}

	private static TaskInfo task(String id, int stat, String path) {
		TaskInfo t = new TaskInfo();
		t.setTaskID(id);
		t.setStat(stat);
		t.setFilePath(path);
		return t;
	}

	// FRAME-5 and S20: the account taken over elsewhere (104) or the session lost (101) opens the login dialog.
	@Test
	public void lostSessionClearsPrefsAndAsksToLogIn() throws Exception {
		mine();
		loginHere("student1", "password1");
		ShadowToast.reset();
		server.reset(); // 101: the server forgot the session
		tap(root, R.id.myCourse);
		assertTrue(main.loginDialog.isShowing());
		assertNull(pref("userid"));
		assertNull(toast());
		login(main, "student1", "password1");
		assertFalse(main.loginDialog.isShowing());
		assertEquals("学员一", text(root, R.id.lift_username));
		elsewhere("student1", "password1"); // 104
		tap(root, R.id.myCollection);
		assertEquals("您的帐号已在其他地方登录，请重新登录", toast());
		assertTrue(main.loginDialog.isShowing());
		assertNull(pref("userid"));
		assertNotNull(pref("cookie"));
		assertEquals("点击登录", text(root, R.id.lift_username));
	}

	/** Logs in on the home page and opens its first course in the video player. */
	private VideoPlayActivity player() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		main = launch();
		login(main, "student1", "password1");
		android.widget.GridView grid = main.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		settle();
		VideoPlayActivity p = Robolectric.buildActivity(VideoPlayActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		settle();
		return p;
	}

	// FRAME-5 / S4: a 104 while the video player is on top closes the player with a toast.
	@Test
	public void accountTakenOverClosesThePlayer() throws Exception {
		VideoPlayActivity p = player();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(p, VideoPlayActivity.class);
		shadowOf((ActivityManager) p.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		elsewhere("student1", "password1");
		tap(p.getWindow().getDecorView(), R.id.bn2);
		assertTrue(p.isFinishing());
		assertEquals("已在别处登录，请重新登录", toast());
		assertNull(pref("userid"));
	}

	// FRAME-6 / S3: licence expired (103): "yes" closes the player, goes to the first page; the check stays in force there.
	@Test
	public void licenceExpiredYesGoesToTheFirstPage() throws Exception {
		VideoPlayActivity p = player();
		root = main.getWindow().getDecorView();
		server.licenseExpired = true;
		tap(p.getWindow().getDecorView(), R.id.bn2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(p.isFinishing());
		assertTrue(server.rows("favourites").isEmpty());
		tap(root, R.id.main_radio_live);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.license_expired_message), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(((RadioButton) root.findViewById(R.id.main_radio_home)).isChecked());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragmentlayout) instanceof FirstPageFragment);
		assertNotEquals(d, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	// FRAME-1: each tab shows its own page with its radio checked; a page pushed under a tab is gone after another tab.
	@Test
	public void tabsShowTheirPagesAndDropPushedOnes() throws Exception {
		mine();
		tap(root, R.id.personal_aboutus);
		assertTrue(right() instanceof AboutUsFragment);
		int[] tabs = { R.id.main_radio_home, R.id.main_radio_live, R.id.main_radio_boutique, R.id.main_radio_ability,
				R.id.main_radio_elite, R.id.main_radio_activities, R.id.main_radio_talent, R.id.main_radio_myself_home };
		Class<?>[] pages = { FirstPageFragment.class, LivePageFragment.class, VideoPageFragment.class,
				ProficiencyTestListFragment.class, EliteTeacherFragment.class, UpcomingEventsFragment.class,
				TalentPoolFragment.class, HomePageFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			tap(root, tabs[i]);
			assertTrue(((RadioButton) root.findViewById(tabs[i])).isChecked());
			assertEquals(pages[i], main.getFragmentManager().findFragmentById(R.id.fragmentlayout).getClass());
		}
		assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
		assertTrue(right() instanceof PersonalInfoFragment);
	}

	// ACCT-1, ACCT-2: login from the personal page; both headers show the nickname and the avatar.
	@Test
	public void loginShowsNicknameAndAvatar() throws Exception {
		mine();
		ImageView head = root.findViewById(R.id.personal_headimage);
		android.graphics.drawable.Drawable before = head.getDrawable();
		Dialog d = loginHere("student2", "password2");
		assertEquals("登录成功！", toast());
		assertFalse(d.isShowing());
		assertEquals("2", pref("userid"));
		assertEquals("img/head/student2.png", pref("head"));
		assertEquals("学员二", text(root, R.id.personal_my_login));
		assertEquals("学员二", text(root, R.id.lift_username));
		for (int i = 0; i < 100 && head.getDrawable() == before; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(head.getDrawable() instanceof BitmapDrawable);
		screenshot(root, "acct_logged_in");
	}

	// ACCT-2: what the login dialog refuses.
	@Test
	public void loginRefusals() throws Exception {
		mine();
		Dialog d = loginDialog();
		View v = d.getWindow().getDecorView();
		fillLogin(d, "", "password1", "ABCD");
		assertEquals("用户名不能为空", error(v, R.id.login_name));
		fillLogin(d, "ab", "password1", "ABCD");
		assertEquals("您输入的用户名不合法", error(v, R.id.login_name));
		fillLogin(d, "student1", "wrongpass1", server.lastCaptcha());
		assertEquals("用户名或密码错误", toast());
		assertTrue(d.isShowing());
		assertNull(pref("userid"));
	}

	// ACCT-3: tapping the captcha draws a new one; the old code no longer logs in.
	@Test
	public void captchaRenewsOnTap() throws Exception {
		mine();
		Dialog d = loginDialog();
		View v = d.getWindow().getDecorView();
		ImageView img = v.findViewById(R.id.login_code_image);
		assertNotNull(img.getDrawable());
		String first = server.lastCaptcha();
		assertEquals(first, server.captchaOf(pref("cookie")));
		type(v, R.id.login_code, "XXXX");
		tap(v, R.id.login_code_image);
		assertEquals("", text(v, R.id.login_code));
		assertNotEquals(first, server.lastCaptcha());
		screenshot(v, "acct_login_dialog");
		fillLogin(d, "student1", "password1", first);
		assertEquals("验证码输入错误", error(v, R.id.login_code));
		assertNull(pref("userid"));
	}

	// ACCT-4: the account is logged in elsewhere: confirm the forced login; cancel renews the captcha; not during an exam.
	@Test
	public void forcedLoginOverAnotherSession() throws Exception {
		mine();
		elsewhere("student1", "password1");
		Dialog d = loginHere("student1", "password1");
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号已在其他地方登录，确认强制登录么？", shadowOf(warn).getMessage().toString());
		String code = server.lastCaptcha();
		warn.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("", text(d.getWindow().getDecorView(), R.id.login_code));
		assertNotEquals(code, server.lastCaptcha());
		fillLogin(d, "student1", "password1", server.lastCaptcha());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("登录成功！", toast());
		assertFalse(d.isShowing());
		assertEquals("1", pref("userid"));
		assertEquals("学员一", text(root, R.id.lift_username));
		assertFalse(appAddressHolds("password"));
		// the other device sits an exam: no forced login
		String token = elsewhere("student1", "password1");
		other("/onlinExam/execute.html?releaseTestId=601&token=" + token);
		tap(root, R.id.personal_out);
		loginHere("student1", "password1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("该账号正在考试中，禁止登录", toast());
		assertNull(pref("userid"));
	}

	/** Opens registration from the login dialog and fills it. */
	private static View register(Dialog login, String name, String email) {
		tap(login.getWindow().getDecorView(), R.id.login_regist);
		View d = dialogView();
		String code = server.lastCaptcha();
		type(d, R.id.regist_edit_name, name);
		type(d, R.id.regist_edit_email, email);
		type(d, R.id.regist_edit_pwd, "password9");
		type(d, R.id.regist_edit_newpwd, "password9");
		type(d, R.id.regist_edit_phone, "13900000009");
		type(d, R.id.regist_edit_code, code);
		return d;
	}

	// ACCT-5, ACCT-16: register with the terms agreed; the mail activates the account.
	@Test
	public void registersAndActivatesByMail() throws Exception {
		mine();
		Dialog login = loginDialog();
		View d = register(login, "newuser9", "new9@mail.example");
		screenshot(d, "acct_register");
		tap(d, R.id.regist_tv_regist);
		assertEquals("请同意示例学院在线服务条款！", toast());
		tap(d, R.id.regist_ok);
		tap(d, R.id.regist_tv_regist);
		assertTrue(dialog() instanceof SentSuccessfullyDialog);
		assertEquals("注册成功", text(dialogView(), R.id.sent_title));
		assertTrue(text(dialogView(), R.id.sent_content).startsWith("验证邮件已发送至您的邮箱"));
		tap(dialogView(), R.id.sent_ok);
		assertFalse(dialog().isShowing());
		JSONObject u = server.rows("users").stream().filter(r -> "newuser9".equals(r.getString("username"))).findFirst().get();
		assertEquals("new9@mail.example", u.getString("email"));
		assertFalse(u.getBooleanValue("active"));
		tap(login.getWindow().getDecorView(), R.id.login_code_image); // registration used up the shown code
		fillLogin(login, "newuser9", "password9", server.lastCaptcha());
		assertEquals("账号未激活，请到您的邮箱激活账号", toast());
		String body = server.rows("mails").get(0).getString("body");
		HttpURLConnection c = (HttpURLConnection) new URL(body.replaceFirst("^.*?http://[^/]+/", "http://127.0.0.1:" + server.getPort()))
				.openConnection(Proxy.NO_PROXY);
		assertEquals(200, c.getResponseCode());
		fillLogin(login, "newuser9", "password9", server.lastCaptcha());
		assertEquals("登录成功！", toast());
		assertFalse(appAddressHolds("password") || appAddressHolds("@mail"));
	}

	// ACCT-5: what registration refuses (name taken, wrong captcha).
	@Test
	public void registrationRefusals() throws Exception {
		mine();
		View d = register(loginDialog(), "student1", "other@mail.example");
		tap(d, R.id.regist_ok);
		tap(d, R.id.regist_tv_regist);
		assertEquals("该用户名已被使用", error(d, R.id.regist_edit_name));
		assertEquals("", text(d, R.id.regist_edit_code));
		type(d, R.id.regist_edit_name, "newuser8");
		type(d, R.id.regist_edit_code, "WXYZ".equals(server.lastCaptcha()) ? "ABCD" : "WXYZ");
		tap(d, R.id.regist_tv_regist);
		assertEquals("验证码错误", error(d, R.id.regist_edit_code));
		assertEquals(2, server.rows("users").size());
	}

	// ACCT-6: the terms flip in; agreeing checks "agree" and flips back; disagreeing checks "disagree".
	@Test
	public void termsFlipAndAgree() throws Exception {
		mine();
		tap(loginDialog().getWindow().getDecorView(), R.id.login_regist);
		OverTurnDialog reg = (OverTurnDialog) dialog();
		View v = reg.getWindow().getDecorView();
		tap(v, R.id.regist_marquee_text);
		flip();
		tap(v, R.id.terms_tv_unregist);
		flip();
		assertTrue(((RadioButton) v.findViewById(R.id.regist_no)).isChecked());
		tap(v, R.id.regist_marquee_text);
		flip();
		tap(v, R.id.terms_tv_regist);
		flip();
		assertTrue(((RadioButton) v.findViewById(R.id.regist_ok)).isChecked());
	}

	private static void flip() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	// ACCT-7, ACCT-16: the password-reset mail; a wrong captcha is refused and renewed.
	@Test
	public void passwordResetMail() throws Exception {
		mine();
		tap(loginDialog().getWindow().getDecorView(), R.id.login_forgot_pwd);
		assertTrue(dialog() instanceof ForgotPwdDialog);
		View d = dialogView();
		type(d, R.id.forgot_edit_name, "student1");
		String code = server.lastCaptcha();
		type(d, R.id.forgot_edit_code, "WXYZ".equals(code) ? "ABCD" : "WXYZ");
		tap(d, R.id.forgot_tv_ok);
		assertEquals("", text(d, R.id.forgot_edit_code));
		assertNotEquals(code, server.lastCaptcha());
		assertTrue(server.rows("mails").isEmpty());
		type(d, R.id.forgot_edit_code, server.lastCaptcha());
		tap(d, R.id.forgot_tv_ok);
		assertEquals("发送成功", text(dialogView(), R.id.sent_title));
		screenshot(dialogView(), "acct_sent");
		JSONObject mail = server.rows("mails").get(0);
		assertEquals("student1@mail.example", mail.getString("to"));
		assertEquals("reset", mail.getString("action"));
	}

	// ACCT-8: the profile editor shows the account.
	@Test
	public void profileShowsTheAccount() throws Exception {
		mine();
		loginHere("student1", "password1");
		UpdateUserDialog u = editor();
		View v = u.getWindow().getDecorView();
		assertEquals("student1", text(v, R.id.revise_username));
		assertEquals("student1@mail.example", text(v, R.id.revise_emalis));
		assertEquals("学员一", text(v, R.id.revise_edit_nickname));
		assertEquals("22", text(v, R.id.revise_age));
		assertEquals("13800000001", text(v, R.id.revise_edit_phone));
		assertTrue(((RadioButton) v.findViewById(R.id.revise_sex_man)).isChecked());
		screenshot(v, "acct_profile");
	}

	// ACCT-8: the session lost while the editor opens: prefs cleared, toast, editor closed.
	@Test
	public void profileWithLostSessionCloses() throws Exception {
		mine();
		loginHere("student1", "password1");
		elsewhere("student1", "password1");
		UpdateUserDialog u = editor();
		assertEquals("您的帐号已在别处登录，请重新登录", toast());
		assertTrue(u.isFinishing());
		assertNull(pref("userid"));
	}

	// ACCT-9, FRAME-7, S20: save the profile (multipart); both headers show the new nickname.
	@Test
	public void savesTheProfile() throws Exception {
		mine();
		loginHere("student1", "password1");
		UpdateUserDialog u = editor();
		View v = u.getWindow().getDecorView();
		type(v, R.id.revise_edit_nickname, "新的昵称");
		tap(v, R.id.revise_add);
		type(v, R.id.revise_update_two_name, "示例公司");
		type(v, R.id.revise_update_two_Position, "工程师");
		tap(v, R.id.feedback_send);
		assertEquals("修改信息成功", toast());
		JSONObject user = server.rows("users").get(0);
		assertEquals("新的昵称", user.getString("nickName"));
		assertEquals("示例公司", user.getString("company2"));
		assertEquals("新的昵称", pref("nikename"));
		returnFrom(u);
		assertEquals("新的昵称", text(root, R.id.personal_my_login));
		assertEquals("新的昵称", text(root, R.id.lift_username));
		// a refusal carries no sid: its status still decides (here the licence check, which stays in force)
		u = editor();
		server.licenseExpired = true;
		tap(u.getWindow().getDecorView(), R.id.feedback_send);
		assertEquals(main.getString(R.string.license_expired_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(u.isFinishing());
	}

	// ACCT-9: what the editor refuses before sending.
	@Test
	public void profileRules() throws Exception {
		mine();
		loginHere("student1", "password1");
		UpdateUserDialog u = editor();
		View v = u.getWindow().getDecorView();
		type(v, R.id.revise_edit_nickname, "abc");
		tap(v, R.id.feedback_send);
		assertEquals("请输入4-15位昵称", toast());
		type(v, R.id.revise_edit_nickname, "学员一号");
		type(v, R.id.revise_edit_phone, "12345");
		tap(v, R.id.feedback_send);
		assertEquals("您输入的手机号不合法", toast());
		type(v, R.id.revise_edit_phone, "13800000001");
		type(v, R.id.revise_age, "130");
		tap(v, R.id.feedback_send);
		assertEquals("请输入1-120之间的数", toast());
		type(v, R.id.revise_age, "22");
		tap(v, R.id.revise_add);
		tap(v, R.id.feedback_send);
		assertEquals("公司二名称不能为空", toast());
		assertFalse(u.isFinishing());
		assertEquals("学员一", server.rows("users").get(0).getString("nickName"));
	}

	// ACCT-10: a new avatar from the album (host: picker and cropper) or the camera, sent with the profile.
	@Test
	public void avatarFromAlbumAndCamera() throws Exception {
		mine();
		loginHere("student1", "password1");
		UpdateUserDialog u = editor();
		View v = u.getWindow().getDecorView();
		tap(v, R.id.revose_imager);
		ShadowActivity.IntentForResult pick = shadowOf(u).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(u).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(u).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		type(v, R.id.revise_edit_nickname, "学员一号"); // the seed's 3-character nickname is below the 4-15 rule
		File cache = new File(Environment.getExternalStorageDirectory(), "Elearning/Cache");
		assertTrue(new File(cache, "rimi_head.png").length() > 0);
		tap(v, R.id.feedback_send);
		String head = server.rows("users").get(0).getString("head");
		assertTrue(head, head.startsWith("upload/head/1-"));
		assertEquals(head, pref("head"));
		// the camera writes the picture where the app asked, then the cropper gets it; the host's media
		// provider indexes the file:// output Android asks it to scan
		Robolectric.buildContentProvider(MediaHost.class).create("media");
		UpdateUserDialog u2 = editor();
		tap(u2.getWindow().getDecorView(), R.id.revose_phones);
		ShadowActivity.IntentForResult shot = shadowOf(u2).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals("content://media/external/images/media/8", shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		File taken = new File(cache, "rimi.jpg");
		try (FileOutputStream f = new FileOutputStream(taken)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(u2).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(taken), shadowOf(u2).getNextStartedActivityForResult().intent.getData());
	}

	/** The host's media provider, as far as a camera Intent with a file:// output needs it. */
	public static class MediaHost extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// ACCT-11: change the password; the rules the dialog checks; a wrong old password is the server's 201.
	@Test
	public void changesThePassword() throws Exception {
		mine();
		loginHere("student1", "password1");
		UpdateUserDialog u = editor();
		tap(u.getWindow().getDecorView(), R.id.revise_set_pwd);
		assertTrue(dialog() instanceof ChangePwdDialog);
		View d = dialogView();
		screenshot(d, "acct_change_pwd");
		type(d, R.id.change_old_pwd, "password1");
		type(d, R.id.change_new_pwd, "newpass88");
		type(d, R.id.change_new_pwd_two, "newpass89");
		tap(d, R.id.change_pwd_ok);
		assertEquals("两次输入的密码不一致", error(d, R.id.change_new_pwd));
		type(d, R.id.change_old_pwd, "password7");
		type(d, R.id.change_new_pwd, "newpass88");
		type(d, R.id.change_new_pwd_two, "newpass88");
		tap(d, R.id.change_pwd_ok);
		assertEquals("原密码错误", toast());
		type(d, R.id.change_old_pwd, "password1");
		tap(d, R.id.change_pwd_ok);
		assertEquals("密码修改成功", toast());
		assertTrue(u.isFinishing());
		assertTrue(dialog() instanceof LoginDialog);
		assertNull(pref("userid"));
		assertNotNull(pref("cookie"));
		assertEquals("newpass88", server.rows("users").get(0).getString("password"));
		assertFalse(appAddressHolds("pass="));
	}

	// ACCT-12, MY-1: log out: prefs cleared, both headers logged out, the token no longer works.
	@Test
	public void logsOut() throws Exception {
		mine();
		tap(root, R.id.personal_out);
		assertEquals("请先登录！", toast());
		loginHere("student1", "password1");
		String token = pref("token");
		tap(root, R.id.personal_out);
		assertEquals("退出成功！", toast());
		assertNull(pref("userid"));
		assertNotNull(pref("cookie"));
		assertEquals("点击登录", text(root, R.id.personal_my_login));
		assertEquals("点击登录", text(root, R.id.lift_username));
		assertEquals(104, other("/frontUserCenter/userMsg.html?token=" + token).getIntValue("status"));
	}

	// ACCT-13: the cache size, and clearing it.
	@Test
	public void showsAndClearsTheCache() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), "Elearning/Cache");
		File f = new File(cache, "rimi.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[1024 * 1024]);
		}
		mine();
		String shown = text(root, R.id.personal_cache);
		assertTrue(shown, shown.matches("清除缓存\n已缓存1\\.\\d+MB"));
		tap(root, R.id.personal_clean);
		assertEquals("清除缓存成功！", toast());
		assertFalse(f.exists());
		assertEquals("清除缓存", text(root, R.id.personal_cache));
		tap(root, R.id.personal_clean);
		assertEquals("没有可清除的缓存！", toast());
	}

	// ACCT-14: feedback is sent and stored; the rules the form checks; at most 100 characters.
	@Test
	public void sendsFeedback() throws Exception {
		mine();
		tap(root, R.id.personal_feedback);
		type(root, R.id.feedback_content, "");
		tap(root, R.id.feedback_send);
		assertEquals("反馈内容不能为空", error(root, R.id.feedback_content));
		char[] longText = new char[120];
		Arrays.fill(longText, '好');
		type(root, R.id.feedback_content, new String(longText));
		type(root, R.id.feedback_phone, "12345");
		tap(root, R.id.feedback_send);
		assertEquals("联系电话不合法", error(root, R.id.feedback_phone));
		screenshot(root, "acct_feedback");
		type(root, R.id.feedback_phone, "13800000001");
		tap(root, R.id.feedback_send);
		assertEquals("意见提交成功，谢谢您的反馈!", toast());
		assertTrue(right() instanceof PersonalInfoFragment);
		JSONObject row = server.rows("feedback").get(0);
		assertEquals(100, row.getString("content").length());
		assertEquals("13800000001", row.getString("contact"));
	}

	// ACCT-15: "about us" opens and its back button returns.
	@Test
	public void readsAboutUs() throws Exception {
		mine();
		tap(root, R.id.personal_aboutus);
		assertTrue(right() instanceof AboutUsFragment);
		assertEquals("关于我们", text(root, R.id.about_titiles));
		screenshot(root, "acct_about");
		tap(root, R.id.about_editext);
		assertTrue(right() instanceof PersonalInfoFragment);
	}

	// MY-1, S19: the menu opens each page; logged out it asks to log in (downloads excepted); the badges count.
	@Test
	public void personalCentreMenuAndBadges() throws Exception {
		String t2 = elsewhere("student2", "password2");
		other("/frontUserCenter/addfriend.html?fid=1&token=" + t2);
		String t1 = elsewhere("student1", "password1");
		other("/frontUserCenter/allowOrNot.html?fid=2&ref=Agree&token=" + t1);
		other("/frontUserCenter/loginOut.html?token=" + t1);
		other("/frontUserCenter/sendMsg.html?friendId=1&content=hi&token=" + t2);
		other("/frontUserCenter/sendMsg.html?friendId=1&content=again&token=" + t2);
		mine();
		tap(root, R.id.myCourse);
		assertTrue(dialog() instanceof LoginDialog);
		dialog().dismiss();
		tap(root, R.id.myDowblobe);
		assertTrue(right() instanceof DownloadFragment);
		tap(root, R.id.lift_up_linearlayout);
		loginHere("student1", "password1");
		assertEquals("1", text(root, R.id.systemNUM));
		assertEquals(View.VISIBLE, root.findViewById(R.id.systemNUM).getVisibility());
		assertEquals("2", text(root, R.id.frideNum));
		int[] ids = { R.id.myCourse, R.id.myNotes, R.id.myTest, R.id.myCollection, R.id.myQuestions, R.id.myDowblobe,
				R.id.stuManagement, R.id.AccInformation, R.id.sysInformation, R.id.lift_up_linearlayout };
		Class<?>[] pages = { MyCourseFragment.class, MyNotesFragment.class, MyCheckoutFragment.class, MyCollectFragment.class,
				MyQuestionAnswerFragment.class, DownloadFragment.class, MyFriendsFragment.class, AccountInfoFragment.class,
				SystemMsgFragment.class, PersonalInfoFragment.class };
		for (int i = 0; i < ids.length; i++) {
			tap(root, ids[i]);
			assertEquals(pages[i], right().getClass());
			if (ids[i] == R.id.sysInformation) {
				assertEquals(View.GONE, root.findViewById(R.id.systemNUM).getVisibility());
			}
		}
		assertEquals(0, other("/frontUserCenter/sysMsgNum.html?token=" + pref("token")).getIntValue("num"));
		screenshot(root, "my_centre");
		tap(root, R.id.personal_out);
		assertEquals(View.GONE, root.findViewById(R.id.frideNum).getVisibility());
		assertEquals("点击登录", text(root, R.id.lift_username));
	}

	// Each "my" page bears a dialog-style screen over it twice, a login reloads it once, and rows that came
	// meanwhile show on a page that was empty.
	@Test
	public void myPagesBearACoverAndShowRowsThatCame() throws Exception {
		String t2 = "&token=" + elsewhere("student2", "password2");
		mine();
		loginHere("student1", "password1");
		String t1 = "&token=" + pref("token");
		Object[][] pages = { // menu, list, its "none" image, the calls that bring it rows
				{ R.id.myTest, R.id.my_checkoutfragmetn, R.id.checkout_images_no },
				{ R.id.myCourse, R.id.my_course_gridview, R.id.course_no, "/iosCourses/videoList.html?id=c1" + t1 },
				{ R.id.myNotes, R.id.notes_gridview, R.id.notes_no, "/iosCourses/addNote.html?resourceId=l1&msg=JDK" + t1 },
				{ R.id.myCollection, R.id.collect_gridview, R.id.collect_no, "/iosCourses/shoucang.html?courseId=c1" + t1 },
				{ R.id.myQuestions, R.id.que_ans_gridview, R.id.que_ans_no, "/iosCourses/addfrontquestion.html?videoId=l1&msg=JDK" + t1 },
				{ R.id.stuManagement, R.id.my_friends_gridview, R.id.my_friends_no, "/frontUserCenter/addfriend.html?fid=1" + t2,
						"/frontUserCenter/allowOrNot.html?fid=2&ref=Agree" + t1 } };
		for (Object[] p : pages) {
			tap(root, (int) p[0]);
			assertTrue(root.findViewById((int) p[2]).isShown());
			assertTrue(root.findViewById((int) p[1]).isShown()); // empty, and can be pulled again
			coverTwice();
			for (int i = 3; i < p.length; i++) {
				other((String) p[i]);
			}
			assertEquals(1, loadsOnLogin());
			assertEquals(1, loadsOnLogin());
			assertTrue(root.findViewById((int) p[1]).isShown());
			assertEquals(p.length == 3, root.findViewById((int) p[2]).isShown());
		}
	}

	// ACCT-9, ACCT-10: the cache folder removed from outside before a cropped avatar is saved, and an age longer
	// than an int: the avatar is written, the age gets the range message.
	@Test
	public void avatarWithoutCacheFolderAndLongAge() throws Exception {
		mine();
		loginHere("student1", "password1");
		UpdateUserDialog u = editor();
		View v = u.getWindow().getDecorView();
		File cache = new File(Environment.getExternalStorageDirectory(), "Elearning/Cache");
		try (Stream<Path> files = Files.walk(cache.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		tap(v, R.id.revose_imager);
		Intent pick = shadowOf(u).getNextStartedActivityForResult().intent;
		shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(u).getNextStartedActivityForResult().intent;
		shadowOf(u).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		assertTrue(new File(cache, "rimi_head.png").length() > 0);
		type(v, R.id.revise_edit_nickname, "学员一号");
		type(v, R.id.revise_age, "12345678901");
		tap(v, R.id.feedback_send);
		assertEquals("请输入1-120之间的数", toast());
		assertFalse(u.isFinishing());
	}

	// The system re-creates the app (e.g. after the process was killed) on a "我的" page: the tab comes back.
	@Test
	public void myPagesSurviveRecreation() throws Exception {
		mine();
		loginHere("student1", "password1");
		for (int page : new int[] { 0, R.id.stuManagement }) {
			if (page != 0) {
				tap(host.get().getWindow().getDecorView(), page);
			}
			host.recreate();
			settle();
			assertTrue(host.get().getFragmentManager().findFragmentById(R.id.fragmentlayout) instanceof HomePageFragment);
		}
	}
}
