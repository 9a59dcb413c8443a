/*
 * Runs the main screen of a sound-detection app. It builds a horizontal scroller of three panels
 * (left menu, main screen, right help menu) and wires swipe and click handling across them. The
 * user can switch detection on or off, which rebuilds the shared SoundEngine and tells a
 * background service handler. Two wheels edit sensitivity and repeat count, and both are saved to
 * preferences. State is shared through static fields on GlobalValues and PRJFUNC: onResume
 * publishes this activity and its equalizer view there, and onPause withdraws them.
 */
package com.evvinor.baby;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.parse.ParseAnalytics;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.uc.popup.DlgExit;
import com.uc.prjcmn.ActivityTask;
import com.uc.prjcmn.LicensingMgr;
import com.uc.prjcmn.PRJCONST;
import com.uc.prjcmn.PRJFUNC;
import com.uc.prjcmn.RS;
import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.baby.engine.SoundEngine;
import com.evvinor.baby.help.HelpAboutUsActivity;
import com.evvinor.baby.history.HistoryActivity;
import com.evvinor.baby.history.HistoryStorage;
import com.evvinor.baby.pebble.PebbleActivity;
import com.evvinor.baby.photoslider.PhotoSliderActivity;
import com.evvinor.baby.settings.AdvancedSettingsActivity;
import com.evvinor.equalizer.EqualizerView;
import com.evvinor.lib.OnSwipeTouchListener;
import com.evvinor.scrollmenu.ClickListenerForScrolling;
import com.evvinor.scrollmenu.MyHorizontalScrollView;
import com.evvinor.scrollmenu.SizeCallbackForMain;

public class HomeActivity extends Activity implements View.OnClickListener {

	private final String TAG = "_" + HomeActivity.class.getSimpleName();

	/**
	 * Request code for the exit dialog; onActivityResult matches it to route the chosen exit
	 * action.
	 */
	private final int DLG_EXIT = 1;
	//
	private View _mLeftMenu, _mRightMenu, _mApp;
	private MyHorizontalScrollView _mScrollView;

	private ImageView m_ivLeftMenu;
	private ImageView m_ivRightMenu;
	private ImageView m_ivBlankBuf;
	private TextView m_tvDetectMode;

	private Context mContext;

	private ImageView m_ivDetectMode;
	public EqualizerView m_equalizerView;

	private ImageView m_ivPebbleWatch;
	private TextView m_tvPebbleNotConnected;
	private TextView m_tvPebbleConnected;

	private View m_frmUpgrade;
	private ImageView m_ivTutorial;
	private TextView m_tvCalibrating;
	private TextView m_tvPebbleInstall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1. 获取LayoutInflater
		LayoutInflater inflater = LayoutInflater.from(this);
		// 2. Inflater HorizontalScrollView
		_mScrollView = (MyHorizontalScrollView) inflater.inflate(
				R.layout.horz_scroll_with_list_menu, null);

		// 3. inflate out 3 children
		_mLeftMenu = inflater.inflate(R.layout.menu_main_left, null);
		// The main screen is panel index 1, between the left menu at 0 and the right menu at 2;
		// the scroller, swipe handler and back key all rely on this order.
		_mApp = inflater.inflate(R.layout.activity_home, null);
		_mRightMenu = inflater.inflate(R.layout.menu_main_right, null);

		// The trailing 0 and 2 match each menu's index in the children array built below, so each
		// listener opens or closes the right panel.
		_mLeftListener = new ClickListenerForScrolling(_mScrollView, _mLeftMenu, 0);
		_mRightListener = new ClickListenerForScrolling(_mScrollView, _mRightMenu, 2);
		
		m_ivLeftMenu = (ImageView) _mApp.findViewById(R.id.iv_main_menu);
		_mLeftListener.setCbOnMenuOpened(m_leftMenuCb);
		m_ivLeftMenu.setOnClickListener(_mLeftListener);

