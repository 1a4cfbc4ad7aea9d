/*
 * Works like the plain dialog manager, with one tracked dialog, a history filled in onDismiss and
 * a lazily built notification menu, but adds priorities. Most show methods go through
 * showHighPriorityDialog. It asks findDialogPriority for both dialogs and replaces the current one
 * only when the new priority is at least as high. An empty screen counts as 0, so any dialog shows
 * then. The menu, the display pixel mode dialog and history restores follow their own rules, and
 * the display-mode notification is shown without becoming the tracked dialog.
 */
package jp.cyrador.moveriolink.usecase.dialog.manager;

import android.app.Notification;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.dialog.control.BrightnessDialog;
import jp.cyrador.moveriolink.ui.dialog.control.MenuDialog2;
import jp.cyrador.moveriolink.ui.dialog.control.SettingDialog2;
import jp.cyrador.moveriolink.ui.dialog.control.VolumeDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.error.DeviceErrorDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.error.MCUTemperatureErrorDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.error.VideoCommunicationErrorDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.notification.BrightnessLimitedNotificationDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.notification.DisplayModeNotificationDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.notification.MaxVolumeReleaseRequestNotificationDialog;
import jp.cyrador.moveriolink.ui.dialog.interrupt.notification.SensorLevelDownNotificationDialog;
import jp.cyrador.moveriolink.ui.dialog.message.DisplayPixelModeDialog;
import jp.cyrador.moveriolink.ui.dialog.message.MobileUseWarningDialog;
import jp.cyrador.moveriolink.ui.notification.NotificationAction2;
import jp.cyrador.moveriolink.usecase.dialog.control.MenuUseCase2;
import jp.cyrador.moveriolink.utility.LogUtils;

/**
 * <pre>
 * --------------------------------------------------------------------------------
 * Description
 * 本ユースケースクラスは、下記の通り大きく2つのダイアログ表示制御を行っている。
 * 1. 戻り機能（前のダイアログに戻る）の実装のための履歴処理
 * 2. 直接Callからダイアログを消去するための、直接のDialog保持
 *
 * また、メニュー通知に関連する実装が存在する。
 * --------------------------------------------------------------------------------
 * Overview of Interaction with Different Layers:
 * From Presentation Layer
 * [View]各ダイアログ
 * [Callback]各ダイアログ
 * [Show & Hide]各ダイアログ
 * --------------------------------------------------------------------------------
 * </pre>
 */
public class DialogDisplayManager2 implements IDialogDisplayManager, AbsHUDialog.Callback {

	/**
	 * コンテキスト
	 */
	private Context context;

	/**
	 * 表示中のダイアログ
	 */
	private AbsHUDialog currentDialog;

	/**
	 * 表示したダイアログの履歴
	 */
	private List<AbsHUDialog> dialogHistoryList;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	DialogDisplayManager2(Context context) {
		this.context = context;
		dialogHistoryList = new ArrayList<>();
	}

	/**
	 * ダイアログが表示中かを判定する
	 * 画面にダイアログが1つも表示されていない場合にfalseを返す
	 * @return ダイアログ表示中ならtrue / ダイアログ未表示ならfalse
	 */
	@Override
	public boolean isDialogShowing() {
		// The display-mode notification is never stored in currentDialog, so it does not count as
		// showing.
		return (null != this.currentDialog);
	}

	/**
	 * 前回表示のダイアログを表示する。
	 * 履歴がない場合はダイアログを消す。
	 */
	@Override
	public void backPreviousDialog() {
		// The restored dialog goes straight to showDialog and skips the priority check. Example:
		// history [menu, volume] shows the volume dialog again and leaves [menu].
		int top = this.dialogHistoryList.size() - 1;
		if(top >= 0) {
			AbsHUDialog previousDialog = this.dialogHistoryList.get(top);
			this.dialogHistoryList.remove(top);
			showDialog(previousDialog);
		}
		else {
			dismiss();
		}
	}

