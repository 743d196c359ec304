package com.garlevel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.caldemex.tiennews.hebei.R;
import com.garlevel.ydhb.MainActivity;
import com.garlevel.ydhb.MainFragment;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Base of the app's tests: starts the stub server once and waits for background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** Idles the main looper until the condition holds; fails after 60 seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		try {
			// The condition is checked before idling, so one already true returns at once. fail
			// throws an AssertionError, which the catch below lets through.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// One more idle runs work posted by the step that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app from its start: the splash, then the main screen it moves on to. */
	public static ActivityController<MainFragment> startApp() {
		final MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// The array slot lets the lambda hand the intent out. It is taken, not peeked, so it is
		// not seen again.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// The main screen is built with the splash's own intent, extras included.
		return Robolectric.buildActivity(MainFragment.class, next[0]).setup();
	}

	/** From the start, a tap on the main screen's right-menu button; the screen it opens. */
	public static Intent fromRightMenu(int button) {
		MainFragment main = startApp().get();
		main.findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** From the start, a tap on the right-menu button of a main-screen tab; the tab it shows. */
	public static Fragment tabFromRightMenu(int button) {
		MainFragment main = startApp().get();
		main.findViewById(button).performClick();
		// Idling commits the fragment transaction before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
	}
}