		m_ivRightMenu = (ImageView) _mApp.findViewById(R.id.iv_help_menu);
		_mRightListener.setCbOnMenuOpened(m_rightMenuCb);
		m_ivRightMenu.setOnClickListener(_mRightListener);

		// 4. 初始化children view数组
		final View[] children = new View[] {_mLeftMenu, _mApp, _mRightMenu };

		// 5. scroll to app (view 1, 0 is left, 1 is app, 2 is right)

		int scrollToViewIdx = 1;

		// Side panel widths scale 480 and 430 by RS.X_Z and are cut to int; with RS.X_Z at 1.5
		// they become 720 and 645, while the middle panel takes the full PRJFUNC.W_LCD.
		int left_width = (int) (RS.X_Z * 480.0F);
		int right_width = (int) (RS.X_Z * 430.0F);

		final int[] widths = {left_width, PRJFUNC.W_LCD, right_width};

		_mScrollView.initViews(children, scrollToViewIdx,
				new SizeCallbackForMain(widths));

		// Must come before updateLCD, because updateLCD finds views through the activity, and
		// those exist only once the scroller is the content view.
		setContentView(_mScrollView);

		ActivityTask.INSTANCE.add(this);

		mContext = this;
		
		PRJFUNC.testPebbleConnected(mContext);
		// Also looks up m_ivTutorial, m_ivDetectMode and the other views that the rest of onCreate
		// and onResume dereference, so it must run before them.
		updateLCD();

		HistoryStorage.init(this);

		if(!PRJFUNC.DEFAULT_SCREEN){
			scaleView();
		}
		
		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(mContext);
		// When this preference is true, the tutorial overlay is hidden at once; tapping the
		// overlay in onClick writes the preference.
		if (phoneDb.isFirstHomeScreen()) {
			GlobalValues._firstRun = false;
			m_ivTutorial.setVisibility(View.GONE);
		}

		GlobalValues._bExistHomeActivity = true;

		// The user name must be loaded before it is turned into the push channel name below.
		if (GlobalValues.m_stUserName == null || GlobalValues.m_stUserName.isEmpty()) {
			phoneDb.loadUserInfo();
		}

