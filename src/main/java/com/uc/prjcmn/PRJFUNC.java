/*
 * Static helpers and process-wide state shared across the app. Signal ordinals are the common
 * numbering: SIGNAL_NAMES lowercases them for template folders, and the int conversions map them
 * both ways for watch messages. Detection set-up runs extractDeafData to set SoundEngine's record
 * directory and create the detect folder, then releaseDetectDataFromDb, then initDetectData to
 * load the crying templates into GlobalValues. The other groups keep screen metrics and scale
 * factors, a file-based trial clock, dialog and fragment helpers, image import, Parse push and
 * PebbleKit messaging.
 */
package com.uc.prjcmn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.parse.ParsePush;
import com.evvinor.baby.GlobalValues;
import com.evvinor.baby.HomeActivity;
import com.evvinor.baby.R;
import com.evvinor.baby.engine.DetectingData;
import com.evvinor.baby.engine.SoundEngine;
import com.evvinor.lib.LayoutLib;
import com.evvinor.service.BraciProService;
import com.uc.popup.DlgGetImageLoad;
import com.uc.sqlite.SqlUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Project-wide helpers: screen values, signals, data files, trial clock, push and watch.
 */
public class PRJFUNC {
	/**
	 * The sounds, in the order of BraciProService.getCommentWithSignal's texts.
	 */
	public enum Signal {
		FIRE_ALARM, DOORBELL, BABY_CRYING, PHONE_RING, CAR_HORN, THIEF_ALARM, ALARM_CLOCK,
		PAGING_WAKEUP, PAGING_BED, PAGING_SOS, PAGING_EAT, PAGING_NO, PAGING_YES, PAGING_CALL,
		TRAFFIC_TONE, TRAIN_HORN, MICROWAVE, POLICE, INTERCOM, DOG_BARK, SNORE, SMOKE_ALARM, FIRE
	}

	/**
	 * Names of the signals as stored in t_detect and used as template folder names.
	 */
	public static final String[] SIGNAL_NAMES = new String[Signal.values().length];
	static {
		for (Signal s : Signal.values())
			SIGNAL_NAMES[s.ordinal()] = s.name().toLowerCase();
	}

	public static final String DETECT_TEMP_PATH = "detect";
	private static final UUID PEBBLE_APP_UUID = UUID.fromString("5c3f1d4e-8b2a-4f6e-9d1c-3a7b2e6f0c51");
	/**
	 * The 24L keeps the product in long arithmetic: 86,400,000 ms.
	 */
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	public static int DETECTED_NUMBER = 0;
	public static int DETECTED_TYPE = -1;

	/**
	 * These hold the design constants until resetGraphValue replaces them with the device's own
	 * metrics.
	 */
	public static int DPI = PRJCONST.SCREEN_DPI;
	public static int W_LCD = PRJCONST.SCREEN_WIDTH;
	public static int H_LCD = PRJCONST.SCREEN_HEIGHT;
	public static int H_STATUSBAR = 0;
	public static boolean DEFAULT_SCREEN = false;
	public static LayoutLib mGrp = null;

	public static String APP_PATH = "";
	public static boolean m_bUseSD = true;
	public static HomeActivity g_homeActivity = null;

	private static ProgressDialog m_dlgProgress = null;

	public static int ConvSignalToInt(Signal p_signal) {
		// Null maps to -1, which ConvIntToSignal turns back into null.
		return p_signal == null ? -1 : p_signal.ordinal();
	}

	public static Signal ConvIntToSignal(int p_nSignal) {
		// Out-of-range numbers give null instead of an exception; with 23 constants the valid
		// range is 0 to 22, so 23 or -1 returns null.
		if (p_nSignal < 0 || p_nSignal >= Signal.values().length)
			return null;
		return Signal.values()[p_nSignal];
	}

