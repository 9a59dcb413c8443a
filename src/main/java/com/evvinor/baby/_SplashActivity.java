/*
 * Shows the splash screen and prepares shared app state before handing off to the next screen. It
 * records screen size and density into shared globals, creates the storage folder, and loads saved
 * user info, all during onCreate. If a user name is already in memory and match-rate data is
 * loaded, it goes straight to HomeActivity. Otherwise, after a one-second delay, it refreshes the
 * data files when the stored data version differs. It then loads match rates and detection data,
 * and routes to the terms screen, the getting-started slider, or a background login followed by
 * HomeActivity.
 */
package com.evvinor.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.PRJCONST;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.RS;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.baby.engine.SoundEngine;
import com.evvinor.baby.help.TermsActivity;
import com.evvinor.baby.photoslider.PhotoSliderActivity;
import com.evvinor.lib.LayoutLib;

import java.io.File;

public class _SplashActivity extends Activity implements View.OnClickListener{
	private final String TAG = "_SplashActivity";
	public boolean m_bResume;
	SharedPreferencesMgr m_pPhoneDb;
	private Context mContext;
	private final Handler m_handler = new Handler();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Registers this activity with ActivityTask. onDestroy removes it again, so the two calls
        // stay paired.
        ActivityTask.INSTANCE.add(this);
        this.mContext = this;
        // getScreenInfo must run before the scaling step below, because it sets
        // PRJFUNC.DEFAULT_SCREEN and PRJFUNC.mGrp, which that step reads.
        getScreenInfo();
        createFolder();        

        m_pPhoneDb = ((MainApplication)getApplication()).getSharedPreferencesMgrPoint();
        m_pPhoneDb.setScreenInfo();
        updateLCD();
        m_bResume = false;
        if(!PRJFUNC.DEFAULT_SCREEN) {
        	scaleView();
        }

