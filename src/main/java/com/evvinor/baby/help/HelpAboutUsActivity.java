/*
 * About screen showing a title and the version name, read from the package manager and passed
 * through the scr_about_version format. The back label finishes the screen. The activity registers
 * with ActivityTask on create and removes itself on destroy.
 */
package com.evvinor.baby.help;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.evvinor.baby.R;

/**
 * About page: app name and version; back finishes.
 */
public class HelpAboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_about);
		ActivityTask.INSTANCE.add(this);
		updateLCD();
	}

	@Override
	protected void onDestroy() {
		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	private void updateLCD() {
		((TextView) findViewById(R.id.tv_screen_title)).setText(R.string.help_aboutus);
		findViewById(R.id.tv_back).setOnClickListener(this);

		// versionName from the manifest; empty when it has none
		String stVersion = "";
		try {
			stVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A failed lookup keeps the empty start value. This check covers a package with no version
		// name, so the formatted text never receives null.
		if (stVersion == null) stVersion = "";
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.scr_about_version, stVersion));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		}
	}
}
