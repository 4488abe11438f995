package com.eldaria.carwasher;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher's splash runs its 3 seconds and the screen it reaches is printed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void freshInstallReachesLogin() throws Exception {
		Activity screen = Screens.start();
		System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + Screens.text(screen));
		assertTrue(screen instanceof Activity_Login);
	}
}
