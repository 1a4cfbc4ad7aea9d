/*
 * Starts and stops the app's polling threads through a static map keyed by thread class name. Each
 * start method creates and starts a new thread, then records it under its class name. The stop
 * methods call terminate, which lets each thread finish its current cycle before run returns. Only
 * the control-value and notice-status pollers are started here.
 */
package jp.cyrador.moveriolink.usecase.command.polling;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * ポーリングスレッドを操作するヘルパ。
 * アプリケーション内で想定しているポーリングパターンをあらかじめ作っているので、スイッチとして使うこともできる。
 */
public class PollingThreadHelper {

    private static Map<String, AbsPollingThread> pollingThreadTable;

    static {
        pollingThreadTable = new HashMap<>();
    }

    private PollingThreadHelper() {
    }

    public static void startCtrlValPollingThread(Context context) {
        AbsPollingThread thread = new CtrlValPollingThread(context);
        thread.start();
        pollingThreadTable.put(CtrlValPollingThread.class.getName(), thread);
    }

    public static void startNoticeStatPollingThread(Context context) {
        AbsPollingThread thread = new NoticeStatPollingThread(context);
        thread.start();
        pollingThreadTable.put(NoticeStatPollingThread.class.getName(), thread);
    }

    public static void stopCtrlValPollingThread() {
        // terminate does not wait: the thread may still be inside its command or its one-second
        // sleep when this returns, and the entry is removed right away.
        pollingThreadTable.get(CtrlValPollingThread.class.getName()).terminate();
        pollingThreadTable.remove(CtrlValPollingThread.class.getName());
    }

    public static void stopAllPollingThread() {

        // Each thread exits after its current cycle. Unlike stopCtrlValPollingThread, this loop
        // leaves the entries in the map.
        for (AbsPollingThread thread : pollingThreadTable.values()) {
            thread.terminate();
        }

    }

}
