/*
 * Tracks one on-screen dialog and a back-navigation history, and builds the notification menu.
 * Every show goes through showDialog, which dismisses the current dialog, registers this manager
 * as the new one's callback, shows it and broadcasts on success. onDismiss adds to or clears the
 * history according to each dialog's history type. backPreviousDialog pops the newest history
 * entry and shows that same instance again. Here only the menu, settings and mobile-use warning
 * dialogs are shown, with no priority check, so a new dialog always replaces the current one.
 */
package jp.cyrador.moveriolink.usecase.dialog.manager;

import android.app.Notification;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.dialog.control.MenuDialog;
import jp.cyrador.moveriolink.ui.dialog.control.SettingDialog;
import jp.cyrador.moveriolink.ui.dialog.message.MobileUseWarningDialog;
import jp.cyrador.moveriolink.ui.notification.NotificationAction;
import jp.cyrador.moveriolink.usecase.dialog.control.MenuUseCase;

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
public class DialogDisplayManager implements IDialogDisplayManager, AbsHUDialog.Callback {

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
	DialogDisplayManager(Context context) {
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
		// Reflects only currentDialog, which is cleared on dismiss, on the dismissal callback and
		// when showDialog fails.
		return (null != this.currentDialog);
	}

	/**
	 * 前回表示のダイアログを表示する。
	 * 履歴がない場合はダイアログを消す。
	 */
	@Override
	public void backPreviousDialog() {
		// Last index of the history, or -1 when it is empty, which leads to dismiss(). Example:
		// history [menu, settings] shows settings again and leaves [menu].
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
		MenuDialog menuDialog = new MenuDialog(this.context);
		showDialog(menuDialog);
	}

	/**
	 * 設定ダイアログ表示
	 */
	@Override
	public void showSettingsDialog() {
		showDialog(new SettingDialog(this.context));
	}

	/**
	 * モバイル使用中ダイアログ表示
	 */
	@Override
	public void showMobileUseWarningDialog() {
		showDialog(new MobileUseWarningDialog(this.context));
	}

	/**
	 * ユーザ操作による即時ディスプレイモード切替
	 */
	@Override
	public void doDirectDisplayModeChange() {
		// ディスプレイモードが変更された場合には通知ダイアログ表示
		MenuUseCase menuUseCase = new MenuUseCase();
		// Only a successful change leads on to the notification, and in this class
		// showDisplayModeNotificationDialog does nothing.
		menuUseCase.toggleDisplayMode((isSuccess, newDisplayMode) -> {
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
		MenuUseCase menuUseCase = new MenuUseCase();
		// Toggles only the lock state; no dialog is shown either way.
		menuUseCase.toggleLockDisplay();


	}

	/**
	 * ========================================
	 *  共通ダイアログ表示制御
	 * ========================================
	 */
	private void showDialog(final AbsHUDialog dialog) {
		// Dismissing first keeps a single tracked dialog; the old one enters history only if its
		// own dismissal reaches onDismiss, not here.
		dismiss();
		this.currentDialog = dialog;
		// Registered before showDialog so that a dismissal of the new dialog is reported to
		// onDismiss.
		this.currentDialog.registerCallback(this);

		boolean isSuccess = this.currentDialog.showDialog();
		if(isSuccess) {
			sendShowDialogBroadcast(
					this.context,
					this.currentDialog
			);
		}
		else {
			// A dialog that failed to show is not tracked and gets no show broadcast, so
			// isDialogShowing stays false.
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
			// Cleared here so that a second dismiss() call finds nothing left to dismiss.
			this.currentDialog = null;
		}
	}

	/**
	 * ダイアログの消去時処理
	 * @param dialog 消去されたダイアログ
	 */
	@Override
	public void onDismiss(AbsHUDialog dialog) {
		// 履歴種別 1:履歴に追加, 3:履歴をクリア
		switch(dialog.getHistoryType()) {
			// Any history type other than these two leaves the history as it is; an added dialog
			// is later restored as the same instance.
			case AbsHUDialog.HISTORY_TYPE_ADD_HISTORY:
				this.dialogHistoryList.add(dialog);
				break;
			case AbsHUDialog.HISTORY_TYPE_CLEAR_HISTORY:
				this.dialogHistoryList.clear();
				break;
		}
		dialog.unregisterCallback(this);
		// currentDialog is cleared even when the dismissed dialog is not the tracked one, before
		// the dismissal broadcast goes out.
		this.currentDialog = null;
		sendDismissDialogBroadcast(this.context, dialog);
	}


	/**
	 * ==========================
	 *  NotificationMenu
	 * ==========================
	 */
	private NotificationAction notificationAction;

	/**
	 * Notificationメニュー作成.
	 *
	 * @param context コンテキスト
	 */
	@Override
	public Notification createNotificationMenu(Context context) {
		// Created once with the context of the first create or change call; later context
		// arguments are not used, and both methods share this instance.
		if (notificationAction == null) {
			notificationAction = new NotificationAction(context);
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
			notificationAction = new NotificationAction(context);
		}
		return notificationAction.changeNotificationMenu(isKeyguardLocked);
	}

	/**
	 * Notificationメニュー受信アクションレシーバー登録解除
	 */
	@Override
	public void unregisterReceiveNotificationMenu() {
		// Does nothing if no notification menu was ever created.
		if (notificationAction != null) {
			notificationAction.unregisterReceiverAction();
		}
	}

	/**
	 * 何もしない。
	 */
	@Override
	public void showDisplayModeNotificationDialog() {
	}

	/**
	 * 何もしない。
	 */
	@Override
	public void showVolumeDialog() {
	}

	/**
	 * 何もしない。
	 */
	@Override
	public void showBrightnessDialog() {
	}

	/**
	 * 何もしない。
	 */
	@Override
	public void showDisplayPixelModeDialog() {
	}

	/**
	 * 何もしない。
	 */
	@Override
	public void showMaxVolumeReleaseRequestNotificationDialog() {
	}

	/**
	 * 何もしない。
	 */
	@Override
	public void showMaxVolumeReleaseRequestNotificationDialog(int volume) {
	}

	/**
	 * 何もしない。
	 */
	@Override
	public void showSensorLevelDownNotificationDialog() {
	}

	/**
	 * 何もしない。
	 */
	@Override
	public void showBrightnessLimitedNotificationDialog() {
	}

	/**
	 * 何もしない。
	 */
	@Override
	public void showDeviceErrorDialog() {
	}

	/**
	 * 何もしない。
	 */
	@Override
	public void showMCUTemperatureErrorDialog() {
	}

	/**
	 * 何もしない。
	 */
	@Override
	public void showVideoCommunicationErrorDialog() {
	}

}
