/*
 * Builds the custom notification with prevention and settings buttons and handles their taps. Each
 * button carries a PendingIntent that broadcasts one action string. The receiver registered in the
 * constructor closes the notification shade and then turns each action into a call on the dialog
 * display manager. The receiver stays registered until unregisterReceiverAction, which should be
 * called exactly once, because unregistering twice throws. The create and change methods rebuild
 * the RemoteViews on every call and pass them to NotificationUtils.
 */
package jp.cyrador.moveriolink.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RemoteViews;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.utility.ApplicationTypeJudgeUtils;
import jp.cyrador.moveriolink.utility.LogUtils;
import jp.cyrador.moveriolink.utility.NotificationUtils;

public class NotificationAction {

    /**
     * Used to register the receiver and to build each notification; the receiver stays tied to
     * this context until unregistered.
     */
    private Context context = null;
    public NotificationAction(Context context) {

        this.context = context;

        // Lists the actions the receiver handles. The permission argument limits delivery to
        // senders that hold it, and the buttons' PendingIntents are sent under this app's
        // identity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionButtonInfo.ACTION_NOTIFICATION_CLICKED_2D3D);
        filter.addAction(ActionButtonInfo.ACTION_NOTIFICATION_CLICKED_PREVENTION);
        filter.addAction(ActionButtonInfo.ACTION_NOTIFICATION_CLICKED_SETTINGS);

        // レシーバ登録
        context.registerReceiver(mainBroadcastReceiver, filter, ActionButtonInfo.PERMISSION_NOTIFICATION_ACTION, null);
    }

    public void unregisterReceiverAction() {
        context.unregisterReceiver(mainBroadcastReceiver);
    }

    public Notification createNotificationMenu() {
        RemoteViews remoteView = NotificationAction.setActionButtonInfo(context);
        return NotificationUtils.createDisplayActionNotification(context, remoteView);
    }

    /**
     * Same buttons as createNotificationMenu; only the keyguard-locked flag differs, and it is
     * passed straight through to NotificationUtils.
     */
    public Notification changeNotificationMenu(boolean isKeyguardLocked) {
        RemoteViews remoteView = NotificationAction.setActionButtonInfo(context);
        return NotificationUtils.changeDisplayActionNotification(context, remoteView, isKeyguardLocked);
    }

    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // intentが受け取ったメッセージを読み取ります。
            String action = intent.getAction();
            LogUtils.d("broadcast action = " + action);
            // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade so the dialog or mode
            // change that follows is not hidden behind it. It is sent only when the action matches
            // a branch.
            Intent intentClose = new Intent();
            intentClose.setAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            if (ActionButtonInfo.ACTION_NOTIFICATION_CLICKED_2D3D.equals(action)) {

                context.sendBroadcast(intentClose);
                // 2D/3D表示
                DialogDisplayManagerFactory.getInstance().doDirectDisplayModeChange();
            } else if (ActionButtonInfo.ACTION_NOTIFICATION_CLICKED_PREVENTION.equals(action)) {

                context.sendBroadcast(intentClose);
                // 画面ONOFF
                DialogDisplayManagerFactory.getInstance().doDirectDisplayLockOrUnlock();
            } else if (ActionButtonInfo.ACTION_NOTIFICATION_CLICKED_SETTINGS.equals(action)) {

                context.sendBroadcast(intentClose);
                // 設定画面を表示
                DialogDisplayManagerFactory.getInstance().showSettingsDialog();
            }
        }


    };

    /**
     * <p>
     * RemoteViewクラスのRemoteView生成オブジェクト
     * 本メソッドでは受信できるアクションをPrevention, Settings のみ登録する
     * </p>
     * @param context Context
     * @return RemoteView RemoteView
     */
    private static RemoteViews setActionButtonInfo(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.notification_custom);

        // 表示ボタン領域を登録
        if (ApplicationTypeJudgeUtils.isPro(context)) {
            // The Pro app type hides the prevention button and gives it no PendingIntent, leaving
            // only settings tappable.
            views.setViewVisibility(R.id.notification_action_Prevention, View.GONE);
        } else {
            views.setImageViewResource(R.id.notification_action_Prevention, R.mipmap.moverio_prevention);

            // Every button uses request code 0. The PendingIntents stay distinct because their
            // Intent actions differ, and FLAG_UPDATE_CURRENT makes repeated rebuilds reuse the
            // existing one instead of adding another.
            views.setOnClickPendingIntent(R.id.notification_action_Prevention, PendingIntent.getBroadcast(context,
                    0, new Intent(ActionButtonInfo.ACTION_NOTIFICATION_CLICKED_PREVENTION),
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }

        views.setImageViewResource(R.id.notification_action_Setting, R.mipmap.moverio_settings);
        views.setOnClickPendingIntent(R.id.notification_action_Setting,
                PendingIntent.getBroadcast(context,
                        0, new Intent(ActionButtonInfo.ACTION_NOTIFICATION_CLICKED_SETTINGS),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        return views;
    }

}
