package com.jalreto.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.dialog.BuyCourseDialog;
import com.jalreto.elearning.dialog.LoginDialog;
import com.jalreto.elearning.dialog.ShareDialog;
import com.jalreto.elearning.dialog.UpcomingEventsDialog;
import com.jalreto.elearning.dialog.UpcomingEventsShareDialog;
import com.jalreto.elearning.fragment.LiveBroadCastFragment;
import com.jalreto.elearning.fragment.LivePageFragment;
import com.jalreto.elearning.fragment.UpcomingEventsInfoFragment;
import com.jalreto.elearning.util.BannerPager;
import com.jalreto.elearning.util.SharedPreferenceUtil;
import com.jalreto.elearning.view.AddNotesView;
import com.jalreto.elearning.view.CommentView;
import com.jalreto.elearning.view.MyNotesView;
import com.jalreto.elearning.view.MyQuestionView;
import com.jalreto.elearning.view.QuestionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.weibo.TencentWeibo;

/** LIVE-1..LIVE-10: the live page, a broadcast's detail, entering and watching it, the events list, sign-up, share and mail. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest extends AppTestBase {

	/** Ends the live player's 20 s heartbeat threads (their flag is static), so none posts into a later test. */
	@After
	public void endHeartbeats() {
		LivePlayActivity.flag = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(LivePlayActivity.class.getName() + "$")) t.interrupt();
			}
		}
	}

	private static View root(MainActivity main) {
		return main.getWindow().getDecorView();
	}

	private static Fragment top(MainActivity main) {
		return main.getFragmentManager().findFragmentById(R.id.fragmentlayout);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** settle() until the condition holds: on a loaded machine a request's thread may start after settle() saw none. */
	private static void until(BooleanSupplier done) {
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) settle();
	}

	private MainActivity launch(boolean loggedIn) {
		MainActivity main = launch();
		if (loggedIn) {
			login(main, "student1", "password1");
			until(() -> SharedPreferenceUtil.getInstance().contains("userid"));
		}
		return main;
	}

	/** The Live tab, logged in as student1 or not. */
	private MainActivity liveTab(boolean loggedIn) {
		MainActivity main = launch(loggedIn);
		tap(root(main), R.id.main_radio_live);
		until(() -> ((LinearLayout) top(main).getView().findViewById(R.id.livepage_points)).getChildCount() > 0);
		return main;
	}

	/** Swipes the banner pager to banner `index` and taps it: the broadcast's detail page. */
	private static LiveBroadCastFragment openBanner(MainActivity main, int index) {
		View page = top(main).getView();
		BannerPager pager = (BannerPager) page.findViewById(R.id.poster_pager);
		int cur = pager.getCurrentItem(), banners = ((LinearLayout) page.findViewById(R.id.livepage_points)).getChildCount();
		pager.setCurrentItem(cur - cur % banners + index, false);
		settle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
				break;
			}
		}
		settle();
		return (LiveBroadCastFragment) top(main);
	}

	/** Logs in, opens the live broadcast 201 and enters it: the intent that starts the player. */
	private Intent enterLive() {
		MainActivity main = liveTab(true);
		tap(openBanner(main, 0).getView(), R.id.image);
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The player on that intent, with its surface made and its stream prepared after `prepareMs` (-1: never). */
	private static LivePlayActivity play(Intent intent, int prepareMs) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, prepareMs));
		LivePlayActivity lpa = Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
		lpa.surfaceCreated(((SurfaceView) lpa.findViewById(R.id.surfaceview)).getHolder());
		settle();
		return lpa;
	}

	private static void touch(LivePlayActivity lpa) {
		lpa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		settle();
	}

	// LIVE-1: banners with their dots, and the past broadcasts' grid; a replay plays as a course.
	@Test
	public void livePageShowsBannersAndReplays() {
		MainActivity main = liveTab(true);
		View page = top(main).getView();
		assertEquals(3, ((LinearLayout) page.findViewById(R.id.livepage_points)).getChildCount());
		GridView grid = (GridView) page.findViewById(R.id.live_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("直播回放：Spring Boot", text(cell, R.id.type));
		grid.performItemClick(cell, 0, 0);
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(VideoPlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// LIVE-2 (and S12): a banner opens its broadcast, its state coloured; back leaves it and Back then asks to quit.
	@Test
	public void bannerOpensBroadcastDetail() {
		MainActivity main = liveTab(false);
		View v = openBanner(main, 0).getView();
		assertEquals("Java答疑直播", text(v, R.id.live_name));
		assertEquals("每周一次的在线答疑", text(v, R.id.info));
		assertEquals("直播详情", text(v, R.id.head_title));
		assertEquals(6, colouredFrom(v));
		tap(v, R.id.head_back);
		assertTrue(top(main) instanceof LivePageFragment);
		main.onBackPressed();
		assertEquals("确认退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// the upcoming broadcast 203 (third banner): "直播未开始" coloured
		assertEquals("UI设计直播", text(openBanner(main, 2).getView(), R.id.live_name));
		assertEquals(0, colouredFrom(top(main).getView()));
	}

	private static int colouredFrom(View detail) {
		Spanned type = (Spanned) ((TextView) detail.findViewById(R.id.type)).getText();
		ForegroundColorSpan[] spans = type.getSpans(0, type.length(), ForegroundColorSpan.class);
		return type.getSpanStart(spans[0]);
	}

	// LIVE-3: entering a live broadcast starts the player with its stream, lesson, course, name and id.
	@Test
	public void enteringLiveBroadcastStartsPlayer() {
		Intent i = enterLive();
		assertEquals(LivePlayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://live.example//live/201.mp4", i.getStringExtra("url"));
		assertEquals("l1", i.getStringExtra("resourceId"));
		assertEquals("c1", i.getStringExtra("courseId"));
		assertEquals("Java答疑直播", i.getStringExtra("name"));
		assertEquals("201", i.getStringExtra("id"));
	}

	// LIVE-3 rules: logged out -> login dialog; a course not bought -> BuyCourseDialog (301) until paid; upcoming -> tap ignored.
	@Test
	public void enteringNeedsLoginCourseAndLiveTime() {
		MainActivity main = liveTab(false);
		View free = openBanner(main, 0).getView();
		tap(free, R.id.image);
		until(() -> main.loginDialog.isShowing());
		assertTrue(main.loginDialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		login(main, "student1", "password1");
		until(() -> SharedPreferenceUtil.getInstance().contains("userid"));
		tap(free, R.id.head_back);
		View paid = openBanner(main, 1).getView();
		tap(paid, R.id.image);
		until(() -> ShadowDialog.getLatestDialog() instanceof BuyCourseDialog);
		Dialog buy = ShadowDialog.getLatestDialog();
		assertTrue(buy instanceof BuyCourseDialog && buy.isShowing());
		assertEquals("JavaScript实战", text(buy.findViewById(android.R.id.content), R.id.name));
		assertEquals("49.5元", text(buy.findViewById(android.R.id.content), R.id.price));
		assertNull(shadowOf(main).getNextStartedActivity());
		server.grantCourse("student1", "c4");
		tap(paid, R.id.image);
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("202", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
		main.getFragmentManager().popBackStackImmediate();
		tap(openBanner(main, 2).getView(), R.id.image);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// LIVE-4: the stream plays; control pauses it; a tap shows the bars; buffering info and seekbar fixed; 离开课程 leaves.
	@Test
	public void watchingTheStream() {
		LivePlayActivity lpa = play(enterLive(), 0);
		assertTrue(lpa.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.pause_pre, shadowOf(lpa.controlBn.getDrawable()).getCreatedFromResId());
		assertEquals("00:00:00/00:00:00", text(lpa.getWindow().getDecorView(), R.id.tv_info));
		assertFalse(lpa.findViewById(R.id.seekbar).isEnabled());
		tap(lpa.getWindow().getDecorView(), R.id.control);
		assertFalse(lpa.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.start_pre, shadowOf(lpa.controlBn.getDrawable()).getCreatedFromResId());
		touch(lpa);
		assertEquals(View.VISIBLE, lpa.findViewById(R.id.bottomayout).getVisibility());
		assertEquals(View.VISIBLE, lpa.findViewById(R.id.rightlayout).getVisibility());
		tap(lpa.getWindow().getDecorView(), R.id.tv_finish);
		assertTrue(lpa.isFinishing());
		// cancelling the buffering dialog of a stream that does not come leaves too
		LivePlayActivity waiting = play(lpa.getIntent(), -1);
		ShadowDialog.getLatestDialog().cancel();
		settle();
		assertTrue(waiting.isFinishing());
	}

	// LIVE-5 (and S18): the player reports the viewer online at once, and starts the 60 s service, which reports too.
	@Test
	public void viewerIsCountedOnline() {
		Intent enter = enterLive();
		ActivityController<LivePlayActivity> c = Robolectric.buildActivity(LivePlayActivity.class, enter).setup();
		for (int i = 0; i < 20 && !viewer("201", "1"); i++) settle();
		assertTrue(viewer("201", "1"));
		Intent service = shadowOf(c.get()).getNextStartedService();
		assertEquals(PlayUpatePeople.class.getName(), service.getComponent().getClassName());
		assertEquals("201", service.getStringExtra("identifier"));
		c.pause().stop().destroy();
		assertFalse(LivePlayActivity.flag);
		server.reset();
		ServiceController<PlayUpatePeople> s = Robolectric.buildService(PlayUpatePeople.class, service).create().startCommand(0, 1);
		for (int i = 0; i < 20 && server.rows("viewers").isEmpty(); i++) settle();
		assertEquals("201", server.rows("viewers").get(0).getString("broadcastId"));
		s.destroy();
	}

	private static boolean viewer(String broadcast, String viewer) {
		for (JSONObject v : server.rows("viewers")) {
			if (broadcast.equals(v.getString("broadcastId")) && viewer.equals(v.getString("viewer"))) return true;
		}
		return false;
	}

	// The player's panels (VIDEO jobs' code, type 1), each opened from the live player; S11: after sharing, taps still toggle the bars.
	@Test
	public void playerPanelsOpen() {
		LivePlayActivity lpa = play(enterLive(), 0);
		View decor = lpa.getWindow().getDecorView();
		tap(decor, R.id.bn_share);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog);
		tap(share.getWindow().getDecorView(), R.id.tencent);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Platform.shared.get(Platform.shared.size() - 1).getText().startsWith("我正在观看翰林培训Java答疑直播直播"));
		touch(lpa);
		assertEquals(View.VISIBLE, lpa.findViewById(R.id.bottomayout).getVisibility());
		LinearLayout panels = (LinearLayout) lpa.findViewById(R.id.livepalay_view);
		int[] buttons = { R.id.tv_comment, R.id.tv_question, R.id.tv_addnote, R.id.bn_mynote, R.id.bn_myquestion };
		Class<?>[] views = { CommentView.class, QuestionView.class, AddNotesView.class, MyNotesView.class, MyQuestionView.class };
		for (int i = 0; i < buttons.length; i++) {
			tap(decor, buttons[i]);
			View panel = panels.getChildAt(panels.getChildCount() - 1);
			assertTrue(views[i].isInstance(panel));
			assertEquals(View.VISIBLE, panels.getVisibility());
			tap(panel, R.id.back);
		}
	}

	// ---- events

	private MainActivity eventsTab(boolean loggedIn) {
		MainActivity main = launch(loggedIn);
		tap(root(main), R.id.main_radio_activities);
		until(() -> rowCount(main) > 0);
		return main;
	}

	/** Row i of the events list, as the list's adapter makes it. */
	private static View row(MainActivity main, int i) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.upcoming_events_list)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static int rowCount(MainActivity main) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.upcoming_events_list)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	// LIVE-6: the events with seats, teacher, times, place and the sign label of each state.
	@Test
	public void eventsListShowsRows() {
		MainActivity main = eventsTab(false);
		assertEquals(3, rowCount(main));
		View r = row(main, 0);
		assertEquals("活动名称：Java开发训练营", text(r, R.id.Activities_title));
		assertEquals("剩余名额18人，已有12人报名", text(r, R.id.Activities_number));
		assertEquals("张老师", text(r, R.id.teacher));
		assertEquals("2099-03-01 09:00", text(r, R.id.Activities_start_time));
		assertEquals("2099-02-20 18:00", text(r, R.id.Activities_stop_time));
		assertEquals("成都教学中心", text(r, R.id.Activities_addrs));
		assertEquals("未开始报名", text(r, R.id.upcoming_events_list_sign));
		assertEquals("过期", text(row(main, 1), R.id.upcoming_events_list_sign));
		assertEquals("已满", text(row(main, 2), R.id.upcoming_events_list_sign));
	}

	// LIVE-7 (and S12): a row opens its detail when logged in (else the login dialog); back leaves, Back then asks to quit.
	@Test
	public void eventDetailOpens() {
		MainActivity main = eventsTab(false);
		row(main, 0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		main = eventsTab(true);
		row(main, 0).performClick();
		settle();
		View v = top(main).getView();
		assertTrue(top(main) instanceof UpcomingEventsInfoFragment);
		assertEquals("活动名称：Java开发训练营", text(v, R.id.Activities_details_title));
		assertEquals("剩余名额18人，已有12人报名", text(v, R.id.Activities_detail_number));
		assertEquals("未开始报名", text(v, R.id.upcoming_details_list_sign));
		assertEquals("<p>四周集中训练。</p>", shadowOf((WebView) v.findViewById(R.id.details_introduction)).getLastLoadDataWithBaseURL().data);
		tap(v, R.id.head_back);
		assertFalse(top(main) instanceof UpcomingEventsInfoFragment);
		main.onBackPressed();
		assertEquals("确认退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static UpcomingEventsDialog fill(String name, String major, String phone, String email, String work) {
		UpcomingEventsDialog d = (UpcomingEventsDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.upcoming_events_name)).setText(name);
		((EditText) d.findViewById(R.id.upcoming_events_major)).setText(major);
		((EditText) d.findViewById(R.id.upcoming_events_phone)).setText(phone);
		((EditText) d.findViewById(R.id.upcoming_events_email)).setText(email);
		((EditText) d.findViewById(R.id.upcoming_events_work)).setText(work);
		tap(d.getWindow().getDecorView(), R.id.upcoming_events_ok);
		return d;
	}

	// LIVE-8: signing up from a row: stored, toast, dialog closed, list reloaded with one seat fewer.
	@Test
	public void signUpFromList() {
		MainActivity main = eventsTab(false);
		tap(row(main, 0), R.id.upcoming_events_list_sign);
		assertEquals("活动名称：Java开发训练营", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.upcoming_events_title));
		UpcomingEventsDialog d = fill("张三", "软件工程", "13800138000", "zs@example.com", "开发");
		until(() -> text(row(main, 0), R.id.Activities_number).contains("17"));
		assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		List<JSONObject> rows = server.rows("signups");
		assertEquals("301", rows.get(0).getString("eventId"));
		assertEquals("zs@example.com", rows.get(0).getString("email"));
		assertEquals("剩余名额17人，已有13人报名", text(row(main, 0), R.id.Activities_number));
	}

	// LIVE-8 rules: empty and malformed fields; a passed deadline or no seats (row and detail); the server refusing a second sign-up.
	@Test
	public void signUpRules() {
		MainActivity main = eventsTab(true);
		tap(row(main, 0), R.id.upcoming_events_list_sign);
		UpcomingEventsDialog d = fill("", "软件工程", "13800138000", "zs@example.com", "开发");
		assertEquals("姓名不能为空", ((EditText) d.findViewById(R.id.upcoming_events_name)).getError().toString());
		fill("张三", "软件工程", "12345", "zs@example.com", "开发");
		assertEquals("您输入的手机号码不合法", ((EditText) d.findViewById(R.id.upcoming_events_phone)).getError().toString());
		fill("张三", "软件工程", "13800138000", "zs@", "开发");
		assertEquals("您输入的邮箱不合法", ((EditText) d.findViewById(R.id.upcoming_events_email)).getError().toString());
		assertTrue(d.isShowing() && server.rows("signups").isEmpty());
		tap(row(main, 1), R.id.upcoming_events_list_sign);
		assertEquals("报名已经截止", ShadowToast.getTextOfLatestToast());
		tap(row(main, 2), R.id.upcoming_events_list_sign);
		assertEquals("报名人数已满", ShadowToast.getTextOfLatestToast());
		row(main, 2).performClick();
		settle();
		tap(top(main).getView(), R.id.upcoming_details_list_sign);
		assertEquals("报名人数已满", ShadowToast.getTextOfLatestToast());
		tap(top(main).getView(), R.id.head_back);
		row(main, 1).performClick();
		settle();
		tap(top(main).getView(), R.id.upcoming_details_list_sign);
		assertEquals("报名已经结束", ShadowToast.getTextOfLatestToast());
		tap(top(main).getView(), R.id.head_back);
		// the detail's sign button of an open event signs up once; the same e-mail again is refused
		for (int i = 0; i < 2; i++) {
			row(main, 0).performClick();
			settle();
			tap(top(main).getView(), R.id.upcoming_details_list_sign);
			UpcomingEventsDialog sent = fill("张三", "软件工程", "13800138000", "zs@example.com", "开发");
			until(() -> !sent.isShowing());
			assertFalse(sent.isShowing());
			tap(top(main).getView(), R.id.head_back);
		}
		assertEquals("该邮箱已报名", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.rows("signups").size());
	}

	// LIVE-9: sharing an event to Tencent Weibo and to Renren from its row.
	@Test
	public void shareEvent() {
		MainActivity main = eventsTab(false);
		int[] targets = { R.id.upcoming_events_share_tencent, R.id.upcoming_events_share_renren };
		for (int target : targets) {
			tap(row(main, 0), R.id.upcoming_events_list_share);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof UpcomingEventsShareDialog);
			tap(d.getWindow().getDecorView(), target);
			assertFalse(d.isShowing());
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		Platform.ShareParams tencent = Platform.shared.get(Platform.shared.size() - 2);
		assertEquals(TencentWeibo.NAME, tencent.getPlatform());
		assertTrue(tencent.getText().startsWith("Java开发训练营\n\n培训讲师：张老师"));
		assertEquals("分享到人人网", Platform.shared.get(Platform.shared.size() - 1).getTitle());
	}

	// LIVE-10: e-mailing an event from its row opens the mail chooser with subject and text.
	@Test
	public void mailEvent() {
		MainActivity main = eventsTab(false);
		tap(row(main, 0), R.id.upcoming_events_list_email);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:请输入收件人", mail.getData().toString());
		assertEquals("示例培训开班信息", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("活动名称：Java开发训练营\n\n讲师：张老师"));
	}

	/** The threads running the live player's heartbeat now. */
	private static List<Thread> heartbeats() {
		List<Thread> out = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().startsWith(LivePlayActivity.class.getName() + "$")) {
					out.add(t.getKey());
					break;
				}
			}
		}
		return out;
	}

	// LIVE-5 and the notes panel: a quick app switch (back within the heartbeat's 20 s) with my notes open
	// leaves one heartbeat thread, and the notes drive the player rebuilt on the new surface.
	@Test
	public void quickAppSwitchWithNotesOpen() throws Exception {
		List<Thread> before = heartbeats();
		Intent enter = enterLive();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user's taps put the player in touch mode
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<LivePlayActivity> c = Robolectric.buildActivity(LivePlayActivity.class, enter).setup();
		LivePlayActivity lpa = c.get();
		SurfaceHolder surface = ((SurfaceView) lpa.findViewById(R.id.surfaceview)).getHolder();
		lpa.surfaceCreated(surface);
		settle();
		View decor = lpa.getWindow().getDecorView();
		tap(decor, R.id.tv_addnote);
		((EditText) decor.findViewById(R.id.editview)).setText("看这里");
		tap(decor, R.id.save);
		tap(decor, R.id.bn_mynote);
		List<Thread> first = heartbeats();
		first.removeAll(before);
		assertEquals(1, first.size());
		c.pause().stop().restart().start().resume();
		lpa.surfaceCreated(surface); // the host makes the surface again
		settle();
		first.get(0).join(5000);
		assertFalse(first.get(0).isAlive());
		tap(decor, R.id.control);
		assertFalse(lpa.mMediaPlayer.isPlaying());
		ListView notes = ((PullToRefreshListView) ((LinearLayout) lpa.findViewById(R.id.livepalay_view)).getChildAt(0)
				.findViewById(R.id.listview)).getRefreshableView();
		View note = ((HeaderViewListAdapter) notes.getAdapter()).getWrappedAdapter().getView(0, null, notes);
		note.findViewById(R.id.play).performClick();
		assertTrue(lpa.mMediaPlayer.isPlaying());
	}

	// LIVE-5 (S18): the service started again while it runs keeps its one task a minute; restarted by the
	// system with no intent, it stops.
	@Test
	public void onlineServiceStartedAgainOrRestarted() {
		launch();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PlayUpatePeople.class).putExtra("identifier", "201");
		ServiceController<PlayUpatePeople> s = Robolectric.buildService(PlayUpatePeople.class, start).create().startCommand(0, 1);
		until(() -> !server.rows("viewers").isEmpty());
		assertFalse(server.rows("viewers").isEmpty());
		server.clear("viewers");
		s.startCommand(0, 2);
		until(() -> !server.rows("viewers").isEmpty());
		assertTrue(server.rows("viewers").isEmpty());
		s.destroy();
		PlayUpatePeople restarted = Robolectric.buildService(PlayUpatePeople.class).create().get();
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	// Back (the device's) from an event's detail: the list hears the Back broadcast with one receiver still, and Back then asks to quit.
	@Test
	public void backFromEventDetailKeepsOneReceiver() {
		MainActivity main = eventsTab(true);
		row(main, 0).performClick();
		settle();
		main.onBackPressed();
		settle();
		assertEquals(1, shadowOf(main.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.intentFilter.hasAction("com.elearning.com.back")).count());
		main.onBackPressed();
		assertEquals("确认退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
