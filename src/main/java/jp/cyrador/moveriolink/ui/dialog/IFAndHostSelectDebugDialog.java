package jp.cyrador.moveriolink.ui.dialog;

/**
 * Debug choice of IF box and host before the service starts.
 */
public class IFAndHostSelectDebugDialog {

    /**
     * Implemented by the screen that starts MainService once the choice is made.
     */
    public interface Callback {
        void doStartService();
    }
}
