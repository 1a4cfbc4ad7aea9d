/*
 * Asks the user to release the maximum volume limit. OK disables both buttons and enables loud
 * mode through the use case, and also sets a volume if one was passed in beforehand; Cancel clears
 * the loud mode flag and returns to the previous dialog.
 */
package jp.cyrador.moveriolink.ui.dialog.interrupt.notification;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.view.HUButton;
import jp.cyrador.moveriolink.usecase.dialog.interrupt.notification.MaxVolumeReleaseRequestNotificationUseCase;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.utility.DisplayUtils;

/**
 * 最大音量解除リクエスト通知ダイアログ
 *
 */
public class MaxVolumeReleaseRequestNotificationDialog extends AbsHUDialog {
    // -1 の場合は音量設定を伴わない
    private int chainVolume;

    /**
     * Kept as fields so the OK handler can disable both; both are assigned in inflateView before
     * any click can arrive.
     */
    private HUButton buttonOK, buttonCancel;

    public MaxVolumeReleaseRequestNotificationDialog(Context context) {
        super(context);
        setDismissTimerTimeout(0); // 自動的に閉じない
        this.chainVolume = -1;
    }

    /**
     * The value is read when OK is pressed, not when the view is inflated, so it can be set at any
     * time before that click.
     */
    public void setChainVolume(int chainVolume) {
        this.chainVolume = chainVolume;
    }

    @Override
    protected View inflateView() {
        View content = View.inflate(context, R.layout.dialog_notification_max_volume_release_request, null);

        MaxVolumeReleaseRequestNotificationUseCase useCase = new MaxVolumeReleaseRequestNotificationUseCase();

        buttonOK = content.findViewById(R.id.button_ok);
        buttonOK.setOnClickListener(clickedView -> {
            // Both buttons stay disabled from here on, which stops a second OK or a Cancel while
            // the request is running.
            buttonOK.setEnabled(false);
            buttonCancel.setEnabled(false);

            if (chainVolume == -1) {
                useCase.executeEnableLoud(result -> dismiss());
            } else {
                useCase.executeEnableLoudAndSetVolume(result -> {
                    // The history type is set before backPreviousDialog so it is in effect when
                    // the manager leaves this dialog; the result passed to the callback is not
                    // checked.
                    setHistoryType(HISTORY_TYPE_KEEP_HISTORY);
                    DialogDisplayManagerFactory.getInstance().backPreviousDialog();
                }, chainVolume);
            }
        });

        buttonCancel = content.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(clickedView -> {
            useCase.clearLoudModeFlag();
            useCase.executeGetAndDiscardNoticeStat(null);
            setHistoryType(HISTORY_TYPE_KEEP_HISTORY);
            DialogDisplayManagerFactory.getInstance().backPreviousDialog();
        });

        return content;
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(int orientation) {
        WindowManager.LayoutParams params = generateDefaultLayoutParams();

        // Set window dimensions
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = DisplayUtils.getPercentWidth(context, 1.0f);
        } else {
            params.width = DisplayUtils.getPercentWidth(context, 0.9f);
        }
        params.gravity = Gravity.CENTER;

        return params;
    }
}
