/*
 * Lets the user pick whether this device acts as the baby or the parent unit. onCreate inflates
 * the screen, and updateLCD attaches a list adapter that refreshList fills with two rows. A tap
 * arrives through the adapter callback: onItemClick writes the role into GlobalValues.deviceRole,
 * persists it through SharedPreferencesMgr, then opens the login screen when no user name is
 * stored, or the home screen otherwise. Either way this activity finishes, so Back does not return
 * to the role choice.
 */
package com.evvinor.baby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.uc.prjcmn.SharedPreferencesMgr;
import com.evvinor.baby.adapter.UIListAdapter;
import com.evvinor.baby.login.LoginActivity;
import com.evvinor.info.UIListItemInfo;

import java.util.ArrayList;

public class DeviceRoleActivity extends Activity implements View.OnClickListener,
		UIListAdapter.Callback {
	private static final String TAG = "_DeviceRoleActivity";

	/**
	 * Positions must match the order rows are added in refreshList: baby first at 0, parent second
	 * at 1.
	 */
	private final int ITEM_ROLE_BABY = 0;
	private final int ITEM_ROLE_PARENT = 1;

	private UIListAdapter m_adapterItems;
	private ListView m_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate layout
		LayoutInflater inf = LayoutInflater.from(this);
		View v = inf.inflate(R.layout.activity_device_role, null);
		setContentView(v);

		updateLCD(v);
	}

	private void refreshList() {
		// Clearing first keeps a repeat call from stacking duplicate rows.
		m_adapterItems.clear();
		UIListItemInfo item;

		item = new UIListItemInfo(R.drawable.ic_device_role_baby,
				getString(R.string.device_role_baby),
				getString(R.string.device_role_baby_desc), false);
		m_adapterItems.add(item);

		item = new UIListItemInfo(R.drawable.ic_device_role_parent,
				getString(R.string.device_role_parent),
				getString(R.string.device_role_parent_desc), false);
		m_adapterItems.add(item);
	}

	/**
	 * Update LCD
	 * 
	 * @param p_view
	 *            A view of screen
	 */
	private void updateLCD(View p_view) {
		m_listview = (ListView) p_view.findViewById(R.id.listview);
		// The adapter starts on an empty list; the callback must be set before rows appear so taps
		// reach onItemClick.
		m_adapterItems = new UIListAdapter(this,
				R.layout.list_item_title_and_desc, new ArrayList<UIListItemInfo>());
		m_adapterItems.setCallback(this);
		m_listview.setAdapter(m_adapterItems);

		refreshList();
	}

	@Override
	public void onClick(View p_v) {
	}

	@Override
	public void onItemClick(int p_nPosition) {
		switch (p_nPosition) {
		case ITEM_ROLE_BABY:
			GlobalValues.deviceRole = GlobalValues.DEVICE_ROLE_BABY;
			break;
		case ITEM_ROLE_PARENT:
			GlobalValues.deviceRole = GlobalValues.DEVICE_ROLE_PARENT;
			break;
		// An unexpected position leaves deviceRole unchanged, but the current value is still
		// persisted and navigation still happens.
		default:
			break;
		}
		// Persisting happens after the switch so the stored value is the one just chosen.
		SharedPreferencesMgr phoneDb = new SharedPreferencesMgr(this);
		phoneDb.updateDeviceRole();

		// Comparing from the literal side means a null user name does not throw; it counts as
		// present and leads to the home screen.
		if ("".equals(GlobalValues.m_stUserName))
			goToLoginActivity();
		else
			goToHomeActivity();
	}

	private void goToLoginActivity() {
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
		finish();
	}

	protected void goToHomeActivity() {
		Intent it = new Intent(this, HomeActivity.class);
		startActivity(it);
		finish();
	}
}
