/*
 * Process-wide static state shared by the app's screens and services, with no methods. It holds
 * the two device-role codes and the current role, sensitivity factors, references to the FFT view,
 * equalizer view, sound engine and service, notification and profile flags, stored credentials,
 * command codes, per-category detect flags with their detection data lists, and home and office
 * coordinates. All non-final fields are mutable statics, so any class can read or overwrite them,
 * and values last only as long as the process.
 */
package com.evvinor.baby;

import com.evvinor.baby.engine.DetectingData;
import com.evvinor.baby.engine.FFTView;
import com.evvinor.baby.engine.SoundEngine;
import com.evvinor.equalizer.EqualizerView;
import com.evvinor.service.BraciProService;

import java.util.ArrayList;

public class GlobalValues {
	/**
	 * Stored into deviceRole by DeviceRoleActivity when the user picks a role.
	 */
	public static final int DEVICE_ROLE_BABY = 0x0001;
	public static final int DEVICE_ROLE_PARENT = 0x0002;
	
	/**
	 * Although named like constants, these factors are mutable statics; all start at 1.0f.
	 */
	public static float DEVICE_SENSITIVITY = 1.0f;
	public static float SENSITIVITY_SAMSUNG = 1.0f;
	public static float SENSITIVITY_LGE = 1.0f;
	public static float SENSITIVITY_HTC = 1.0f;

	public static boolean _firstRun = false;
	
	public static FFTView _fftView = null;
	public static EqualizerView _equalizerView = null;
	public static SoundEngine _soundEngine = null;
	public static BraciProService _myService = null;
	public static int _frameCnt = 0;
	public static boolean _bEnabledActivity = false;
	public static boolean _bExistHomeActivity = false;
	
	public static boolean m_bDetect = false;
	public static boolean m_bPebbleWatch = true;
	public static boolean m_bNotifyWindow = true;
	public static boolean m_bNotifyVibrate = true;
	public static boolean m_bNotifyFlash = true;
	public static boolean m_bNotifyPebbleWatch = true;
	public static boolean m_bNotifyAndroidWear = true;
	
	public static boolean m_bProfileAutoSel = false;
	public static int m_nProfileIndoorMode = 0;
	public static int m_nProfileOutdoorMode = 2;
	public static boolean m_bProfileIndoor = true;

	/**
	 * DeviceRoleActivity tests this against the empty string to decide between the login and home
	 * screens.
	 */
	public static String m_stUserName = "";
	public static String m_stPassword = "";
	
	public static boolean m_bDetectionPhone = false;

	/**
	 * The seven command codes occupy 20032 to 20038 with no duplicates; the matched-product code
	 * 25001 sits outside that range.
	 */
	public static final int COMMAND_ENABLE_DETECT = 20033;
	public static final int COMMAND_DISABLE_DETECT = 20034;
	public static final int COMMAND_PUSH_NOTIFICATION = 20036;
	public static final int COMMAND_REMOVE_NOTIFY = 20035;
	public static final int COMMAND_OPEN_ACTIVITY = 20032;
	public static final int COMMAND_SEND_PEBBLE = 20037;
	public static final int COMMAND_SYSTEM_EXIT = 20038;
	
	public static final int COMMAND_MATCHED_PRODUCT = 25001;

	/**
	 * Starts null until assigned.
	 */
	public static ArrayList<DetectingData> _matchingData;
	
	public static boolean[] _bRecordedSoundsDetectable = null;

	/**
	 * Untyped Object array; readers must cast each element.
	 */
	public static Object[] recordedDetectData = null;

	/**
	 * Each sound category pairs a detectable flag, starting true, with a DetectingData list that
	 * starts null.
	 */
	public static boolean _bDoorbellDetectable = true;
	public static ArrayList<DetectingData> _extraDoorbellDetectData = null;

	public static boolean _bFireAlarmDetectable = true;
	public static ArrayList<DetectingData> _fireDetectData = null;

	public static boolean _bCarHornDetectable = true;
	public static ArrayList<DetectingData> _carHornsDetectData = null;

	public static boolean _bPoliceDetectable = true;
	public static ArrayList<DetectingData> _policeDetectData = null;

	public static boolean _bTrafficToneDetectable = true;
	public static ArrayList<DetectingData> _trafficToneDetectData = null;

	public static boolean _bTrainHornDetectable = true;
	public static ArrayList<DetectingData> _trainHornDetectData = null;

	public static boolean _bSmokeAlarmDetectable = true;
	public static ArrayList<DetectingData> _smokeAlarmDetectData = null;

	public static boolean _bMicrowaveDetectable = true;
	public static ArrayList<DetectingData> _microwaveDetectData = null;

	public static boolean _bThiefAlarmDetectable = true;
	public static ArrayList<DetectingData> _thiefDetectData = null;

	public static boolean _bAlarmClockDetectable = true;
	public static ArrayList<DetectingData> _alarmClockDetectData = null;

	public static boolean _bPhoneRingDetectable = true;
	public static ArrayList<DetectingData> _phoneRingDetectData = null;
	
	/**
	 * Both coordinate pairs start at 0.0 until assigned.
	 */
	public static double location_home_lat = 0.0;
	public static double location_home_lng = 0.0;
	public static double location_office_lat = 0.0;
	public static double location_office_lng = 0.0;

	/**
	 * Starts at -1 with a null index array.
	 */
	public static int g_nCurDetectingDeafSndType = -1;
	public static int[] g_nCurDetectingDeafSndIndices = null;
	
	/**
	 * Starts at 0, which matches neither DEVICE_ROLE_BABY nor DEVICE_ROLE_PARENT.
	 */
	public static int deviceRole = 0;
}
