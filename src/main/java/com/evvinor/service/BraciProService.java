/*
 * Runs sound detection in the background, sharing state through GlobalValues: it registers itself
 * as _myService, swaps the SoundEngine in and out, and shows a foreground notification (id 33333)
 * while an engine exists and m_bDetect is set. Start/stop requests arrive as ACTION_START_STOP
 * intents in onStartCommand and go through doStartStop, which rebuilds or ends the engine, saves
 * the mode and posts a command to m_handler. m_handler also carries alarm commands that open the
 * detected-sound screen, post the MyNoti alarm, push a message or signal a Pebble. A running()
 * loop every 10 s restores a saved detecting mode and resyncs the foreground notification.
 */
package com.evvinor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.PRJFUNC.Signal;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.baby.DoorbellDetectedActivity;
import com.evvinor.baby.GlobalValues;
import com.evvinor.baby.HomeActivity;
import com.evvinor.baby.MainApplication;
import com.evvinor.baby.R;
import com.evvinor.baby._SplashActivity;
import com.evvinor.baby.engine.SoundEngine;
import com.evvinor.baby.history.HistoryStorage;

public class BraciProService extends Service {
	public static final String TAG = "BraciProService";
	private boolean m_bNotiBackground = false;
	NotificationManager notiManager;

	public static final String START = "com.evvinor.service.Start";
	public static final String ACTION_START_STOP = "com.evvinor.baby.START_STOP";

