package jp.cyrador.moveriolink.utility;

import android.content.Context;

/**
 * アプリケーションタイプ判定ユーティリティクラス。
 */
public class ApplicationTypeJudgeUtils {

    /**
     * Pro 版アプリかどうかを判定する。
     *
     * @param context アプリケーションのコンテキスト
     * @return  Pro 版アプリの場合は true 、それ以外の場合は false
     */
    public static boolean isPro(Context context) {
        // Substring match anywhere in the package name. getDestination in LocalizeInterface
        // applies the same test, so keep the two in step.
        return context.getPackageName().contains(".pro");
    }

    /**
     * このクラスのインスタンスは生成不要。
     */
    private ApplicationTypeJudgeUtils() {}
}
