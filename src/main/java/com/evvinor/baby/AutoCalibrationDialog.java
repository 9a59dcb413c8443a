/*
 * Shows the auto-calibration layout as an alert dialog; the static show helper builds one, applies
 * the cancelable flag before display and returns it so the caller can dismiss it later.
 */
package com.evvinor.baby;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class AutoCalibrationDialog extends AlertDialog {
	private Context mContext;

	public AutoCalibrationDialog(Context ctx) {
		super(ctx);
		mContext = ctx;
	}

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.dialog_autocalibration);
    }

    public static AutoCalibrationDialog show(Context ctx, boolean bCancelable)
    {
        AutoCalibrationDialog dlg = new AutoCalibrationDialog(ctx);
        dlg.setCancelable(bCancelable);
        dlg.show();
        return dlg;
    }
}
