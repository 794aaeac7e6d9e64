/*
 * Boots the app as it would launch on a device and prints what its first real screen shows. launch
 * builds the splash, waits for it to finish on its own, idles the main looper, then takes the
 * intent the splash started. It resolves that intent through the package manager and builds
 * whatever activity class the manifest names, handing the same intent on. print then walks that
 * activity's view tree depth first and writes out each visible text view that holds text.
 */
package com.rentano.shakeenergy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would, with Robolectric as the host: the launcher, then the
 * activity that its intent resolves to. Run by the README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() throws Exception {
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Launched " + splash.getClass().getSimpleName() + ", the splash");
		// Waits with no time limit, since the splash finishes from its own timer thread.
		while (!splash.isFinishing()) {
			Thread.sleep(50);
		}
		// Idling runs any work posted to the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("The splash finished and started " + next.getAction());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(next, 0).activityInfo;
		// The class comes from the resolved name, so the screen reached is whatever the manifest
		// maps the action to.
		Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("On screen: " + info.name);
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible view is skipped together with all its children, even children that are
		// visible themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
	}
}
