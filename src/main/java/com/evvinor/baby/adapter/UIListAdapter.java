/*
 * Binds UIListItemInfo rows into a caller-chosen item layout, which must contain iv_icon, tv_title
 * and tv_desc. Each row's activated state mirrors m_bChecked. Taps go to the optional Callback
 * with the row's position, because every bound row view sets its own click listener.
 */
package com.evvinor.baby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinor.baby.R;
import com.evvinor.info.UIListItemInfo;

import java.util.List;

/**
 * Rows with icon, title and description (checked shows as activated); a tap on a row calls
 * Callback.onItemClick.
 */
public class UIListAdapter extends ArrayAdapter<UIListItemInfo> {

	public interface Callback {
		/**
		 * Receives the adapter position of the tapped row.
		 */
		void onItemClick(int position);
	}

	private int m_nLayoutRes;
	private Callback m_callback;

	public UIListAdapter(Context ctx, int itemLayoutRes, List<UIListItemInfo> items) {
		super(ctx, itemLayoutRes, items);
		m_nLayoutRes = itemLayoutRes;
	}

	public void setCallback(Callback callback) {
		m_callback = callback;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused when given. Inflating with attachToRoot false leaves attaching
		// the row to the ListView.
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(m_nLayoutRes, parent, false);

		UIListItemInfo item = getItem(position);
		((ImageView) v.findViewById(R.id.iv_icon)).setImageResource(item.m_nIconRes);
		((TextView) v.findViewById(R.id.tv_title)).setText(item.m_strTitle);
		((TextView) v.findViewById(R.id.tv_desc)).setText(item.m_strDesc);
		v.setActivated(item.m_bChecked);
		// A new listener is set on every bind so a recycled view reports its current position, not
		// the one it was first bound to.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Taps made before setCallback, or after it was set to null, are ignored.
				if (m_callback != null)
					m_callback.onItemClick(position);
			}
		});
		return v;
	}
}