		// Any exception from push subscription or analytics is shown as a short toast instead of
		// ending onCreate.
		try {
			ParsePush.subscribeInBackground(PRJFUNC
					.convertEmailToChannelStr(GlobalValues.m_stUserName));
			ParseAnalytics.trackAppOpened(getIntent());
		} catch (Exception e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		// The result is ignored here; only onDetectionModeTouched uses it to block turning
		// detection on.
		PRJFUNC.doTimeCheckAlert(this, R.string.time_expired);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the globals, since detection, watch, licence and role may have changed
		// while the activity was paused.
		updateUIForDetectState();
		updateUIForPebble();
		updateUIForLicensing();
		updateDeviceRole();

		// Published for outside callers only while resumed; onPause sets it back to null.
		PRJFUNC.g_homeActivity = this;
		GlobalValues._bEnabledActivity = false;
		
		// The equalizer is published and set drawable only between onResume and onPause, where it
		// is switched off and withdrawn again.
		GlobalValues._equalizerView = m_equalizerView;
		GlobalValues._equalizerView.setDrawable(true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The licensing manager gets the first chance at every result; when it handles one, super
		// is not called.
		if (LicensingMgr.handleActivityResult(requestCode, resultCode, data)) {
			// Handled.
		} else {
			switch (requestCode) {
			case DLG_EXIT:
				if (resultCode == RESULT_OK) {
					// If the extra is missing, the default leads to logout.
					int nSelItem = data.getIntExtra("SELECT_ITEM", DlgExit.LOGOUT);
					// A selection matching none of the three cases is ignored.
					switch (nSelItem) {
					case DlgExit.LOGOUT:
						onLogout();
						break;
					case DlgExit.SWITCH_OFF:
						onSwitchOff();
						break;
					case DlgExit.RUN_IN_BACKGROUND:
						onRunInBackground();
						break;
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// update according to detect state
	public void updateUIForDetectState(){
		// The selected state of the icon mirrors the global detect flag, and the label reads on or
		// off to match.
		m_ivDetectMode.setSelected(GlobalValues.m_bDetect);
		if (GlobalValues.m_bDetect) {
			m_tvDetectMode.setText(getString(R.string.home_detect_state_on));
		} else {
			m_tvDetectMode.setText(getString(R.string.home_detect_state_off));
		}		
	}
	
	private void updateUIForPebble() {
		// Exactly one of the connected and not-connected labels is visible at a time, chosen by
		// the global watch flag.
		m_ivPebbleWatch.setSelected(GlobalValues.m_bPebbleWatch);
		m_tvPebbleConnected.setVisibility(GlobalValues.m_bPebbleWatch ? View.VISIBLE : View.INVISIBLE);
		m_tvPebbleNotConnected.setVisibility(GlobalValues.m_bPebbleWatch ? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
	protected void onPause() {
		PRJFUNC.g_homeActivity = null;

		GlobalValues._equalizerView.setDrawable(false);
		GlobalValues._equalizerView = null;
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releaseValues();
		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();

		// Cleared only after super.onDestroy, so the flag reads true for the whole teardown.
		GlobalValues._bExistHomeActivity = false;
	}

	private void releaseValues() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean pass = true;

		// Back never reaches super, so the default finish does not run; onBack either closes an
		// open menu or finishes.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onBack();
			pass = false;
		} else {
			pass = super.onKeyDown(keyCode, event);
		}
		return pass;
	}

	private void updateLCD() {

		// Graph values are reset only when none exist yet.
		if (PRJFUNC.mGrp == null) {
			PRJFUNC.resetGraphValue(mContext);
		}

		updateLCDForLeft();
		updateLCDForRight();

		// 1. View init

		swipeTouchListener = new OnSwipeTouchListener(this) {
			// Swiping right from the main panel opens the left menu, and from the right menu it
			// closes that menu; on the left menu it does nothing.
			public void onSwipeRight() {

				int cur_page = _mScrollView.getViewIdx();
				if (cur_page == 1) {
					_mLeftListener.open();
				} else if (cur_page == 2){
					_mRightListener.close();
				}

			}

			// The mirror of onSwipeRight: from the left menu it closes that menu, and from the
			// main panel it opens the right menu.
			public void onSwipeLeft() {
				int cur_page = _mScrollView.getViewIdx();
				if (cur_page == 0) {
					_mLeftListener.close();
				} else if (cur_page == 1){
					_mRightListener.open();
				}
			}

			@Override
			public void onJustTouched() {
				int cur_page = _mScrollView.getViewIdx();
				if (cur_page == 0) {
					_mLeftListener.close();
				} else if (cur_page == 2) {
					_mRightListener.close();
				}
			}
		};

		m_ivBlankBuf = (ImageView) findViewById(R.id.iv_blank_buffer);
		// This overlay's height is switched by setBlankBufSize so that it covers the screen while
		// a menu is open and takes the taps and swipes.
		m_ivBlankBuf.setOnTouchListener(swipeTouchListener);

		m_ivDetectMode = (ImageView) findViewById(R.id.iv_detect_mode);
		m_tvDetectMode = (TextView) findViewById(R.id.tv_detect_state);
		PRJFUNC.setTextViewFont(mContext, m_tvDetectMode, PRJCONST.FONT_OpenSansBold);
		findViewById(R.id.frm_detection_mode).setOnClickListener(this);
		
		m_equalizerView = (EqualizerView) findViewById(R.id.view_equalizer);
		m_equalizerView.onCreate();

		m_tvPebbleNotConnected = (TextView) findViewById(R.id.tv_pebble_notconnected);
		m_tvPebbleConnected = (TextView) findViewById(R.id.tv_pebble_connected);
		m_ivPebbleWatch = (ImageView) findViewById(R.id.iv_pebble_watch);
		SharedPreferencesMgr _conf = new SharedPreferencesMgr(this);
		
		m_tvPebbleInstall = (TextView) findViewById(R.id.tv_pebble_install_app);
		m_tvPebbleInstall.setOnClickListener(this);
		// The install link starts hidden and is shown only until onPebbleInstallApp records the
		// install in preferences.
		if (!_conf.isPebbleAppInstalled()) {
			m_tvPebbleInstall.setVisibility(View.VISIBLE);
		}
		
		m_ivTutorial = (ImageView) findViewById(R.id.iv_tutorial);
		m_ivTutorial.setOnClickListener(this);

		View _frmWhole = findViewById(R.id.frm_whole);
		_frmWhole.setOnTouchListener(swipeTouchListener);
		
		m_ivPebbleWatch.setOnClickListener(this);
		m_tvCalibrating = (TextView) findViewById(R.id.tv_calibrating);
		
		// Parallel arrays, one slot per wheel: the view id, the lowest and highest shown value,
		// and the current value.
		final int[] _id = {R.id.wh_sensitivity, R.id.wh_num_snores};
		final int[] _min = {1, 2};
		final int[] _max = { 30, 5 };
		final int[] _cur = new int[2];
		// Sensitivity is shown inverted; a stored value of 10 gives 30 - 10 = 20 shown, which is
		// wheel index 19.
		_cur[0]= _max[0] - _conf.loadSensitivity(SoundEngine.getSensitivity());
		// Falls back to 3 repeats when no sound engine is running.
		_cur[1] = _conf.loadNumSnores(GlobalValues._soundEngine == null ? 3 : GlobalValues._soundEngine.getMinRepeats());
		OnWheelChangedListener _listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				int id = wheel.getId();
				// Stays -1 only for an id missing from _id, but the listener is added only to the
				// wheels listed there.
				int newval = -1; 
				for (int i = 0; i < _id.length; i++) {
					if (id == _id[i]) {
						// Wheel indexes start at 0, so the minimum is added back; for example
						// index 19 on the sensitivity wheel gives 20.
						newval = newValue + _min[i];
						break;
					}
				}
				
				if (id == R.id.wh_sensitivity) {
					// Undoes the inversion, 30 - 20 = 10, so the stored sensitivity runs from 0 at
					// the top of the wheel to 29 at the bottom.
					newval = _max[0] - newval;
					_conf.saveSensitivity(newval);	
					SoundEngine.setSensitivity(newval);
				} else if (id == R.id.wh_num_snores) {
					// The repeat count is saved even when no engine is running, and it is loaded
					// again as the default the next time the screen is built.
					_conf.saveNumSnores(newval);
					if (GlobalValues._soundEngine != null)
						GlobalValues._soundEngine.setMinRepeats(newval);
				}
			}
		};
		
		for (int i = 0; i < _id.length; i++) {
			AbstractWheel _wh = (AbstractWheel) findViewById(_id[i]);
			NumericWheelAdapter adapter = new NumericWheelAdapter(this, _min[i], _max[i]);
			adapter.setItemResource(R.layout.list_item_wheel);
			adapter.setItemTextResource(R.id.text);
			_wh.setViewAdapter(adapter);
			// The index is the value minus the wheel minimum; 4 repeats sits at index 2 on the 2
			// to 5 wheel.
			_wh.setCurrentItem(_cur[i] - _min[i], false);
			_wh.addChangingListener(_listener);
		}

		// Also called from onResume; see updateDeviceRole for why a second call does no extra
		// work.
		this.updateDeviceRole();
	}
	
	private ClickListenerForScrolling _mLeftListener;
	private ClickListenerForScrolling _mRightListener;
	OnSwipeTouchListener swipeTouchListener = null;
	
	private void updateLCDForLeft() {

		// Shows the signed-in user name, or the fixed text Login when the name is null or empty.
		TextView _tv = (TextView) _mLeftMenu.findViewById(R.id.tv_user_email);
		if (GlobalValues.m_stUserName == null || GlobalValues.m_stUserName.isEmpty()) {
			_tv.setText("Login");
		} else {
			_tv.setText(GlobalValues.m_stUserName);
			
		}
		_mLeftMenu.findViewById(R.id.frm_pebble).setOnClickListener(this);
		_mLeftMenu.findViewById(R.id.frm_history).setOnClickListener(this);
		_mLeftMenu.findViewById(R.id.frm_device_role).setOnClickListener(this);
		_mLeftMenu.findViewById(R.id.frm_advanced_settings).setOnClickListener(this);
		
		m_frmUpgrade = _mLeftMenu.findViewById(R.id.frm_upgrade);
		m_frmUpgrade.setOnClickListener(this);
		// m_frmUpgrade must be assigned first; this method only ever hides the upgrade entry and
		// never shows it again.
		updateUIForLicensing();
		
		_mLeftMenu.findViewById(R.id.frm_rate_app).setOnClickListener(this);
		_mLeftMenu.findViewById(R.id.frm_exit).setOnClickListener(this);
	}
	
	private void updateUIForLicensing() {
		if (LicensingMgr.isLicensed()) {
			m_frmUpgrade.setVisibility(View.GONE);
		}
	}

	private void updateLCDForRight() {

		// Each of the three help buttons is routed to onClick, which tells them apart by view id.
		ImageView _iv = (ImageView) _mRightMenu.findViewById(R.id.iv_touch_howtouse);
		_iv.setOnClickListener(this);
		ImageView _iv1 = (ImageView) _mRightMenu.findViewById(R.id.iv_touch_feedback);
		_iv1.setOnClickListener(this);
		ImageView _iv2 = (ImageView) _mRightMenu.findViewById(R.id.iv_touch_aboutus);
		_iv2.setOnClickListener(this);
	}
	
	/**
	 * The baby role shows the buttons and bars, and the parent role shows the parent frame. Any
	 * other value hides all three.
	 */
	private void updateDeviceRole() {
		int baby = (GlobalValues.deviceRole == GlobalValues.DEVICE_ROLE_BABY) ? View.VISIBLE : View.GONE;
		int parent = (GlobalValues.deviceRole == GlobalValues.DEVICE_ROLE_PARENT) ? View.VISIBLE : View.GONE;
		findViewById(R.id.frm_buttons).setVisibility(baby);
		findViewById(R.id.frm_parent_mode).setVisibility(parent);
		findViewById(R.id.frm_bars).setVisibility(baby);
		
		// In the parent role, active detection is switched off through onDetectionModeTouched;
		// because that clears m_bDetect, a later call such as the one in onResume does not toggle
		// it back on.
		if (GlobalValues.m_bDetect && GlobalValues.deviceRole == GlobalValues.DEVICE_ROLE_PARENT) {
			onDetectionModeTouched();
		}

	}
	
	private void scaleView() {
		if( PRJFUNC.mGrp == null)
			return;
	}
	
	enum BlankSize {
		None, Whole 
	}

	/**
	 * Opening a menu stretches the blank overlay over the whole screen, and closing it shrinks the
	 * overlay again.
	 */
	ClickListenerForScrolling.CallbackEvent m_rightMenuCb = new ClickListenerForScrolling.CallbackEvent() {

		@Override
		public void callbackMethod(boolean p_bOpened) {
			if (p_bOpened) {
				setBlankBufSize(BlankSize.Whole);
			} else
				setBlankBufSize(BlankSize.None);
		}
	};
	
	/**
	 * Does the same as the right menu callback, so either open menu makes the overlay catch
	 * touches.
	 */
	ClickListenerForScrolling.CallbackEvent m_leftMenuCb = new ClickListenerForScrolling.CallbackEvent() {

		@Override
		public void callbackMethod(boolean p_bOpened) {
			if (p_bOpened) {
				setBlankBufSize(BlankSize.Whole);
			} else
				setBlankBufSize(BlankSize.None);
		}
	};



	private void setBlankBufSize(BlankSize blankSize) {
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) m_ivBlankBuf
				.getLayoutParams();

		// The width is always the full screen; only the height changes, which is all that decides
		// whether the overlay covers the main panel.
		lParams.width = PRJFUNC.W_LCD;

		if (blankSize == BlankSize.None)
			lParams.height = 1;
		else {
			lParams.height = PRJFUNC.H_LCD;
		}

		// Needed so the changed layout parameters take effect.
		m_ivBlankBuf.requestLayout();
	}

	public void closeMenu() {
		// Jumps straight to the main panel, index 1, whichever menu is open.
		_mScrollView.setPosToView(1, false);
	}

	private void onBack() {
		int cur_page = _mScrollView.getViewIdx();
		if (cur_page == 0) {
			_mLeftListener.close();
		} else if (cur_page == 2) {
			_mRightListener.close();
		} else {
			// On the main panel, back finishes the activity.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click target registered in this class comes here and is told apart by its view id.
		switch (v.getId()) {
		case R.id.frm_detection_mode:
			onDetectionModeTouched();
			break;
		case R.id.frm_pebble:
			onMenuPebble(false);
			break;
		case R.id.tv_pebble_install_app:
			onPebbleInstallApp();
			break;
		case R.id.iv_pebble_watch:
			onMenuPebble(true);
			break;
		case R.id.iv_blank_buffer:
			onBackgroundClick();
			break;
		case R.id.iv_tutorial:
			SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(mContext);
			// Records that the tutorial was dismissed, so onCreate hides it on later starts.
			phoneDb.setFirstHomeScreen();
			m_ivTutorial.setVisibility(View.GONE);
			break;
		case R.id.frm_history:
			onMenuHistory();
			break;
		case R.id.frm_device_role:
			onMenuDeviceRole();
			break;
		case R.id.frm_advanced_settings:
			onMenuAdvancedSettings();
			break;
		case R.id.frm_upgrade:
			onMenuUpgrade();
			break;
		case R.id.frm_rate_app:
			onMenuRateApp();
			break;
		case R.id.frm_exit:
			onMenuExit();
			break;
		case R.id.iv_touch_howtouse:
			onHelpHowtouse();
			break;
		case R.id.iv_touch_feedback:
			onHelpFeedback();
			break;
		case R.id.iv_touch_aboutus:
			onHelpAboutus();
			break;
		default:
			break;
		}
	}

	private void onChangeProfileMode(int p_nProfileMode) {
		
		// The profile is switched to manual and the change saved only when setProfileMode succeeds
		// while automatic selection is on; otherwise the flags are left as they are.
		if(PRJFUNC.setProfileMode(mContext, p_nProfileMode)){
			if (GlobalValues.m_bProfileAutoSel) {
				// changed from 'automatically' to 'manual'
				GlobalValues.m_bProfileAutoSel = false;
				Toast.makeText(mContext,
						getString(R.string.profile_changed_to_manually),
						Toast.LENGTH_SHORT).show();

				SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(mContext);
				phoneDb.saveProfileAutoSel();
			}
		}
	}
	
	private void onPebbleInstallApp() {
		PRJFUNC.installAppOnPebble(this);
		// The link is hidden and the install recorded at once, without waiting for the watch to
		// confirm it.
		m_tvPebbleInstall.setVisibility(View.GONE);
		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(mContext);
		phoneDb.updatePebbleAppInstalled();
	}
	
	private void onMenuPebble(boolean bDirectTest) {
		Intent intent = new Intent(this, PebbleActivity.class);
		// The watch icon opens the watch screen in direct-test mode, while the menu entry opens it
		// normally.
		intent.putExtra(PebbleActivity.PARAM_DIRECT_TEST, bDirectTest);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_in, R.anim.hold);		
	}
	private void onMenuHistory() {
		Intent intent = new Intent(this, HistoryActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_in, R.anim.hold);		
	}
	private void onMenuDeviceRole() {
		Intent intent = new Intent(this, AdvancedSettingsActivity.class);
		// Opens the same settings screen as advanced settings, but with this extra set.
		intent.putExtra("device_role", true);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_in, R.anim.hold);		
	}
	private void onMenuAdvancedSettings() {
		Intent intent = new Intent(this, AdvancedSettingsActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_in, R.anim.hold);		
	}
	private void onMenuUpgrade() {
		LicensingMgr.initiatePurchase(this);
	}
	
	private void onMenuRateApp() {
		final String appname = getPackageName();
		// Tries the store app URI first and keeps the web URL as a fallback.
		final Uri uri = Uri.parse("market://details?id=" + appname);
		final Uri backup_uri = Uri
				.parse("http://play.google.com/store/apps/details?id="
						+ appname);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// These flags open the store in a separate task that is not kept in the history.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			// Used when no app handles the store URI; this fallback intent carries none of the
			// flags.
			startActivity(new Intent(Intent.ACTION_VIEW, backup_uri));
		}
	}
	private void onMenuExit() {
		Intent intent = new Intent(this, DlgExit.class);
		// The dialog's choice comes back through onActivityResult under DLG_EXIT.
		startActivityForResult(intent, DLG_EXIT);
	}
	private void onRunInBackground() {
		finish();
	}
	private void onSwitchOff() {
		// finish only marks the activity to close, so the steps below still run.
		finish();
		SharedPreferencesMgr pPhoneDb = ((MainApplication) getApplication()).getSharedPreferencesMgrPoint();
		pPhoneDb.saveDetectionMode(false);
		// When the service handler is reachable, it is told to shut down; otherwise the process is
		// ended directly.
		if (GlobalValues._myService != null && GlobalValues._myService.m_handler != null) {
			GlobalValues._myService.m_handler
					.sendEmptyMessage(GlobalValues.COMMAND_SYSTEM_EXIT);
		} else {
			System.exit(0);
		}
	}
	
	private void onLogout() {
		SoundEngine soundEngine = GlobalValues._soundEngine;
		if(soundEngine != null){
			// The global is cleared before Terminate so no other code picks up an engine that is
			// shutting down.
			GlobalValues._soundEngine = null;
			soundEngine.Terminate();
		}
		
		ParseUser.logOut();
		// Must run before the user name is cleared below, because the channel name is derived from
		// it.
		ParsePush.unsubscribeInBackground(PRJFUNC.convertEmailToChannelStr(GlobalValues.m_stUserName));
		GlobalValues.m_bDetect = false;
		SharedPreferencesMgr pPhoneDb = ((MainApplication) getApplication()).getSharedPreferencesMgrPoint();
		pPhoneDb.saveDetectionMode(GlobalValues.m_bDetect);
		if (GlobalValues._myService != null && GlobalValues._myService.m_handler != null) {
			// The service, if reachable, is told to stop detecting, to match the saved detection
			// flag.
			GlobalValues._myService.m_handler.sendEmptyMessage(GlobalValues.COMMAND_DISABLE_DETECT);
		}

		GlobalValues.m_stUserName = "";
		GlobalValues.m_stPassword = "";
		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(mContext);
		// Empty credentials are saved, so the next start finds no user name and must sign in
		// again.
		phoneDb.saveUserInfo(GlobalValues.m_stUserName, GlobalValues.m_stPassword);

		finish();
		
		Intent intent = new Intent(this, _SplashActivity.class);
		startActivity(intent);
	}

	private void onHelpHowtouse() {
		Intent intent = new Intent(HomeActivity.this, PhotoSliderActivity.class);
		// The slider opens with the getting-started content and an OK button.
		intent.putExtra(PhotoSliderActivity.EXTRA_CONTENT, PhotoSliderActivity.GETTING_STARTED_CONTENT);
		intent.putExtra(PhotoSliderActivity.EXTRA_BUTTON, R.string.word_ok);
		startActivity(intent);
	}
	private void onHelpFeedback() {
		String[] recipients = {"info@vendor.example"};
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("message/rfc822");
		email.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getString(R.string.help_feedback_subject));

		// A chooser is shown; if no app can send the message, a long toast explains that instead.
		try {
			startActivity(Intent.createChooser(email,
					getString(R.string.help_feedback_choose)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this,
					getString(R.string.help_feedback_no_email_client),
					Toast.LENGTH_LONG).show();
		}
	}

	private void onHelpAboutus() {
		Intent intent = new Intent(HomeActivity.this, HelpAboutUsActivity.class);
		startActivity(intent);
	}

	private void onBackgroundClick() {
		// Tapping the background closes whichever menu is showing, the same as onJustTouched.
		int cur_page = _mScrollView.getViewIdx();
		if (cur_page == 0) {
			_mLeftListener.close();
		} else if (cur_page == 2) {
			_mRightListener.close();
		}
	}

	private void onDetectionModeTouched() {
		// Turning detection on needs the time check to pass, while turning it off is always
		// allowed.
		if (!GlobalValues.m_bDetect) {
			if (!PRJFUNC.doTimeCheckAlert(this, R.string.time_expired))
				return;
		}

		GlobalValues.m_bDetect = !GlobalValues.m_bDetect;
		
		if (GlobalValues.m_bDetect) {
			SharedPreferencesMgr m = new SharedPreferencesMgr(mContext);
			// The warning with its purchase button is shown only when detection is being turned
			// on, it is the first detection, and the app has no licence.
			if (m.isFirstDetection() && !LicensingMgr.isLicensed()) {
				PRJFUNC.showAlert(mContext, 
						String.format(getString(R.string.time_warning), 5), 
						R.string.app_name, 
						R.string.time_expired_unlock, 
						new View.OnClickListener() {
							public void onClick(View v) {
								LicensingMgr.initiatePurchase(HomeActivity.this);
							}
						}, 
						R.string.time_expired_cancel, 
						null, 
						true);
			}
		}		

		// Any running engine is always shut down, whether detection is turning on or off.
		SoundEngine soundEngine = GlobalValues._soundEngine;
		if(soundEngine != null){
			GlobalValues._soundEngine = null;
			soundEngine.Terminate();
		}
		if (GlobalValues.m_bDetect) {
			// A fresh engine is built whenever detection turns on, and the calibration dialog
			// stays up until the countdown reaches zero.
			GlobalValues._soundEngine = new SoundEngine(this, true);
			final AutoCalibrationDialog pd = AutoCalibrationDialog.show(this, false);
			GlobalValues._soundEngine.setCalibratingListener(new SoundEngine.CalibratingListener() {
				
				@Override
				public void onCalibrationTick(int ticksRemaining) {
					if (ticksRemaining == 0) {
						pd.dismiss();
					}
				}
			});
		} else {
			m_tvCalibrating.setVisibility(View.INVISIBLE);
		}
		updateUIForDetectState();

		SharedPreferencesMgr pPhoneDb = ((MainApplication) getApplication()).getSharedPreferencesMgrPoint();
		// The new state is saved, and the service handler, if there is one, is told to enable or
		// disable detection to match.
		pPhoneDb.saveDetectionMode(GlobalValues.m_bDetect);
		if (GlobalValues._myService != null && GlobalValues._myService.m_handler != null) {
			if (GlobalValues.m_bDetect) {
				GlobalValues._myService.m_handler.sendEmptyMessage(GlobalValues.COMMAND_ENABLE_DETECT);
			} else {
				GlobalValues._myService.m_handler.sendEmptyMessage(GlobalValues.COMMAND_DISABLE_DETECT);
			}
		}
		// Forces the equalizer to redraw with the new detection state.
		m_equalizerView.invalidate();
	}
}