        // A non-empty user name already in memory means the app state is still loaded, so the
        // saved user info is not read again.
        if ((GlobalValues.m_stUserName != null) && !GlobalValues.m_stUserName.isEmpty()) {
            m_bResume = true;
        } else {
            m_pPhoneDb.loadUserInfo();
        }
        if(!PRJFUNC.getTimeCheckFile().exists()) {
        	PRJFUNC.setStartTime();
        }
        // Even when a user is in memory, missing match rates force the full delayed set-up path so
        // the detection data gets loaded.
        if (SoundEngine.DELTA_MATCH_RATES == null) {
        	m_bResume = false;
        }
        if (!m_bResume) {
	        // The posted runnable is bound to m_handler, so releaseValues in onDestroy can cancel
	        // it. If the user presses Back within the second, no data work or navigation runs
	        // after the activity is gone.
	        m_handler.postDelayed(new Runnable() {
				public void run() {
					// Any stored data version other than DB_VERSION wipes the data root and extracts
					// it again. setCurDbVersion records the update so later launches skip this.
					if (m_pPhoneDb.getDbVersion() != PRJCONST.DB_VERSION){
						PRJFUNC.deleteFile(new File(PRJFUNC.getDeafRootDir()), false);
						PRJFUNC.extractDeafData(mContext);
						PRJFUNC.releaseDetectDataFromDb(mContext);
						m_pPhoneDb.setCurDbVersion();
					}
					if( SoundEngine.DELTA_MATCH_RATES == null )
					{
						SoundEngine.DELTA_MATCH_RATES = m_pPhoneDb.loadMatchingRatesDelta(PRJFUNC.getCurProfileMode());
					}
					
					// Load normal fft detection data
					PRJFUNC.initDetectData(_SplashActivity.this);
					
					// Checks run in order: a first run always shows the terms screen, even if a
					// user name is stored. No stored name goes to the slider, and only then is a
					// login attempted.
					if (GlobalValues._firstRun) {
						goToTermsActivity();
					}else if (!(GlobalValues.m_stUserName != null && !GlobalValues.m_stUserName.equals(""))){
						goToPhotoSlidingActivity();
					}else {
						onAutoLogin();
					}
	            }
			}, 1000L);
        } else {
        	goToHomeActivity();
        }
    }
    @Override
    protected void onDestroy() {
    	releaseValues();
    	ActivityTask.INSTANCE.remove(this);
    	super.onDestroy();
    }
    private void releaseValues() {
    	// Passing null removes every pending callback and message on this handler, including the
    	// delayed start-up runnable.
    	m_handler.removeCallbacksAndMessages(null);
    }
    private boolean createFolder() {
    	boolean bRet = true;
    	// With no mounted external storage, APP_PATH is left untouched and m_bUseSD is cleared, so
    	// other code can fall back from the SD card.
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		PRJFUNC.APP_PATH = Environment.getExternalStorageDirectory() + "/BabyCrying/";
    		File file = new File(PRJFUNC.APP_PATH);
    		if (!file.exists()) {
    			file.mkdirs();
    		}    		
    	} else {
    		PRJFUNC.m_bUseSD = false;
    		bRet = false;
    	}
    	return bRet;
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back closes the splash screen at once. Other keys get the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			goBack();			
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
    private void onAutoLogin() {
        // The login runs in the background. The callback opens HomeActivity whether the login
        // succeeds or fails, so the splash screen never stalls on a network error.
        ParseUser.logInInBackground(GlobalValues.m_stUserName, GlobalValues.m_stPassword, new LogInCallback() {
            @Override
            public void done(ParseUser parseUser, ParseException e) {
                if (parseUser != null) {
                    boolean bEmailVerified = parseUser.getBoolean("emailVerified");
                    if (!bEmailVerified) {
                        goToHomeActivity();
                    } else {
                        goToHomeActivity();
                    }
                } else {
                    goToHomeActivity();
                }
            }
        });
    }

    private void updateLCD() {
    	if(PRJFUNC.mGrp == null)
    		PRJFUNC.resetGraphValue(mContext);
        TextView _tv = (TextView) findViewById(R.id.tv_normal);
        PRJFUNC.setTextViewFont(mContext, _tv, PRJCONST.FONT_OpenSansBold);
        _tv.setOnClickListener(this);
        findViewById(R.id.frm_buttons).setVisibility(View.INVISIBLE);
        
        
    }
    private void scaleView() {
    	if(PRJFUNC.mGrp == null) return;
	}
	private void goBack() {
		finish();
	}
	
	private void getScreenInfo() {
		Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        
        PRJFUNC.H_STATUSBAR = rect.top;
        
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        PRJFUNC.DPI = displayMetrics.densityDpi;
        PRJFUNC.W_LCD = displayMetrics.widthPixels;
        PRJFUNC.H_LCD = displayMetrics.heightPixels;
        // Width is forced to be the shorter side, so metrics describe portrait. For example, a
        // 1920x1080 landscape report is stored as 1080 wide and 1920 high.
        if (PRJFUNC.W_LCD > PRJFUNC.H_LCD) {
        	int tmp = PRJFUNC.W_LCD;
        	PRJFUNC.W_LCD = PRJFUNC.H_LCD;
        	PRJFUNC.H_LCD = tmp;
        }
        // These are per-axis scale factors from the design screen size to this device. RS and the
        // LayoutLib below use them to size layouts.
        float X_Z = (float)(PRJFUNC.W_LCD)/PRJCONST.SCREEN_WIDTH;
        float Y_Z = (float)(PRJFUNC.H_LCD)/PRJCONST.SCREEN_HEIGHT;
        RS.X_Z = X_Z;
        RS.Y_Z = Y_Z;
        
		PRJFUNC.mGrp = new LayoutLib(PRJCONST.SCREEN_DPI, PRJFUNC.DPI, X_Z, Y_Z,displayMetrics.density);
		
		// Only an 800x1232 screen, or any screen 480 wide, overrides the default font size. Other
		// sizes keep RS's current value.
		if (PRJFUNC.W_LCD == 800 && PRJFUNC.H_LCD == 1232) {
			RS.DEFAULT_FONTSIZE = 25;
		}
		else if (PRJFUNC.W_LCD == 480) {
			RS.DEFAULT_FONTSIZE = 12;
		}
		
		// All three of width, height and density must match the design constants. Otherwise
		// onCreate takes the scaling branch.
		if(PRJFUNC.W_LCD == PRJCONST.SCREEN_WIDTH && PRJFUNC.H_LCD == PRJCONST.SCREEN_HEIGHT && PRJFUNC.DPI == PRJCONST.SCREEN_DPI) {
			PRJFUNC.DEFAULT_SCREEN = true;
		} else {
			PRJFUNC.DEFAULT_SCREEN = false;
		}
	}
	
	protected void goToTermsActivity() {
    	// Each goTo method calls finish after starting its target, so the splash screen is not
    	// left on the back stack.
    	Intent it = new Intent(this, TermsActivity.class);
		startActivity(it);
		this.finish();
	}
    protected void goToHomeActivity() {
    	Intent it = new Intent(this, HomeActivity.class);
		startActivity(it);
		this.finish();
	}

	protected void goToPhotoSlidingActivity() {
        Intent it = new Intent(this, PhotoSliderActivity.class);
        // The extras tell PhotoSliderActivity which content set to show and which string resource
        // to use for its button label.
        it.putExtra(PhotoSliderActivity.EXTRA_CONTENT, PhotoSliderActivity.GETTING_STARTED_CONTENT);
        it.putExtra(PhotoSliderActivity.EXTRA_BUTTON, R.string.start_btn);
        startActivity(it);
        this.finish();
    }
     
	@Override
	public void onClick(View v) {
	}
}
