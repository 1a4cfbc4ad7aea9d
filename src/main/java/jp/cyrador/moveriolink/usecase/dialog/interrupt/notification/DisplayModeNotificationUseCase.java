/*
 * Maps the cached display mode in ApplicationData's model to a localized label for the
 * display-mode notification.
 */
package jp.cyrador.moveriolink.usecase.dialog.interrupt.notification;

import android.content.Context;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;

/**
 * <pre>
 * --------------------------------------------------------------------------------
 * Description
 * ディスプレイモード通知を制御します。
 * --------------------------------------------------------------------------------
 * From External Sources and to Gateway
 * [Data From]
 * 本体設定
 * --------------------------------------------------------------------------------
 * </pre>
 */
public class DisplayModeNotificationUseCase {
    /**
     * 表示モード文字列取得メソッド。
     * 2Dまたは3Dの文字列を返す。
     * @param context コンテキスト
     * @return 表示モード文字列
     */
    public String getDisplayModeString(Context context) {
        // The mode is read at call time, so the label follows the latest cached value.
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        String ret = "";
        // TYPE2D and TYPE3D pick their string resources; any other mode leaves the empty string,
        // so callers get "" rather than null.
        switch (model.displayMode) {
            case TYPE2D:
                ret = context.getString(R.string.text_2d);
                break;
            case TYPE3D:
                ret = context.getString(R.string.text_3d);
                break;
            default:
        }
        return ret;
    }

}
