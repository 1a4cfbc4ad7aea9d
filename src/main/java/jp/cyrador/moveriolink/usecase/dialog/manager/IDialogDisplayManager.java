/*
 * Declares what the app asks of a heads-up dialog manager: showing and dismissing each dialog
 * type, going back to the previous dialog, direct display mode and lock toggles, and building the
 * notification menu. Two default methods give every implementation the same local broadcasts. They
 * announce a shown or dismissed dialog by its class, so a receiver can tell the dialog type
 * without holding the manager.
 */
package jp.cyrador.moveriolink.usecase.dialog.manager;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;

public interface IDialogDisplayManager {

    boolean isDialogShowing();

    void backPreviousDialog();

    void showMenuDialog();

    void showSettingsDialog();

    void showDisplayPixelModeDialog();

    void showVolumeDialog();

    void showBrightnessDialog();

    void showDisplayModeNotificationDialog();

    void showSensorLevelDownNotificationDialog();

    void showBrightnessLimitedNotificationDialog();

    void showMaxVolumeReleaseRequestNotificationDialog();

    void showMaxVolumeReleaseRequestNotificationDialog(int progress);

    void showDeviceErrorDialog();

    void showMCUTemperatureErrorDialog();

    void showVideoCommunicationErrorDialog();

    void showMobileUseWarningDialog();

    void dismiss();

    void doDirectDisplayModeChange();

    void doDirectDisplayLockOrUnlock();

    Notification createNotificationMenu(Context context);

    Notification changeNotificationMenu(Context context, boolean isKeyguardLocked);

    void unregisterReceiveNotificationMenu();
    
    default void sendShowDialogBroadcast(Context context, AbsHUDialog dialog) {
        Intent intent = new Intent(DialogDisplayManagerConstant.ACTION_SHOW_DIALOG);
        // The dialog's runtime Class object goes in as a Serializable extra under
        // EXTRA_DIALOG_CLASS.
        intent.putExtra(DialogDisplayManagerConstant.EXTRA_DIALOG_CLASS, dialog.getClass());
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    default void sendDismissDialogBroadcast(Context context, AbsHUDialog dialog) {
        Intent intent = new Intent(DialogDisplayManagerConstant.ACTION_DISMISS_DIALOG);
        intent.putExtra(DialogDisplayManagerConstant.EXTRA_DIALOG_CLASS, dialog.getClass());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
