/*
 * Robolectric tests for the advanced-settings baby photo and name, the home wheels and their
 * effect on SoundEngine, the tutorial overlay, the trial and licence dialogs, FFTView drawing and
 * touch, and MyScrollView stop reporting. setUp resets shared state, sets a logged-in user, and
 * feeds every audio read from a continuous 440 Hz sine. It also encodes a small PNG that stands in
 * for picked and captured photos. Helpers build HomeActivity, run posted looper work, and walk the
 * image-source dialog round trip.
 */
package com.evvinor.baby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.os.*;
import android.graphics.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import antistatic.spinnerwheel.AbstractWheel;

import com.android.vending.billing.util.IabHelper;
import com.evvinor.baby.engine.FFTView;
import com.evvinor.baby.engine.SoundEngine;
import com.evvinor.baby.settings.AdvancedSettingsActivity;
import com.evvinor.scrollmenu.MyScrollView;
import com.uc.popup.DlgGetImageLoad;
import com.uc.prjcmn.LicensingMgr;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferencesMgr db = new SharedPreferencesMgr(RuntimeEnvironment.getApplication());
	byte[] png;
	/**
	 * Sample index kept across reads, so successive buffers continue the same wave without a jump.
	 */
	long t;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] b, int o, int n, boolean bl) {
				for (int i = 0; i < n; i++, t++)
					b[o + i] = (short) (16000 * Math.sin(2 * Math.PI * 440 * t / 44100));
				return n;
			}
		});
		GlobalValues.m_stUserName = "mum@home.org";
		GlobalValues.deviceRole = 1;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The 4×4 ARGB bitmap's PNG bytes are served as both the gallery and the camera image, and
		// are compared byte for byte with the saved file.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		png = os.toByteArray();
	}

	/**
	 * Runs main-looper tasks that fall due within ms, including work posted for now when ms is 0.
	 */
	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * Clicks change-picture, builds DlgGetImageLoad, and clicks button id. The dialog's result is
	 * returned to the settings activity. The method then gives the intent that activity started
	 * for result, such as a gallery pick or camera capture, or null when none was started, as with
	 * cancel.
	 */
	Intent pick(AdvancedSettingsActivity a, int id) {
		a.findViewById(R.id.iv_change_picture).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		DlgGetImageLoad d = Robolectric.buildActivity(DlgGetImageLoad.class, r.intent).setup().get();
		d.findViewById(id).performClick();
		shadowOf(a).receiveResult(r.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		r = shadowOf(a).getNextStartedActivityForResult();
		return r == null ? null : r.intent;
	}

	@Test
	public void babyPhotoNamePictureAndOk() throws Exception {
		AdvancedSettingsActivity a = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
		String title = a.m_tvTitle.getText().toString();
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Row 0 opens the baby-photo page with its own title. OK returns to the list with the
		// original title, and reopening shows the name entered before.
		list.getChildAt(0).performClick();
		idle(0);
		assertEquals(a.getString(R.string.baby_photo_title), a.m_tvTitle.getText().toString());
		((EditText) a.findViewById(R.id.et_baby_name)).setText("Mia");
		a.findViewById(R.id.iv_ok).performClick();
		idle(0);
		assertEquals(title, a.m_tvTitle.getText().toString());
		assertTrue(list.isShown());
		list.getChildAt(0).performClick();
		idle(0);
		assertEquals("Mia", ((EditText) a.findViewById(R.id.et_baby_name)).getText().toString());
		ImageView iv = (ImageView) a.findViewById(R.id.iv_my_baby);
		File out = new File(PRJFUNC.APP_PATH, "baby_photo.jpg");

		assertNull(pick(a, R.id.tv_cancel));
		Intent i = pick(a, R.id.tv_gallery);
		assertEquals(Intent.ACTION_PICK, i.getAction());
		Uri uri = Uri.parse("content://media/external/images/1");
		// Registers the PNG as the stream behind the picked content URI. The load finishes later,
		// so the test waits for the drawable before comparing the saved file's bytes.
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(uri));
		TestSupport.waitFor(() -> iv.getDrawable() != null);
		assertArrayEquals(png, Files.readAllBytes(out.toPath()));

		a.findViewById(R.id.iv_delete).performClick();
		assertNull(iv.getDrawable());
		// The file is removed after delete, so the camera step must write it again.
		out.delete();
		// Registers the Media stub under the MediaStore authority. The camera intent's
		// EXTRA_OUTPUT path is then filled with the PNG to act as the captured photo, and the
		// result comes back as OK with no data.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		i = pick(a, R.id.tv_camera);
		Files.write(new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png);
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> iv.getDrawable() != null);
		assertTrue(out.exists());

		a.findViewById(R.id.iv_ok).performClick();
		idle(0);
		assertEquals(title, a.m_tvTitle.getText().toString());
		// OK stores both the photo path and the name.
		assertEquals(out.getPath(), db.loadBabyPhoto());
		assertEquals("Mia", db.loadBabyName());
	}

	/**
	 * Stub provider whose call() returns a bundle holding, under EXTRA_STREAM, a file URI built
	 * from its string argument. Every other operation returns null, 0 or true.
	 */
	public static class Media extends ContentProvider {
		public Bundle call(String m, String a, Bundle e) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(a)));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Text of the view with id text inside the wheel.
	 */
	static String text(AbstractWheel w) {
		return ((TextView) w.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void wheelsKeptAcrossRestartAndAppliedToEngine() {
		HomeActivity h = home();
		AbstractWheel sens = (AbstractWheel) h.findViewById(R.id.wh_sensitivity);
		AbstractWheel snores = (AbstractWheel) h.findViewById(R.id.wh_num_snores);
		// Defaults are 20 and 3. Item 2 of the snores wheel reads 4, and the engine takes 4 as its
		// minimum repeats.
		assertEquals("20", text(sens));
		assertEquals("3", text(snores));
		h.findViewById(R.id.frm_detection_mode).performClick();
		SoundEngine e = GlobalValues._soundEngine;
		// Moving sensitivity 5 items up gives a label of 25 and an engine sensitivity of 5.
		sens.setCurrentItem(sens.getCurrentItem() + 5, true);
		snores.setCurrentItem(2, true);
		assertEquals(5, SoundEngine.getSensitivity());
		assertEquals(4, e.getMinRepeats());
		h.findViewById(R.id.frm_detection_mode).performClick();
		// The static is overwritten before the restart, so the 5 asserted afterwards must come
		// from the kept wheel values.
		SoundEngine.setSensitivity(10);
		h = home();
		assertEquals("25", text((AbstractWheel) h.findViewById(R.id.wh_sensitivity)));
		assertEquals("4", text((AbstractWheel) h.findViewById(R.id.wh_num_snores)));
		h.findViewById(R.id.frm_detection_mode).performClick();
		assertEquals(5, SoundEngine.getSensitivity());
		assertEquals(4, GlobalValues._soundEngine.getMinRepeats());
	}

	@Test
	public void tutorialTapHidesItForGood() {
		// The tutorial shows on the first home screen. A tap hides it and sets the stored
		// first-home flag, so the next HomeActivity starts with it hidden.
		View tut = home().findViewById(R.id.iv_tutorial);
		assertEquals(View.VISIBLE, tut.getVisibility());
		tut.performClick();
		assertEquals(View.GONE, tut.getVisibility());
		assertTrue(db.isFirstHomeScreen());
		assertEquals(View.GONE, home().findViewById(R.id.iv_tutorial).getVisibility());
	}

	/**
	 * Writes now minus daysMs to the time-check file, which sets the trial start that far in the
	 * past.
	 */
	void started(long daysMs) throws Exception {
		FileWriter w = new FileWriter(PRJFUNC.getTimeCheckFile());
		w.write(Long.toString(System.currentTimeMillis() - daysMs));
		w.close();
	}

	/**
	 * Counts shown AlertDialogs whose message equals string res formatted with 5. Shown dialogs
	 * accumulate over the whole test, so each count is a running total.
	 */
	int alerts(int res) {
		String m = String.format(app.getString(res), 5);
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			n += d instanceof AlertDialog && m.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())) ? 1 : 0;
		return n;
	}

	static final long DAY = 86400000L;

	@Test
	public void trialDaysAndLicence() throws Exception {
		// One minute past 5 days: home shows the expired alert on create and again on the
		// detection click, and detection stays off.
		started(5 * DAY + 60000);
		HomeActivity h = home();
		assertEquals(1, alerts(R.string.time_expired));
		h.findViewById(R.id.frm_detection_mode).performClick();
		assertEquals(2, alerts(R.string.time_expired));
		assertFalse(GlobalValues.m_bDetect);

		// One minute short of 5 days: four detection clicks add exactly one warning and no expired
		// alert, and detection ends off.
		started(5 * DAY - 60000);
		h = home();
		for (int i = 0; i < 4; i++)
			h.findViewById(R.id.frm_detection_mode).performClick();
		assertEquals(2, alerts(R.string.time_expired));
		assertEquals(1, alerts(R.string.time_warning));
		assertFalse(GlobalValues.m_bDetect);

		// With the licence SKU owned, even 30 days brings no new expired alert, detection turns
		// on, and the upgrade row is hidden.
		IabHelper.setOwnedSkuForTest("com.evvinor.baby.license");
		LicensingMgr.init(h);
		started(30 * DAY);
		h = home();
		h.findViewById(R.id.frm_detection_mode).performClick();
		assertTrue(GlobalValues.m_bDetect);
		assertEquals(2, alerts(R.string.time_expired));
		assertEquals(View.GONE, h.findViewById(R.id.frm_upgrade).getVisibility());
	}

	@Test
	public void fftViewDrawsEngineAndDragMovesThreshold() throws Exception {
		SoundEngine e = GlobalValues._soundEngine = new SoundEngine(RuntimeEnvironment.getApplication());
		// Waits until the engine has analysed at least one buffer of the sine.
		TestSupport.waitFor(() -> e.maxFreqs[0] != 0);
		FFTView v = new FFTView(RuntimeEnvironment.getApplication());
		v.layout(0, 0, 720, 1000);
		v.setDrawable(true);
		List<String> texts = new ArrayList<>();
		int[] lines = {0};
		// The canvas records every text drawn and counts lines that end above y=900. The label
		// pattern accepts 430.00–449.99 Hz around the 440 Hz source.
		v.draw(new Canvas(Bitmap.createBitmap(720, 1000, Bitmap.Config.ARGB_8888)) {
			public void drawText(String s, float x, float y, Paint p) { texts.add(s); }
			public void drawLine(float x0, float y0, float x1, float y1, Paint p) { if (y1 < 900) lines[0]++; }
		});
		assertTrue(lines[0] > 0);
		assertTrue(texts.toString(), texts.stream().anyMatch(s -> s.matches("1 : 4[34]\\d\\.\\d\\d Hz")));
		// A touch at y=540 sets the threshold to 40, and dragging to the top (y=0) sets it to 93.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 540, 0));
		assertEquals(40, e.fDeltaThreshold, 0.01);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 0, 0));
		assertEquals(93, e.fDeltaThreshold, 0.01);
	}

	@Test
	public void scrollViewReportsOnceWhenStopped() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A 5000 px child makes the view scrollable, and the 50 ms idle lets layout run before
		// scrolling.
		MyScrollView sv = new MyScrollView(a, null);
		View child = new View(a);
		child.setMinimumHeight(5000);
		sv.addView(child);
		a.setContentView(sv);
		idle(50);
		int[] stops = {0};
		sv.setOnScrollStoppedListener(() -> stops[0]++);
		// The task is started both before and after scrolling to 300, yet only one stop is
		// reported. Nothing is reported within 150 ms, and one report arrives once the position
		// has held.
		sv.startScrollerTask();
		sv.scrollTo(0, 300);
		assertEquals(300, sv.getScrollY());
		sv.startScrollerTask();
		idle(150);
		assertEquals(0, stops[0]);
		idle(1000);
		assertEquals(1, stops[0]);
	}
}
