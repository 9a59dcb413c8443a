/*
 * Robolectric tests that drive crying detection end to end. setUp saves a user, prepares and loads
 * the templates, and replaces the microphone with a generator of summed sine-tone bursts. The
 * fields amp, freqs, bursts, start, on and off shape that signal, n counts the samples produced,
 * and limit freezes the feed. play runs a fresh SoundEngine long enough to hear the sound and
 * returns the alerts it raised. Other helpers pump the main looper, fetch the alarm notification,
 * and deliver the start/stop broadcast or phone-state changes.
 */
package com.evvinor.baby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.evvinor.baby.engine.SoundEngine;
import com.evvinor.baby.history.HistoryActivity;
import com.evvinor.baby.history.HistoryStorage;
import com.evvinor.baby.settings.AdvancedSettingsActivity;
import com.evvinor.service.BraciProService;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CryDetectionTest {
	static final int RATE = 44100;
	static final float[] CRY = {450, 900, 1350, 1800};
	static final String MAIL = "mum@x.org";
	Context ctx;
	BraciProService svc;
	SharedPreferencesMgr db;
	ShadowNotificationManager nm;
	/**
	 * These are volatile because the recorder thread advances n while test threads wait on it;
	 * once n reaches limit, reads return 0 and the feed stops.
	 */
	volatile long n, limit = Long.MAX_VALUE;
	float[] freqs;
	float amp = .1f;
	int bursts = 3;
	/**
	 * start delays the sound by that many seconds; each period is on seconds of tone followed by
	 * off seconds of silence.
	 */
	double start, on = .5, off = .5;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
		svc = Robolectric.buildService(BraciProService.class).create().get();
		nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		db = new SharedPreferencesMgr(ctx);
		// The user is saved and then reloaded so that GlobalValues and the preferences agree on
		// the user name and role 1.
		db.saveUserInfo(MAIL, "pw");
		GlobalValues.deviceRole = 1;
		db.updateDeviceRole();
		db.loadUserInfo();
		// The same order the app needs: record folder, templates released from the database, then
		// templates loaded into GlobalValues._matchingData.
		PRJFUNC.extractDeafData(ctx);
		PRJFUNC.releaseDetectDataFromDb(ctx);
		PRJFUNC.initDetectData(ctx);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] b, int o, int size, boolean blocking) {
				if (n >= limit)
					return 0;
				for (int i = 0; i < size; i++, n++) {
					// t is seconds since start; with on .5 and off .5 the period p is 1 s, so at t
					// 2.3 the value t % p is .3, below on, and the tones sound, while at t 2.7
					// there is silence.
					double t = (double) n / RATE - start, v = 0, p = on + off;
					// A negative bursts value plays forever; otherwise the sound ends after
					// bursts*p seconds, so 3 bursts end at t 3.
					if (freqs != null && t >= 0 && (bursts < 0 || t < bursts * p && t % p < on))
						for (float f : freqs)
							v += amp * Math.sin(2 * Math.PI * f * t);
					// Scales the sum to 16 bits; four tones at amp .1 peak at .4, about 13107, and
					// at amp .2 peak at .8, both within range.
					b[o + i] = (short) (v * 32767);
				}
				return size;
			}
		});
	}

	@After
	public void tearDown() {
		// Stops any engine a test left running so it cannot keep reading the source during the
		// next test.
		if (GlobalValues._soundEngine != null)
			GlobalValues._soundEngine.Terminate();
	}

	/** Plays the set sound on a new engine and returns the number of alerts it raised. */
	int play(float a, int b, double on, double off, float... f) throws Exception {
		amp = a; bursts = b; this.on = on; this.off = off; freqs = f; n = 0;
		int before = SoundEngine.DETECTED_CNT;
		SoundEngine e = new SoundEngine(ctx);
		// The wait covers the bursts plus 2 s, using 4 periods for endless sound; 4 bursts of 1 s
		// give 44100*6 = 264,600 samples.
		long end = (long) (RATE * ((b < 0 ? 4 : b) * (on + off) + 2));
		TestSupport.waitFor(() -> n > end);
		e.Terminate();
		// DETECTED_CNT is static and keeps counting across engines, so the difference is this
		// run's alerts.
		return SoundEngine.DETECTED_CNT - before;
	}

	HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	void idle() {
		ShadowLooper.idleMainLooper();
	}

	Notification alarm() {
		return nm.getNotification(BraciProService.MyNoti);
	}

	void startStop(boolean start) {
		ctx.sendBroadcast(new Intent(BraciProService.ACTION_START_STOP).putExtra(BraciProService.START, start));
		idle();
		Intent i;
		while ((i = shadowOf(svc).getNextStartedService()).getAction() == null);
		svc.onStartCommand(i, 0, 1);
		idle();
	}

	void phone(String state) {
		ctx.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		idle();
	}

	@Test
	public void switchCalibratesThenCryingRaisesOneAlert() throws Exception {
		HomeActivity home = home();
		// Sound begins at 3 s, but limit stops the feed after 50 reads of 2048 samples, 102,400
		// samples or about 2.3 s, so calibration hears only silence and stays open.
		start = 3; freqs = CRY; limit = 50 * 2048;
		home.findViewById(R.id.frm_detection_mode).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof AutoCalibrationDialog);
		TestSupport.waitFor(() -> n == limit);
		idle();
		assertTrue(dlg.isShowing());
		// Lifting the limit lets the feed continue, so calibration can finish and its dialog
		// close.
		limit = Long.MAX_VALUE;
		TestSupport.waitFor(() -> !dlg.isShowing());
		assertEquals(home.getString(R.string.home_detect_state_on), ((TextView) home.findViewById(R.id.tv_detect_state)).getText().toString());
		// The service's foreground notification uses id 33333, which serviceMessages checks as
		// well.
		assertEquals(33333, shadowOf(svc).getLastForegroundNotificationId());
		assertTrue(db.IsDetectionMode());

		TestSupport.waitFor(() -> TestSupport.server.getPushes().size() == 1);
		// By 9 s the three bursts that start at 3 s have played; exactly one alert, one push, one
		// alarm notification and one history row must follow.
		TestSupport.waitFor(() -> n > RATE * 9);
		idle();
		assertEquals(1, SoundEngine.DETECTED_CNT);
		assertArrayEquals(new String[] {PRJFUNC.convertEmailToChannelStr(MAIL), "Baby is crying!"}, TestSupport.server.getPushes().get(0));
		assertEquals("Baby is crying!", alarm().extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, HistoryStorage.getAll().size());
		home.findViewById(R.id.frm_history).performClick();
		HistoryActivity hist = Robolectric.buildActivity(HistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ListView) hist.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void detectionRules() throws Exception {
		HomeActivity home = home();
		((AbstractWheel) home.findViewById(R.id.wh_num_snores)).setCurrentItem(2, false);
		AbstractWheel sens = home.findViewById(R.id.wh_sensitivity);
		// All 18 released templates must be loaded, and one of them must carry exactly the CRY
		// frequencies.
		assertEquals(18, GlobalValues._matchingData.size());
		assertTrue(GlobalValues._matchingData.stream().anyMatch(d -> Arrays.equals(d.m_freqs, CRY)));
		// repeats: the snore wheel's 4 bursts alert, fewer do not; the count starts again
		assertEquals(0, play(.1f, 3, .5, .5, CRY));
		assertEquals(1, play(.1f, 4, .5, .5, CRY));
		assertEquals(2, play(.1f, 8, .5, .5, CRY));
		// any crying pitch: 520 Hz lies between two templates
		assertEquals(1, play(.1f, 4, .5, .5, 520, 1040, 1560, 2080));
		// bursts: gaps too short merge them, blips too short, or spaced beyond ~10 s
		assertEquals(1, play(.1f, 4, .5, 8, CRY));
		assertEquals(0, play(.1f, 4, .5, 11, CRY));
		assertEquals(0, play(.1f, 4, .5, .12, CRY));
		assertEquals(0, play(.1f, 4, .05, .5, CRY));
		// steady crying, one pure tone, silence
		assertEquals(0, play(.1f, -1, 1, 0, CRY));
		assertEquals(0, play(.1f, 4, .5, .5, 450));
		assertEquals(0, play(0, 4, .5, .5));
		// sensitivity: a lower wheel setting needs louder crying
		sens.setCurrentItem(24, false);
		assertEquals(1, play(.04f, 4, .5, .5, CRY));
		sens.setCurrentItem(4, false);
		assertEquals(0, play(.04f, 4, .5, .5, CRY));
		assertEquals(1, play(.2f, 4, .5, .5, CRY));
		// an engine with no templates loaded loads them
		GlobalValues._matchingData = null;
		assertEquals(1, play(.2f, 4, .5, .5, CRY));
		// the templates drive the match
		GlobalValues._matchingData = new ArrayList<>();
		assertEquals(0, play(.2f, 4, .5, .5, CRY));
	}

	@Test
	public void testButtonRaisesAlertScreenAndDismissRemovesAlarm() throws Exception {
		GlobalValues.deviceRole = 2;
		db.saveBabyName("Mia");
		String photo = ctx.getFilesDir() + "/p.png";
		// A 7x5 PNG lets the alert screen's photo be identified by its width.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		db.saveBabyPhoto(photo);
		AdvancedSettingsActivity set = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
		ListView list = set.findViewById(R.id.listview);
		list.getAdapter().getView(0, null, list).performClick();
		idle();
		set.findViewById(R.id.iv_test).performClick();
		idle();
		// The alert activity is built from the intent the service started, so it shows the saved
		// name, photo and text.
		DoorbellDetectedActivity alert = Robolectric.buildActivity(DoorbellDetectedActivity.class, shadowOf(svc).getNextStartedActivity()).setup().get();
		assertTrue(GlobalValues._bEnabledActivity);
		assertEquals("Baby is crying!", ((TextView) alert.findViewById(R.id.tv_alert)).getText().toString());
		assertEquals("Mia", ((TextView) alert.findViewById(R.id.tv_baby_name)).getText().toString());
		assertEquals(7, ((BitmapDrawable) ((ImageView) alert.findViewById(R.id.iv_baby_photo)).getDrawable()).getBitmap().getWidth());
		assertEquals(1, HistoryStorage.getAll().size());
		TestSupport.waitFor(() -> TestSupport.server.getPushes().size() == 1);
		assertNotNull(alarm());
		alert.findViewById(R.id.tv_dismiss).performClick();
		idle();
		assertNull(alarm());
		assertTrue(alert.isFinishing());
	}

	@Test
	public void serviceMessages() throws Exception {
		android.os.Handler h = svc.m_handler;
		GlobalValues.deviceRole = 2;
		GlobalValues._soundEngine = new SoundEngine(ctx);
		h.sendEmptyMessage(20033);
		idle();
		// While GlobalValues.m_bDetect is false, this message puts nothing in the foreground.
		assertNull(shadowOf(svc).getLastForegroundNotification());
		GlobalValues.m_bDetect = true;
		GlobalValues._bEnabledActivity = true;
		h.sendEmptyMessage(20033);
		h.obtainMessage(20032, PRJFUNC.Signal.BABY_CRYING).sendToTarget();
		idle();
		// With _bEnabledActivity set, a detection raises only the alarm notification and starts no
		// activity; once the flag is cleared further down, the same message starts one.
		assertNull(shadowOf(svc).getNextStartedActivity());
		assertNotNull(alarm());
		h.sendEmptyMessage(20035);
		idle();
		assertNull(alarm());
		assertNotNull(nm.getNotification(33333));
		assertFalse(shadowOf(svc).isForegroundStopped());
		h.sendEmptyMessage(20034);
		idle();
		assertTrue(shadowOf(svc).isForegroundStopped());
		GlobalValues._bEnabledActivity = false;
		h.obtainMessage(20032, PRJFUNC.Signal.BABY_CRYING).sendToTarget();
		idle();
		assertNotNull(shadowOf(svc).getNextStartedActivity());
		assertEquals(1, HistoryStorage.getAll().size());
		db.saveDetectionMode(true);
		svc.onDestroy();
		// Advancing the looper by 61 s runs delayed work posted by onDestroy, after which the
		// engine is gone.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertNull(GlobalValues._soundEngine);
	}

	@Test
	public void startStopBroadcastAndPhoneCalls() throws Exception {
		HomeActivity home = home();
		TextView state = home.findViewById(R.id.tv_detect_state);
		startStop(true);
		assertTrue(GlobalValues.m_bDetect);
		assertNotNull(GlobalValues._soundEngine);
		assertEquals(home.getString(R.string.home_detect_state_on), state.getText().toString());
		assertNotNull(shadowOf(svc).getLastForegroundNotification());
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertNull(GlobalValues._soundEngine);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertNotNull(GlobalValues._soundEngine);
		startStop(false);
		assertFalse(GlobalValues.m_bDetect);
		assertNull(GlobalValues._soundEngine);
		assertEquals(home.getString(R.string.home_detect_state_off), state.getText().toString());
		assertTrue(shadowOf(svc).isForegroundStopped());
		assertFalse(db.IsDetectionMode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void equalizerDrawsWhileDetecting() throws Exception {
		HomeActivity home = home();
		View eq = home.m_equalizerView;
		// Gives the view a fixed 720x300 size so that draw has bounds to paint into.
		eq.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		eq.layout(0, 0, 720, 300);
		assertEquals(0, bars(eq));
		freqs = CRY; bursts = -1;
		home.findViewById(R.id.frm_detection_mode).performClick();
		TestSupport.waitFor(() -> n > RATE);
		assertTrue(bars(eq) > 0);
		home.findViewById(R.id.frm_detection_mode).performClick();
		assertEquals(0, bars(eq));
	}

	int bars(View v) {
		Canvas c = new Canvas(Bitmap.createBitmap(720, 300, Bitmap.Config.ARGB_8888));
		v.draw(c);
		// The legacy canvas shadow records draw calls; the count of round rectangles drawn stands
		// in for the bars shown.
		return ((ShadowLegacyCanvas) Shadow.extract(c)).getRoundRectPaintHistoryCount();
	}

	@Test
	public void parentRoleHidesBabyFramesAndStopsDetection() throws Exception {
		// Detection starts under role 1, so the home screen opened after switching to role 2 must
		// stop it and hide the baby-side frames.
		startStop(true);
		GlobalValues.deviceRole = 2;
		HomeActivity home = home();
		idle();
		assertEquals(View.GONE, home.findViewById(R.id.frm_buttons).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.frm_bars).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.frm_parent_mode).getVisibility());
		assertFalse(GlobalValues.m_bDetect);
		assertNull(GlobalValues._soundEngine);
		assertFalse(db.IsDetectionMode());
		assertTrue(shadowOf(svc).isForegroundStopped());
	}
}
