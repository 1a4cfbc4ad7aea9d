/*
 * Stands in for the device when no USB device is present. Set methods store their value in a field
 * and return null, and the matching get methods return that field as text, so a set followed by a
 * get round-trips. open and close do nothing, and read-only queries return fixed strings.
 * setDisplayPixelMode and enableLoud accept their argument and discard it.
 */
package jp.cyrador.moveriolink.gateway.command.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.io.IOException;

public class MockCommandExecuteManager implements ICommandExecuteManager {
    /**
     * Starting values reported before any set call, e.g. getBrightness gives "10" and getVolume
     * gives "15".
     */
    private int brightness = 10;
    private int displayMode = 0;
    private int volume = 15;
    private int enableAutoBright = 0;
    private int enableUserSleep = 0;
    private int enableAutoSleep = 0;

    @Override
    public void open(Context context, UsbDevice usbDevice) throws IOException {
        // NOP
    }

    @Override
    public void close() {
        // NOP
    }

    @Override
    public String getFWVersion() {
        return "1.0.0";
    }

    @Override
    public String setBrightness(int value) {
        brightness = value;
        return null;
    }

    @Override
    public String getBrightness() {
        return String.valueOf(brightness);
    }

    @Override
    public String setDisplayPixelMode(String value) {
        return null;
    }

    @Override
    public String setDisplayMode(int value) {
        // Any int is stored without a range check and read back unchanged by getDisplayMode.
        displayMode = value;
        return null;
    }

    @Override
    public String getDisplayMode() {
        return String.valueOf(displayMode);
    }

    @Override
    public String setVolume(int value) {
        volume = value;
        return null;
    }

    @Override
    public String getVolume() {
        return String.valueOf(volume);
    }

    @Override
    public String enableLoud(String value) {
        return null;
    }

    @Override
    public String getCalibrationParameter() {
        // A fixed comma-separated list of zeros, independent of any stored field.
        return "0,0,0,0,0,0,0,0,0,0,0,0,0,0";
    }

    @Override
    public String getSystemStat() {
        return "2";
    }

    @Override
    public String getJackStat() {
        return "CONNECTED";
    }

    @Override
    public String getCtrlVal() {
        // Built from the stored brightness and volume, e.g. the starting values give "10,15", and
        // after setVolume(3) it gives "10,3".
        return brightness + "," + volume;
    }

    @Override
    public String getNoticeStat() {
        // Builds seven comma-separated flags with only the third set to 1, giving "0,0,1,0,0,0,0".
        String val = "";
        val += "0,";
        val += "0,";
        val += "1,";
        val += "0,";
        val += "0,";
        val += "0,";
        val += "0";
        return val;
    }

    @Override
    public synchronized String setAutoBrightness(int value) {
        enableAutoBright = value;
        return null;
    }

    @Override
    public synchronized String getAutoBrightness() {
        return String.valueOf(enableAutoBright);
    }

    @Override
    public synchronized String setUserSleep(int value) {
        enableUserSleep = value;
        return null;
    }

    @Override
    public synchronized String getUserSleep() {
        return String.valueOf(enableUserSleep);
    }

    @Override
    public synchronized String setAutoSleep(int value) {
        enableAutoSleep = value;
        return null;
    }

    @Override
    public synchronized String getAutoSleep() {
        return String.valueOf(enableAutoSleep);
    }
}
