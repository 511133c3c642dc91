/*
 * Plays courses and buys a locked one, starting from the home grid through VideoPlayerBase's
 * helpers. After a course opens, the player activity in p is checked: its resourcesID, its
 * MediaPlayer's data source, position and playing state, its control icons, and the rows the
 * server records for watching, orders and favourites. Dialogs are read as the latest one
 * Robolectric recorded, so each check follows the action that shows the dialog. Native graphics
 * mode draws views with real rendering for the screenshot calls.
 */
package com.jalreto.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalreto.elearning.dialog.BuyCourseDialog;
import com.jalreto.elearning.dialog.VideoAgeainCollectSuccessDialog;
import com.jalreto.elearning.dialog.VideoCollectSuccessDialog;
import com.jalreto.elearning.dialog.VideoCompleteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import cn.sharesdk.framework.Platform;

/** Playing a course (VIDEO-1..8) and buying a locked one, from the home grid; the panels are in VideoPanelsTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobsTest extends VideoPlayerBase {
	@Test
	public void video1_opensCourseAndPlaysFirstLesson() throws Exception {
		open("Java入门");
		// The first lesson, l1, plays from the HOST address, and the control shows the pause icon
		// while it plays. Opening the course adds one watched row.
		assertEquals("l1", p.resourcesID);
		assertEquals(DataSource.toDataSource(HOST + "video/c1/l1.mp4"), shadowOf(p.mMediaPlayer).getDataSource());
		assertTrue(p.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.pause_pre, image(p.findViewById(R.id.control)));
		assertEquals(1, server.rows("watched").size());
		tap(root(), R.id.finish);
		assertTrue(p.isFinishing());
	}

	@Test
	public void video1_loggedOutAsksForLogin() {
		// With no user, tapping the course shows the login toast and dialog, and no activity
		// starts.
		tapCourse(null, "Java入门");
		assertEquals("请先登录！", toast());
		assertTrue(main.loginDialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void video2_resumesAtSavedProgress() {
		open("Java入门"); // lesson 1 of 3 opened: 33%
		leavePlayer();
		View r = main.getWindow().getDecorView();
		tap(r, R.id.main_radio_myself_home);
		tap(r, R.id.myCourse);
		View row = row((AdapterView<?>) ((PullToRefreshBase<?>) r.findViewById(R.id.my_course_gridview)).getRefreshableView(), "Java入门");
		assertTrue(shows(row, "继续学习"));
		row.findViewById(R.id.my_course_num).performClick();
		settle();
		player();
		int at = p.mMediaPlayer.getCurrentPosition();
		// The lesson is 600000 ms, and 600000 / 100 * 33 = 198000 in integer arithmetic. Playback
		// must resume at or after that point and before 199000, which leaves under a second of
		// play.
		assertTrue("at " + at, at >= 600000 / 100 * 33 && at < 199000);
	}

	@Test
	public void buy_refusedWithoutBalance() throws Exception {
		tapCourse("student1", "Java进阶");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof BuyCourseDialog);
		View v = d.getWindow().getDecorView();
		// The buy dialog shows the course name, its price and balances of zero gold and zero
		// points.
		assertTrue(shows(v, "Java进阶") && shows(v, "99元") && shows(v, "0金币") && shows(v, "0积分"));
		screenshot(v, "video_buy_course");
		// Each payment option is tried in turn after its selector is tapped: gold, points, then
		// the unsupported option. Each is refused and no order row is written.
		tapIn(d, R.id.bn);
		assertEquals("金币不足", toast());
		tapIn(d, R.id.pay_jifen);
		tapIn(d, R.id.bn);
		assertEquals("积分不足", toast());
		tapIn(d, R.id.pay_zhifubao1);
		tapIn(d, R.id.bn);
		assertEquals("暂不支持支付宝支付", toast());
		assertTrue(server.rows("orders").isEmpty());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void buy_withGoldThenPlays() {
		// 100 gold pays the 99 price, leaving 100 - 99 = 1 gold in the users row. The bought
		// course then plays its first lesson, l4.
		server.grant("student1", 100, 0);
		tapCourse("student1", "Java进阶");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(shows(d.getWindow().getDecorView(), "100金币"));
		tapIn(d, R.id.bn);
		assertEquals("购买成功！", toast());
		assertEquals("c2", server.rows("orders").get(0).getString("courseId"));
		assertEquals(1, server.rows("users").get(0).getIntValue("gold"));
		player();
		assertEquals("l4", p.resourcesID);
		assertTrue(p.mMediaPlayer.isPlaying());
	}

	@Test
	public void video3_controlsPlayback() throws Exception {
		open("Java入门");
		// A touch down on the player shows the bottom control bar.
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertEquals(View.VISIBLE, p.findViewById(R.id.bottomayout).getVisibility());
		play(600);
		screenshot(root(), "video_player");
		tap(root(), R.id.control);
		assertFalse(p.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.start_pre, image(p.findViewById(R.id.control)));
		tap(root(), R.id.control);
		assertTrue(p.mMediaPlayer.isPlaying());
		SeekBar bar = (SeekBar) p.findViewById(R.id.seekbar);
		// Setting 120000 ms and ending the drag seeks there. A buffering dialog shows until work
		// settles, then the time reads 00:02:0x of 00:10:00.
		bar.setProgress(120000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> text(R.id.tv_info).matches("00:02:0\\d/00:10:00"));
		// cancelling the buffering dialog leaves the player
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Cancelling the buffering dialog, not letting it close on its own, finishes the player.
		ShadowDialog.getLatestDialog().cancel();
		settle();
		assertTrue(p.isFinishing());
	}

	@Test
	public void video4_followsKeyPoints() {
		open("Java入门");
		// At 310000 ms the key point's text shows. The key-point button then jumps back to 300000
		// ms.
		play(310000);
		waitFor(() -> text(R.id.tv_desc).equals("安装JDK"));
		tap(root(), R.id.timenote);
		assertEquals(300000, p.mMediaPlayer.getCurrentPosition());
	}

	@Test
	public void video4_lessonWithoutKeyPoints() {
		open("UI设计基础");
		tap(root(), R.id.timenote);
		// A lesson with no key points answers the button with a toast instead of seeking.
		assertEquals("未设置节点1", toast());
	}

	@Test
	public void video5_switchesLesson() {
		open("Java入门");
		tap(root(), R.id.resources);
		assertEquals(View.VISIBLE, p.findViewById(R.id.bottom2).getVisibility());
		// Picking the second lesson switches resourcesID to l2 and plays it from the HOST2
		// address, with that lesson's key point text.
		clickRow(list(R.id.resourcegrid), "第2课 变量与类型");
		assertEquals("l2", p.resourcesID);
		assertEquals(DataSource.toDataSource(HOST2 + "video/c1/l2.mp4"), shadowOf(p.mMediaPlayer).getDataSource());
		assertTrue(p.mMediaPlayer.isPlaying());
		waitFor(() -> text(R.id.tv_desc).equals("基本类型"));
		tap(root(), R.id.backtobottom1);
		assertEquals(View.VISIBLE, p.findViewById(R.id.bottom1).getVisibility());
	}

	@Test
	public void video6_goesOnToNextLessonUntilTheLast() {
		open("Java入门");
		// Finishing l1 and l2 each shows a completion dialog whose next button starts the
		// following lesson.
		for (String next : new String[] {"l2", "l3"}) {
			play(600000);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof VideoCompleteDialog && d.isShowing());
			tapIn(d, R.id.next);
			assertEquals(next, p.resourcesID);
			assertTrue(p.mMediaPlayer.isPlaying());
		}
		Dialog last = ShadowDialog.getLatestDialog();
		// Finishing the last lesson, l3, shows no new dialog: the latest dialog is still the one
		// seen before.
		play(600000);
		assertEquals(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void video7_favouritesCourse() {
		open("Java入门");
		// The first favourite adds a c1 row and shows the success dialog. A second tap shows the
		// already-favourited dialog and adds no row.
		tap(root(), R.id.bn2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof VideoCollectSuccessDialog);
		assertEquals("c1", server.rows("favourites").get(0).getString("courseId"));
		tapIn(ShadowDialog.getLatestDialog(), R.id.bottom);
		tap(root(), R.id.bn2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof VideoAgeainCollectSuccessDialog);
		assertEquals(1, server.rows("favourites").size());
	}

	@Test
	public void video8_sharesWhatIsPlaying() {
		open("Java入门");
		tap(root(), R.id.bn1);
		// The share text is the newest entry in Platform.shared. It joins a fixed phrase, the
		// playing lesson's title and a link.
		tapIn(ShadowDialog.getLatestDialog(), R.id.tencent);
		assertEquals("分享成功", toast());
		Platform.ShareParams sp = Platform.shared.get(Platform.shared.size() - 1);
		assertEquals("我正在观看示例学院第1课 环境搭建http://elearning.example/", sp.getText());
	}
}
