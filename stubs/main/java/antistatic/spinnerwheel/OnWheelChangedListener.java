// Stand-in for android-spinnerwheel's OnWheelChangedListener; not the real library.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener
{
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
