/*
 * Robolectric tests of app start: a fresh install reaches the login screen, and a saved login
 * reaches the main tabs. Pressing back on the splash finishes it, and nothing is started
 * afterwards.
 */
package com.eldaria.carwasher;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher's splash runs its 3 seconds and the screen it reaches is printed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void freshInstallReachesLogin() throws Exception {
		Activity screen = Screens.start();
		// Prints the reached screen's texts for inspection.
		System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + Screens.text(screen));
		assertTrue(screen instanceof Activity_Login);
	}

	@Test
	public void aSavedWorkerGoesStraightToTheMainTabs() throws Exception {
		// Logging in first stores the worker, so the second launch skips the login screen.
		Screens.login();
		assertTrue(Screens.start() instanceof MainTabActivity);
	}

	@Test
	public void backKeyOnTheSplashClosesTheApp() throws Exception {
		Activity splash = Screens.launch();
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		// Waits past the splash's 3-second delay; the idle then runs any start that was delayed,
		// which must not happen.
		Thread.sleep(3500);
		Screens.idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
