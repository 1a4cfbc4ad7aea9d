/*
 * Writes debug log lines through android.util.Log, tagging each with a class name taken from the
 * call stack and prefixing it with "at (file:line) ". Every public method first checks
 * ENABLE_LOGGING and returns at once while it is false, as it is here. Otherwise it takes a
 * StackTraceElement by index from a freshly built Throwable, then derives the tag with getTag and
 * the prefix with getHead. The variants taking stackLevel move that index further up the stack, so
 * a frame further from the log call is reported.
 */
package jp.cyrador.moveriolink.utility;

import android.util.Log;

import java.util.Locale;

/**
 * デバッグ用のログツールユーティリティクラス。
 * 定数 ENABLE_LOGGING を変更し、ビルドする。
 */
public class LogUtils {

    /**
     * A compile-time constant, so with false every logging body after the check is unreachable.
     * Arguments such as concatenated messages are still built by callers before each call.
     */
    private static final boolean ENABLE_LOGGING = false;

    /**
     * このクラスのインスタンスの生成は不要。
     */
    private LogUtils() {}

    /**
     * ログとして出現させるコードの位置を取得する。
     *
     * @param index 呼び出し元のコールスタックインデックス
     * @return 呼び出し元のコールスタックのインデックスにあたる {@link StackTraceElement} インスタンス
     */
    private static StackTraceElement getStackTrace(int index) {
        // Frame 0 of the new Throwable's trace is this method and frame 1 the public logging
        // method, so index counts upward from there. An index past the end of the stack throws
        // ArrayIndexOutOfBoundsException.
        return new Throwable().getStackTrace()[index];
    }

    /**
     * ログのタグを取得する。
     *
     * @param stackTraceElement 呼び出し元のコールスタックの {@link StackTraceElement} インスタンス
     * @return 呼び出し元のクラス名
     */
    private static String getTag(StackTraceElement stackTraceElement) {
        // The fully qualified class name becomes the tag, for example
        // jp.cyrador.moveriolink.utility.IFBoxJudgeUtils.
        return stackTraceElement.getClassName();
    }

    /**
     * ログの先頭に表示する場所情報を取得する。
     *
     * @param stackTraceElement 呼び出し元のコールスタックの {@link StackTraceElement} インスタンス
     * @return ログの先頭に表示する場所情報
     */
    private static String getHead(StackTraceElement stackTraceElement) {
        // Fixing the locale keeps the number formatting independent of the device's default
        // locale. A missing file name prints as null, and an unknown line number prints as a
        // negative value.
        return String.format(
                Locale.JAPANESE,
                "at (%s:%d) ",
                stackTraceElement.getFileName(),
                stackTraceElement.getLineNumber());
    }

    //------------------------------------------------------
    //
    // ログ出力メソッド
    //
    //------------------------------------------------------

    /**
     * デバッグログを出力する。
     *
     * @param message 出力文字列
     */
    public static void d(String message) {
        if(!ENABLE_LOGGING) {
            return;
        }
        // Every single-argument method uses the same index 3, so each reports the frame at the
        // same depth relative to its own call.
        StackTraceElement stackTraceElement = getStackTrace(3);
        Log.d(getTag(stackTraceElement), getHead(stackTraceElement) + message);
    }

    /**
     * デバッグログを出力する。
     *
     * @param message 出力文字列
     * @param stackLevel スタックレベル（正数）
     */
    public static void d(String message, int stackLevel)
    {
        if(!ENABLE_LOGGING) {
            return;
        }
        // stackLevel is added to the base index: stackLevel 1 reads frame 4, one level above what
        // d(String) would report.
        StackTraceElement stackTraceElement = getStackTrace(3 + stackLevel);
        Log.d(getTag(stackTraceElement), getHead(stackTraceElement) + message);
    }

    /**
     * 詳細ログを出力する。
     *
     * @param message 出力文字列
     */
    public static void v(String message) {
        if(!ENABLE_LOGGING) {
            return;
        }
        StackTraceElement stackTraceElement = getStackTrace(3);
        Log.v(getTag(stackTraceElement), getHead(stackTraceElement) + message);
    }

    /**
     * 詳細ログを出力する。
     *
     * @param message 出力文字列
     * @param stackLevel スタックレベル（正数）
     */
    public static void v(String message, int stackLevel) {
        if(!ENABLE_LOGGING) {
            return;
        }
        StackTraceElement stackTraceElement = getStackTrace(3 + stackLevel);
        Log.v(getTag(stackTraceElement), getHead(stackTraceElement) + message);
    }

    /**
     * 警告ログを出力する。
     *
     * @param message 出力文字列
     */
    public static void w(String message) {
        if(!ENABLE_LOGGING) {
            return;
        }
        StackTraceElement stackTraceElement = getStackTrace(3);
        Log.w(getTag(stackTraceElement), getHead(stackTraceElement) + message);
    }

    /**
     * 警告ログを出力する。
     *
     * @param message 出力文字列
     * @param stackLevel スタックレベル（正数）
     */
    public static void w(String message, int stackLevel) {
        if(!ENABLE_LOGGING) {
            return;
        }
        StackTraceElement stackTraceElement = getStackTrace(3 + stackLevel);
        Log.w(getTag(stackTraceElement), getHead(stackTraceElement) + message);
    }

    /**
     * エラーログを出力する。
     *
     * @param message 出力文字列
     */
    public static void e(String message) {
        if(!ENABLE_LOGGING) {
            return;
        }
        StackTraceElement stackTraceElement = getStackTrace(3);
        Log.e(getTag(stackTraceElement), getHead(stackTraceElement) + message);
    }

    /**
     * エラーログを出力する。
     *
     * @param message 出力文字列
     * @param stackLevel スタックレベル（正数）
     */
    public static void e(String message, int stackLevel) {
        if(!ENABLE_LOGGING) {
            return;
        }
        StackTraceElement stackTraceElement = getStackTrace(3 + stackLevel);
        Log.e(getTag(stackTraceElement), getHead(stackTraceElement) + message);
    }

    /**
     * 例外のログを出力する。
     *
     * @param tr Throwableインスタンス
     */
    public static void e(Throwable tr) {
        if(!ENABLE_LOGGING) {
            return;
        }
        // Printed through Throwable.printStackTrace to standard error rather than
        // android.util.Log, so no tag or location prefix is added.
        tr.printStackTrace();
    }

    /**
     * 致命的エラーログを出力する。
     *
     * @param message 出力文字列
     */
    public static void f(String message) {
        if(!ENABLE_LOGGING) {
            return;
        }
        StackTraceElement stackTraceElement = getStackTrace(3);
        Log.wtf(getTag(stackTraceElement), getHead(stackTraceElement) + message);
    }

    /**
     * 致命的エラーログを出力する。
     *
     * @param message 出力文字列
     * @param stackLevel スタックレベル（正数）
     */
    public static void f(String message, int stackLevel) {
        if(!ENABLE_LOGGING) {
            return;
        }
        StackTraceElement stackTraceElement = getStackTrace(3 + stackLevel);
        Log.wtf(getTag(stackTraceElement), getHead(stackTraceElement) + message);
    }

    /**
     * ログ出力位置をログに出力する。
     *
     */
    public static void m() {
        if(!ENABLE_LOGGING) {
            return;
        }
        StackTraceElement stackTraceElement = getStackTrace(3);
        // Uses the fixed tag "(log mark)" and no message text, so the line only records that
        // execution reached this location.
        Log.d("(log mark)", "at (" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")");
    }
}
