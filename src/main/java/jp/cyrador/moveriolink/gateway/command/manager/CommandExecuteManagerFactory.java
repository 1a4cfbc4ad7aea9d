/*
 * Holds one shared command manager for the process: create installs a real manager when given a
 * USB device and the mock one when given null, replacing any earlier instance.
 */
package jp.cyrador.moveriolink.gateway.command.manager;

import android.hardware.usb.UsbDevice;

public class CommandExecuteManagerFactory {
    private static ICommandExecuteManager commandManager = null;
    private CommandExecuteManagerFactory(){
        // NOP
    }

    public static void create(UsbDevice device) {
        // USBデバイスがあれば実機用、なければMockを作成
        if(device != null) {
            commandManager = new CommandExecuteManager();
        } else {
            commandManager = new MockCommandExecuteManager();
        }
    }

    /**
     * Returns null until create has run.
     */
    public static ICommandExecuteManager getInstance(){
        return commandManager;
    }

}
