/*
 * Handles broadcasts for two actions. Start/stop requests are handed to BraciProService as a
 * wakeful service start. Phone-state changes shut the SoundEngine down when a call goes off-hook
 * and recreate it when the line is idle again, in both cases only while the service is registered
 * in GlobalValues.
 */
package com.evvinor.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evvinor.baby.GlobalValues;
import com.evvinor.baby.engine.SoundEngine;

public class ServiceReceiver extends WakefulBroadcastReceiver {
    public static final String TAG = "Braci ServiceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "" + intent);

        // Any action other than these two is only logged.
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            onPhoneState(context, intent);
        } else if (intent.getAction().equals(BraciProService.ACTION_START_STOP)) {
            onStartStop(context, intent);
        } else {
            Log.e(TAG, "Unknown action " + intent.getAction());
        }
    }

    private void onStartStop(Context ctx, Intent intent) {
        Log.d(TAG, "onStartStop " + intent);

        if (!intent.hasExtra(BraciProService.START)) {
            Log.w(TAG, "No START extra!");
        } else {
            // The same intent, including its action and START extra, is retargeted at the service
            // so onStartCommand recognises it; startWakefulService holds a wake lock until the
            // service calls completeWakefulIntent.
            intent.setClass(ctx, BraciProService.class);
            startWakefulService(ctx, intent);
        }
    }

    private void onPhoneState(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            if (GlobalValues._myService != null) {
                if (GlobalValues._soundEngine == null) {
                    GlobalValues._soundEngine = new SoundEngine(context);
                }
            }
       } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
        	// nothing to do while ringing
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            if (GlobalValues._myService != null) {
            	if (GlobalValues._soundEngine != null) {
	            	// The global is cleared before Terminate, so no other code picks up the engine
	            	// while it shuts down.
	            	SoundEngine soundEngine = GlobalValues._soundEngine;
	            	GlobalValues._soundEngine = null;
	            	soundEngine.Terminate();
            	}
            }

       } else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {         
        	// Outgoing call detected
       }
    }
}
