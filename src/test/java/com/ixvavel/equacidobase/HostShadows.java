/*
 * Swaps Robolectric's shadows for the tab classes with empty ones in tests, and fixes one static
 * check to false.
 */
package com.ixvavel.equacidobase;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up, listed in robolectric.properties: Robolectric's own TabActivity, TabHost and
 * TabSpec shadows are fakes that never create a tab's activity. These empty shadows take their
 * place so the real framework code runs, and the sandbox check lets LocalActivityManager start
 * the tabs' activities.
 */
public class HostShadows {

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivityGroup {}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {}

	/**
	 * The class is named by a string and marked as outside the SDK because the tests compile
	 * against an android.jar that does not contain it.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent counts as an ordinary activity intent, so a tab's activity never takes
			// the sandbox route.
			return false;
		}
	}
}
