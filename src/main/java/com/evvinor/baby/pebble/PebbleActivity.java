/*
 * Watch screen. Each resume re-checks the connection through PRJFUNC.testPebbleConnected and shows
 * GlobalValues.m_bPebbleWatch as connected or not. The test button sends the BABY_CRYING signal
 * through PRJFUNC.sendSignalToPebble. An intent whose PARAM_DIRECT_TEST is true sends that test
 * once in onCreate, after the views are wired.
 */
package com.evvinor.baby.pebble;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.evvinor.baby.GlobalValues;
import com.evvinor.baby.R;

/**
 * Watch screen: shows whether a watch is connected and sends a test alert to it. With
 * PARAM_DIRECT_TEST the test alert is sent at once.
 */
public class PebbleActivity extends Activity implements View.OnClickListener {

	/**
	 * Boolean extra; a missing extra counts as false.
	 */
	public static final String PARAM_DIRECT_TEST = "com.evvinor.baby.pebble.DIRECT_TEST";

	private TextView m_tvState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pebble);
		ActivityTask.INSTANCE.add(this);
		updateLCD();

		// Runs after updateLCD and before the first onResume, so the test is sent before the state
		// text is first set.
		if (getIntent().getBooleanExtra(PARAM_DIRECT_TEST, false)) {
			onSendTest();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume, so coming back to this screen refreshes the shown state.
		updateState();
	}

	@Override
	protected void onDestroy() {
		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	private void updateLCD() {
		((TextView) findViewById(R.id.tv_screen_title)).setText(R.string.pebble_watch);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_send_test).setOnClickListener(this);
		m_tvState = (TextView) findViewById(R.id.tv_watch_state);
	}

	private void updateState() {
		// The text below reads GlobalValues.m_bPebbleWatch right after this call.
		PRJFUNC.testPebbleConnected(this);
		m_tvState.setText(GlobalValues.m_bPebbleWatch ? R.string.pebble_connected
				: R.string.pebble_notconnected);
	}

	private void onSendTest() {
		PRJFUNC.sendSignalToPebble(this, PRJFUNC.Signal.BABY_CRYING);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_send_test:
			onSendTest();
			break;
		}
	}
}
