/*
 * Confirms and then runs a switch of the display into 720 mode, with a progress bar shown while
 * the switch is underway. OK moves the dialog from STATUS_CONFIRMING to STATUS_MODE_SWITCHING,
 * hides both buttons and hands dismiss to DisplayPixelModeUseCase as the completion callback.
 * Cancel asks the dialog display manager to return to the previous dialog. getStatus tells callers
 * which of the two phases the dialog is in.
 */
package jp.cyrador.moveriolink.ui.dialog.message;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.view.HUButton;
import jp.cyrador.moveriolink.ui.view.HUTextView;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.usecase.dialog.messege.DisplayPixelModeUseCase;
import jp.cyrador.moveriolink.utility.DisplayUtils;

public class DisplayPixelModeDialog extends AbsHUDialog {

    /**
     * Values returned by getStatus: 0 while the dialog waits for the user's choice, and 1 once OK
     * has started the switch.
     */
    public static final int STATUS_CONFIRMING = 0;
    public static final int STATUS_MODE_SWITCHING = 1;

    private int status;

    public DisplayPixelModeDialog(Context context) {
        super(context);
        // Passes 0 as the dismiss timer timeout, where ToastDialog passes a caller-supplied value
        // instead.
        setDismissTimerTimeout(0);
    }

    @Override
    protected View inflateView() {
        final View view =
            View.inflate(context, R.layout.dialog_display_pixel_mode,
                null);
        // Reset on every inflation, so a freshly built view always starts in the confirming phase.
        status = STATUS_CONFIRMING;
        final DisplayPixelModeUseCase useCase = new DisplayPixelModeUseCase();
        final HUButton okButton = view.findViewById(R.id.button_ok);
        final HUButton cancelButton = view
            .findViewById(R.id.button_cancel);
        final HUTextView displayPixelMode = view
            .findViewById(R.id.text_view_display_pixcel_mode);
        final ProgressBar progressBar = view
            .findViewById(R.id.progress_bar);

        okButton.setOnClickListener((e) -> {
            status = STATUS_MODE_SWITCHING;
            displayPixelMode.setText(R.string.messege_quality_adjustment_processing);
            progressBar.setVisibility(View.VISIBLE);
            // Both buttons are hidden so the switch cannot be started twice or cancelled from this
            // dialog once it is running.
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            // The dialog stays open with the progress bar showing until the use case calls back
            // dismiss.
            useCase.changeDisplay720Mode(this::dismiss, context);
        });

        cancelButton.setOnClickListener(e -> DialogDisplayManagerFactory
            .getInstance().backPreviousDialog());
        return view;
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(final int orientation) {

        final WindowManager.LayoutParams params = generateDefaultLayoutParams();
        // Full screen width in portrait, 90% of the width in landscape, centred in both cases.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = DisplayUtils.getPercentWidth(context, 1.0f);
        } else {
            params.width = DisplayUtils.getPercentWidth(context, 0.9f);
        }
        params.gravity = Gravity.CENTER;

        return params;
    }

    public int getStatus() {
        return status;
    }
}
