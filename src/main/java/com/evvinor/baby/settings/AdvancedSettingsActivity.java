/*
 * Settings screen built on a list fragment in frm_container. The photo row adds BabyPhotoFragment
 * over the list on the back stack, and the role row starts DeviceRoleActivity. The back key and
 * the back label both go through goBack, which pops the top page when m_curFragment is set and
 * otherwise finishes. With the boolean extra device_role, the activity only starts the role screen
 * and finishes, without showing a layout.
 */
package com.evvinor.baby.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.evvinor.baby.DeviceRoleActivity;
import com.evvinor.baby.R;
import com.evvinor.baby.adapter.UIListAdapter;
import com.evvinor.info.UIListItemInfo;

import java.util.ArrayList;

/**
 * Settings screen: a list (baby photo, device role) whose pages are fragments put on the back
 * stack. With the "device_role" extra it opens the role choice at once.
 */
public class AdvancedSettingsActivity extends FragmentActivity implements View.OnClickListener {

	public TextView m_tvTitle;
	public Fragment m_settingsFragment;
	/** The page showing over the list; null while the list shows. */
	public Fragment m_curFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The role screen is started and this activity finishes at once, so back from the role
		// screen does not land on the settings list.
		if (getIntent().getBooleanExtra("device_role", false)) {
			onDeviceRole();
			finish();
			return;
		}
		setContentView(R.layout.activity_advanced_settings);
		ActivityTask.INSTANCE.add(this);
		updateLCD();
	}

	@Override
	protected void onDestroy() {
		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	private void updateLCD() {
		m_tvTitle = (TextView) findViewById(R.id.tv_screen_title);
		m_tvTitle.setText(R.string.menu_advanced_settings);
		findViewById(R.id.tv_back).setOnClickListener(this);

		// Added without addToBackStack, so popping the back stack never removes the list itself.
		m_settingsFragment = new SettingsFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.frm_container, m_settingsFragment).commit();
	}

	public void goBack() {
		if (m_curFragment != null) {
			// Pops only the most recently stacked page; the list stays because it was never on the
			// back stack.
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so it follows goBack instead of finishing the whole screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			goBack();
		}
	}

	/**
	 * The page is added rather than replacing the list, so the list stays beneath it and shows
	 * again when the page is popped.
	 */
	void onBabyPhoto() {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.frm_container, new BabyPhotoFragment())
				.addToBackStack(null).commit();
	}

	void onDeviceRole() {
		startActivity(new Intent(this, DeviceRoleActivity.class));
	}

	/**
	 * The settings list. Item positions follow the order refreshList() adds them.
	 */
	public static class SettingsFragment extends Fragment implements UIListAdapter.Callback {
		/**
		 * These positions must match the order of the adapter.add calls in onCreateView; inserting
		 * a row there means renumbering them.
		 */
		private static final int ITEM_BABY_PHOTO = 0;
		private static final int ITEM_DEVICE_ROLE = 1;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_settings, container, false);
			ListView listview = (ListView) v.findViewById(R.id.listview);
			UIListAdapter adapter = new UIListAdapter(getActivity(),
					R.layout.list_item_title_and_desc, new ArrayList<UIListItemInfo>());
			adapter.setCallback(this);
			// Both rows start unchecked, so neither shows as activated.
			adapter.add(new UIListItemInfo(R.drawable.ic_launcher, getString(R.string.baby_photo_title),
					getString(R.string.scr_settings_baby_photo_desc), false));
			adapter.add(new UIListItemInfo(R.drawable.ic_device_role_baby, getString(R.string.menu_device_role),
					getString(R.string.scr_settings_device_role_desc), false));
			listview.setAdapter(adapter);
			return v;
		}

		@Override
		public void onItemClick(int p_nPosition) {
			// The cast means this fragment works only inside AdvancedSettingsActivity.
			AdvancedSettingsActivity activity = (AdvancedSettingsActivity) getActivity();
			// Any position other than the two known rows does nothing.
			switch (p_nPosition) {
			case ITEM_BABY_PHOTO:
				activity.onBabyPhoto();
				break;
			case ITEM_DEVICE_ROLE:
				activity.onDeviceRole();
				break;
			}
		}
	}
}
