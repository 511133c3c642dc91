package com.jalreto.elearning;

import android.view.View;

import com.edu.rimiflat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part only. It creates MainActivity, lets its looper run, taps each of the
 * eight tabs and writes a picture of each screen under target/screens. Not part of the default test run:
 * mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {
	private static final int[] TABS = { R.id.main_radio_home, R.id.main_radio_live, R.id.main_radio_boutique,
			R.id.main_radio_ability, R.id.main_radio_elite, R.id.main_radio_activities, R.id.main_radio_talent,
			R.id.main_radio_myself_home };

	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		View root = main.getWindow().getDecorView();
		for (int i = 0; i < TABS.length; i++) {
			tap(root, TABS[i]);
			System.out.println("screen: " + screenshot(root, "tab" + i + "_" + main.getResources().getResourceEntryName(TABS[i])));
		}
	}
}
