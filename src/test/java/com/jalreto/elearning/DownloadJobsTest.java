/*
 * Exercises the app's download feature under Robolectric: the lesson list in the player's download
 * panel, the Downloader threads run by the application's DownManager, the Downloads page under the
 * 我的 tab, course deletion, playback of a downloaded file and the XOR lock on finished files. Each
 * test reaches the player through openPlayer or queueCourse, which logs in and taps the first
 * course. Background threads are awaited with join plus polling loops that keep idling the main
 * looper, since results and locking are posted there. Expected file contents are fetched from the
 * test server by served and passed through locked. Players a test opens are tracked in players, so
 * leavePlayers can tear down any that leave did not.
 */
package com.jalreto.elearning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.jalreto.elearning.download.DownManager;
import com.jalreto.elearning.download.Downloader;
import com.jalreto.elearning.download.TaskInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DOWN-1..7: the player's download list, the engine, the Downloads page, deleting, playing and the file lock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadJobsTest extends AppTestBase {
	/**
	 * Set by openPlayer and read by downloadsPage() and the intent checks, so openPlayer or
	 * queueCourse must run before those helpers.
	 */
	private MainActivity main;
	/**
	 * Every data source handed to the shadow media player, in order; tests compare the last entry
	 * to tell whether a local file path or a stream URL was played.
	 */
	private final List<DataSource> played = new ArrayList<>();
	/**
	 * Player controllers still open: player adds each one, leave removes it, and leavePlayers ends
	 * whatever remains after the test.
	 */
	private final List<ActivityController<VideoPlayActivity>> players = new ArrayList<>();

	/**
	 * Registered before each test so that any source, file or URL, prepares with a 600000 ms
	 * duration instead of failing, and is recorded in played.
	 */
	@Before
	public void media() {
		// the host's part: every stream or file the app opens holds a 10-minute video
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
	}

	@After
	public void leavePlayers() {
		// Ends the lifecycle of players the test did not leave, so none stays alive into the next
		// test.
		for (ActivityController<VideoPlayActivity> c : players) {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void down1_playerListsTheCourseLessonsForDownload() throws Exception {
		ActivityController<VideoPlayActivity> vpa = openPlayer();
		AbsListView list = panel(vpa.get());
		assertEquals(3, list.getCount());
		assertEquals("第1课 环境搭建", label(row(list, 0), R.id.name));
		assertEquals("下载", label(row(list, 2), R.id.start));
		screenshot(vpa.get().getWindow().getDecorView(), "down_panel");
		// Opening the panel already created one TaskInfo per lesson, keyed by lesson id, with stat
		// 1, a URL under the course's video path and a target file under Elearning/Download.
		TaskInfo t = dm().mDb.get("l3");
		assertEquals(1, t.getStat());
		assertEquals("http://learning.example//video/c1/l3.mp4", t.getTaskUrl());
		assertEquals(file("l3").getPath(), t.getFilePath());
		assertEquals("Java入门", t.getCourseName());
		assertEquals("c1", t.getCourseId());
		// reopened: the rows come from the database, none twice
		tap(vpa.get().getWindow().getDecorView(), R.id.back);
		// Three rows in the rebuilt panel and three in the whole database, so reopening did not
		// insert the lessons again.
		assertEquals(3, panel(vpa.get()).getCount());
		assertEquals(3, dm().mDb.query().size());
	}

	@Test
	public void down7_engineWritesTheFileAndResumesWithRange() throws Exception {
		AbsListView list = panel(openPlayer().get());
		// Seeds a 1000-byte .temp for l2 holding the server's own first 1000 bytes, so the
		// download must continue from byte 1000 and append only the rest.
		Files.createDirectories(file("l2").toPath().getParent());
		Files.write(new File(file("l2") + ".temp").toPath(), Arrays.copyOf(served("l2"), 1000));
		View first = row(list, 0);
		// The tap sets stat 3 and the label 下载中 at once, before the thread has finished.
		first.findViewById(R.id.start).performClick();
		assertEquals(3, dm().mDb.get("l1").getStat());
		assertEquals("下载中", label(first, R.id.start));
		finish("l1");
		row(list, 1).findViewById(R.id.start).performClick();
		finish("l2");
		for (String id : new String[] { "l1", "l2" }) {
			// whole (a resumed 200 would append past 64 KiB), renamed from .temp, first 56 bytes XORed, stat 8 "lock"
			assertArrayEquals(locked(served(id)), Files.readAllBytes(file(id).toPath()));
			assertFalse(new File(file(id) + ".temp").exists());
			assertEquals(8, dm().mDb.get(id).getStat());
			assertEquals("lock", dm().mDb.get(id).getDownUser());
		}
		// S6: a tap on the stale "下载中" of the finished task starts it again instead of marking it paused
		row(list, 0).findViewById(R.id.start).performClick();
		assertEquals(3, dm().mDb.get("l1").getStat());
		finish("l1");
		assertEquals(8, dm().mDb.get("l1").getStat());
		assertArrayEquals(locked(served("l1")), Files.readAllBytes(file("l1").toPath()));
	}

	@Test
	public void down2_startAndPauseFromTheDownloadsPage() throws Exception {
		queueCourse();
		ExpandableListView list = downloadsPage();
		TextView flag = (TextView) child(list, 0, 0).findViewById(R.id.download_video_flag);
		assertEquals("未添加", flag.getText().toString());
		flag.performClick();
		assertEquals("下载中", flag.getText().toString());
		assertEquals(3, dm().mDb.get("l1").getStat());
		// Taken before pausing because afterwards findThreadById reports false, yet the thread may
		// still be running and has to be joined.
		Downloader running = dm().getThreadById("l1");
		flag.performClick();
		assertEquals("已暂停", flag.getText().toString());
		assertEquals(2, dm().mDb.get("l1").getStat());
		assertFalse(dm().findThreadById("l1"));
		running.join(30000);
		settle();
		// a pause may have come after the last byte: then the finished file is still locked
		if (dm().mDb.get("l1").getStat() == 8) {
			awaitBytes(file("l1"), locked(served("l1")));
		}
	}

	@Test
	public void down3_downloadsPageGroupsByCourse() throws Exception {
		// Before any lesson is queued the empty marker download_no is visible.
		assertEquals(View.VISIBLE, downloadsPage(launch()).getRootView().findViewById(R.id.download_no).getVisibility());
		queueCourse("l1");
		ExpandableListView list = downloadsPage();
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Java入门", list.getExpandableListAdapter().getGroup(0));
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
		// Lesson 1, finished by queueCourse, shows 下载完成 and its flag is disabled.
		View done = child(list, 0, 0);
		assertEquals("第1课 环境搭建", label(done, R.id.download_video_name));
		assertEquals("下载完成", label(done, R.id.download_video_flag));
		assertFalse(done.findViewById(R.id.download_video_flag).isEnabled());
		assertEquals("未添加", label(child(list, 0, 1), R.id.download_video_flag));
		screenshot(main.getWindow().getDecorView(), "down_page");
		// S8: the view that showed a finished task, handed back for another row, is enabled again
		View reused = list.getExpandableListAdapter().getChildView(0, 2, true, done, list);
		assertEquals("未添加", label(reused, R.id.download_video_flag));
		assertTrue(reused.findViewById(R.id.download_video_flag).isEnabled());
	}

	@Test
	public void down4_deleteACourseDownloads() throws Exception {
		queueCourse("l1");
		// A partial .temp for l2 sits beside the finished l1, so deleting the course has to remove
		// both kinds of file.
		File partial = new File(file("l2") + ".temp");
		Files.write(partial.toPath(), Arrays.copyOf(served("l2"), 1000));
		ExpandableListView list = downloadsPage();
		// With nothing expanded, child 0 of the list is the course's group header.
		View group = list.getChildAt(0);
		group.findViewById(R.id.download_courses_flag).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除？", shadowOf(ask).getMessage().toString());
		// Cancelling must leave all three tasks in place.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(3, dm().mDb.query().size());
		group.findViewById(R.id.download_courses_flag).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion reports through a toast; the loop idles the main looper for up to 30 s until
		// 删除成功 appears.
		for (long end = System.nanoTime() + 30_000_000_000L; !"删除成功".equals(ShadowToast.getTextOfLatestToast())
				&& System.nanoTime() < end;) {
			idle();
		}
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dm().mDb.query().size());
		assertFalse(file("l1").exists());
		assertFalse(partial.exists()); // S5
		assertEquals(0, list.getExpandableListAdapter().getGroupCount()); // S7
		assertEquals(0, list.getCount());
		// After a fresh layout pass the list holds no child views at all.
		layout(list);
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void down5_playADownloadedLessonFromTheDownloadsPage() throws Exception {
		queueCourse("l2");
		ExpandableListView list = downloadsPage();
		// Child 1 is l2, finished by queueCourse; its play button starts the player with the local
		// path in url_downloaded.
		child(list, 0, 1).findViewById(R.id.download_video_play).performClick();
		settle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("l2", intent.getStringExtra("id"));
		assertEquals(file("l2").getPath(), intent.getStringExtra("url_downloaded"));
		ActivityController<VideoPlayActivity> vpa = player(intent);
		// The player opened the local file, not a URL.
		assertEquals(DataSource.toDataSource(file("l2").getPath()), played.get(played.size() - 1));
		leave(vpa);
		// the file gone from storage: the lesson streams again
		Files.delete(file("l2").toPath());
		child(list, 0, 1).findViewById(R.id.download_video_play).performClick();
		settle();
		intent = shadowOf(main).getNextStartedActivity();
		assertNull(intent.getStringExtra("url_downloaded"));
		player(intent);
		assertEquals(DataSource.toDataSource("http://e.elearning.example//video/c1/l2.mp4"), played.get(played.size() - 1));
	}

	@Test
	public void down6_fileUnlockedWhilePlayedAndLockedAfter() throws Exception {
		queueCourse("l1");
		ExpandableListView list = downloadsPage();
		child(list, 0, 0).findViewById(R.id.download_video_play).performClick();
		settle();
		// While the lesson is being opened the file is restored to the served bytes and the task
		// is marked unlock.
		assertArrayEquals(served("l1"), Files.readAllBytes(file("l1").toPath()));
		assertEquals("unlock", dm().mDb.get("l1").getDownUser());
		ActivityController<VideoPlayActivity> vpa = player(shadowOf(main).getNextStartedActivity());
		leave(vpa);
		// Leaving the player XORs the first 56 bytes again and marks the task lock.
		assertArrayEquals(locked(served("l1")), Files.readAllBytes(file("l1").toPath()));
		assertEquals("lock", dm().mDb.get("l1").getDownUser());
		// switching to another lesson locks the one left
		child(list, 0, 0).findViewById(R.id.download_video_play).performClick();
		settle();
		vpa = player(shadowOf(main).getNextStartedActivity());
		View root = vpa.get().getWindow().getDecorView();
		// Opens the resources grid and taps its second item, so the player switches to l2 without
		// closing.
		tap(root, R.id.resources);
		row((GridView) root.findViewById(R.id.resourcegrid), 1).performClick();
		settle();
		assertArrayEquals(locked(served("l1")), Files.readAllBytes(file("l1").toPath()));
		assertEquals("lock", dm().mDb.get("l1").getDownUser());
		assertEquals(DataSource.toDataSource("http://elearning.example//video/c1/l2.mp4"), played.get(played.size() - 1));
	}

	@Test
	public void down8_listLaidOutWhileACourseIsDeleted() throws Exception {
		queueCourse("l1");
		ExpandableListView list = downloadsPage();
		list.getChildAt(0).findViewById(R.id.download_courses_flag).performClick();
		// Lets the dialog show before its positive button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the button's click: the deleting thread starts
		// Polls the database rather than the toast, because the main looper is deliberately left
		// unrun here and the delete result stays queued on it.
		for (long end = System.nanoTime() + 30_000_000_000L; dm().mDb.query().size() > 0 && System.nanoTime() < end;) {
			Thread.sleep(20);
		}
		// Extra time after the rows disappear, before the layout pass is forced.
		Thread.sleep(300);
		// a layout pass before the result reaches the main thread finds the groups the list was told of
		list.requestLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 1200);
		// One child, the course group header, is still laid out because the adapter has not yet
		// received the result.
		assertEquals(1, list.getChildCount());
		// Once the looper delivers the result, the toast shows and a new layout leaves no
		// children.
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		layout(list);
		assertEquals(0, list.getChildCount());
	}

	/** Logs in, taps Java入门 on the first page and starts the player the app asked for. */
	private ActivityController<VideoPlayActivity> openPlayer() throws Exception {
		main = launch();
		login(main, "student1", "password1");
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// Lets the app's requests finish so that the player's intent has been issued.
		settle();
		return player(shadowOf(main).getNextStartedActivity());
	}

	/** Starts the player with the app's intent and gives it its surface (the host's part). */
	private ActivityController<VideoPlayActivity> player(Intent intent) {
		ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
		players.add(c);
		// The fake holder does not call its callbacks by itself, so surfaceCreated is invoked by
		// hand on each.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow
				.extract((SurfaceView) c.get().findViewById(R.id.surfaceview))).getFakeSurfaceHolder();
		// Iterates a copy so that a callback adding or removing callbacks does not disturb the
		// loop.
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		settle();
		return c;
	}

	/** The player's download panel (bn4) and its list, once every lesson has answered. */
	private AbsListView panel(Activity vpa) {
		tap(vpa.getWindow().getDecorView(), R.id.bn4);
		// The panel view holds the download layout as its first child, and the list lives inside
		// that child.
		ViewGroup panel = (ViewGroup) vpa.findViewById(R.id.view);
		return (AbsListView) panel.getChildAt(0).findViewById(R.id.list);
	}

	/** Puts Java入门's lessons on the download list from the player, downloads the given ones, leaves the player. */
	private void queueCourse(String... download) throws Exception {
		ActivityController<VideoPlayActivity> vpa = openPlayer();
		AbsListView list = panel(vpa.get());
		for (String id : download) {
			// Lesson ids map to rows: "l2" gives substring "2", minus 1, row 1.
			row(list, Integer.parseInt(id.substring(1)) - 1).findViewById(R.id.start).performClick();
			finish(id);
		}
		leave(vpa);
	}

	private void leave(ActivityController<VideoPlayActivity> vpa) {
		// Removed first so leavePlayers does not destroy the same controller a second time.
		players.remove(vpa);
		vpa.pause().stop().destroy();
		settle();
	}

	private ExpandableListView downloadsPage() {
		return downloadsPage(main);
	}

	/** Tab 我的, then 下载 in its menu. */
	private static ExpandableListView downloadsPage(MainActivity main) {
		View root = main.getWindow().getDecorView();
		tap(root, R.id.main_radio_myself_home);
		tap(root, R.id.myDowblobe);
		ExpandableListView list = (ExpandableListView) root.findViewById(R.id.download_explist);
		// Lays the list out so that its rows exist as child views before callers read them.
		layout(list);
		return list;
	}

	/**
	 * Expanding changes flat positions, so layout runs before converting; with group 0 expanded,
	 * header at flat 0, child 1 is flat 2, minus the first visible position gives the child index.
	 */
	private static View child(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		layout(list);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/**
	 * Only visible rows have views, so the position is offset by the first visible one; a row off
	 * screen gives null.
	 */
	private static View row(AbsListView list, int position) {
		layout(list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Idles first so adapter changes posted to the looper are applied, then measures and lays out
	 * at the view's size, or 800×1200 if it was never sized, but only when unsized or asking for
	 * layout.
	 */
	private static void layout(View v) {
		idle();
		if (v.getWidth() == 0 || v.isLayoutRequested()) {
			int w = v.getWidth() > 0 ? v.getWidth() : 800, h = v.getHeight() > 0 ? v.getHeight() : 1200;
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			v.layout(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
		}
	}

	private static String label(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The DownManager held by the application; tests read its mDb directly for task state.
	 */
	private static DownManager dm() {
		return ((ElearningApplication) RuntimeEnvironment.getApplication()).getmDownManager();
	}

	/**
	 * Where the app writes a finished lesson, e.g. l2 becomes <external
	 * storage>/Elearning/Download/l2.mp4; a partial sits beside it with .temp appended.
	 */
	private static File file(String lesson) {
		return new File(Environment.getExternalStorageDirectory() + "/Elearning/Download/" + lesson + ".mp4");
	}

	/** A Java入门 lesson file as the replacement server holds it. */
	private static byte[] served(String lesson) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/video/c1/" + lesson + ".mp4").openStream()) {
			return in.readAllBytes();
		}
	}

	/** The same bytes as the app locks them: the first 56 XORed with their index. */
	private static byte[] locked(byte[] plain) {
		byte[] b = plain.clone();
		for (int i = 0; i < 56; i++) {
			b[i] ^= i;
		}
		return b;
	}

	/** Waits for a started download's thread, its result on the main looper, and the locking that follows it. */
	private static void finish(String lesson) throws Exception {
		Downloader d = dm().getThreadById(lesson);
		// Without a thread to join, only the looper and the file are waited on.
		if (d != null) {
			d.join(30000);
		}
		settle();
		awaitBytes(file(lesson), locked(served(lesson)));
	}

	/**
	 * Polls for up to 30 s, idling the main looper between reads since the rename and lock follow
	 * work posted there; after a timeout the assert shows the mismatch, or a missing file fails on
	 * the read.
	 */
	private static void awaitBytes(File f, byte[] want) throws Exception {
		for (long end = System.nanoTime() + 30_000_000_000L; !(f.exists() && Arrays.equals(want, Files.readAllBytes(f.toPath())))
				&& System.nanoTime() < end;) {
			idle();
		}
		assertArrayEquals(want, Files.readAllBytes(f.toPath()));
	}

	/**
	 * Runs queued main-thread work, then sleeps 20 ms so background threads can progress; an
	 * interrupt is restored rather than thrown.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// DOWN-7: a lesson sent without a length (chunked) is written whole, not cut after its first chunk
	@Test
	public void down7_lessonSentWithoutLengthIsWhole() throws Exception {
		server.chunked = true;
		AbsListView list = panel(openPlayer().get());
		row(list, 0).findViewById(R.id.start).performClick();
		finish("l1");
		// finish already matched the locked file against the full served body, so a file cut after
		// its first chunk would fail there.
		assertEquals(8, dm().mDb.get("l1").getStat());
	}
}