	/**
	 * メニューダイアログ表示
	 */
	@Override
	public void showMenuDialog() {
		// The menu replaces Brightness, Volume and Setting dialogs directly. Over
		// DisplayPixelModeDialog it is shown only while that dialog is confirming. Anywhere else it
		// needs priority 1 or lower on screen.
		MenuDialog2 menuDialog = new MenuDialog2(this.context);

		// 明るさ設定ダイアログ・音量設定ダイアログ・設定ダイアログでは通常通り表示
		if(this.currentDialog instanceof BrightnessDialog || this.currentDialog instanceof VolumeDialog || this.currentDialog instanceof SettingDialog2) {
			// A direct showDialog is needed here: these dialogs have priority 2 and the menu has
			// 1, so showHighPriorityDialog would refuse (2 <= 1 is false).
			showDialog(menuDialog);
		}
		else if (this.currentDialog instanceof DisplayPixelModeDialog){
			// When the pixel mode dialog is in any other status, the menu request is dropped
			// without effect.
			if(((DisplayPixelModeDialog) this.currentDialog).getStatus() == DisplayPixelModeDialog.STATUS_CONFIRMING) {
				showDialog(menuDialog);
			}
		}
		else {
			// それ以外では優先度に応じて表示する
			showHighPriorityDialog(menuDialog);
		}
	}

	/**
	 * 設定ダイアログ表示
	 */
	@Override
	public void showSettingsDialog() {
		// Priority 2: this replaces the menu, the brightness-limited notice or another priority-2
		// dialog, but not a dialog of priority 4, 5 or 99.
		showHighPriorityDialog(new SettingDialog2(this.context));
	}

	/**
	 * 明るさ設定ダイアログ表示
	 */
	@Override
	public void showBrightnessDialog() {
		// 既に明るさ設定ダイアログ表示中の場合は処理しない
		if(this.currentDialog instanceof BrightnessDialog) return;

		// Showing a fresh instance while one is open would replace it at equal priority, which the
		// early return above avoids.
		showHighPriorityDialog(new BrightnessDialog(this.context));
	}

	/**
	 * 音量設定ダイアログ表示
	 */
	@Override
	public void showVolumeDialog() {
		// 既に音量設定ダイアログ表示中の場合は処理しない
		if(this.currentDialog instanceof VolumeDialog) return;

		// Same guard as for brightness; from an open brightness dialog the volume dialog still
		// replaces it, since both have priority 2.
		showHighPriorityDialog(new VolumeDialog(this.context));
	}

	/**
	 * ディスプレイモード通知ダイアログ表示
	 */
	@Override
	public void showDisplayModeNotificationDialog() {
		// Shown beside the menu it was toggled from, which stays open, but never over a dialog of
		// higher priority.
		AbsHUDialog dialog = new DisplayModeNotificationDialog(context);
		// Compared as in showHighPriorityDialog, but the dialog is shown directly. currentDialog
		// stays as it was, no show broadcast is sent, and this manager does not register as its
		// callback, so its dismissal does not reach onDismiss here.
		if(findDialogPriority(this.currentDialog) <= findDialogPriority(dialog)) {
			dialog.showDialog();
		}
	}

	/**
	 * 上限音量解除要求通知ダイアログ表示
	 */
	@Override
	public void showMaxVolumeReleaseRequestNotificationDialog() {
		// The no-argument form delegates with -1, which the overload hands to setChainVolume
		// unchanged.
		showMaxVolumeReleaseRequestNotificationDialog(-1);
	}

	/**
	 * 上限音量解除要求通知ダイアログ表示
	 */
	@Override
	public void showMaxVolumeReleaseRequestNotificationDialog(int volume) {
		MaxVolumeReleaseRequestNotificationDialog maxVolumeReleaseRequestNotificationDialog = new MaxVolumeReleaseRequestNotificationDialog(this.context);
		maxVolumeReleaseRequestNotificationDialog.setChainVolume(volume);
		// Priority 4: shown over the menu, settings, the other priority-2 dialogs and the
		// mobile-use warning, but not over device, video or MCU errors.
		showHighPriorityDialog(maxVolumeReleaseRequestNotificationDialog);
	}

