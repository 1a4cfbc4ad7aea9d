/*
 * Foreground service that runs one box connection. The first start finds the connected box,
 * registers a receiver, builds the per-device singletons through their factories, posts a
 * launching notification and runs InitialAsyncTask. On success it sets up command queueing, starts
 * polling, initialises preferences, swaps in the menu notification and sets up MainUseCase; on
 * failure, or with no device, it stops itself. onDestroy cancels any pending initialisation,
 * dismisses dialogs, tears everything down and then kills the process.
 */
package jp.cyrador.moveriolink.usecase.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.Nullable;

import jp.cyrador.moveriolink.gateway.command.manager.CommandExecuteManagerFactory;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.ui.activity.MainServiceLaunchFailedActivity;
import jp.cyrador.moveriolink.ui.notification.ActionButtonInfo;
import jp.cyrador.moveriolink.usecase.MainUseCase;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.usecase.dialog.manager.IDialogDisplayManager;
import jp.cyrador.moveriolink.usecase.ifbox.IFBoxUseCaseFactory;
import jp.cyrador.moveriolink.usecase.ifbox.IIFBoxUseCase;
import jp.cyrador.moveriolink.usecase.task.InitialAsyncTask;
import jp.cyrador.moveriolink.usecase.task.child.TaskResult;
import jp.cyrador.moveriolink.utility.IFBoxJudgeUtils;
import jp.cyrador.moveriolink.utility.LogUtils;
import jp.cyrador.moveriolink.utility.NotificationUtils;

/**
 * メインサービス
 */
public class MainService extends Service {

    /**
     * Every startForeground call uses this ID, so each new notification replaces the one shown
     * before.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Action that asks the receiver to show the brightness dialog.
     */
    private static final String MSG_SHOW_BRIGHT_DIALOG =
            "jp.cyrador.moveriolink.show_brightdialog";

    /**
     * Set on the first start so that later start commands return without building everything
     * again.
     */
    private boolean running;
    private UsbDevice usbDevice;
    private InitialAsyncTask initialAsyncTask;

    /**
     * Set in onCreate so other code can reach the running service through getInstance.
     */
    private static MainService sInstance;

    public static MainService getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 自クラスのインスタンスをセットする
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtils.d("onStartCommand intent = " + intent + ", flags = " + flags + ", startId = " + startId
                + ", device = " + usbDevice);


        // START_STICKY lets the system restart the service, and this guard stops that restart from
        // registering the receiver twice.
        if (running) {
            return START_STICKY;
        }
        running = true;

        // May be null when no box is connected; the code below handles that case.
        usbDevice = IFBoxJudgeUtils.getConnectedIFBoxDevice(this);
        LogUtils.d("usbDevice = " + usbDevice);

