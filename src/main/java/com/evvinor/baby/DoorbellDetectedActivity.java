/*
 * Shows an alert for a detected sound. The intent's EXTRA_PARAM signal becomes the alert text, and
 * the saved baby name and photo fill the rest of the screen. GlobalValues._bEnabledActivity is
 * true only while this screen is resumed. Dismissing asks the running service, if there is one, to
 * remove its notification and then finishes. The decoded photo belongs to this activity and is
 * recycled on destroy.
 */
package com.evvinor.baby;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.lib.MYSLIB;
import com.evvinor.service.BraciProService;

/**
 * Alert screen: the detected sound's text with the baby's name and photo. Dismissing removes the
 * alarm notification.
 */
public class DoorbellDetectedActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept only so onDestroy can recycle it; null when no photo file could be decoded.
	 */
	private Bitmap m_bmpPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detected);
		ActivityTask.INSTANCE.add(this);
		updateLCD();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Raised for as long as this screen is resumed; onPause lowers it again.
		GlobalValues._bEnabledActivity = true;
	}

	@Override
	protected void onPause() {
		GlobalValues._bEnabledActivity = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ActivityTask.INSTANCE.remove(this);
		// Recycling frees the pixel memory, and clearing the field keeps anything from touching
		// the recycled bitmap.
		if (m_bmpPhoto != null) {
			m_bmpPhoto.recycle();
			m_bmpPhoto = null;
		}
		super.onDestroy();
	}

	private void updateLCD() {
		// A missing extra defaults to the int of BABY_CRYING, so a start without EXTRA_PARAM shows
		// the crying text.
		PRJFUNC.Signal signal = PRJFUNC.ConvIntToSignal(getIntent().getIntExtra("EXTRA_PARAM",
				PRJFUNC.ConvSignalToInt(PRJFUNC.Signal.BABY_CRYING)));
		((TextView) findViewById(R.id.tv_alert)).setText(BraciProService.getCommentWithSignal(this, signal));

		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(this);
		((TextView) findViewById(R.id.tv_baby_name)).setText(phoneDb.loadBabyName());

		// The placeholder set in the layout stays when there is no photo
		m_bmpPhoto = MYSLIB.getBitmapFromFile(phoneDb.loadBabyPhoto());
		if (m_bmpPhoto != null) {
			((ImageView) findViewById(R.id.iv_baby_photo)).setImageBitmap(m_bmpPhoto);
		}

		findViewById(R.id.tv_dismiss).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_dismiss) {
			onDismiss();
		}
	}

	private void onDismiss() {
		// With no running service the notification is left as it is, but the screen still
		// finishes.
		if (GlobalValues._myService != null) {
			GlobalValues._myService.m_handler.sendEmptyMessage(GlobalValues.COMMAND_REMOVE_NOTIFY);
		}
		finish();
	}
}
