/*
 * Shows a full-width sheet pinned to the bottom of the screen with gallery, camera and cancel
 * choices, and reports the choice back to the activity that started it. onCreate sets up the
 * window, then updateLCD wires the three labels to onClick. A label tap or the back key leads to
 * selectItem or goBack, which set a result on the launching Intent, finish, and play the
 * slide-down transition. A pick is returned as RESULT_OK with the SELECT_ITEM extra, and cancel as
 * RESULT_CANCELED without it.
 */
package com.uc.popup;

import android.app.Activity;
import android.content.Context;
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
import android.view.WindowManager;
import android.widget.TextView;

import com.uc.prjcmn.PRJCONST;
import com.uc.prjcmn.PRJFUNC;
import com.evvinor.baby.R;

public class DlgGetImageLoad extends Activity      implements PRJCONST,   OnClickListener
{
	/**
	 * Values put in the SELECT_ITEM extra so the caller can tell which image source was picked.
	 */
	public static final int TAKE_GALLERY = 251,	TAKE_CAMERA = 252;
	
	private Context			mContext;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Remove title bar
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

	    this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	    						  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON	);


	    // Bottom gravity plus the MATCH_PARENT by WRAP_CONTENT layout applied after setContentView
	    // pins the sheet to the bottom edge at its content height.
	    this.getWindow().setGravity(Gravity.BOTTOM);
	    
		setContentView(R.layout.dlg_get_image_load);
		
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		
		mContext = this;
		updateLCD();
	}

	@Override
  	protected void   onDestroy()
	{
		releaseValues();
		super.onDestroy();
	}

	private void   releaseValues()
	{
	}

	@Override
	public boolean   onKeyDown(int keyCode, KeyEvent event)
	{
		boolean  bRet = false;

		// Back is treated like the cancel label and closes the activity through goBack.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		else {
			bRet = super.onKeyDown(keyCode, event);
		}
		
		return bRet;
	}

	@Override
	public void      onClick(View v)
	{
		switch(v.getId()) {
		case R.id.tv_gallery:
			selectItem(TAKE_GALLERY);
			break;

		case R.id.tv_camera:
			selectItem(TAKE_CAMERA);
			break;
		case R.id.tv_cancel:
			goBack();
			break;
		}
	}

	//============================================================================
	//		private functions
	//============================================================================

  	 
	private void    updateLCD()
	{
		// Rebuilds the shared PRJFUNC.mGrp values when they are null, so this screen works even if
		// nothing set them up earlier.
		if(PRJFUNC.mGrp == null ) {
			PRJFUNC.resetGraphValue(mContext);
		}
		
		TextView	tvGallery = (TextView)findViewById(R.id.tv_gallery);
		tvGallery.setOnClickListener(this);

		TextView	tvCamera = (TextView)findViewById(R.id.tv_camera);
		tvCamera.setOnClickListener(this);

		TextView	tvCancel = (TextView)findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
	}

	/**
	 * Marks the result RESULT_OK, stores the chosen code, and closes with the hold and to_bottom
	 * animation pair so the sheet slides away.
	 */
	private void     selectItem(int select)
	{
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);	

		intent.putExtra("SELECT_ITEM", select);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.to_bottom);
	}

	private void     goBack()
	{
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);	
		
		finish();
		overridePendingTransition(R.anim.hold, R.anim.to_bottom);
	}
	
}
