package jp.cyrador.moveriolink.utility;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;

import jp.cyrador.moveriolink.ui.activity.MainActivity;
import jp.cyrador.moveriolink.usecase.service.MainService;

/**
 * IFボックス判定ユーティリティクラス。
 */
public class IFBoxJudgeUtils {

    /**
     * IFボックスの UsbDevice インスタンスを取得する。
     *
     * @param context アプリケーションのコンテキスト
     * @return IFボックスの USB ディバイス情報。接続されていない場合は null
     */
    public static UsbDevice getConnectedIFBoxDevice(Context context) {
        // The device map has no defined order, so with several IF boxes attached any one of them
        // may be returned.
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            for(UsbDevice device : manager.getDeviceList().values()) {
                if(isIFBox(device)){
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * UsbDevice がIFボックスのものかどうかを判定する。
     *
     * @param device {@link UsbDevice} のインスタンス
     * @return IFボックスの場合は true 、それ以外の場合は false
     */
    private static boolean isIFBox(UsbDevice device) {
        // Each check needs both vendor ID and product ID to match. A new model needs its own pair
        // check added here.
        return is3SIF(device) || is3CIF(device) || isNemo(device);
    }

    /**
     * UsbDevice が 3S-IF のものかどうかを判定する。
     *
     * @param device {@link UsbDevice} のインスタンス
     * @return 3S-IF の場合は true 、それ以外の場合は false
     */
    public static boolean is3SIF(UsbDevice device) {
        // Null yields false here and in the sibling checks, so callers may pass a device without
        // checking it.
        if(device == null) {
            return false;
        }

        return device.getVendorId() == 1155
                && device.getProductId() == 22352;
    }

    /**
     * UsbDevice が 3C-IF のものかどうかを判定する。
     *
     * @param device {@link UsbDevice} のインスタンス
     * @return 3C-IF の場合は true 、それ以外の場合は false
     */
    public static boolean is3CIF(UsbDevice device) {
        if(device == null) {
            return false;
        }

        return device.getVendorId() == 1208
                && device.getProductId() == 3084;
    }

    /**
     * UsbDevice が Nemo 系IFボックスのものかどうかを判定する。
     *
     * @param device {@link UsbDevice} のインスタンス
     * @return Nemo-IF または Nemo-IF C の場合は true 、それ以外の場合は false
     */
    public static boolean isNemo(UsbDevice device) {
        return isNemoIF(device) || isNemoIFC(device);
    }

    /**
     * UsbDevice が Nemo-IF のものかどうかを判定する。
     *
     * @param device {@link UsbDevice} のインスタンス
     * @return Nemo-IF の場合は true 、それ以外の場合は false
     */
    public static boolean isNemoIF(UsbDevice device) {
        if(device == null) {
            return false;
        }

        return device.getVendorId() == 1208
                && device.getProductId() == 3346;
    }

    /**
     * UsbDevice が Nemo-IF C のものかどうかを判定する。
     *
     * @param device {@link UsbDevice} のインスタンス
     * @return Nemo-IF C の場合は true 、それ以外の場合は false
     */
    public static boolean isNemoIFC(UsbDevice device) {
        if(device == null) {
            return false;
        }

        return device.getVendorId() == 1208
                && device.getProductId() == 3086;
    }

    /**
     * IFボックス接続時の起動処理を行う。
     * IFボックスが接続されており、アプリ本体がサービス起動済の場合は {@link jp.cyrador.moveriolink.ui.activity.MainActivity} を起動する。
     * IFボックスが接続されていて、サービスがまだ起動されていない場合のみサービス経由で起動する。
     * IFボックスが未接続の場合は、アプリケーション本体を起動する。
     *
     * @param context アプリケーションのコンテキスト
     */
    public static void startServiceOrMainActivity(Context context) {
        UsbDevice device = IFBoxJudgeUtils.getConnectedIFBoxDevice(context);
        LogUtils.d("usb device = " + device);

        // サービス起動を確認する
        boolean isServiceLaunched = false;
        // The service counts as running only if an active notification of this app has the
        // service's notification ID.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // If the notification manager is unavailable, the service is treated as not running.
        if (notificationManager != null) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            if (notifications != null) {
                for (StatusBarNotification notification : notifications) {
                    if (notification.getId() == MainService.NOTIFICATION_ID) {
                        isServiceLaunched = true;
                        break;
                    }
                }
            }
            LogUtils.d("service launched = " + isServiceLaunched + ", notifications = " + Arrays.toString(notifications));
        }

        // IFBox を検知とサービス起動を確認後、IFBox を検知かつサービス未起動であればサービスを起動する
        if(device != null && !isServiceLaunched) {
            LogUtils.d("start service");
            Intent serviceIntent = new Intent(context, MainService.class);
            // On Android 8 and later, startForegroundService requires the service to call
            // startForeground soon after it starts.
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            // Reached when no IF box is attached or the service already runs.
            LogUtils.d("start main activity");
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            // An application context has no task to start the activity in.
            if (!(context instanceof Activity)) {
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(mainActivityIntent);
        }
    }

    /**
     * このクラスのインスタンスの生成は不要。
     */
    private IFBoxJudgeUtils() {}
}
