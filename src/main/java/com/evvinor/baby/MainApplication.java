package com.evvinor.baby;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.parse.Parse;
import com.uc.prjcmn.LicensingMgr;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.service.BraciProService;

/**
 * Sets up what every screen and the service share: the app folder, the saved settings, Parse,
 * licensing and the detection service.
 */
public class MainApplication extends Application {
	private SharedPreferencesMgr m_phoneDb;

	@Override
	public void onCreate() {
		super.onCreate();
		// The same app folder as the splash picks, whichever screen or service starts the process.
		PRJFUNC.APP_PATH = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() + "/BabyCrying/" : getFilesDir().getPath() + "/";
		m_phoneDb = new SharedPreferencesMgr(this);
		GlobalValues._firstRun = !m_phoneDb.isFirstHomeScreen();

		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.server(getString(R.string.parse_server_url)).build());
		LicensingMgr.init(this);
		startService(new Intent(this, BraciProService.class));
	}

	public SharedPreferencesMgr getSharedPreferencesMgrPoint() {
		return m_phoneDb;
	}
}
