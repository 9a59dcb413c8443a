// Stand-in for android-spinnerwheel's NumericWheelAdapter; not the real library.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter
{
	private final Context m_context;
	private final int m_minValue;
	private final int m_maxValue;
	private int m_itemResourceId = 0;
	private int m_itemTextResourceId = 0;

	public NumericWheelAdapter(Context context, int minValue, int maxValue)
	{
		m_context = context;
		m_minValue = minValue;
		m_maxValue = maxValue;
	}

	public void setItemResource(int itemResourceId) { m_itemResourceId = itemResourceId; }

	public void setItemTextResource(int itemTextResourceId) { m_itemTextResourceId = itemTextResourceId; }

	public int getItemsCount() { return m_maxValue - m_minValue + 1; }

	// Fills (or makes) the item view with the number of item index.
	public View getItem(int index, View convertView, ViewGroup parent)
	{
		// This stub has no range check, so any index gets a view showing minValue plus index,
		// unlike the library, which returns null for an index outside the item count.
		View v = convertView;
		if (v == null)
			v = m_itemResourceId == 0 ? new TextView(m_context)
				: LayoutInflater.from(m_context).inflate(m_itemResourceId, parent, false);
		TextView tv = (TextView) (m_itemTextResourceId == 0 ? v : v.findViewById(m_itemTextResourceId));
		tv.setText(Integer.toString(m_minValue + index));
		return v;
	}
}
