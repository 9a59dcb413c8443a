package com.evvinor.baby.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.uc.prjcmn.ActivityTask;
import com.evvinor.baby.GlobalValues;
import com.evvinor.baby.R;
import com.evvinor.baby._SplashActivity;

/**
 * Shows the terms of use. Agreeing ends the first run for this process and goes back through the
 * splash, which then routes to the slides or home.
 */
public class TermsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		ActivityTask.INSTANCE.add(this);
		updateLCD();
	}

	@Override
	protected void onDestroy() {
		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	private void updateLCD() {
		findViewById(R.id.tv_agree).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_agree) {
			onAgree();
		}
	}

	private void onAgree() {
		GlobalValues._firstRun = false;
		startActivity(new Intent(this, _SplashActivity.class));
		finish();
	}
}
