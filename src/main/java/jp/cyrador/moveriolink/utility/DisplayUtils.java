/*
 * Turns the real pixel size of the default display, as reported for its current rotation, into
 * scaled integer sizes. Each method looks up the WindowManager, fills a Point with getRealSize and
 * multiplies one side by a factor. If no WindowManager is returned, the Point stays at 0 by 0, so
 * every result is 0.
 */
package jp.cyrador.moveriolink.utility;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 画面サイズユーティリティクラス。
 */
public class DisplayUtils {

    /**
     * 現在のディスプレイの最小幅とスケールを乗算した値を取得する。
     *
     * @param context アプリケーションのコンテキスト
     * @param scale 乗算する倍率
     * @return  乗算した値
     */
    public static int getRescaledDisplaySize(Context context, float scale) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if(wm != null){
            wm.getDefaultDisplay().getRealSize(size);
        }

        // The shorter side is used, so the value is the same in portrait and landscape: 1080 by
        // 1920 with scale 0.5 gives 540.
        int base = size.x > size.y ? size.y : size.x;
        return (int) (base * scale);
    }

    /**
     * 現在のディスプレイの横幅とパーセントを乗算した値を取得する。
     *
     * @param context アプリケーションのコンテキスト
     * @param percent 乗算する百分率（0〜1）
     * @return  乗算した値
     */
    public static int getPercentWidth(Context context, float percent) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if(wm != null){
            wm.getDefaultDisplay().getRealSize(size);
        }

        // The cast truncates toward zero: a width of 1280 with percent 0.33 gives 422.4, returned
        // as 422.
        return (int) (size.x * percent);
    }

    /**
     * 現在のディスプレイの高さとパーセントを乗算した値を取得する。
     *
     * @param context アプリケーションのコンテキスト
     * @param percent 乗算する百分率（0〜1）
     * @return  乗算した値
     */
    public static int getPercentHeight(Context context, float percent) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if(wm != null){
            wm.getDefaultDisplay().getRealSize(size);
        }

        return (int) (size.y * percent);
    }

    /**
     * このクラスのインスタンスを生成は不要。
     */
    private DisplayUtils() {}
}
