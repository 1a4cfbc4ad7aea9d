/*
 * Action names and the extra key for the local broadcasts sent when a dialog is shown or
 * dismissed. The extra carries the dialog's class.
 */
package jp.cyrador.moveriolink.usecase.dialog.manager;

public class DialogDisplayManagerConstant {

    public static final String ACTION_SHOW_DIALOG = "jp.cyrador.moveriolink.action.ACTION_SHOW_DIALOG";
    public static final String ACTION_DISMISS_DIALOG = "jp.cyrador.moveriolink.action.ACTION_DISMISS_DIALOG";
    public static final String EXTRA_DIALOG_CLASS = "extra.dialog_class";

    private DialogDisplayManagerConstant() {}
}
