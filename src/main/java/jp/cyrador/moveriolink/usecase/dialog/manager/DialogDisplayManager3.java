/*
 * Keeps at most one heads-up dialog as the current one and decides whether a requested dialog may
 * replace it by comparing the fixed priorities from findDialogPriority. Accepted dialogs go
 * through showDialog, which dismisses the old one, registers this manager as the dialog's
 * callback, shows the new one and sends the show broadcast. When a dialog reports closing,
 * onDismiss files it into the back history, stops brightness polling if needed, clears the current
 * slot and sends the dismiss broadcast. backPreviousDialog later reopens the newest history entry.
 * Notification menu calls are handed to one lazily created NotificationAction3.
 */
package jp.cyrador.moveriolink.usecase.dialog.manager;

import android.app.Notification;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.dialog.control.BrightnessDialog;
import jp.cyrador.moveriolink.ui.dialog.control.MenuDialog3;
import jp.cyrador.moveriolink.ui.dialog.control.SettingDialog3;
import jp.cyrador.moveriolink.ui.dialog.interrupt.error.DeviceErrorDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.error.MCUTemperatureErrorDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.error.VideoCommunicationErrorDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.notification.BrightnessLimitedNotificationDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.notification.DisplayModeNotificationDialog;
import jp.cyrador.moveriolink.ui.dialog.message.DisplayPixelModeDialog;
import jp.cyrador.moveriolink.ui.dialog.message.MobileUseWarningDialog;
import jp.cyrador.moveriolink.ui.notification.NotificationAction3;
import jp.cyrador.moveriolink.usecase.command.polling.PollingThreadHelper;
import jp.cyrador.moveriolink.usecase.dialog.control.MenuUseCase2;
import jp.cyrador.moveriolink.utility.LogUtils;

public class DialogDisplayManager3 implements IDialogDisplayManager, AbsHUDialog.Callback {

    private Context context;
    /**
     * Null when no managed dialog is open. isDialogShowing and every priority check read it, and
     * the null case counts as priority 0.
     */
    private AbsHUDialog currentDialog;
    private NotificationAction3 notificationAction;
    /**
     * Stack of dialogs that closed with HISTORY_TYPE_ADD_HISTORY, pushed in onDismiss and popped
     * from the end by backPreviousDialog.
     */
    private List<AbsHUDialog> dialogHistoryList;

    DialogDisplayManager3(Context context) {
        this.context = context;
        dialogHistoryList = new ArrayList<>();
    }

    @Override
    public boolean isDialogShowing() {
        return currentDialog != null;
    }

    @Override
    public void backPreviousDialog() {
        // Pops the newest entry and reopens that same dialog object through showDialog, skipping
        // the priority check. With an empty list the current dialog is just dismissed.
        int backIndex = dialogHistoryList.size() - 1;
        if (backIndex >= 0) {
            AbsHUDialog dialog = dialogHistoryList.get(backIndex);
            dialogHistoryList.remove(backIndex);
            showDialog(dialog);
        } else {
            dismiss();
        }
    }

    @Override
    public void showMenuDialog() {
        AbsHUDialog dialog = new MenuDialog3(context);
        // From the brightness or settings dialog (priority 2), the menu (priority 1) replaces it
        // directly, bypassing showHighPriorityDialog, which would refuse it.
        if ((currentDialog instanceof BrightnessDialog)
                || (currentDialog instanceof SettingDialog3)) {
            showDialog(dialog);
        } else if (currentDialog instanceof DisplayPixelModeDialog) {
            // 確認中の場合のみメニューを表示する
            if (((DisplayPixelModeDialog) currentDialog).getStatus() == DisplayPixelModeDialog.STATUS_CONFIRMING) {
                showDialog(dialog);
            }
        } else {
            // Elsewhere the menu opens only over nothing or over a dialog of priority 0 or 1, such
            // as another menu or the brightness-limited notice. Over a pixel mode dialog that is
            // not confirming, nothing happens.
            showHighPriorityDialog(dialog);
        }
    }

    @Override
    public void showSettingsDialog() {
        AbsHUDialog dialog = new SettingDialog3(context);
        showHighPriorityDialog(dialog);
    }

    @Override
    public void showDisplayPixelModeDialog() {
    }

    @Override
    public void showVolumeDialog() {
    }

    @Override
    public void showBrightnessDialog() {
        // Returning early when brightness is already open avoids starting the control-value
        // polling a second time.
        if (currentDialog instanceof BrightnessDialog) {
            return;
        }
        // Polling starts before the dialog opens and is stopped in onDismiss when a
        // BrightnessDialog closes, or here when the dialog was not shown.
        PollingThreadHelper.startCtrlValPollingThread(context);
        AbsHUDialog dialog = new BrightnessDialog(context);
        showHighPriorityDialog(dialog);
        // The new dialog is not current when the priority check refused it, for example with the
        // MCU temperature error (99) open, or when its showDialog returned false and showDialog
        // reset the slot to null.
        if (currentDialog != dialog) {
            PollingThreadHelper.stopCtrlValPollingThread();
        }
    }

    @Override
    public void showDisplayModeNotificationDialog() {
        // Shown on its own beside the menu it was toggled from, which stays open: it never becomes
        // currentDialog and sends no show broadcast, but it is not shown over a dialog of higher
        // priority.
        AbsHUDialog dialog = new DisplayModeNotificationDialog(context);
        if (findDialogPriority(currentDialog) <= findDialogPriority(dialog)) {
            dialog.showDialog();
        }
    }

    @Override
    public void showSensorLevelDownNotificationDialog() {
    }

