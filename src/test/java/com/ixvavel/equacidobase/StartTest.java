/*
 * Walks the app's launch under Robolectric. A first MainActivity starts SplashActivity, and the
 * tabs are built while the splash shows. After about three seconds the splash finishes and
 * IntroActivity starts, and its Entra button closes it. A static flag in MainActivity records that
 * the splash has run, so the setup resets it by reflection to act like a new process. launch and
 * clickText are shared with ScreensTest so that its tests start from the tabs.
 */
package com.ixvavel.equacidobase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android's launcher would (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void newProcess() throws Exception {
		// The splash flag is static: a new process starts with it unset.
		java.lang.reflect.Field loaded = MainActivity.class.getDeclaredField("mSplashLoaded");
		// setAccessible lets the test write the field whatever its declared access. The null
		// target works because the field is static.
		loaded.setAccessible(true);
		loaded.setBoolean(null, false);
	}

	@Test
	public void splashThenIntroThenTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric does not start activities itself, so the intent that MainActivity sent is
		// read back and used to build the splash by hand.
		Intent next = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		System.out.println("Splash open, progress bar: " + (splash.findViewById(R.id.progressBar) != null));

		shadowOf(getMainLooper()).idle();
		TabHost tabHost = main.getTabHost();
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		System.out.println("Loading: tabs built behind the splash");
		// A progress message with 50 in arg1 is handled without closing the splash.
		SplashActivity.sendMessage(Message.obtain(null, SplashActivity.SET_PROGRESS, 50, 0));
		shadowOf(getMainLooper()).idle();
		assertFalse(splash.isFinishing());

		// The splash closes on a wall-clock delay, not on the looper's clock. Sleeping 3.2 s, just
		// past three seconds, and then idling delivers the close.
		Thread.sleep(3200);
		shadowOf(getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		next = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
		WebView signature = (WebView) intro.findViewById(R.id.doctSignature_webv);
		String html = shadowOf(signature).getLastLoadData().data;
		assertTrue(html.contains("Con la consulenza"));
		System.out.println("After 3 s the splash closed and the intro opened: " + html);

		// Clicking Entra finishes the intro.
		clickText(intro.getWindow().getDecorView(), "Entra");
		assertTrue(intro.isFinishing());
		System.out.println("Intro closed; tabs:");

		Class<?>[] screens = {AlterazCompensoActivity.class, NomogrammaActivity.class,
				RisposteCompensActivity.class, CauseActivity.class, CreditsActivity.class};
		for (int i = 0; i < screens.length; i++) {
			tabHost.setCurrentTab(i);
			assertEquals(screens[i], main.getLocalActivityManager().getActivity(tabHost.getCurrentTabTag()).getClass());
			System.out.println("  " + tabHost.getCurrentTabTag() + ": " + screens[i].getSimpleName());
		}

		// With the flag now set, a second MainActivity starts no activity and shows its five tabs
		// directly.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf((Activity) again).getNextStartedActivity());
		assertEquals(5, again.getTabHost().getTabWidget().getTabCount());
		System.out.println("Started again: straight to the tabs");
	}

	@Test
	public void backOnTheSplashFinishesTheApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				shadowOf((Activity) main).getNextStartedActivity()).setup().get();
		shadowOf(getMainLooper()).idle();

		// Back on the splash ends MainActivity as well, so the app closes and does not fall
		// through to the tabs.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(getMainLooper()).idle();
		assertTrue(main.isFinishing());

		// Lets the loading thread end here rather than in another test.
		Thread.sleep(3200);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Launches the app as a user does and returns it showing its tabs, going through the splash
	 * and the intro when this process has not yet shown them.
	 */
	static MainActivity launch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent splash = shadowOf((Activity) main).getNextStartedActivity();
		// A null intent means the splash already ran in this process, so the wait and the intro
		// are skipped.
		if (splash != null) {
			Robolectric.buildActivity(SplashActivity.class, splash).setup();
			shadowOf(getMainLooper()).idle();
			Thread.sleep(3200);
			shadowOf(getMainLooper()).idle();
			// The intro is finished directly instead of by clicking Entra, which gives the same
			// end state faster.
			Robolectric.buildActivity(IntroActivity.class, shadowOf((Activity) main).getNextStartedActivity()).setup().get().finish();
		}
		return main;
	}

	/** Clicks the first view under root, in layout order, that shows the given text. */
	static void clickText(View root, String text) {
		View view = findText(root, text);
		assertNotNull("no view shows " + text, view);
		// performClick returns false when the view has no click listener, so a label that cannot
		// be clicked fails here.
		assertTrue(view.performClick());
	}

	private static View findText(View view, String text) {
		// Only an exact match of the whole text counts. The depth-first search goes in child
		// order, so when labels repeat, the earliest one in the tree wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
