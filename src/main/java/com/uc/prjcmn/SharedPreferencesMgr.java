/*
 * Wrapper over one private SharedPreferences file that pairs each setting with a load and a save
 * method. Several methods copy values between the preferences and GlobalValues or PRJFUNC instead
 * of taking arguments, so those fields must be set before a save and are only filled by a load.
 * Every write uses a fresh editor and apply, which updates memory at once and writes to disk
 * asynchronously.
 */
package com.uc.prjcmn;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinor.baby.GlobalValues;

/**
 * The app's saved settings and state.
 */
public class SharedPreferencesMgr {
	private static final String PREFS_NAME = "BabyMonitor";
	private SharedPreferences m_prefs;

	public SharedPreferencesMgr(Context ctx) {
		m_prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor edit() {
		return m_prefs.edit();
	}

	public void setScreenInfo() {
		// Saves whatever the static screen fields hold, so it should run after
		// PRJFUNC.resetGraphValue to store real metrics rather than design defaults.
		edit().putInt("w_lcd", PRJFUNC.W_LCD).putInt("h_lcd", PRJFUNC.H_LCD).putInt("dpi", PRJFUNC.DPI).apply();
	}

	/**
	 * Restores the user name, password and device role into GlobalValues.
	 */
	public void loadUserInfo() {
		// Missing keys give empty strings and role 0.
		GlobalValues.m_stUserName = m_prefs.getString("user_name", "");
		GlobalValues.m_stPassword = m_prefs.getString("password", "");
		GlobalValues.deviceRole = m_prefs.getInt("device_role", 0);
	}

	public void saveUserInfo(String p_strName, String p_strPassword) {
		edit().putString("user_name", p_strName).putString("password", p_strPassword).apply();
	}

	public void updateDeviceRole() {
		edit().putInt("device_role", GlobalValues.deviceRole).apply();
	}

	public int getDbVersion() {
		return m_prefs.getInt("db_version", 0);
	}

	public void setCurDbVersion() {
		// getDbVersion returns 0 until this has run once.
		edit().putInt("db_version", PRJCONST.DB_VERSION).apply();
	}

	/**
	 * Match-rate deltas of a profile, one for each signal; 0 where none is saved.
	 */
	public float[] loadMatchingRatesDelta(int p_nProfile) {
		float[] deltas = new float[PRJFUNC.Signal.values().length];
		for (int i = 0; i < deltas.length; i++)
			deltas[i] = m_prefs.getFloat("delta_" + p_nProfile + "_" + i, 0);
		return deltas;
	}

	public boolean isFirstHomeScreen() {
		return m_prefs.getBoolean("first_home_screen", false);
	}

	public void setFirstHomeScreen() {
		edit().putBoolean("first_home_screen", true).apply();
	}

	/**
	 * True only on the first call; the detection is recorded.
	 */
	public boolean isFirstDetection() {
		// The flag is read and set in one call, so every later call returns false.
		boolean bFirst = !m_prefs.getBoolean("detected_once", false);
		if (bFirst)
			edit().putBoolean("detected_once", true).apply();
		return bFirst;
	}

	public boolean isPebbleAppInstalled() {
		return m_prefs.getBoolean("pebble_app_installed", false);
	}

	public void updatePebbleAppInstalled() {
		edit().putBoolean("pebble_app_installed", true).apply();
	}

	public int loadSensitivity(int p_nDefault) {
		return m_prefs.getInt("sensitivity", p_nDefault);
	}

	public void saveSensitivity(int p_nValue) {
		edit().putInt("sensitivity", p_nValue).apply();
	}

	public int loadNumSnores(int p_nDefault) {
		return m_prefs.getInt("num_snores", p_nDefault);
	}

	public void saveNumSnores(int p_nValue) {
		edit().putInt("num_snores", p_nValue).apply();
	}

	public boolean IsDetectionMode() {
		return m_prefs.getBoolean("detection_mode", false);
	}

	public void saveDetectionMode(boolean p_bDetect) {
		edit().putBoolean("detection_mode", p_bDetect).apply();
	}

	public void saveProfileAutoSel() {
		edit().putBoolean("profile_auto_sel", GlobalValues.m_bProfileAutoSel).apply();
	}

	public String loadBabyName() {
		return m_prefs.getString("baby_name", "");
	}

	public void saveBabyName(String p_strName) {
		edit().putString("baby_name", p_strName).apply();
	}

	public String loadBabyPhoto() {
		return m_prefs.getString("baby_photo", "");
	}

	public void saveBabyPhoto(String p_strPath) {
		edit().putString("baby_photo", p_strPath).apply();
	}
}
