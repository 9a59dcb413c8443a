/*
 * Robolectric tests that follow launch from the splash screen through terms, slides, device role
 * and login to home. They also cover login errors, automatic login with a saved user, versioned
 * reloading of the detection templates, a parent choosing a role while already known, and an
 * immediate splash. Each step uses next(), which checks the intent started by the current screen
 * and that the screen finished, then builds the next one. splashTo() adds the splash screen's
 * timed wait in front of that.
 */
package com.evvinor.baby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinor.baby.engine.DetectingData;
import com.evvinor.baby.engine.SoundEngine;
import com.evvinor.baby.help.TermsActivity;
import com.evvinor.baby.login.LoginActivity;
import com.evvinor.baby.photoslider.PhotoSliderActivity;
import com.parse.ParseUser;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
	Context ctx;
	SharedPreferencesMgr db;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
		db = new SharedPreferencesMgr(ctx);
	}

	/**
	 * Fails with the expected class's name when nothing was started. It also requires the source
	 * screen to be finishing before it builds the target.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		assertTrue(from.isFinishing());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/**
	 * Moves the main looper forward 1 s, then waits until the splash screen finishes before
	 * reading what it started.
	 */
	static <T extends Activity> T splashTo(Class<T> cls) throws Exception {
		final Activity s = Robolectric.buildActivity(_SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		TestSupport.waitFor(() -> s.isFinishing());
		return next(s, cls);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Fills email and password and taps login, returning the same screen so the call can be
	 * chained.
	 */
	LoginActivity logIn(LoginActivity a, String email, String pw) throws Exception {
		((EditText) a.findViewById(R.id.et_email)).setText(email);
		((EditText) a.findViewById(R.id.et_password)).setText(pw);
		a.findViewById(R.id.tv_login).performClick();
		return a;
	}

	@Test
	public void freshInstallReachesHome() throws Exception {
		TermsActivity terms = splashTo(TermsActivity.class);
		// Agreeing clears _firstRun and returns to the splash screen, which after 1 s opens the
		// slides.
		terms.findViewById(R.id.tv_agree).performClick();
		assertFalse(GlobalValues._firstRun);
		Activity s = next(terms, _SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		FragmentActivity slides = next(s, PhotoSliderActivity.class);
		ViewPager pager = slides.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		CirclePageIndicator dots = slides.findViewById(R.id.indicator);
		dots.setCurrentItem(4);
		assertEquals(4, pager.getCurrentItem());
		dots.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Pager pages are fragments tagged "android:switcher:<pager id>:<position>", so page 0's
		// view is found through that tag.
		View page0 = slides.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		assertEquals(ctx.getString(R.string.start_btn), text(page0, R.id.tv_btn_signin_text));
		page0.findViewById(R.id.iv_btn_signin).performClick();
		DeviceRoleActivity role = next(slides, DeviceRoleActivity.class);
		ListView list = role.findViewById(R.id.listview);
		// Lays out the list's rows, so getChildAt returns real children.
		shadowOf(list).populateItems();
		assertEquals(ctx.getString(R.string.device_role_baby), text(list.getChildAt(0), R.id.tv_title));
		list.getChildAt(0).performClick();
		final LoginActivity login = logIn(next(role, LoginActivity.class), "new@baby.com", "pw1");
		TestSupport.waitFor(() -> login.isFinishing());
		HomeActivity home = next(login, HomeActivity.class);
		assertEquals(ctx.getString(R.string.home_detect_state_off), text(home.getWindow().getDecorView(), R.id.tv_detect_state));
		assertEquals("20", text(home.findViewById(R.id.wh_sensitivity), R.id.text));
		assertEquals("3", text(home.findViewById(R.id.wh_num_snores), R.id.text));
		assertEquals(View.VISIBLE, home.findViewById(R.id.frm_buttons).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.frm_parent_mode).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.frm_upgrade).getVisibility());
		// The name is cleared first, so the asserted user and role must come from stored
		// preferences.
		GlobalValues.m_stUserName = "";
		db.loadUserInfo();
		assertEquals("new@baby.com", GlobalValues.m_stUserName);
		assertEquals(GlobalValues.DEVICE_ROLE_BABY, GlobalValues.deviceRole);
	}

	@Test
	public void loginErrorsStayOnLogin() throws Exception {
		ParseUser.logIn("known@baby.com", "right");
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(a, "known@baby.com", "");
		assertEquals(ctx.getString(R.string.scr_login_empty), ShadowToast.getTextOfLatestToast());
		logIn(a, "known@baby.com", "wrong");
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", GlobalValues.m_stUserName);
	}

	@Test
	public void relaunchWithSavedUserAutoLogsIn() throws Exception {
		// With a saved user, the first-home flag set and _firstRun false, the splash screen goes
		// straight to home, logged in as the saved user.
		db.saveUserInfo("saved@baby.com", "pw2");
		db.setFirstHomeScreen();
		GlobalValues._firstRun = false;
		HomeActivity home = splashTo(HomeActivity.class);
		assertEquals("saved@baby.com", ParseUser.getCurrentUser().getUsername());
		assertEquals("saved@baby.com", text(home.getWindow().getDecorView(), R.id.tv_user_email));
	}

	/**
	 * Sorted, distinct first frequencies of all loaded templates as a string, so order and
	 * duplicates don't affect comparisons.
	 */
	static String fundamentals() {
		TreeSet<Float> f = new TreeSet<Float>();
		for (DetectingData d : GlobalValues._matchingData)
			f.add(d.m_freqs[0]);
		return f.toString();
	}

	@Test
	public void dataVersionReleasesTemplatesOnce() throws Exception {
		// 310 to 650 in steps of 20 gives 18 values: (650−310)/20+1 = 18.
		TreeSet<Float> every20 = new TreeSet<Float>();
		for (float f = 310; f <= 650; f += 20)
			every20.add(f);
		String all = every20.toString();
		splashTo(TermsActivity.class);
		assertEquals(all, fundamentals());
		assertEquals(2, db.getDbVersion());
		File dir = new File(PRJFUNC.getDeafRootDir() + "/detect/baby_crying");
		File stale = new File(PRJFUNC.getDeafRootDir(), "stale.dat");
		stale.createNewFile();
		// Detect0.dat is rewritten with a count of 1 and a frequency of 1000. With the version
		// unchanged, the next splash reads the files as they are, so 1000 appears and the stale
		// file survives.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "Detect0.dat")));
		out.writeInt(1);
		out.writeFloat(1000f);
		out.close();
		GlobalValues._matchingData = null;
		splashTo(TermsActivity.class);
		assertTrue(stale.exists());
		assertEquals(18, GlobalValues._matchingData.size());
		assertTrue(fundamentals().contains("1000.0"));
		// Setting the stored version back to 1 makes the next splash delete the stale file,
		// restore the original templates and store version 2.
		ctx.getSharedPreferences("BabyMonitor", 0).edit().putInt("db_version", 1).commit();
		splashTo(TermsActivity.class);
		assertFalse(stale.exists());
		assertEquals(all, fundamentals());
		assertEquals(2, db.getDbVersion());
	}

	@Test
	public void parentRoleWithKnownUserSkipsLogin() throws Exception {
		// With a user already in memory, choosing row 1 goes straight to home in parent mode
		// without login, and the parent role is stored.
		GlobalValues.m_stUserName = "p@baby.com";
		DeviceRoleActivity role = Robolectric.buildActivity(DeviceRoleActivity.class).setup().get();
		ListView list = role.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		list.getChildAt(1).performClick();
		HomeActivity home = next(role, HomeActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.frm_parent_mode).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.frm_buttons).getVisibility());
		GlobalValues.deviceRole = 0;
		db.loadUserInfo();
		assertEquals(GlobalValues.DEVICE_ROLE_PARENT, GlobalValues.deviceRole);
	}

	@Test
	public void splashResumesAtOnceWithUserInMemory() throws Exception {
		GlobalValues.m_stUserName = "m@baby.com";
		// With a user in memory and the delta match rates loaded, the splash screen starts home
		// during setup with no looper idling.
		SoundEngine.DELTA_MATCH_RATES = db.loadMatchingRatesDelta(0);
		next(Robolectric.buildActivity(_SplashActivity.class).setup().get(), HomeActivity.class);
	}
}
