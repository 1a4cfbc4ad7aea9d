package jp.cyrador.moveriolink.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * UIスレッドユーティリティークラス。
 */
public class UiThreadUtils {

    /**
     * UIスレッドで実行する内容を定義した Runnable を渡して実行する。
     *
     * @param runnable Runnable ラムダ
     */
    public static void post(Runnable runnable) {
        // Always posts, even when called on the main thread, so the runnable runs later rather
        // than inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * このクラスのインスタンスは生成しない。
     */
    private UiThreadUtils() {}
}