	public static void resetGraphValue(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		DPI = dm.densityDpi;
		// The short and long sides are used, so the values describe portrait whatever the current
		// orientation; a 1920x1080 landscape screen gives W_LCD 1080 and H_LCD 1920.
		W_LCD = Math.min(dm.widthPixels, dm.heightPixels);
		H_LCD = Math.max(dm.widthPixels, dm.heightPixels);
		// Scale is device size over design size; with a design width of 720, a 1080-pixel short
		// side gives X_Z 1.5.
		RS.X_Z = (float) W_LCD / PRJCONST.SCREEN_WIDTH;
		RS.Y_Z = (float) H_LCD / PRJCONST.SCREEN_HEIGHT;
		mGrp = new LayoutLib(PRJCONST.SCREEN_DPI, DPI, RS.X_Z, RS.Y_Z, dm.density);
	}

	//==================================
	//	files
	//==================================
	public static String getDeafRootDir() {
		return APP_PATH + "data";
	}

	/**
	 * Deletes everything below p_file, and p_file itself when p_bSelf is set.
	 */
	public static void deleteFile(File p_file, boolean p_bSelf) {
		// listFiles returns null for a plain file or an unreadable folder, which ends the
		// recursion there.
		File[] children = p_file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFile(child, true);
		}
		// Children go first because File.delete cannot remove a folder that still has entries;
		// with p_bSelf false the folder itself survives, empty.
		if (p_bSelf)
			p_file.delete();
	}

	/**
	 * Lays out the data root; the templates are released into it.
	 */
	public static void extractDeafData(Context ctx) {
		// The shared record directory must be set before templates are read; mkdirs also creates
		// the data root and does nothing when the folder exists.
		SoundEngine.RECORD_DIR = getDeafRootDir();
		new File(SoundEngine.RECORD_DIR, DETECT_TEMP_PATH).mkdirs();
	}

	public static void releaseDetectDataFromDb(Context ctx) {
		SqlUtilities db = new SqlUtilities(ctx);
		// Only the BABY_CRYING templates are requested, which matches the one folder that
		// initDetectData reads.
		db.getDetectData(Signal.BABY_CRYING);
		db.close();
	}

	/**
	 * Loads the released crying templates into GlobalValues._matchingData.
	 */
	public static void initDetectData(Context ctx) {
		ArrayList<DetectingData> list = new ArrayList<DetectingData>();
		// The path is <root>/detect/baby_crying; if the folder is missing, listFiles returns null
		// and the list stays empty.
		File[] files = new File(getDeafRootDir() + "/" + DETECT_TEMP_PATH + "/"
				+ SIGNAL_NAMES[Signal.BABY_CRYING.ordinal()]).listFiles();
		if (files != null) {
			for (File f : files) {
				DetectingData data = DetectingData.load(f);
				// A null from DetectingData.load skips that file, so one bad template does not
				// stop the rest from loading.
				if (data != null)
					list.add(data);
			}
		}
		// The list is replaced even when it is empty, so a missing folder clears any earlier
		// templates.
		GlobalValues._matchingData = list;
	}

	//==================================
	//	profile
	//==================================
	public static int getCurProfileMode() {
		// The indoor flag chooses which of the two stored modes is in force.
		return GlobalValues.m_bProfileIndoor ? GlobalValues.m_nProfileIndoorMode : GlobalValues.m_nProfileOutdoorMode;
	}

	/**
	 * Returns true when the mode changed; the engine then uses that profile's match-rate deltas.
	 */
	public static boolean setProfileMode(Context ctx, int p_nMode) {
		// Setting the same mode again returns early and skips reloading the deltas from
		// preferences.
		if (getCurProfileMode() == p_nMode)
			return false;
		// Only the slot for the current location changes; the other location keeps its mode.
		if (GlobalValues.m_bProfileIndoor)
			GlobalValues.m_nProfileIndoorMode = p_nMode;
		else
			GlobalValues.m_nProfileOutdoorMode = p_nMode;
		// Loads one delta per signal for the new mode; entries that were never saved are 0.
		SoundEngine.DELTA_MATCH_RATES = new SharedPreferencesMgr(ctx).loadMatchingRatesDelta(p_nMode);
		return true;
	}

	//==================================
	//	UI
	//==================================
	public static void setTextViewFont(Context ctx, TextView p_tv, String p_strFont) {
		p_tv.setTypeface(Typeface.createFromAsset(ctx.getAssets(), p_strFont));
	}

	public static void showAlert(Context ctx, String p_strMsg, int p_nTitle, int p_nOk, final View.OnClickListener p_okListener,
			int p_nCancel, final View.OnClickListener p_cancelListener, boolean p_bCancelable) {
		new AlertDialog.Builder(ctx).setTitle(p_nTitle).setMessage(p_strMsg).setCancelable(p_bCancelable)
				.setPositiveButton(p_nOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Listeners receive null as their view, because the dialog's buttons are
						// not Views passed here.
						if (p_okListener != null)
							p_okListener.onClick(null);
					}
				})
				.setNegativeButton(p_nCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (p_cancelListener != null)
							p_cancelListener.onClick(null);
					}
				}).show();
	}

	public static void showProgress(Context ctx, String p_strMsg) {
		// Closing first keeps a single progress dialog on screen, since m_dlgProgress holds only
		// the latest one.
		closeProgress();
		// The dialog is indeterminate and not cancelable, so only closeProgress removes it.
		m_dlgProgress = ProgressDialog.show(ctx, null, p_strMsg, true, false);
	}

	public static void closeProgress() {
		if (m_dlgProgress != null && m_dlgProgress.isShowing())
			m_dlgProgress.dismiss();
		m_dlgProgress = null;
	}

	public static void hideFragment(FragmentActivity act, Fragment p_fragment) {
		// commitAllowingStateLoss lets this run even after the activity has saved its state; the
		// change may then be lost if that state is restored.
		act.getSupportFragmentManager().beginTransaction().hide(p_fragment).commitAllowingStateLoss();
	}

	public static void showFragment(FragmentActivity act, Fragment p_fragment) {
		act.getSupportFragmentManager().beginTransaction().show(p_fragment).commitAllowingStateLoss();
	}

	private static File getCameraFile() {
		return new File(APP_PATH, "camera.jpg");
	}

	public static void doTakeCamera(Fragment p_fragment) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes to APP_PATH/camera.jpg, which getImageFromPhone reads back when
		// the request is TAKE_CAMERA.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
		p_fragment.startActivityForResult(intent, DlgGetImageLoad.TAKE_CAMERA);
	}

	/**
	 * Copies the picked (TAKE_GALLERY) or photographed (TAKE_CAMERA) image into the app folder and
	 * hands its path to p_handler as p_nSuccessMsg; a failure sends HMSG_THREAD_FAIL with the error
	 * text.
	 */
	public static boolean getImageFromPhone(Activity act, Intent data, Handler p_handler, int p_nRequest, int p_nSuccessMsg) {
		File out = new File(APP_PATH, "baby_photo.jpg");
		try {
			// Gallery results are read through the content resolver from the returned URI; any
			// other request code reads the camera file.
			InputStream is = (p_nRequest == DlgGetImageLoad.TAKE_GALLERY) ? act.getContentResolver().openInputStream(data.getData())
					: new FileInputStream(getCameraFile());
			OutputStream os = new FileOutputStream(out);
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at the end of the stream, and the > 0 test stops the copy there.
			while ((len = is.read(buf)) > 0)
				os.write(buf, 0, len);
			is.close();
			os.close();
		} catch (Exception e) {
			// Any failure, from opening to copying, is reported as a message carrying the text,
			// and false is returned.
			p_handler.obtainMessage(PRJCONST.HMSG_THREAD_FAIL, "Could not load the image: " + e.getMessage()).sendToTarget();
			return false;
		}
		// The output name is fixed, so each import overwrites the previous photo; the message
		// object is the copy's path.
		p_handler.obtainMessage(p_nSuccessMsg, out.getPath()).sendToTarget();
		return true;
	}

	//==================================
	//	trial
	//==================================
	public static File getTimeCheckFile() {
		return new File(APP_PATH, "timecheck.dat");
	}

	public static void setStartTime() {
		try {
			FileWriter fw = new FileWriter(getTimeCheckFile());
			// The start is stored as decimal milliseconds text; if writing fails, the file stays
			// missing and the next read tries to create it again.
			fw.write(Long.toString(System.currentTimeMillis()));
			fw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Start of the trial; a missing file starts it now, an unreadable one counts as long ago.
	 */
	private static long getStartTime() {
		// The first check writes the current time, so the trial begins on first use.
		if (!getTimeCheckFile().exists())
			setStartTime();
		try {
			BufferedReader br = new BufferedReader(new FileReader(getTimeCheckFile()));
			// An empty file makes readLine return null, and the resulting exception lands in the
			// catch.
			long time = Long.parseLong(br.readLine().trim());
			br.close();
			return time;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * False, with the alert p_nMsg, once FREE_USE_DAYS have passed since the start time and the
	 * app is not licensed.
	 */
	public static boolean doTimeCheckAlert(final Activity act, int p_nMsg) {
		// Licensed users pass without the file being read. Otherwise elapsed time is compared with
		// the allowance, and reaching the limit exactly still passes; were FREE_USE_DAYS 7, the
		// allowance would be 604,800,000 ms.
		if (LicensingMgr.isLicensed()
				|| System.currentTimeMillis() - getStartTime() <= PRJCONST.FREE_USE_DAYS * DAY_MS)
			return true;
		// The unlock button starts a purchase; cancel has no listener, so it only closes the
		// alert, which can also be dismissed.
		showAlert(act, act.getString(p_nMsg), R.string.app_name, R.string.time_expired_unlock,
				new View.OnClickListener() {
					public void onClick(View v) {
						LicensingMgr.initiatePurchase(act);
					}
				}, R.string.time_expired_cancel, null, true);
		return false;
	}

	//==================================
	//	push and watch
	//==================================
	/**
	 * Parse channels must start with a letter and hold only letters, digits, '_' and '-'.
	 */
	public static String convertEmailToChannelStr(String p_strEmail) {
		return "ch_" + (p_strEmail == null ? "" : p_strEmail.replaceAll("[^A-Za-z0-9]", "_"));
	}

	public static void sendPushMessage(Context ctx, Signal p_signal) {
		ParsePush push = new ParsePush();
		// The channel comes from the stored user name, and the text is the signal's comment from
		// the service.
		push.setChannel(convertEmailToChannelStr(GlobalValues.m_stUserName));
		push.setMessage(BraciProService.getCommentWithSignal(ctx, p_signal));
		// sendInBackground returns at once; delivery happens off the calling thread.
		push.sendInBackground();
	}

	public static void testPebbleConnected(Context ctx) {
		GlobalValues.m_bPebbleWatch = PebbleKit.isWatchConnected(ctx);
	}

	public static void sendSignalToPebble(Context ctx, Signal p_signal) {
		PebbleDictionary dict = new PebbleDictionary();
		// Key 0 carries the signal ordinal (-1 for null) and key 1 its text; the watch app is
		// addressed by PEBBLE_APP_UUID.
		dict.addInt32(0, ConvSignalToInt(p_signal));
		dict.addString(1, BraciProService.getCommentWithSignal(ctx, p_signal));
		PebbleKit.sendDataToPebble(ctx, PEBBLE_APP_UUID, dict);
	}

	public static void installAppOnPebble(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pebble://appstore/" + PEBBLE_APP_UUID));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ctx, "The Pebble app is not installed", Toast.LENGTH_LONG).show();
		}
	}
}
