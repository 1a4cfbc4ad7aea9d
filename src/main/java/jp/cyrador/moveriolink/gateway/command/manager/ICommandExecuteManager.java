/*
 * Contract shared by the real and mock command managers: open with a context and device, call any
 * command, then close. Each command returns its reply as a string; the real manager passes on the
 * device reply, while the mock returns null from its set and enable methods.
 */
package jp.cyrador.moveriolink.gateway.command.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.io.IOException;

public interface ICommandExecuteManager {

    void open(Context context, UsbDevice usbDevice) throws IOException;

    void close();

    String getFWVersion();

    String setBrightness(int value);

    String getBrightness();

    String setDisplayPixelMode(String value);

    String setDisplayMode(int value);

    String getDisplayMode();

    String setVolume(int value);

    String getVolume();

    String enableLoud(String value);

    String getCalibrationParameter();

    String getSystemStat();

    String getJackStat();

    String getCtrlVal();

    String getNoticeStat();

    String setAutoBrightness(int value);

    String getAutoBrightness();

    String setUserSleep(int value);

    String getUserSleep();

    String setAutoSleep(int value);

    String getAutoSleep();
}
