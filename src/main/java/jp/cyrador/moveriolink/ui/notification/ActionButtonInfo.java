package jp.cyrador.moveriolink.ui.notification;

/**
 * <p>
 * 通知表示内の各アクション(ボタン)を定義する
 * </p>
 */
public class ActionButtonInfo {

    /**
     * コンストラクタ<br/>
     * ActionButtonInfoはクラスの定数を利用するため、コンストラクタの利用は禁止
     */
    private ActionButtonInfo() {}

    /**
     * Broadcastを受信するアクションSetting<br/>
     */
    public static final String ACTION_NOTIFICATION_CLICKED_SETTINGS = "jp.cyrador.moveriolink.notification_clicked_settings";

    /**
     * Broadcastを受信するアクションBrightness<br/>
     */
    public static final String ACTION_NOTIFICATION_CLICKED_BRIGHT = "jp.cyrador.moveriolink.notification_clicked_bright";

    /**
     * Broadcastを受信するアクションVolume<br/>
     */
    public static final String ACTION_NOTIFICATION_CLICKED_VOLUME = "jp.cyrador.moveriolink.notification_clicked_volume";

    /**
     * Broadcastを受信するアクション2D/3D<br/>
     */
    public static final String ACTION_NOTIFICATION_CLICKED_2D3D = "jp.cyrador.moveriolink.notification_clicked_2d3d";

    /**
     * Broadcastを受信するアクションPrevention<br/>
     */
    public static final String ACTION_NOTIFICATION_CLICKED_PREVENTION = "jp.cyrador.moveriolink.notification_clicked_prevention";

    /**
     * Broadcastを受信するアクションMenu（通知本体のタップ）<br/>
     */
    public static final String ACTION_NOTIFICATION_CLICKED_MENU = "jp.cyrador.moveriolink.notification_clicked_menu";

    /**
     * 上記アクションの送信者に求める署名レベルのパーミッション（このアプリのPendingIntentだけが持つ）<br/>
     */
    public static final String PERMISSION_NOTIFICATION_ACTION = "jp.cyrador.moveriolink.permission.NOTIFICATION_ACTION";

}