	public final static int MyNoti = 30056;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalValues._myService = this;
		HistoryStorage.init(this);
		notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The first running() tick comes 10 s after creation. running() then reschedules itself
		// every 10 s until the service is destroyed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				running();
			}
		}, 10000);
	}

	/**
	 * m_bNotiBackground guards against repeated startForeground calls from running(), onStart and
	 * the handler; the disable and exit commands and running() clear it when they call
	 * stopForeground.
	 */
	private void registerNotificationIcon() {
		if (!m_bNotiBackground) {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
					.setTicker("Detecting Sound").setWhen(System.currentTimeMillis())
					.setContentTitle(getString(R.string.notification_title))
					.setContentText(getString(R.string.notification_text)).setContentIntent(contentIntent).build();


			startForeground(33333, notification);
			m_bNotiBackground = true;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "onStart: " + intent + ", " + startId);
		// Clears this app's posted notifications, such as a pending MyNoti alarm, on each start.
		if (notiManager != null) {
			notiManager.cancelAll();
		}

		if (GlobalValues._soundEngine != null && GlobalValues.m_bDetect) {
			registerNotificationIcon();
		}
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand: " + intent + ", " + flags + ", " + startId);
		// Only ACTION_START_STOP intents carrying the START extra change state; any other intent
		// just resyncs the notification below.
		if (intent != null && ACTION_START_STOP.equals(intent.getAction()) && intent.hasExtra(START)) {
			boolean toStart = intent.getBooleanExtra(START, false);
			Log.d(TAG, "start: " + toStart);
			doStartStop(toStart);

			// Releases the wake lock that ServiceReceiver took with startWakefulService for this
			// intent.
			ServiceReceiver.completeWakefulIntent(intent);
		}

		if (GlobalValues._soundEngine != null && GlobalValues.m_bDetect) {
			registerNotificationIcon();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Synchronized, so two requests cannot interleave the engine swap. A request that matches the
	 * current m_bDetect is ignored. Otherwise the old engine is always ended before a replacement
	 * is set.
	 */
	private synchronized void doStartStop(boolean toStart) {
		if (GlobalValues.m_bDetect == toStart) {
			Log.d(TAG, "already started/stopped");
		} else {
			GlobalValues.m_bDetect = toStart;
			if (GlobalValues._soundEngine != null) {
				GlobalValues._soundEngine.Terminate();
				GlobalValues._soundEngine = null;
			}
			if (toStart) {
				GlobalValues._soundEngine = new SoundEngine(this);
			}

			if (PRJFUNC.g_homeActivity != null) {
				PRJFUNC.g_homeActivity.updateUIForDetectState();
				if (PRJFUNC.g_homeActivity.m_equalizerView != null)
					PRJFUNC.g_homeActivity.m_equalizerView.invalidate();
			}

			// Saving the mode lets running() bring detection back later when it is stored as
			// enabled.
			SharedPreferencesMgr pPhoneDb = ((MainApplication) getApplication()).getSharedPreferencesMgrPoint();
			pPhoneDb.saveDetectionMode(GlobalValues.m_bDetect);

			// The foreground notification is updated through m_handler (enable or disable detect)
			// rather than directly.
			m_handler.sendEmptyMessage(toStart ? GlobalValues.COMMAND_ENABLE_DETECT : GlobalValues.COMMAND_DISABLE_DETECT);
		}
	}

	/**
	 * Codes: COMMAND_OPEN_ACTIVITY and COMMAND_SEND_PEBBLE carry a Signal,
	 * COMMAND_PUSH_NOTIFICATION carries an Integer converted with ConvIntToSignal.
	 * COMMAND_REMOVE_NOTIFY cancels only the MyNoti alarm, not the foreground notification (id
	 * 33333). COMMAND_SYSTEM_EXIT leaves the foreground state before ending the process.
	 */
	public Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GlobalValues.COMMAND_OPEN_ACTIVITY: {
					// When _bEnabledActivity is set, no history entry, detected screen or Pebble
					// signal is produced, but the wear alarm still is.
					if (!GlobalValues._bEnabledActivity)
						createActivity((Signal) msg.obj);
					if ( GlobalValues.m_bNotifyAndroidWear ){
						notifyAlarm((Signal) msg.obj);
					}
				}
				break;

				case GlobalValues.COMMAND_DISABLE_DETECT: {
					if (m_bNotiBackground) {
						stopForeground(true);
						m_bNotiBackground = false;
					}
				}
				break;

				case GlobalValues.COMMAND_ENABLE_DETECT: {
					if (GlobalValues._soundEngine != null && GlobalValues.m_bDetect) {
						registerNotificationIcon();
					}
				}
				break;

				case GlobalValues.COMMAND_REMOVE_NOTIFY: {
					notiManager.cancel(MyNoti);
				}
				break;

				case GlobalValues.COMMAND_PUSH_NOTIFICATION: {
					// msg.obj must be an Integer here; the push, the history entry and the
					// detected screen all use the converted signal.
					Signal p_signal = PRJFUNC.ConvIntToSignal((Integer) msg.obj);
					if ( GlobalValues.m_bNotifyAndroidWear ) {
						notifyAlarm(p_signal);
					}
					PRJFUNC.sendPushMessage(BraciProService.this, p_signal);
					createActivity(p_signal);
				}
				break;

				case GlobalValues.COMMAND_SEND_PEBBLE: {
					// send info to pebble
					PRJFUNC.sendSignalToPebble(BraciProService.this, (Signal) msg.obj);
				}
				break;

				case GlobalValues.COMMAND_SYSTEM_EXIT: {
					if (m_bNotiBackground) {
						stopForeground(true);
						m_bNotiBackground = false;
					}

					// Ends the whole process, which is why the foreground notification is dropped
					// first.
					System.exit(0);
				}
				break;

				default: {
				}
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Leaves the foreground state, ends the engine and clears _myService; the cleared
		// reference also stops the running() loop at its next tick.
		if( m_bNotiBackground ) { 
			stopForeground(true);
		}
		
		if( GlobalValues._soundEngine!=null ) {
			GlobalValues._soundEngine.Terminate();
			GlobalValues._soundEngine=null;
		}
		GlobalValues._myService = null;

		super.onDestroy();
	}

	private void createActivity(Signal p_signal) {
		// A history entry is appended on every call, even when no activity is started, e.g. on
		// the baby's device.
		HistoryStorage.appendSnore();
		// A screen opens only when window notification is on and the device is not in the baby
		// role. The screen receives the signal as an int in EXTRA_PARAM and needs
		// FLAG_ACTIVITY_NEW_TASK because it is started from a service.
		if (GlobalValues.m_bNotifyWindow && GlobalValues.deviceRole != GlobalValues.DEVICE_ROLE_BABY) {
			Intent intent = new Intent(this, DoorbellDetectedActivity.class);
			intent.putExtra("EXTRA_PARAM", PRJFUNC.ConvSignalToInt(p_signal));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		PRJFUNC.sendSignalToPebble(this, p_signal);
	}

	private void notifyAlarm(Signal p_signal) {

		Notification noti = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setTicker("Sound Detected!").setWhen(System.currentTimeMillis())
				.setContentTitle("[Baby Monitor]").setContentText(getCommentWithSignal(this, p_signal)).build();

		// Default sound is set only for the parent's device.
		if (GlobalValues.deviceRole == GlobalValues.DEVICE_ROLE_PARENT) {
			noti.defaults = Notification.DEFAULT_SOUND;
		}

		// Reusing MyNoti means each new alarm replaces the previous one; auto-cancel removes it
		// when tapped, and tapping opens _SplashActivity.
		noti.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

		Intent intent = new Intent(this, _SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		noti.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notiManager.notify(MyNoti, noti);
	}

	public static String getCommentWithSignal(Context ctx, Signal p_signal) {
		String strContent = "Special sound is heard.";
		// Indexed by the signal's integer value
		int nStrIds[] = { R.string.sound_detect_fire, R.string.sound_detect_doorbell, R.string.babycrying_detected_title, R.string.sound_detect_phonering,
				R.string.sound_detect_carhorn, R.string.sound_detect_thief, R.string.sound_detect_alarmclock,
				R.string.paging_wakeup_title, R.string.paging_bed_title, R.string.paging_sos_title, R.string.paging_eat_title,
				R.string.paging_no_title, R.string.paging_yes_title, R.string.paging_call_title, R.string.traffictone_detected_title,
				R.string.train_detected_title, R.string.microwave_detected_title, R.string.police_detected_title,
				R.string.intercom_detected_title, R.string.dogbark_detected_title, R.string.snore_detected_title,
				R.string.smoke_detected_title, R.string.fire_detected_title };
		// A negative signal number keeps the generic text; for example, 1 picks
		// sound_detect_doorbell, the array's second entry.
		int nSignal = PRJFUNC.ConvSignalToInt(p_signal);
		if (nSignal >= 0) {
			strContent = ctx.getString(nStrIds[nSignal]);
		}
		return strContent;
	}

	/**
	 * Tick counter for running(); it climbs from 1 to 6 and is reset when the restore check runs.
	 */
	int times = 0;

	void running() {
		// Stops the loop once this instance is no longer the registered service, so the loop of a
		// destroyed instance dies out.
		if (GlobalValues._myService != this)
			return;
		times++;
		if (times >= 60) {
			times = 0;
		}

		// Every sixth tick, restore detection if it is saved as enabled
		if ((times % 6) == 0) {
			// With the 10 s period and the reset below, this check runs on the 6th tick, 60 s
			// after creation, and every 60 s after that. It only switches detection on; a mode
			// saved as disabled changes nothing here.
			SharedPreferencesMgr pPhoneDb = ((MainApplication) getApplication()).getSharedPreferencesMgrPoint();
			boolean bDetecting = pPhoneDb.IsDetectionMode();

			if (bDetecting) {
				if (GlobalValues._soundEngine == null) {
					GlobalValues._soundEngine = new SoundEngine(this);
				}

				if (!GlobalValues.m_bDetect) {
					GlobalValues.m_bDetect = true;
				}
			}
			times = 0;
		}

		// Keeps the foreground notification in step with the current state on every tick.
		if (GlobalValues._soundEngine != null && GlobalValues.m_bDetect) {
			registerNotificationIcon();
		} else {
			if (m_bNotiBackground) {
				stopForeground(true);
				m_bNotiBackground = false;
			}
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				running();
			}
		}, 10000);
	}
}
