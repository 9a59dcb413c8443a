/*
 * Robolectric tests that drive HomeActivity's side menus, the screens its menu entries open, and
 * the results of its exit dialog. setUp resets shared state, replaces audio input with a source
 * that reports full reads, stores a saved user, and then builds the activity into the shared
 * fields a and ctrl. Most steps click a view, take the next started intent from the activity's
 * shadow, and build the target activity from that intent, so navigation is followed one screen at
 * a time. The exit helper runs a full round trip through DlgExit and hands its result back to
 * HomeActivity.
 */
package com.evvinor.baby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.evvinor.baby.help.HelpAboutUsActivity;
import com.evvinor.baby.history.HistoryActivity;
import com.evvinor.baby.pebble.PebbleActivity;
import com.evvinor.baby.photoslider.PhotoSliderActivity;
import com.evvinor.baby.settings.AdvancedSettingsActivity;
import com.evvinor.scrollmenu.MyHorizontalScrollView;
import com.evvinor.service.BraciProService;
import com.getpebble.android.kit.Constants;
import com.uc.popup.DlgExit;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {
	/**
	 * Saved with a password in setUp and also set as the in-memory user name, so HomeActivity
	 * starts with a known, logged-in user.
	 */
	static final String USER = "mum@home.org";
	ActivityController<HomeActivity> ctrl;
	HomeActivity a;
	/**
	 * Seeds the stored user before each test, and is read back later to check what the activities
	 * persisted.
	 */
	SharedPreferencesMgr db = new SharedPreferencesMgr(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		// Runs before the globals below are assigned, so those assignments are still in place when
		// the activity is built.
		TestSupport.reset();
		// Every read reports n samples without writing into the buffer, so any recording code gets
		// a buffer it left untouched.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] b, int o, int n, boolean bl) { return n; }
		});
		db.saveUserInfo(USER, "pw");
		GlobalValues.m_stUserName = USER;
		GlobalValues.deviceRole = 1;
		GlobalValues._firstRun = false;
		// setup() runs create, start and resume and makes the activity visible, so every global
		// above must already be set.
		ctrl = Robolectric.buildActivity(HomeActivity.class).setup();
		a = ctrl.get();
	}

	/**
	 * Clicks the view, then pops the next recorded activity start. The result is null when the
	 * click started nothing, and each call consumes one entry from the shadow's queue.
	 */
	Intent click(int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Sends down, move and up events at y=300, 10 ms apart, straight to the view's touch listener,
	 * so the view must have one set. The move lands halfway: 100 to 500 moves through 300, which
	 * is a 400 px drag to the right. Equal x0 and x1 make a tap with no horizontal travel.
	 */
	static void gesture(View v, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		View.OnTouchListener l = shadowOf(v).getOnTouchListener();
		l.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
		l.onTouch(v, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 300, 0));
		l.onTouch(v, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, 300, 0));
	}

	@Test
	public void menusOpenByButtonsAndSwipesAndCloseByTapAndBack() {
		// The scroll view is the content frame's first child. Its index starts at 1; the main-menu
		// button moves it to 0 and the help-menu button moves it to 2.
		MyHorizontalScrollView sv = (MyHorizontalScrollView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		View blank = a.findViewById(R.id.iv_blank_buffer), whole = a.findViewById(R.id.frm_whole);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertEquals(1, sv.getViewIdx());
		a.findViewById(R.id.iv_main_menu).performClick();
		assertEquals(0, sv.getViewIdx());
		// With the left menu open, the blank buffer is stretched to PRJFUNC.H_LCD. A tap on it
		// returns to index 1 and shrinks the buffer back to 1 px.
		assertEquals(PRJFUNC.H_LCD, blank.getLayoutParams().height);
		gesture(blank, 100, 100);
		assertEquals(1, sv.getViewIdx());
		assertEquals(1, blank.getLayoutParams().height);
		a.findViewById(R.id.iv_help_menu).performClick();
		assertEquals(2, sv.getViewIdx());
		// Back from a side menu returns to index 1 instead of finishing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, sv.getViewIdx());
		// A drag to the right steps the index toward 0 and a drag to the left steps it toward 2,
		// tracing 1→0→1→2→1.
		gesture(whole, 100, 500);
		assertEquals(0, sv.getViewIdx());
		gesture(whole, 500, 100);
		assertEquals(1, sv.getViewIdx());
		gesture(whole, 500, 100);
		assertEquals(2, sv.getViewIdx());
		gesture(whole, 100, 500);
		assertEquals(1, sv.getViewIdx());
		gesture(whole, 100, 500);
		// This back closes the left menu reopened by the previous drag. Only the next back,
		// pressed at index 1, finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, sv.getViewIdx());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	/**
	 * Counts every recorded broadcast with Pebble's send action since the application started. The
	 * count is therefore cumulative within a test: 0, then 1 after the test button, then 2.
	 */
	int pebbleSends() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			n += Constants.INTENT_APP_SEND.equals(i.getAction()) ? 1 : 0;
		return n;
	}

	@Test
	public void leftMenuEntries() throws Exception {
		// The list entry opens the Pebble screen with direct test off. Even with no watch
		// connected, its test button still broadcasts once.
		Intent i = click(R.id.frm_pebble);
		assertFalse(i.getBooleanExtra(PebbleActivity.PARAM_DIRECT_TEST, true));
		PebbleActivity p = Robolectric.buildActivity(PebbleActivity.class, i).setup().get();
		assertEquals(a.getString(R.string.pebble_notconnected),
				((TextView) p.findViewById(R.id.tv_watch_state)).getText().toString());
		assertEquals(0, pebbleSends());
		p.findViewById(R.id.tv_send_test).performClick();
		assertEquals(1, pebbleSends());
		// The watch icon sets direct test on, and building that screen sends by itself with no
		// click, which raises the count to 2.
		i = click(R.id.iv_pebble_watch);
		assertTrue(i.getBooleanExtra(PebbleActivity.PARAM_DIRECT_TEST, false));
		Robolectric.buildActivity(PebbleActivity.class, i).setup();
		assertEquals(2, pebbleSends());

		i = click(R.id.frm_history);
		assertEquals(HistoryActivity.class.getName(), i.getComponent().getClassName());
		Robolectric.buildActivity(HistoryActivity.class, i).setup();

		i = click(R.id.frm_advanced_settings);
		AdvancedSettingsActivity s = Robolectric.buildActivity(AdvancedSettingsActivity.class, i).setup().get();
		assertEquals(2, ((ListView) s.findViewById(R.id.listview)).getAdapter().getCount());

		// HomeActivity is paused here and resumed by newIntent below, as the existing task's
		// instance.
		ctrl.pause();
		// The device-role entry opens AdvancedSettingsActivity, which finishes during setup and
		// starts DeviceRoleActivity.
		s = Robolectric.buildActivity(AdvancedSettingsActivity.class, click(R.id.frm_device_role)).setup().get();
		assertTrue(s.isFinishing());
		i = shadowOf(s).getNextStartedActivity();
		DeviceRoleActivity r = Robolectric.buildActivity(DeviceRoleActivity.class, i).setup().get();
		((ListView) r.findViewById(R.id.listview)).getChildAt(1).performClick();
		i = shadowOf(r).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
		// HomeActivity is declared singleTask, so the role screen's intent is delivered to the
		// existing instance through newIntent rather than to a newly built one.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, a.getPackageManager().getActivityInfo(i.getComponent(), 0).launchMode);
		ctrl.newIntent(i).resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.frm_parent_mode).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.frm_buttons).getVisibility());
		// The role is zeroed first, so the asserted 2 must come from stored preferences.
		GlobalValues.deviceRole = 0;
		db.loadUserInfo();
		assertEquals(2, GlobalValues.deviceRole);

		// The upgrade click starts no activity here. It shows a toast and leaves the upgrade row
		// visible.
		assertNull(click(R.id.frm_upgrade));
		assertEquals("Error purchasing", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.frm_upgrade).getVisibility());

		// The first click yields the market URI. After checkActivities(true), a start with no
		// resolving activity fails; registering a browser for the web URL makes the second click
		// fall back to that URL.
		String web = "http://play.google.com/store/apps/details?id=" + a.getPackageName();
		assertEquals("market://details?id=" + a.getPackageName(), click(R.id.frm_rate_app).getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "web";
		ri.activityInfo.name = "web.Browser";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), ri);
		assertEquals(web, click(R.id.frm_rate_app).getDataString());

		a.findViewById(R.id.frm_exit).performClick();
		assertEquals(DlgExit.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/**
	 * Opens the exit dialog, builds DlgExit from its intent, and clicks button id. It then checks
	 * that the dialog finished and passes the dialog's result code and data to onActivityResult
	 * with the original request code.
	 */
	void exit(int id) {
		a.findViewById(R.id.frm_exit).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		DlgExit d = Robolectric.buildActivity(DlgExit.class, r.intent).setup().get();
		d.findViewById(id).performClick();
		assertTrue(d.isFinishing());
		a.onActivityResult(r.requestCode, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	@Test
	public void exitDialogResults() throws Exception {
		// Detection is turned on first, so each exit choice can be checked against it.
		a.findViewById(R.id.frm_detection_mode).performClick();
		assertTrue(GlobalValues.m_bDetect);
		// Cancel leaves the activity running and detection on, both in memory and in storage.
		exit(R.id.tv_cancel);
		assertFalse(a.isFinishing());
		assertTrue(GlobalValues.m_bDetect && db.IsDetectionMode());
		exit(R.id.tv_run_background);
		assertTrue(a.isFinishing());

		// The previous activity has finished, so a new one is built. The service is created so
		// that switch-off has a handler to post to.
		a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ServiceController<BraciProService> sc = Robolectric.buildService(BraciProService.class).create();
		exit(R.id.tv_switch_off);
		assertTrue(a.isFinishing());
		assertFalse(db.IsDetectionMode());
		// Switch-off clears stored detection and leaves message 20038 pending on the service
		// handler. The message is removed before destroy, so nothing from the service remains on
		// the looper.
		assertTrue(sc.get().m_handler.hasMessages(20038));
		sc.get().m_handler.removeMessages(20038);
		sc.destroy();

		a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Logout clears detection, drops the sound engine, empties the stored user, and restarts
		// at the splash screen.
		exit(R.id.tv_logout);
		assertTrue(a.isFinishing());
		assertFalse(GlobalValues.m_bDetect || db.IsDetectionMode());
		assertNull(GlobalValues._soundEngine);
		db.loadUserInfo();
		assertEquals("", GlobalValues.m_stUserName);
		Intent i = shadowOf(a).getNextStartedActivity();
		Activity sp = Robolectric.buildActivity(_SplashActivity.class, i).setup().get();
		// Moves the main looper clock forward 2 s, so the splash screen's delayed start of the
		// next screen runs.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		i = shadowOf(sp).getNextStartedActivity();
		assertEquals(PhotoSliderActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(R.string.start_btn, i.getIntExtra(PhotoSliderActivity.EXTRA_BUTTON, 0));
	}

	@Test
	public void rightMenuEntries() {
		// How-to-use opens PhotoSlider, whose sign-in button returns to Home. With EXTRA_BUTTON2
		// set, its sign-up button opens DeviceRoleActivity instead.
		Intent i = click(R.id.iv_touch_howtouse);
		Activity p = Robolectric.buildActivity(PhotoSliderActivity.class, i).setup().get();
		p.findViewById(R.id.iv_btn_signin).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		p = Robolectric.buildActivity(PhotoSliderActivity.class, i.putExtra(PhotoSliderActivity.EXTRA_BUTTON2, R.string.start_btn)).setup().get();
		p.findViewById(R.id.iv_btn_signup).performClick();
		assertEquals(DeviceRoleActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		// Feedback wraps an email-typed intent in a chooser. Once unresolved starts fail, the
		// click starts nothing and shows the no-email-client toast.
		i = click(R.id.iv_touch_feedback);
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		assertEquals("message/rfc822", ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(click(R.id.iv_touch_feedback));
		assertEquals(a.getString(R.string.help_feedback_no_email_client), ShadowToast.getTextOfLatestToast());

		// About-us opens HelpAboutUsActivity, which is then built to check that it sets up.
		i = click(R.id.iv_touch_aboutus);
		assertEquals(HelpAboutUsActivity.class.getName(), i.getComponent().getClassName());
		Robolectric.buildActivity(HelpAboutUsActivity.class, i).setup();
	}
}
