package com.epson.moverio.test.utility;

import android.content.Context;

import com.epson.moverio.manager.MoverioManager;

/**
 * Sends IF box text commands over the CDC channel that DisplayManager#open opened on
 * MoverioManager's device.
 */
public class UsbCdcControlDummy {

    public UsbCdcControlDummy(Context context) {
    }

    /**
     * Returns the box's reply line, or null when nothing answered.
     */
    public String sendUsbCdcCommand(String command) {
        return MoverioManager.getUsbCdcDevice().sendCommand(command);
    }
}
