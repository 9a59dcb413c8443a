// Stand-in for android-spinnerwheel's AbstractWheel; not the real library.
// A small concrete wheel: shows the current item; a tap on the upper half steps back, on the
// lower half forward; a fling up steps forward, a fling down steps back. Clamped to the adapter.
package antistatic.spinnerwheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

public class AbstractWheel extends FrameLayout
{
	private NumericWheelAdapter m_adapter;
	private int m_currentItem = 0;
	private View m_itemView;
	private final List<OnWheelChangedListener> m_listeners = new ArrayList<OnWheelChangedListener>();
	private final GestureDetector m_detector;

	public AbstractWheel(Context context)
	{
		this(context, null);
	}

	public AbstractWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) { return true; }

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				step(e.getY() < getHeight() / 2f ? -1 : 1);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
			{
				if (Math.abs(vy) <= Math.abs(vx))
					return false;
				step(vy < 0 ? 1 : -1);
				return true;
			}
		});
	}

	public void setViewAdapter(NumericWheelAdapter adapter)
	{
		m_adapter = adapter;
		m_currentItem = clamp(m_currentItem);
		updateLCD();
	}

	public int getCurrentItem()
	{
		return m_currentItem;
	}

	/**
	 * The animated flag is ignored in this stub, so the item changes and the listeners fire at
	 * once; the library instead scrolls to the new item when animated is true.
	 */
	public void setCurrentItem(int index, boolean animated)
	{
		index = clamp(index);
		int old = m_currentItem;
		if (index == old)
			return;
		m_currentItem = index;
		updateLCD();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(m_listeners))
			l.onChanged(this, old, index);
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		m_listeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return m_detector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private void step(int delta)
	{
		setCurrentItem(m_currentItem + delta, true);
	}

	private int clamp(int index)
	{
		int max = m_adapter == null ? 0 : m_adapter.getItemsCount() - 1;
		return Math.max(0, Math.min(index, max));
	}

	private void updateLCD()
	{
		if (m_adapter == null)
			return;
		View v = m_adapter.getItem(m_currentItem, m_itemView, this);
		if (v != m_itemView)
		{
			removeAllViews();
			addView(v);
			m_itemView = v;
		}
	}
}
