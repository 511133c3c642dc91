package com.jalreto.elearning;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Opens the video player as a person would, from the home grid; helpers shared by VideoJobsTest and VideoPanelsTest. */
public abstract class VideoPlayerBase extends AppTestBase {
	/** Prefixes of the lesson URLs: PlayVideo opens with HOST, the player switches lessons with HOST2. */
	static final String HOST = "http://e.elearning.example//", HOST2 = "http://elearning.example//";
	MainActivity main;
	VideoPlayActivity p;
	private ActivityController<VideoPlayActivity> player;

	/** Leaves the player as the host does, so its position poll stops before the next test. */
	@After
	public void leavePlayer() {
		if (player != null) player.pause().stop().destroy();
	}

	/** Starts the app, logs in (unless user is null) and taps the named course on the home grid. */
	void tapCourse(String user, String name) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		if (main == null) main = launch();
		if (user != null) login(main, user, user.replace("student", "password"));
		settle();
		clickRow((AdapterView<?>) main.findViewById(R.id.gridview), name);
	}

	/** Follows the Intent the app started into the player; the host's part: the window creates the surface. */
	VideoPlayActivity player() {
		Intent intent = shadowOf(main).getNextStartedActivity();
		player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
		p = player.get();
		ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(p.findViewById(R.id.surfaceview))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
		settle();
		return p;
	}

	VideoPlayActivity open(String course) {
		tapCourse("student1", course);
		return player();
	}

	View root() {
		return p.getWindow().getDecorView();
	}

	String text(int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The host's part: time passes for the media player (and the app's one-second position poll reports it). */
	static void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	static void waitFor(BooleanSupplier ok) {
		for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { return; }
		}
		assertTrue(ok.getAsBoolean());
	}

	static void tapIn(Dialog d, int id) {
		tap(d.getWindow().getDecorView(), id);
	}

	/** The list or grid inside a pull-to-refresh view (or the view itself). */
	AdapterView<?> list(int id) {
		View v = p.findViewById(id);
		return (AdapterView<?>) (v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).getRefreshableView() : v);
	}

	/** The index of the first row that shows the text, or -1. */
	static int find(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) return i;
		}
		return -1;
	}

	/** Taps the row that shows the text: its own click listener, else the list's item click. */
	static void clickRow(AdapterView<?> list, String text) {
		int i = find(list, text);
		assertTrue("no row shows " + text, i >= 0);
		View v = list.getAdapter().getView(i, null, list);
		if (v.hasOnClickListeners()) v.performClick(); else list.performItemClick(v, i, i);
		settle();
	}

	/** The row view that shows the text (bound by the app's adapter). */
	static View row(AdapterView<?> list, String text) {
		int i = find(list, text);
		assertTrue("no row shows " + text, i >= 0);
		return list.getAdapter().getView(i, null, list);
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	static int image(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}
}