        // broadcastreceiver登録
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);   // USB抜出検知
        filter.addAction(Intent.ACTION_USER_PRESENT);              // スクリーンロック解除検知
        filter.addAction(Intent.ACTION_SCREEN_OFF);                // スクリーンロック検知
        filter.addAction(MSG_SHOW_BRIGHT_DIALOG);                  // 輝度ポッブアップ表示
        filter.addAction(ActionButtonInfo.ACTION_NOTIFICATION_CLICKED_MENU); // メニュー表示
        // The permission argument means only senders holding that permission reach this receiver;
        // the null handler runs onReceive on the main thread.
        registerReceiver(mainBroadcastReceiver, filter, ActionButtonInfo.PERMISSION_NOTIFICATION_ACTION, null);

        // CommandExecuteManager/ApplicationDataクラスを生成
        CommandExecuteManagerFactory.create(usbDevice);
        // The factories run even when the device is null, so cleanup in onDestroy always finds a
        // use case to stop.
        ApplicationData.create(getApplicationContext(), usbDevice);

        // IIFBoxUseCase派生クラス生成
        IFBoxUseCaseFactory.create(usbDevice);

        // DialogDisplayManager派生のクラスを生成する
        DialogDisplayManagerFactory.create(getApplicationContext(), usbDevice);

        // 初期化処理開始 上段メニュー用通知
        startForegroundByLaunchingNotification();

        // Initialisation runs only with a device; without one the mock use case is built, but no
        // tasks run.
        if (usbDevice != null){
            // 初期化処理スレッドの開始
            initialAsyncTask = new InitialAsyncTask(getApplicationContext(), usbDevice, taskResult -> {
                LogUtils.d("InitialAsyncTask finished, result = " + taskResult);
                // 処理結果に応じた終了処理
                if (taskResult == TaskResult.SUCCESS) {
                    executeCompletionSuccessTask();
                } else {
                    executeCompletionFailedTask(taskResult);
                }
				// Cleared so that onDestroy does not cancel a task that has already finished.
				initialAsyncTask = null;
            });

			initialAsyncTask.execute();
		} else {
			// 取得出来なければこのサービスは必要ないので終了
			stopSelf();
			LogUtils.d("usbDevice is null. stopSelf");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.d( "onDestroy");

        // Non-null only while initialisation is still running; cancel(true) also interrupts its
        // worker.
        if(initialAsyncTask != null){
            // 初期化処理タスク停止指示
            initialAsyncTask.cancel(true);
        }

        IDialogDisplayManager displayManager = DialogDisplayManagerFactory.getInstance();
        // Dialogs are closed before cleanup tears down the objects they use.
        displayManager.dismiss();

        // Runs before super.onDestroy so the receiver is still registered when cleanup unregisters
        // it.
        cleanup();
        super.onDestroy();

        // 少し遅らせてプロセスを終了する
        new Handler().postDelayed(() -> {
            // Ending the process after 500 ms discards every static singleton, so a later launch
            // starts from fresh state.
            android.os.Process.killProcess(android.os.Process.myPid());

        }, 500);
        // Runs at once, before the delayed process kill fires.
        displayManager.unregisterReceiveNotificationMenu();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * 初期化処理終了時、正常終了時処理
     */
    private void executeCompletionSuccessTask() {
        // QueueingCommandExecuterの初期化
        QueueingCommandExecutor.getInstance()
                .setup(CommandExecuteManagerFactory.getInstance());

        // 正常終了
        // IIFBoxUseCaseに対して通信スレッド起動指示
        IIFBoxUseCase useCase = IFBoxUseCaseFactory.getInstance();
        // Polling starts before preferences are initialised; MainUseCase is set up last, after the
        // menu notification.
        useCase.startPollingThreads(this);
        useCase.initializePreference(this);

        // 上段メニュー通知
        startForegroundByPromptTapNotification();

        // MainUseCaseの初期化
        MainUseCase.setup(getApplicationContext());
    }

    /**
     * 初期化失敗時処理
     */
    private void executeCompletionFailedTask(final TaskResult taskResult) {

        // Only the two permission refusals open the failure screen; any other result just stops
        // the service.
        switch (taskResult) {
            case USB_PERMISSION_NOT_GRANTED:
                // fall through
            case OVERLAY_PERMISSION_NOT_GRANTED:
                Intent intent = new Intent(this, MainServiceLaunchFailedActivity.class);
                // Needed to start an activity from a service context, which has no task of its
                // own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }

        // サービスを停止
        stopSelf();
    }

    /**
     * メインレシーバ
     */
    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            String action = intent.getAction();
            LogUtils.d("broadcast action = " + action);

            Intent iClose = new Intent();
            iClose.setAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // USB抜去が通知された場合
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Comparing device IDs means detaching any other USB device leaves the service
                // running.
                if (device != null && usbDevice != null && device.getDeviceId() == usbDevice.getDeviceId()) {
                    // 抜去されたデバイスが自機で接続中のデバイスであれば、
                    // サービスを停止させる
                    stopSelf();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // スクリーンロック解除通知を受けた場合
                changeForegroundByPromptTapNotification(false);

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // スクリーンロック通知を受けた場合
                changeForegroundByPromptTapNotification(true);

            } else if(action.equals(MSG_SHOW_BRIGHT_DIALOG)){
                 DialogDisplayManagerFactory.getInstance().showBrightnessDialog();
            } else if (ActionButtonInfo.ACTION_NOTIFICATION_CLICKED_MENU.equals(action)) {
                DialogDisplayManagerFactory.getInstance().showMenuDialog();
            }
        }
    };

    /**
     * メインサービスの完全停止
     */
    public void cleanup() {
        // Stops MainUseCase first, then polling, then command queueing.
        LogUtils.m();

        MainUseCase.cleanup();

        // 定周期ユースケースクラス
        IFBoxUseCaseFactory.getInstance().stopPollingThreads();

        // コマンドキューイング処理停止
        QueueingCommandExecutor.getInstance().release();

        // レシーバー
        if (mainBroadcastReceiver != null) {
            // Cleared after unregistering so a second cleanup call skips the unregister, which
            // would otherwise throw for a receiver that is no longer registered.
            unregisterReceiver(mainBroadcastReceiver);
            mainBroadcastReceiver = null;
        }
    }


    /**
     * 初期化処理開始時のNotificationを生成
     */
    private void startForegroundByLaunchingNotification() {

        Notification notification = NotificationUtils.createLaunchingNotification(this);

        // Shown while initialisation runs and later replaced under the same ID by the menu
        // notification.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * 上段メニュー表示用通知メソッド<br>
     * Vibrationつき
     */
    private void startForegroundByPromptTapNotification(){
        // DisplayManagerは新規インスタンス化していない
        IDialogDisplayManager displayManager = DialogDisplayManagerFactory.getInstance();
        // Needs DialogDisplayManagerFactory.create to have run, which onStartCommand does before
        // initialisation starts.
        Notification notification = displayManager.createNotificationMenu(this);
        startForeground(NOTIFICATION_ID, notification);

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if(vibrator != null) {
            // API 26 and later use VibrationEffect for the 300 ms pulse; older releases use the
            // plain duration call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(300);
            }
        }
    }

    /**
     * 上段メニュー表示ON/OFF連動用通知メソッド
     */
    private void changeForegroundByPromptTapNotification(boolean on){
        // DisplayManagerは新規インスタンス化していない
        IDialogDisplayManager displayManager = DialogDisplayManagerFactory.getInstance();
        Notification notification = displayManager.changeNotificationMenu(this, on);
        // Reposting under the same ID updates the foreground notification in place.
        startForeground(NOTIFICATION_ID, notification);
    }
}
