/*
 * Bottom-docked activity with a transparent background that offers exit choices and hands the pick
 * back to its caller through the activity result. onCreate styles the window and sets the layout,
 * then updateLCD wires all four text views to onClick. onClick sends each choice to selectItem
 * with its constant, or cancel to goBack. The back key also goes to goBack, and both paths finish
 * with the same slide-down transition.
 */
package com.uc.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.uc.prjcmn.PRJFUNC;
import com.evvinor.baby.R;

/**
 * Exit dialog at the bottom of the screen. The result extra "SELECT_ITEM" is 1 log out,
 * 2 switch off, 3 run in background; cancel gives RESULT_CANCELED.
 */
public class DlgExit extends Activity implements OnClickListener
{
	public static final int LOGOUT = 1, SWITCH_OFF = 2, RUN_IN_BACKGROUND = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent background and bottom gravity make the layout appear as a sheet at the
		// foot of the screen rather than as a full window.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.getWindow().setGravity(Gravity.BOTTOM);

		setContentView(R.layout.dlg_exit);

		// Called after setContentView so the window spans the full width while its height follows
		// the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		updateLCD();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()) {
		case R.id.tv_logout:
			selectItem(LOGOUT);
			break;
		case R.id.tv_switch_off:
			selectItem(SWITCH_OFF);
			break;
		case R.id.tv_run_background:
			selectItem(RUN_IN_BACKGROUND);
			break;
		case R.id.tv_cancel:
			goBack();
			break;
		}
	}

	private void updateLCD()
	{
		// The shared scaling helper is built lazily from the display metrics in case this dialog
		// opens before anything else has created it.
		if(PRJFUNC.mGrp == null) {
			PRJFUNC.resetGraphValue(this);
		}

		findViewById(R.id.tv_logout).setOnClickListener(this);
		findViewById(R.id.tv_switch_off).setOnClickListener(this);
		findViewById(R.id.tv_run_background).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	private void selectItem(int select)
	{
		// The caller's own intent is reused as the result, so its existing extras travel back
		// together with SELECT_ITEM.
		Intent intent = getIntent();
		intent.putExtra("SELECT_ITEM", select);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.to_bottom);
	}

	private void goBack()
	{
		setResult(RESULT_CANCELED, getIntent());
		finish();
		overridePendingTransition(R.anim.hold, R.anim.to_bottom);
	}
}
