package jp.cyrador.moveriolink.utility;

import android.content.Context;
import android.os.Build;

/**
 * ホスト判定ユーティリティクラス。
 */
public class HostJudgeUtils {

    /**
     * EPSON Alice であるかを取得する。
     *
     * @param context アプリケーションのコンテキスト
     * @return  EPSON Alice の場合は true 、 それ以外の場合は false
     */
    public static boolean isAlice(Context context) {
        // Both build fields must match exactly, case included. The context is not used, so the
        // result never changes at runtime.
        return Build.MANUFACTURER.equals("EPSON")
                && Build.DEVICE.equals("embt4");

    }

    /**
     * このクラスのインスタンスの生成は不要。
     */
    private HostJudgeUtils() {}
}