    @Override
    public void showBrightnessLimitedNotificationDialog() {
        AbsHUDialog dialog = new BrightnessLimitedNotificationDialog(context);
        showHighPriorityDialog(dialog);
    }

    @Override
    public void showMaxVolumeReleaseRequestNotificationDialog() {
    }

    @Override
    public void showMaxVolumeReleaseRequestNotificationDialog(int volume) {
    }

    @Override
    public void showDeviceErrorDialog() {
        AbsHUDialog dialog = new DeviceErrorDialog(context);
        showHighPriorityDialog(dialog);
    }

    @Override
    public void showMCUTemperatureErrorDialog() {
        AbsHUDialog dialog = new MCUTemperatureErrorDialog(context);
        showHighPriorityDialog(dialog);
    }

    @Override
    public void showVideoCommunicationErrorDialog() {
        AbsHUDialog dialog = new VideoCommunicationErrorDialog(context);
        showHighPriorityDialog(dialog);
    }

    @Override
    public void showMobileUseWarningDialog() {
        AbsHUDialog dialog = new MobileUseWarningDialog(context);
        showHighPriorityDialog(dialog);
    }

    @Override
    public void doDirectDisplayModeChange() {
        new MenuUseCase2().toggleDisplayMode((isSuccess, newDisplayMode) -> {
            // The notification appears only when the display mode was changed.
            if (isSuccess) {
                showDisplayModeNotificationDialog();
            }
        });
    }

    @Override
    public void doDirectDisplayLockOrUnlock() {
        new MenuUseCase2().toggleLockDisplay();
    }

    private void showHighPriorityDialog(AbsHUDialog dialog) {
        // Ties go to the newcomer. With DeviceErrorDialog (5) open, VideoCommunicationErrorDialog
        // (5) replaces it, while MobileUseWarningDialog (4) is dropped without notice.
        int newDialogLevel = findDialogPriority(dialog);
        int existDialogLevel = findDialogPriority(currentDialog);
        if (existDialogLevel <=newDialogLevel) {
            showDialog(dialog);
        }
    }

    private void showDialog(AbsHUDialog newDialog) {
        // The old dialog is closed before the new one takes the slot, so only one dialog is ever
        // tracked as current.
        dismiss();

        currentDialog = newDialog;
        // Registering before showing means this manager is already the dialog's callback when it
        // opens.
        currentDialog.registerCallback(this);

        // The show broadcast goes out only when the dialog reports it opened. Otherwise the slot
        // is cleared so isDialogShowing stays false.
        if (currentDialog.showDialog()) {
            sendShowDialogBroadcast(context, currentDialog);
        }
        else {
            currentDialog = null;
        }
    }

    @Override
    public void dismiss() {
        if (currentDialog == null) {
            return;
        }

        currentDialog.dismiss();
        currentDialog = null;
    }

    @Override
    public void onDismiss(AbsHUDialog dialog) {
        LogUtils.d("onFinish = " + dialog);
        // The closing dialog decides the history. ADD pushes it for backPreviousDialog, CLEAR
        // drops every entry, and any other type leaves the list alone.
        switch (dialog.getHistoryType()) {
            case AbsHUDialog.HISTORY_TYPE_ADD_HISTORY:
                dialogHistoryList.add(dialog);
                break;
            case AbsHUDialog.HISTORY_TYPE_CLEAR_HISTORY:
                dialogHistoryList.clear();
                break;
            default:
                break;
        }
        dialog.unregisterCallback(this);

        if (dialog instanceof BrightnessDialog) {
            // 制御値監視を終了
            PollingThreadHelper.stopCtrlValPollingThread();
        }

        // The slot is cleared whichever dialog reported, and the dismiss broadcast carries the
        // closed dialog's class.
        currentDialog = null;
        sendDismissDialogBroadcast(context, dialog);
    }

    private int findDialogPriority(AbsHUDialog dialog) {
        // ダイアログ種別ごとにPriorityを返す
        if (dialog instanceof DeviceErrorDialog) {
            return 5;
        }
        if (dialog instanceof MCUTemperatureErrorDialog) {
            return 99;
        }
        if (dialog instanceof VideoCommunicationErrorDialog) {
            return 5;
        }
        if (dialog instanceof MobileUseWarningDialog) {
            return 4;
        }
        if (dialog instanceof SettingDialog3) {
            return 2;
        }
        if (dialog instanceof DisplayModeNotificationDialog) {
            return 2;
        }
        if (dialog instanceof BrightnessDialog) {
            return 2;
        }
        if (dialog instanceof DisplayPixelModeDialog) {
            return 2;
        }
        if (dialog instanceof BrightnessLimitedNotificationDialog) {
            return 1;
        }
        if (dialog instanceof MenuDialog3) {
            return 1;
        }
        return 0;
    }

    @Override
    public Notification createNotificationMenu(Context context) {
        // NotificationAction3 is built lazily with the first context passed. Later calls reuse it
        // and ignore their context argument.
        if (notificationAction == null) {
            notificationAction = new NotificationAction3(context);
        }
        return notificationAction.createNotificationMenu();
    }

    @Override
    public Notification changeNotificationMenu(Context context, boolean isKeyguardLocked) {
        if (notificationAction == null) {
            notificationAction = new NotificationAction3(context);
        }
        return notificationAction.changeNotificationMenu(isKeyguardLocked);
    }

    @Override
    public void unregisterReceiveNotificationMenu() {
        // There is nothing to unregister if no notification menu was ever created.
        if (notificationAction != null) {
            notificationAction.unregisterReceiverAction();
        }
    }
}