	/**
	 * センサーレベル引下通知ダイアログ表示
	 */
	@Override
	public void showSensorLevelDownNotificationDialog() {
		showHighPriorityDialog(new SensorLevelDownNotificationDialog(this.context));
	}

	/**
	 * 輝度制限通知ダイアログ表示
	 */
	@Override
	public void showBrightnessLimitedNotificationDialog() {
		showHighPriorityDialog(new BrightnessLimitedNotificationDialog(this.context));
	}

	/**
	 * デバイスエラーダイアログ表示
	 */
	@Override
	public void showDeviceErrorDialog() {
		showHighPriorityDialog(new DeviceErrorDialog(this.context));
	}

	/**
	 * MCU Temperature Errorダイアログ表示
	 */
	@Override
	public void showMCUTemperatureErrorDialog() {
		// Priority 99 is above every other entry in findDialogPriority, so this replaces any
		// current dialog, and no lower-priority dialog passed to showHighPriorityDialog can
		// replace it.
		showHighPriorityDialog(new MCUTemperatureErrorDialog(this.context));
	}

	/**
	 * 映像通信エラーダイアログ表示
	 */
	@Override
	public void showVideoCommunicationErrorDialog() {
		showHighPriorityDialog(new VideoCommunicationErrorDialog(this.context));
	}

	/**
	 * ユーザ操作による即時ディスプレイモード切替
	 */
	@Override
	public void doDirectDisplayModeChange() {
		// ディスプレイモードが変更された場合には通知ダイアログ表示
		MenuUseCase2 menuUseCase = new MenuUseCase2();
		menuUseCase.toggleDisplayMode((isSuccess, newDisplayMode) -> {
			// Only a successful toggle shows the notification; the dialog it was toggled from
			// stays tracked.
			if(isSuccess) {
				showDisplayModeNotificationDialog();
			}
		});
	}

	/**
	 * ユーザ操作による即時ディスプレイロック切替
	 */
	@Override
	public void doDirectDisplayLockOrUnlock() {
		MenuUseCase2 menuUseCase = new MenuUseCase2();
		// Toggles only the lock state; no dialog is shown.
		menuUseCase.toggleLockDisplay();

	}

	/**
	 * ディスプレイピクセルモードダイアログ表示
	 */
	@Override
	public void showDisplayPixelModeDialog() {

			DisplayPixelModeDialog displayPixelModeDialog = new DisplayPixelModeDialog(this.context);
			LogUtils.d("showDisplayPixelModeDialog");
			// Goes through showDialog directly, without the priority check, so it replaces
			// whatever dialog is current.
			showDialog(displayPixelModeDialog);

	}

	/**
	 * モバイル使用中ダイアログ表示
	 */
	@Override
	public void showMobileUseWarningDialog() {
		showHighPriorityDialog(new MobileUseWarningDialog(this.context));
	}

	/**
	 * 優先度に応じたダイアログを表示する。
	 * 優先度が低い場合は表示しない。
	 */
	private void showHighPriorityDialog(AbsHUDialog dialog) {
		int newDialogPriority = findDialogPriority(dialog);
		int currentDialogPriority = findDialogPriority(this.currentDialog);
		// Example: with a current DeviceErrorDialog (5) and a new VolumeDialog (2), 5 <= 2 is
		// false, so the new dialog is dropped and no one is told. Equal priorities replace each
		// other, as a mobile-use warning (4) does a max-volume request (4).
		if(currentDialogPriority <= newDialogPriority) {
			showDialog(dialog);
		}
	}

	/**
	 * ========================================
	 *  共通ダイアログ表示制御
	 * ========================================
	 */
	private void showDialog(final AbsHUDialog dialog) {
		// Same sequence as the plain manager: dismiss, track, register this manager as callback,
		// show, then either broadcast or untrack if showing failed.
		dismiss();
		this.currentDialog = dialog;
		this.currentDialog.registerCallback(this);

		boolean isSuccess = this.currentDialog.showDialog();
		if(isSuccess) {
			sendShowDialogBroadcast(
					this.context,
					this.currentDialog
			);
		}
		else {
			this.currentDialog = null;
		}
	}

