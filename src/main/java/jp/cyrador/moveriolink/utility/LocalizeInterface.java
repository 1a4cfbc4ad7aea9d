package jp.cyrador.moveriolink.utility;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.JavascriptInterface;

import java.util.Locale;

import jp.cyrador.moveriolink.R;

/**
 * ローカライズ用 JavaScript インターフェースクラス。
 * このクラスは、JavaScript から直接アクセスされるため、クラス名、メソッド名の変更禁止。
 */
public class LocalizeInterface {

    // アプリリソースオブジェクト
    private Resources res;
    // アプリコンテキスト
    private Context context;

    /**
     * コンストラクタ。
     *
     * @param res アプリリソースオブジェクト
     * @param context アプリケーションコンテキスト
     */
    public LocalizeInterface(Resources res, Context context) {
        this.res = res;
        this.context = context;
    }

    /**
     * String リソースの文字列を取得する。
     *
     * @param name 取得する String リソースのアクセス名
     * @return String リソースのアクセス名に紐づいた文字列
     */
    @JavascriptInterface
    public String get(String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException back into the JavaScript call.
        int resId = res.getIdentifier(name, "string", context.getPackageName());
        String message = res.getString(resId);
        // The app_version string must hold one format specifier, and the version inserted is fixed
        // here.
        if(resId == R.string.app_version) {
            // バージョン文字列の場合はバージョン番号を埋め込む
            message = String.format(res.getString(resId), "2.0.0");
        }
        return message;
    }

    /**
     * 端末に設定されたユーザーの言語を取得する。
     *
     * @return 言語を表す文字列（日本語は "ja" 、中国語は "zh" 、それ以外は "en"）
     */
    @JavascriptInterface
    public String getLang() {
        // Only the language part is compared, so every Japanese or Chinese regional variant
        // matches. All other languages fall back to en.
        if("ja".equals(Locale.getDefault().getLanguage())){
            return "ja";
        }else if("zh".equals(Locale.getDefault().getLanguage())){
            return "zh";
        }else{
            return "en";
        }
    }

    /**
     * ビルドタイプの取得を行う。
     *
     * パッケージ名に ".pro" を含む場合は "Pro" 、それ以外は "Normal" とする。
     *
     * @return ビルドタイプを示す文字列 Normal / Pro
     */
    @JavascriptInterface
    public String getDestination() {
        if (context.getPackageName().contains(".pro")) {
            return "Pro";
        }
        return "Normal";
    }
}
