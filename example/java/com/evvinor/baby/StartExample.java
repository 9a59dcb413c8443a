package com.evvinor.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubs.parse.ParseServerStandIn;

/**
 * The start: Robolectric hosts the app, with the Parse stand-in running; the manifest's launcher
 * activity is started and the screen it reaches is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		ParseServerStandIn.start(ParseServerStandIn.DEFAULT_PORT);
		Context ctx = RuntimeEnvironment.getApplication();
		// The launcher is found through the package manager rather than named in the test, so the
		// test follows whatever the manifest marks as launcher.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start, post-create, resume and visible, so
		// its onCreate routing has already run by the next line.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started: " + launcher.getSimpleName());
		// Runs main-looper tasks due within the next two seconds of simulated time, so delayed
		// navigation can fire before the started intents are read.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		// With no started intent the launcher is reported. Otherwise the regex strips everything
		// up to the last dot, so com.evvinor.baby.HomeActivity prints as HomeActivity.
		System.out.println("Screen reached: " + (next == null ? launcher.getSimpleName() : next.getComponent().getClassName().replaceAll(".*\\.", "")));
	}
}
