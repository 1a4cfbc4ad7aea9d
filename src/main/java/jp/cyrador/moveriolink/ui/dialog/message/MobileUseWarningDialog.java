/*
 * Warning dialog with a close button and a checkbox whose state is written to the mobile-use
 * warning preference on every click. It is centred, takes the full width in portrait and 90% of
 * the width in landscape, and its dismiss timer timeout is set to 0.
 */
package jp.cyrador.moveriolink.ui.dialog.message;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.dao.PreferenceAccessor;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.view.HUButton;
import jp.cyrador.moveriolink.utility.DisplayUtils;

public class MobileUseWarningDialog extends AbsHUDialog {

    public MobileUseWarningDialog(Context context) {
        super(context);
        setDismissTimerTimeout(0);
    }

    @Override
    protected View inflateView() {
        final View view =
            View.inflate(context, R.layout.dialog_mobile_use_warning, null);

        final HUButton buttonClose = view.findViewById(R.id.button_close);
        buttonClose.setOnClickListener((e) -> this.dismiss());

        final CheckBox cbDrive = view.findViewById(R.id.cbDrive);
        // Checked stores false and unchecked stores true, so ticking the box turns the warning off
        // and unticking it before closing turns it back on; closing the dialog saves nothing
        // further.
        cbDrive.setOnClickListener(e->{
            if (cbDrive.isChecked()) {
                PreferenceAccessor.setMobileUseWarningEnabled(context,false);
            } else {
                PreferenceAccessor.setMobileUseWarningEnabled(context,true);
            }
        });

        return view;
    }


    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(final int orientation) {
        final WindowManager.LayoutParams params = generateDefaultLayoutParams();
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = DisplayUtils.getPercentWidth(context, 1.0f);
        } else {
            params.width = DisplayUtils.getPercentWidth(context, 0.9f);
        } 
        params.gravity=Gravity.CENTER;
        return params;
    }
}
