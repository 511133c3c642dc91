package com.jalreto.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalreto.elearning.dialog.CouponDialog;
import com.jalreto.elearning.dialog.ExamDialog;
import com.jalreto.elearning.fragment.AccountInfoFragment;
import com.jalreto.elearning.model.VideoCategory;
import com.jalreto.elearning.util.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The personal centre's account, coupons, exam results and notes (MY-4..MY-13), from the "我的" tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAccountNotesJobsTest extends AppTestBase {
	private MainActivity main;
	private View root;

	/** Starts the app and logs student1 in from the "我的" tab. */
	private void start() {
		main = launch();
		root = main.getWindow().getDecorView();
		tap(root, R.id.main_radio_myself_home);
		login(main, "student1", "password1");
	}

	/** Opens an entry of the "我的" tab's menu. */
	private void my(int menu) {
		tap(root, R.id.main_radio_myself_home);
		tap(root, menu);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static AdapterView<?> list(View root, int id) {
		View v = root.findViewById(id);
		return v instanceof PullToRefreshBase ? (AdapterView<?>) ((PullToRefreshBase<?>) v).getRefreshableView() : (AdapterView<?>) v;
	}

	/** The app's own adapter behind a list (the pull-to-refresh list wraps it with its header). */
	private static ListAdapter rows(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	/** The row view on screen for item `pos`, after the window's layout pass. */
	private static View row(AdapterView<?> list, int pos) {
		View w = list.getRootView();
		w.measure(View.MeasureSpec.makeMeasureSpec(w.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(w.getHeight(), View.MeasureSpec.EXACTLY));
		w.layout(0, 0, w.getWidth(), w.getHeight());
		int want = pos + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getPositionForView(list.getChildAt(i)) == want) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + pos);
	}

	private static void click(AdapterView<?> list, int pos) {
		int at = pos + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		list.performItemClick(row(list, pos), at, at);
		settle();
	}

	/** The drawable is that resource (the resources hand out one constant state per drawable). */
	private void assertDrawable(int res, Drawable d) {
		assertEquals(main.getDrawable(res).getConstantState(), d.getConstantState());
	}

	/** The last shown dialog of a class (request progress dialogs come and go between). */
	private static Dialog shown(Class<?> cls) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			found = cls.isInstance(d) ? d : found;
		}
		return found;
	}

	/** The host's part: a GET or POST as the web view (or the media player) makes it, with the app's session cookie. */
	private String web(String url, String method) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Cookie", SharedPreferenceUtil.getInstance().getS("cookie"));
		if (method.equals("POST")) {
			c.setDoOutput(true);
			c.getOutputStream().write("paramJson={}".getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// ---- MY-4..MY-6: account, coupons, exchange

	@Test
	public void accountShowsGoldPointsAndBoughtCourses() throws Exception {
		start();
		my(R.id.AccInformation);
		assertEquals(View.VISIBLE, root.findViewById(R.id.account_info_no).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.account_info_gridview).getVisibility()); // empty, and can be pulled again
		assertDrawable(R.drawable.no_buy_course, root.findViewById(R.id.account_info_no).getBackground());
		server.grant("student1", 30, 120);
		server.grantCourse("student1", "c2");
		tap(root, R.id.account_info_course);
		assertEquals("30金币", text(root, R.id.account_info_gold));
		assertEquals("120积分", text(root, R.id.account_info_integral));
		AdapterView<?> g = list(root, R.id.account_info_gridview);
		assertEquals(1, rows(g).getCount());
		assertEquals("Java进阶", text(row(g, 0), R.id.type));
		screenshot(root, "my_account");
		click(g, 0);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("c2", play.getStringExtra("courseId"));
	}

	/** Opens the exchange dialog, picks coupon type `row` (-1: none) and taps 兑换. */
	private Dialog exchange(int row) {
		tap(root, R.id.account_info_redeem);
		Dialog d = shown(CouponDialog.class);
		AdapterView<?> types = list(d.getWindow().getDecorView(), R.id.coupon_listview);
		assertEquals(2, rows(types).getCount());
		if (row >= 0) {
			click(types, row);
		}
		tap(d.getWindow().getDecorView(), R.id.coupon_exchange);
		return d;
	}

	@Test
	public void couponsListTheExchangedOnes() throws Exception {
		start();
		my(R.id.AccInformation);
		tap(root, R.id.account_info_coupon);
		assertEquals(View.VISIBLE, root.findViewById(R.id.account_info_no).getVisibility());
		server.grant("student1", 0, 100);
		exchange(0);
		tap(root, R.id.account_info_coupon);
		AdapterView<?> list = list(root, R.id.account_info_listview);
		assertEquals(View.GONE, root.findViewById(R.id.account_info_no).getVisibility());
		assertEquals(1, rows(list).getCount());
		assertEquals("10", text(row(list, 0), R.id.account_info_list_price));
		assertEquals("所需积分100分", text(row(list, 0), R.id.account_info_list_score));
	}

	@Test
	public void exchangePointsForACoupon() throws Exception {
		server.grant("student1", 0, 120);
		start();
		my(R.id.AccInformation);
		Dialog d = exchange(0);
		assertEquals("恭喜！兑换成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		assertEquals("20积分", text(root, R.id.account_info_integral));
		assertEquals("801", server.rows("coupons").get(0).getString("typeId"));
	}

	@Test
	public void exchangeRefusedWithoutChoiceOrPoints() throws Exception {
		start();
		my(R.id.AccInformation);
		Dialog d = exchange(-1);
		assertEquals("请选择您要兑换的优惠劵", ShadowToast.getTextOfLatestToast());
		screenshot(d.getWindow().getDecorView(), "my_coupon_dialog");
		tap(d.getWindow().getDecorView(), R.id.coupon_cancel);
		assertFalse(d.isShowing());
		d = exchange(1);
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertTrue(server.rows("coupons").isEmpty());
		assertEquals("0积分", text(root, R.id.account_info_integral));
	}

	// ---- MY-7, MY-8: exam and practice results

	/**
	 * Sits the first exam (or practice) of the 能力测试 tab through the app; then plays the paper page's
	 * own JavaScript (_postExam posts the answers to handIn.html), which the web view cannot run here.
	 */
	private void sit(boolean practice, String answers) throws Exception {
		tap(root, R.id.main_radio_myself_home);
		tap(root, R.id.main_radio_ability);
		if (practice) {
			tap(root, R.id.proficiency_test_list_practice);
		}
		row(list(root, R.id.proficiency_test_list_gridview), 0).findViewById(R.id.proficiency_test_list_item_ok).performClick();
		settle();
		tap(shown(ExamDialog.class).getWindow().getDecorView(), R.id.exam_ok);
		String paper = shadowOf((WebView) root.findViewById(R.id.proficiency_test_webview)).getLastLoadedUrl();
		String sitting = paper.replaceAll(".*/paper/(\\w+)\\.html$", "$1");
		web("http://learn.example/onlinExam/handIn.html?sittingId=" + sitting + "&answers=" + answers, "POST");
	}

	@Test
	public void examAndPracticeResults() throws Exception {
		start();
		my(R.id.myTest);
		assertEquals(View.VISIBLE, root.findViewById(R.id.checkout_images_no).getVisibility());
		sit(false, "0,1,0");
		sit(true, "0,0");
		my(R.id.myTest);
		AdapterView<?> g = list(root, R.id.my_checkoutfragmetn);
		assertEquals(1, rows(g).getCount());
		assertEquals("Java基础考试", text(row(g, 0), R.id.checkout_itemm_text));
		ImageView badge = (ImageView) row(g, 0).findViewById(R.id.checkout_itemm_img);
		assertDrawable(R.drawable.jige, badge.getDrawable());
		assertDrawable(R.drawable.exam_bg, row(g, 0).getBackground());
		screenshot(root, "my_checkout");
		tap(root, R.id.checkout_exercise);
		assertEquals("Java练习一", text(row(g, 0), R.id.checkout_itemm_text));
		assertDrawable(R.drawable.test_bg, row(g, 0).getBackground());
		badge = (ImageView) row(g, 0).findViewById(R.id.checkout_itemm_img);
		assertDrawable(R.drawable.youxiu, badge.getDrawable());
	}

	@Test
	public void markedPaper() throws Exception {
		start();
		sit(false, "0,1,2");
		my(R.id.myTest);
		click(list(root, R.id.my_checkoutfragmetn), 0);
		assertEquals("试卷得分： 100分", text(root, R.id.head_title));
		String page = shadowOf((WebView) root.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(page, page.matches("http://learning\\.example//onlinExam/result/\\w+\\.html"));
		assertTrue(web(page, "GET").contains("得分：100分"));
		screenshot(root, "my_paper");
		tap(root, R.id.head_back);
		assertEquals(View.VISIBLE, root.findViewById(R.id.my_checkoutfragmetn).getVisibility());
		assertEquals(null, root.findViewById(R.id.webview));
	}

	// ---- MY-9..MY-13: notes

	/**
	 * Makes two notes on lesson 1 of "Java入门" at 1:05 in the player (VIDEO-15), a text one and a voice
	 * one, as a user does: the home tab's course, the player's 添加笔记 panel. The host's parts played:
	 * the video surface, the media (a 10-minute file), the clock, the SD card and the microphone's bytes.
	 */
	private void makeNotes() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(root, R.id.main_radio_home);
		click(list(root, R.id.gridview), 0);
		ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		VideoPlayActivity vpa = c.get();
		surfaceCreated(vpa);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		for (int i = 0; i < 100 && vpa.getNowTime() < 65000; i++) {
			settle();
		}
		View panel = vpa.getWindow().getDecorView();
		tap(panel, R.id.addnote);
		((EditText) panel.findViewById(R.id.editview)).setText("JDK装在C盘");
		tap(panel, R.id.save);
		assertEquals("笔记保存成功!", ShadowToast.getTextOfLatestToast());
		tap(panel, R.id.startrec);
		for (File f : new File(Environment.getExternalStorageDirectory(), "Elearning/Cache").listFiles()) {
			if (f.getName().endsWith(".amr")) {
				Files.write(f.toPath(), "#!AMR\n voice".getBytes(StandardCharsets.UTF_8));
			}
		}
		tap(panel, R.id.startrec);
		tap(panel, R.id.save);
		c.pause().stop().destroy();
		assertEquals(2, server.rows("notes").size());
	}

	/** The host's part: the player's video surface appears (then the player prepares and starts). */
	private static void surfaceCreated(VideoPlayActivity vpa) {
		SurfaceView surface = (SurfaceView) vpa.findViewById(R.id.surfaceview);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		settle();
	}

	/** Opens 我的笔记 and the notes of its first course. */
	private AdapterView<?> openNotes() {
		my(R.id.myNotes);
		click(list(root, R.id.notes_gridview), 0);
		return list(root, R.id.notes_info_listview);
	}

	@Test
	public void notesListedByCourse() throws Exception {
		start();
		my(R.id.myNotes);
		assertEquals(View.VISIBLE, root.findViewById(R.id.notes_no).getVisibility());
		makeNotes();
		my(R.id.myNotes);
		AdapterView<?> g = list(root, R.id.notes_gridview);
		assertEquals(1, rows(g).getCount());
		assertEquals("Java入门", text(row(g, 0), R.id.notes_name));
		assertEquals("共2条笔记", text(row(g, 0), R.id.notes_num));
		screenshot(root, "my_notes");
	}

	@Test
	public void notesReadByVideoWithVoice() throws Exception {
		start();
		makeNotes();
		AdapterView<?> l = openNotes();
		assertEquals("Java入门", text(root, R.id.head_title));
		Spinner videos = (Spinner) root.findViewById(R.id.head_spinner);
		assertEquals("第1课 环境搭建", ((VideoCategory) videos.getSelectedItem()).getName());
		assertEquals(2, rows(l).getCount());
		View textRow = row(l, 0), voiceRow = row(l, 1);
		assertEquals("第1课 环境搭建", text(textRow, R.id.notes_info_tv_name));
		assertEquals("00:01:05", text(textRow, R.id.notes_info_tv_timepoint));
		assertEquals("JDK装在C盘", text(textRow, R.id.notes_info_et_content));
		assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.notes_info_rl_media_button).getVisibility());
		screenshot(root, "my_notes_info");
		voiceRow.findViewById(R.id.notes_info_ib_play).performClick();
		settle();
		ImageView play = (ImageView) voiceRow.findViewById(R.id.notes_info_ib_play);
		assertDrawable(R.drawable.pause_pre, play.getDrawable());
		String clip = "http://learning.example//" + server.rows("notes").get(1).getString("recordAddr");
		assertEquals("#!AMR\n voice", web(clip, "GET"));
		tap(root, R.id.head_back);
		assertEquals(View.VISIBLE, root.findViewById(R.id.notes_gridview).getVisibility());
	}

	@Test
	public void editANote() throws Exception {
		start();
		makeNotes();
		View r = row(openNotes(), 0);
		EditText et = (EditText) r.findViewById(R.id.notes_info_et_content);
		assertFalse(et.isEnabled());
		r.findViewById(R.id.notes_info_tv_save).performClick();
		assertEquals("保\t存", text(r, R.id.notes_info_tv_save));
		assertTrue(et.isEnabled());
		et.setText("JDK装在D盘");
		r.findViewById(R.id.notes_info_tv_save).performClick();
		settle();
		assertEquals("笔记修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("编\t辑", text(r, R.id.notes_info_tv_save));
		assertFalse(et.isEnabled());
		assertEquals("JDK装在D盘", server.rows("notes").get(0).getString("msg"));
		// a text note edited to nothing is refused and kept
		r.findViewById(R.id.notes_info_tv_save).performClick();
		et.setText("");
		r.findViewById(R.id.notes_info_tv_save).performClick();
		settle();
		assertEquals("笔记为1到500个字或一段录音", ShadowToast.getTextOfLatestToast());
		assertEquals("JDK装在D盘", server.rows("notes").get(0).getString("msg"));
	}

	@Test
	public void deleteNotes() throws Exception {
		start();
		makeNotes();
		AdapterView<?> l = openNotes();
		row(l, 1).findViewById(R.id.notes_info_tv_delete2).performClick();
		settle();
		assertEquals(1, rows(l).getCount());
		row(l, 0).findViewById(R.id.notes_info_tv_delete).performClick();
		settle();
		assertEquals(0, rows(l).getCount());
		assertTrue(server.rows("notes").isEmpty());
		main.sendBroadcast(new Intent("com.elearning.com")); // the page starts again (S16: no note left)
		settle();
		assertEquals(0, rows(l).getCount());
	}

	@Test
	public void playTheVideoAtANote() throws Exception {
		start();
		makeNotes();
		row(openNotes(), 0).findViewById(R.id.notes_info_iv_back).performClick();
		settle();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("l1", play.getStringExtra("id"));
		assertEquals(65000L, play.getLongExtra("time", 0));
		ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
		surfaceCreated(c.get());
		int at = c.get().mMediaPlayer.getCurrentPosition();
		assertTrue("at " + at, at >= 65000 && at < 66000);
		c.pause().stop().destroy();
	}

	// a voice note's row bound again (as the list does after a change) keeps its player: the next tap pauses the clip
	@Test
	public void reboundVoiceRowPausesItsClip() throws Exception {
		start();
		makeNotes();
		AdapterView<?> l = openNotes();
		View voiceRow = row(l, 1);
		ImageView play = (ImageView) voiceRow.findViewById(R.id.notes_info_ib_play);
		play.performClick();
		settle();
		rows(l).getView(1, voiceRow, l);
		play.performClick();
		settle();
		assertDrawable(R.drawable.start_pre, play.getDrawable());
	}

	// The marked paper and a course's notes bear a dialog-style screen over them twice, and a login reloads
	// each as often as the first time.
	@Test
	public void paperAndNotesBearACoverAndReloadOnce() throws Exception {
		start();
		sit(false, "0,1,2");
		web("http://learning.example//iosCourses/addNote.html?resourceId=l1&msg=JDK", "POST");
		my(R.id.myTest);
		click(list(root, R.id.my_checkoutfragmetn), 0);
		coverTwice();
		assertEquals(1, loadsOnLogin());
		assertEquals(1, loadsOnLogin());
		AdapterView<?> l = openNotes();
		coverTwice();
		assertEquals(loadsOnLogin(), loadsOnLogin());
		assertEquals(1, rows(l).getCount());
	}

	/** The account page's receivers pair with its resume and pause: after a coupon exchange (its broadcast reloads the page) and a screen over the app that pauses it twice without stopping it, each is registered once. */
	@Test
	public void accountPageKeepsOneRegistrationOfEachReceiver() throws Exception {
		server.grant("student1", 0, 120);
		start();
		my(R.id.AccInformation);
		exchange(0);
		coverTwice();
		assertEquals(2, shadowOf(main.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver.getClass().getName().startsWith(AccountInfoFragment.class.getName() + "$")).count());
	}
}
