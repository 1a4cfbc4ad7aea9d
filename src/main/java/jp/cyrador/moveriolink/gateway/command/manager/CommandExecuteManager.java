/*
 * Sends text commands to the headset's interface box through a USB CDC command object and returns
 * its reply strings. A display manager handles display mode when IFBoxJudgeUtils.is3SIF reports
 * that box kind. open must come before any command, since every command method uses the command
 * object that open creates and close clears. All methods are synchronized on the instance, so a
 * command never runs during open or close, and two callers' commands never overlap.
 */
package jp.cyrador.moveriolink.gateway.command.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.epson.moverio.hardware.display.DisplayManager;
import com.epson.moverio.test.utility.UsbCdcControlDummy;

import java.io.IOException;
import java.util.Locale;

import jp.cyrador.moveriolink.utility.IFBoxJudgeUtils;

public class CommandExecuteManager implements ICommandExecuteManager {
    /**
     * Created on the first open after construction or after close; close sets it to null, so the
     * next open builds a new one.
     */
    private DisplayManager moverioDisplayManager = null;
    /**
     * Created last in open and cleared by close; every command method calls through it.
     */
    private UsbCdcControlDummy usbCdcControl = null;
    /**
     * Kept for the box-kind checks; close leaves it in place, so it holds the last opened device
     * until a later open replaces it.
     */
    private UsbDevice usbDevice = null;

    @Override
    public synchronized void open(Context context, UsbDevice usbDevice) throws IOException {
        // A non-null command object, set last, marks the manager as open. A second open call keeps
        // the first device, display manager and command object; one after a failed open retries
        // it on the same display manager.
        if (usbCdcControl != null) {
            return;
        }

        // UsbDeviceを保持
        this.usbDevice = usbDevice;

        // Moverioデバイス（API）管理クラス
        if (moverioDisplayManager == null) {
            moverioDisplayManager = new DisplayManager(context);
        }
        // Runs on each open that gets this far, including a retry where the display manager
        // already exists.
        moverioDisplayManager.open();

        // コマンドを管理クラス
        usbCdcControl = new UsbCdcControlDummy(context);
    }

    @Override
    public synchronized void close(){
        // Guarded because close may run before any open, or twice in a row.
        if(moverioDisplayManager != null) {
            moverioDisplayManager.close();
        }
        moverioDisplayManager = null;
        usbCdcControl = null;
    }

    @Override
    public synchronized String getFWVersion() {
        return usbCdcControl.sendUsbCdcCommand("getfirmver");
    }

    @Override
    public synchronized String setBrightness(int value) {
        // Formats the integer in decimal, e.g. 7 gives "setbright 7"; the reply text is returned
        // unchanged.
        return usbCdcControl.sendUsbCdcCommand(String.format(Locale.JAPAN,"setbright %d", value));
    }

    @Override
    public synchronized String getBrightness() {
        return usbCdcControl.sendUsbCdcCommand("getbright");
    }

    @Override
    public synchronized String setDisplayPixelMode(String value) {
        // The string goes after one space without checks, so a null value produces "set720mode
        // null".
        if(IFBoxJudgeUtils.is3SIF(usbDevice)) {
            // 3SIFは画素モードなし
            return "NG";
        } else {
            // それ以外はコマンドを送信する
            return usbCdcControl.sendUsbCdcCommand(String.format(Locale.JAPAN, "set720mode %s", value));
        }
    }

    @Override
    public synchronized String setDisplayMode(int value) {
        if(IFBoxJudgeUtils.is3SIF(usbDevice)) {
            // The 3SIF box changes mode through the display manager instead of a USB command; a
            // result of 0 maps to "OK" and any other result to "NG".
            return (moverioDisplayManager.setDisplayMode(value) == 0) ? "OK" : "NG";
        } else {
            return usbCdcControl.sendUsbCdcCommand(String.format(Locale.JAPAN, "set2d3d %d", value));
        }
    }

    @Override
    public synchronized String getDisplayMode() {
        if (IFBoxJudgeUtils.is3SIF(usbDevice)) {
            int ret = moverioDisplayManager.getDisplayMode();
            // -1 from the display manager becomes "NG"; any other mode number is returned as text,
            // e.g. 1 gives "1".
            return (ret != -1) ? String.valueOf(ret) : "NG";
        } else {
            return usbCdcControl.sendUsbCdcCommand("get2d3d");
        }
    }

    @Override
    public synchronized String setVolume(int value) {
        return usbCdcControl.sendUsbCdcCommand(String.format(Locale.JAPAN, "setvol %d", value));
    }

    @Override
    public synchronized String getVolume() {
        return usbCdcControl.sendUsbCdcCommand("getvol");
    }

    @Override
    public synchronized String enableLoud(String value) {
        return usbCdcControl.sendUsbCdcCommand(String.format(Locale.JAPAN, "enableLoud %s", value));
    }

    @Override
    public synchronized String getCalibrationParameter() {
        // 3SIFの場合は引数1を付ける
        if(IFBoxJudgeUtils.is3SIF(usbDevice)){
            // Sends "getFusionCalibParameter 1" for the 3SIF box and the bare command otherwise;
            // the 1 is appended by string concatenation.
            return usbCdcControl.sendUsbCdcCommand("getFusionCalibParameter " + 1);
        } else {
            return usbCdcControl.sendUsbCdcCommand("getFusionCalibParameter");
        }
    }

    @Override
    public synchronized String getSystemStat(){
        return usbCdcControl.sendUsbCdcCommand("getsystemstat");
    }

    @Override
    public synchronized String getJackStat(){
        return usbCdcControl.sendUsbCdcCommand("getjackstat");
    }

    @Override
    public synchronized String getCtrlVal() {
        return usbCdcControl.sendUsbCdcCommand("getctrlval");
    }

    @Override
    public synchronized String getNoticeStat() {
        return usbCdcControl.sendUsbCdcCommand("getnoticestat");
    }

    @Override
    public synchronized String setAutoBrightness(int value) {
        // Same decimal formatting as the other setters, e.g. 1 gives "enableautobright 1".
        return usbCdcControl.sendUsbCdcCommand(
                String.format(Locale.JAPAN, "enableautobright %d", value));
    }

    @Override
    public synchronized String getAutoBrightness() {
        return usbCdcControl.sendUsbCdcCommand("getautobright");
    }

    @Override
    public synchronized String setUserSleep(int value) {
        return usbCdcControl.sendUsbCdcCommand(
                String.format(Locale.JAPAN, "enableusersleep %d", value));
    }

    @Override
    public synchronized String getUserSleep() {
        return usbCdcControl.sendUsbCdcCommand("getusersleep");
    }

    @Override
    public synchronized String setAutoSleep(int value) {
        return usbCdcControl.sendUsbCdcCommand(
                String.format(Locale.JAPAN, "enableautosleep %d", value));
    }

    @Override
    public synchronized String getAutoSleep() {
        return usbCdcControl.sendUsbCdcCommand("getautosleep");
    }
}