	/**
	 * ダイアログを消す
	 */
	@Override
	public void dismiss() {
		if(null != this.currentDialog) {
			this.currentDialog.dismiss();
			this.currentDialog = null;
		}
	}

	/**
	 * ダイアログの消去時処理
	 * @param dialog 消去されたダイアログ
	 */
	@Override
	public void onDismiss(AbsHUDialog dialog) {
		LogUtils.d("onFinish = " + dialog);
		// 履歴種別 1:履歴に追加, 3:履歴をクリア
		switch(dialog.getHistoryType()) {
			// Other history types leave the list unchanged; the entries added here are what
			// backPreviousDialog restores.
			case AbsHUDialog.HISTORY_TYPE_ADD_HISTORY:
				this.dialogHistoryList.add(dialog);
				break;
			case AbsHUDialog.HISTORY_TYPE_CLEAR_HISTORY:
				this.dialogHistoryList.clear();
				break;
		}
		dialog.unregisterCallback(this);
		// Cleared unconditionally, before the dismissal broadcast goes out.
		this.currentDialog = null;
		sendDismissDialogBroadcast(this.context, dialog);
	}

	/**
	 * ダイアログの優先度を取得する
	 */
	private int findDialogPriority(AbsHUDialog dialog) {
		// A null dialog matches no instanceof test and gets 0, so an empty screen never blocks a
		// new dialog; classes not listed also get 0.
		if(dialog instanceof DeviceErrorDialog) {
			return 5;
		}
		if(dialog instanceof MCUTemperatureErrorDialog) {
			return 99;
		}
		else if(dialog instanceof VideoCommunicationErrorDialog) {
			return 5;
		}
		else if(dialog instanceof MaxVolumeReleaseRequestNotificationDialog) {
			return 4;
		}
		else if(dialog instanceof MobileUseWarningDialog) {
			return 4;
		}
		else if(dialog instanceof SettingDialog2) {
			return 2;
		}
		else if(dialog instanceof SensorLevelDownNotificationDialog) {
			return 2;
		}
		else if(dialog instanceof DisplayModeNotificationDialog) {
			return 2;
		}
		else if(dialog instanceof BrightnessDialog) {
			return 2;
		}
		else if(dialog instanceof VolumeDialog) {
			return 2;
		}
		else if(dialog instanceof DisplayPixelModeDialog) {
			return 2;
		}
		else if(dialog instanceof BrightnessLimitedNotificationDialog) {
			return 1;
		}
		else if(dialog instanceof MenuDialog2) {
			return 1;
		}

		// 該当なし(ダイアログ未表示を含む)
		return 0;
	}

	/**
	 * ==========================
	 *  NotificationMenu
	 * ==========================
	 */
	private NotificationAction2 notificationAction;

	/**
	 * Notificationメニュー作成.
	 *
	 * @param context コンテキスト
	 */
	@Override
	public Notification createNotificationMenu(Context context) {
		// Built once with the first context given; both notification methods share it, and later
		// context arguments are ignored.
		if (notificationAction == null) {
			notificationAction = new NotificationAction2(context);
		}
		return notificationAction.createNotificationMenu();
	}

	/**
	 * Notificationメニュー更新.
	 *
	 * @param context    コンテキスト
	 * @param isKeyguardLocked 画面ロック中ならtrue
	 */
	@Override
	public Notification changeNotificationMenu(Context context, boolean isKeyguardLocked) {
		if (notificationAction == null) {
			notificationAction = new NotificationAction2(context);
		}
		return notificationAction.changeNotificationMenu(isKeyguardLocked);
	}

	/**
	 * Notificationメニュー受信アクションレシーバー登録解除
	 */
	@Override
	public void unregisterReceiveNotificationMenu() {
		// Nothing to unregister when no notification menu was built.
		if (notificationAction != null) {
			notificationAction.unregisterReceiverAction();
		}
	}

}
