/*
 * Builds the notifications shown for the app's service, all on the single channel main_service,
 * which is created on first use on Android 8 and later. createDisplayActionNotification stores its
 * builder and result in static fields. changeDisplayActionNotification reuses that builder to
 * switch between the custom view and a plain text line, so it must be called only after a create
 * call, while builder is not null. createLaunchingNotification builds a separate notification and
 * keeps no state.
 */
package jp.cyrador.moveriolink.utility;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.notification.ActionButtonInfo;

/**
 * 通知ユーティリティクラス。
 */
public class NotificationUtils {

    // 現在の通知情報
    private static NotificationCompat.Builder builder = null;
    /**
     * Holds the last notification built by either display method; both overwrite it along with
     * builder.
     */
    private static Notification notification = null;
    // 通知チャネルのID（OreoからNotificationChannel、Channel ID が必須）
    private static final String CHANNEL_ID_SERVICE = "main_service";

    /**
     * アプリ起動用の通知情報を生成する。
     *
     * @param context アプリケーションのコンテキスト
     * @return 作成した通知情報
     */
    public static Notification createLaunchingNotification(Context context) {
        // Runs before building because the builder only records the channel ID. On Android 8 and
        // later, the channel has to exist for the notification to be shown.
        createChannelIfNotExists(context, CHANNEL_ID_SERVICE, "Main", null);

        // Sets an empty vibration pattern. The builder is not stored, so this notification cannot
        // be changed later through changeDisplayActionNotification.
        return new NotificationCompat.Builder(context, CHANNEL_ID_SERVICE)
                // 通知のタップで通知自体を消去しない
                .setAutoCancel(false)
                // ユーザーが通知を削除できるようにする
                .setOngoing(false)
                // 振動なし
                .setVibrate(new long[0])
                .setColor(Color.GREEN)
                .setSmallIcon(R.mipmap.icon_notification)
                .setContentText(context.getString(R.string.message_notification_app_launching))
                .build();
    }

    /**
     * 映像提示動作インジケータ用の通知を生成する。
     *
     * @param context アプリケーションのコンテキスト
     * @param view 通知として表示するビューリソースのインスタンス
     * @return 作成した通知情報
     */
    public static Notification createDisplayActionNotification(Context context, RemoteViews view) {
        createChannelIfNotExists(context, CHANNEL_ID_SERVICE, "Main", null);

        // A new builder replaces the stored one, so later change calls edit this notification and
        // not an earlier one.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID_SERVICE);

        // Tapping the body sends a broadcast with the menu action. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        builder
                // 通知のタップで通知自体を消去しない
                .setAutoCancel(false)
                // ユーザーが通知を削除できるようにする
                .setOngoing(false)
                .setColor(Color.GREEN)
                .setSmallIcon(R.mipmap.icon_notification)
                // 通知本体のタップでメニューダイアログを表示する
                .setContentIntent(PendingIntent.getBroadcast(context, 0,
                        new Intent(ActionButtonInfo.ACTION_NOTIFICATION_CLICKED_MENU), PendingIntent.FLAG_UPDATE_CURRENT))
                // SECRET：ロック画面には通知を表示しない
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                // Priority 2（MAX）：ヘッドアップ通知の表示を許可する
                .setPriority(Notification.PRIORITY_MAX);

        // ロック中はビューの代わりにテキストを表示する
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The lock state is read only here; change calls rely on the caller passing the current
        // state.
        boolean isLocked = keyguardManager.isKeyguardLocked();

        if( isLocked ) {
            builder.setContentText(context.getString(R.string.message_notification_app_running));
        } else {
            builder.setContent(view);
        }

        notification = builder.build();
        return notification;
    }

    // builder.build() は新たに Notification インスタンスを生成する可能性があるため、変数に格納して notification を返す。
    public static Notification changeDisplayActionNotification(Context context, RemoteViews view, boolean isKeyguardLocked) {
        // 既存のチャンネルID を使う場合はつくらない
        createChannelIfNotExists(context, CHANNEL_ID_SERVICE, "Main", null);

        if(isKeyguardLocked) {
            // Clears a custom view set while unlocked, which would otherwise stay on the builder
            // and replace the text.
            builder.setContent(null);
            builder.setContentText(context.getString(R.string.message_notification_app_running));
            notification = builder.build();
        } else {
            notification = builder.setContent(view).build();
        }

        return notification;
    }

    // NotificationChannel は対応している API レベルが Oreo からなため、 Android 8 以降のみ（Android 7以下の場合は無視）
    private static void createChannelIfNotExists(Context context, String channelId, String channelName, String description) {
        // Android 8 以降のみ
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is left as it is, so the settings below take effect only when the
        // channel is first created.
        if (manager == null || manager.getNotificationChannel(channelId) != null) {
            // 指定した Channel ID がすでに存在する場合はなにもしない
            return;
        }

        // IMPORTANCE_HIGH plays the role on Android 8 and later that PRIORITY_MAX plays on older
        // versions, allowing heads-up display.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

        if(description != null) {
            channel.setDescription(description);
        }
        // No launcher badge, and secret lock screen visibility matches the VISIBILITY_SECRET set
        // on the display builder.
        channel.setShowBadge(false);
        // ロックスクリーンには通知を表示しない
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

        manager.createNotificationChannel(channel);
    }

    /**
     * このクラスのインスタンスの生成は不要。
     */
    private NotificationUtils() {}
}
