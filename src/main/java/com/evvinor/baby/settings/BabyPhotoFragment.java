/*
 * Edits the baby's photo and name inside the settings screen. While its view is shown it takes
 * over the activity's current fragment and title, and it hands them back when that view is
 * destroyed. The photo path and name are read from SharedPreferencesMgr when the view is built and
 * written back in onDestroyView. A new picture goes through a source-choice dialog, then the
 * gallery or camera, then a worker thread whose result returns through handler_go to loadImage.
 */
package com.evvinor.baby.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.uc.popup.DlgGetImageLoad;
import com.uc.prjcmn.PRJCONST;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.baby.GlobalValues;
import com.evvinor.baby.R;
import com.evvinor.lib.MYSLIB;

public class BabyPhotoFragment extends Fragment implements View.OnClickListener {
    private Bitmap    m_bmpPhoto;	
    private ImageView m_ivBabyPhoto;
    private EditText  m_etBabyName;
    private String m_strPhotoPath;
    private AdvancedSettingsActivity mActivity;    
	private Fragment m_oldFragment;
	private String   m_strOldTitle;
	private SharedPreferencesMgr   m_phoneDb;
	private Thread m_thread;	
	private final int HMSG_GETIMAGE_SUCCESS = 10001;
	
	public BabyPhotoFragment() 
	{		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_baby_photo, container, false);		
		mActivity = (AdvancedSettingsActivity)getActivity();
		
		// Keeps the previous fragment and title so onDestroyView can restore them; when there is
		// no previous fragment, the settings fragment is the one hidden.
		m_oldFragment = mActivity.m_curFragment;		
		m_strOldTitle = mActivity.m_tvTitle.getText().toString();	
		mActivity.m_curFragment = this;
		mActivity.m_tvTitle.setText(mActivity.getString(R.string.baby_photo_title));
					
		if(m_oldFragment == null)
			PRJFUNC.hideFragment(mActivity, mActivity.m_settingsFragment);
		else
		    PRJFUNC.hideFragment(mActivity, m_oldFragment);
		
		m_phoneDb = new SharedPreferencesMgr(mActivity);
				
		updateLCD(v);

