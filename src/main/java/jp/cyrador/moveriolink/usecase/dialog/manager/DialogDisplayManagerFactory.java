/*
 * Chooses the dialog display manager implementation for the connected USB device and holds it in a
 * static field shared across the app. create must run before getInstance returns anything but
 * null, and each call replaces the held instance. The 3CIF check runs before the Nemo check, and
 * any other device gets DialogDisplayManager.
 */
package jp.cyrador.moveriolink.usecase.dialog.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import jp.cyrador.moveriolink.utility.IFBoxJudgeUtils;

public class DialogDisplayManagerFactory {

    private static IDialogDisplayManager dialogDisplayManager;

    private DialogDisplayManagerFactory() {
    }

    public static void create(Context context, UsbDevice device) {

        if (IFBoxJudgeUtils.is3CIF(device)) {
            dialogDisplayManager = new DialogDisplayManager2(context);

        } else if (IFBoxJudgeUtils.isNemo(device)) {
            dialogDisplayManager = new DialogDisplayManager3(context);

        } else {
            dialogDisplayManager = new DialogDisplayManager(context);
        }
    }

    public static IDialogDisplayManager getInstance() {
        return dialogDisplayManager;
    }
}
