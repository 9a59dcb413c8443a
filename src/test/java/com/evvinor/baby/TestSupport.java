package com.evvinor.baby;

import com.android.vending.billing.util.IabHelper;
import com.evvinor.baby.engine.SoundEngine;
import com.uc.prjcmn.LicensingMgr;
import com.uc.prjcmn.PRJFUNC;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.parse.ParseServerStandIn;

/**
 * Shared by the tests: the Parse stand-in, and the process-wide state that a new process would
 * start with (Robolectric keeps statics between tests).
 */
public class TestSupport {
	public static ParseServerStandIn server;

	public static void reset() throws Exception {
		server = ParseServerStandIn.start(ParseServerStandIn.DEFAULT_PORT);
		server.reset();
		IabHelper.setOwnedSkuForTest(null);
		LicensingMgr.init(RuntimeEnvironment.getApplication());
		ShadowAudioRecord.clearSource();
		if (GlobalValues._soundEngine != null)
			GlobalValues._soundEngine.Terminate();
		GlobalValues._soundEngine = null;
		GlobalValues.m_bDetect = false;
		GlobalValues.m_stUserName = "";
		GlobalValues.m_stPassword = "";
		GlobalValues.deviceRole = 0;
		GlobalValues._bEnabledActivity = false;
		GlobalValues._equalizerView = null;
		GlobalValues._fftView = null;
		GlobalValues._matchingData = null;
		PRJFUNC.g_homeActivity = null;
		PRJFUNC.mGrp = null;
		SoundEngine.DELTA_MATCH_RATES = null;
		SoundEngine.DETECTED_CNT = 0;
		SoundEngine.setSensitivity(10);
	}

	/** Runs the main looper until the condition holds, for work on other threads (Parse, engine). */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}
}
