package com.jalreto.elearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.edu.rimiflat.R;
import com.jalreto.elearning.dialog.LoginDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ElearningServer;

/** Shared by the tests and the launcher: the replacement server on the proxy port, the app started as its host starts it. */
public abstract class AppTestBase {
	protected static ElearningServer server;
	/** The started MainActivity as the host holds it (to pause, stop or re-create it). */
	protected ActivityController<MainActivity> host;
	private static final AtomicInteger pending = new AtomicInteger();

	/** One server per sandbox; a second sandbox in the same JVM, or another run, finds the port taken and takes a free one. */
	@BeforeClass
	public static void startServer() {
		if (server == null) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			try {
				server = new ElearningServer(Integer.getInteger("http.proxyPort", 18089));
			} catch (UncheckedIOException taken) {
				server = new ElearningServer(0);
			}
			server.start();
		}
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Before
	public void resetServer() {
		server.reset();
		// AsyncTasks still run one after another on the pool; the count tells settle() when they are done
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			pending.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					r.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
	}

	/** Logs in through the app's own login dialog, reading the captcha the server drew. */
	protected static void login(MainActivity main, String name, String pwd) {
		LoginDialog d = main.loginDialog;
		d.show();
		settle();
		((EditText) d.findViewById(R.id.login_name)).setText(name);
		((EditText) d.findViewById(R.id.login_pwd)).setText(pwd);
		((EditText) d.findViewById(R.id.login_code)).setText(server.lastCaptcha());
		tap(d.getWindow().getDecorView(), R.id.login_login);
	}

	/** Starts MainActivity as the launcher does and lets its first requests finish. */
	protected MainActivity launch() {
		host = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return host.get();
	}

	/** A dialog-style screen covers the app and goes, twice: the activity pauses and resumes without stopping. */
	protected void coverTwice() {
		host.pause().resume().pause().resume();
		settle();
	}

	/** The user leaves the app and comes back: the activity stops and starts again. */
	protected void leaveAndComeBack() {
		host.pause().stop().restart().start().resume();
		settle();
	}

	/** A login's broadcast (the app sends it on each login); returns the loads it started (each shows a progress dialog). */
	protected int loadsOnLogin() {
		int before = ShadowDialog.getShownDialogs().size();
		host.get().sendBroadcast(new Intent("com.elearning.com"));
		settle();
		List<Dialog> all = ShadowDialog.getShownDialogs();
		return (int) all.subList(before, all.size()).stream().filter(d -> d instanceof ProgressDialog).count();
	}

	/** Runs the main looper until the background requests are done and their results posted. */
	protected static void settle() {
		int quiet = 0;
		for (int i = 0; i < 1000 && quiet < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
			// a result posted while sleeping (then its task ended) keeps the looper busy: not quiet yet
			quiet = pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void tap(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	/** Writes a picture of the view under target/screens (native graphics mode). */
	protected static File screenshot(View v, String name) throws Exception {
		int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