		return v;
    }
	
	@Override
	public void onDestroyView()
	{
		// Restores only if no later fragment has taken over the activity since this one did.
		if(mActivity.m_curFragment == this)
		{
			mActivity.m_curFragment = m_oldFragment;
			
			mActivity.m_tvTitle.setText(m_strOldTitle);			
			if(mActivity.m_curFragment == null)
				PRJFUNC.showFragment(mActivity, mActivity.m_settingsFragment);
			else
				PRJFUNC.showFragment(mActivity, m_oldFragment);
		}
		// This runs on every view teardown, so leaving the screen stores the edits; a null path is
		// stored as an empty string.
		m_phoneDb.saveBabyName(m_etBabyName.getText().toString());
		if(m_strPhotoPath == null) m_strPhotoPath = "";
		m_phoneDb.saveBabyPhoto(m_strPhotoPath);
		super.onDestroyView();
	}
    
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent)
    {
    	switch (requestCode) 
    	{
    	// After the null-intent check, the gallery case falls through into the camera case. The
    	// camera case runs without that check.
    	case DlgGetImageLoad.TAKE_GALLERY: // picked from the gallery
    		if(intent == null) return;
    	case DlgGetImageLoad.TAKE_CAMERA: // taken with the camera
    	{
    		PRJFUNC.showProgress(mActivity, "Loading image....");
			// A worker starts only when none is alive; the progress dialog is shown either way and
			// is closed by handler_go.
			if( m_thread == null || !m_thread.isAlive() )
			{
				m_thread = new Thread()
				{
					public void run()
					{	
						PRJFUNC.getImageFromPhone(mActivity, intent, handler_go, requestCode, HMSG_GETIMAGE_SUCCESS);
					}
				};
				m_thread.start();
			}    		
    		break;
    	}
    	case PRJCONST.DLG_TAKE_IMAGE: // image source chosen in DlgGetImageLoad
    	{
    		if(resultCode == Activity.RESULT_OK)
    		{
	    		// The chosen source reuses TAKE_GALLERY and TAKE_CAMERA as request codes, so its
	    		// result lands in the cases above.
	    		int select_index = intent.getIntExtra("SELECT_ITEM", 0);
				if (select_index == DlgGetImageLoad.TAKE_GALLERY)
				{
					Intent intentGallery = new Intent(Intent.ACTION_PICK);
		            intentGallery.setType("vnd.android.cursor.dir/image");
		            startActivityForResult(intentGallery, DlgGetImageLoad.TAKE_GALLERY);	        
				}
				else if (select_index == DlgGetImageLoad.TAKE_CAMERA)
				{
					PRJFUNC.doTakeCamera(this);
				}
    		}
    	}
    	}    
    	// Every request code, handled or not, is passed on to the base class.
    	super.onActivityResult(requestCode, resultCode, intent);				
    }
	
    /**
     * Expects a String in msg.obj: toast text for HMSG_THREAD_FAIL, or the new image path for
     * HMSG_GETIMAGE_SUCCESS.
     */
    private final Handler handler_go = new Handler() 
    {
		@Override
		public void handleMessage( Message msg ) 
	    {
			PRJFUNC.closeProgress();
   			
	    	switch (msg.what)
	    	{	    	
	    	case PRJCONST.HMSG_THREAD_FAIL: // toast message
				Toast.makeText(mActivity, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case HMSG_GETIMAGE_SUCCESS:
				m_strPhotoPath = (String)msg.obj;
				loadImage();
				break;
	    	}			
	    }       
    };

    private void updateLCD(View v)
    {
    	if(PRJFUNC.mGrp == null) PRJFUNC.resetGraphValue(mActivity);   	
    	
    	m_ivBabyPhoto = (ImageView)v.findViewById(R.id.iv_my_baby);
    	    	
    	// Shows the saved photo before the buttons are wired; the name field is filled from the
    	// same preferences.
    	m_strPhotoPath = m_phoneDb.loadBabyPhoto();
    	loadImage();
    	
    	v.findViewById(R.id.iv_change_picture).setOnClickListener(this);
    	
    	m_etBabyName = (EditText)v.findViewById(R.id.et_baby_name);
    	m_etBabyName.setText(m_phoneDb.loadBabyName());
    	
    	ImageView okButton = (ImageView)v.findViewById(R.id.iv_ok);
    	okButton.setOnClickListener(this);

    	ImageView testButton = (ImageView)v.findViewById(R.id.iv_test);
    	testButton.setOnClickListener(this);

    	ImageView deleteButton = (ImageView)v.findViewById(R.id.iv_delete);
    	deleteButton.setOnClickListener(this);
    }
        
	private void loadImage()
	{
		// The old bitmap is recycled and detached from the view before the next load, so only one
		// decoded photo is held at a time.
		if (m_bmpPhoto != null)
		{
			m_bmpPhoto.recycle();
			m_ivBabyPhoto.setImageDrawable(null);
		}

	    m_bmpPhoto =  MYSLIB.getBitmapFromFile(m_strPhotoPath);
		// When nothing is decoded the field stays null and the view gets no new image.
		if ( m_bmpPhoto != null )
		{
			m_ivBabyPhoto.setImageBitmap(m_bmpPhoto);
		}
	}
	
	private void onPressPicture()
	{
		// The dialog's result comes back with PRJCONST.DLG_TAKE_IMAGE as its request code and the
		// chosen source in SELECT_ITEM.
		Intent intent = new Intent(mActivity, DlgGetImageLoad.class);
		startActivityForResult(intent, PRJCONST.DLG_TAKE_IMAGE);
		mActivity.overridePendingTransition(R.anim.from_bottom, R.anim.hold);
	}
	
	private void onPressTest()
	{
		Message msg = new Message();
		// Sends a baby-crying signal straight to the running service's handler, which needs
		// GlobalValues._myService to be set.
		msg.what = GlobalValues.COMMAND_PUSH_NOTIFICATION; // simulated incoming alert
		msg.obj = PRJFUNC.ConvSignalToInt(PRJFUNC.Signal.BABY_CRYING);		
		
		GlobalValues._myService.m_handler.sendMessage(msg);
	}
	
	private void onPressDelete()
	{
		// This empty path is the value onDestroyView later saves.
		m_strPhotoPath = "";
		loadImage();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.iv_test:			
			onPressTest();
			break;
		case R.id.iv_ok:
			mActivity.goBack();
			break;
		case R.id.iv_change_picture:
			onPressPicture();
			break;
		case R.id.iv_delete:
			onPressDelete();
			break;
		}
	}
}
