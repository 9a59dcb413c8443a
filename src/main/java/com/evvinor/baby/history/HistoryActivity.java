/*
 * Shows each stored alert time as one text row, newest first. HistoryStorage is pointed at the
 * app's files, and its times are then read once in onCreate and formatted with the device's date
 * and time formats. The list is not refreshed while the screen stays open; back finishes it.
 */
package com.evvinor.baby.history;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.prjcmn.ActivityTask;
import com.evvinor.baby.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored alert times, newest first.
 */
public class HistoryActivity extends Activity implements View.OnClickListener {

	private ListView m_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		ActivityTask.INSTANCE.add(this);
		// Must run before getAll(), which reads the file this sets.
		HistoryStorage.init(this);
		updateLCD();
	}

	@Override
	protected void onDestroy() {
		ActivityTask.INSTANCE.remove(this);
		super.onDestroy();
	}

	private void updateLCD() {
		((TextView) findViewById(R.id.tv_screen_title)).setText(R.string.menu_history);
		findViewById(R.id.tv_back).setOnClickListener(this);

		m_listview = (ListView) findViewById(R.id.listview);

		// getAll() is oldest first; the list shows newest first
		List<Long> times = HistoryStorage.getAll();
		List<String> lines = new ArrayList<String>();
		java.text.DateFormat fmtDate = DateFormat.getDateFormat(this);
		java.text.DateFormat fmtTime = DateFormat.getTimeFormat(this);
		// Walking from the end reverses the order, so times [t1, t2, t3] become the rows t3, t2,
		// t1. An empty or unreadable file gives an empty list.
		for (int i = times.size() - 1; i >= 0; i--) {
			long t = times.get(i);
			// Both formats follow the user's locale, and the time format follows the 12/24-hour
			// setting.
			lines.add(fmtDate.format(t) + " " + fmtTime.format(t));
		}
		m_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		}
	}
}
