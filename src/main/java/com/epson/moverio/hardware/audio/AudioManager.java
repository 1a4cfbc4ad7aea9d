package com.epson.moverio.hardware.audio;

import android.content.Context;
import android.util.Log;

import com.epson.moverio.hardware.usb.UsbCdcDevice;
import com.epson.moverio.manager.MoverioManager;

import java.io.IOException;

/**
 * <p>
 * The AudioManager class provides the sound setting of embedded speaker.<br>
 * </p>
 * <div style="border:1px solid red;">
 * <span style="color:red;">
 * <strong>[CAUTION]</strong>
 * </span>
 *<br><span style="color:red;">Target model is "Interface".<br>
 * </span>
 * </div>
 */
public class AudioManager {
    /**
     * The log tag is the runtime simple class name, so subclasses log under their own name.
     */
    private final String logTag = this.getClass().getSimpleName();


    private Context context = null;
    private AudioController controller = null;

    private final int resultSuccess = 0;
    private final int resultError = -1;

    /**
     * Volume limit ON.
     */
    public static final int VOLUME_LIMIT_MODE_ON = 0;

    /**
     * Volume limit OFF.
     */
    public static final int VOLUME_LIMIT_MODE_OFF = 1;

    /**
     * Unknown volume limit mode.
     */
    public static final int VOLUME_LIMIT_MODE_UNKNOWN = -1;


    /**
     * AudioManager constructor.
     * @param context context (Activity or Application)
     */
    public AudioManager(Context context) {
        this.context = context;

        // One controller is created per manager, and every volume call goes through it. It takes
        // the USB-CDC device that MoverioManager hands out.
        controller = new AudioController(this.context);
    }

    /**
     * Closes the AudioManager.
     */
    public void close() {
        // Only the "Interface" type holds a USB-CDC audio channel. "Standalone" has nothing to
        // close, and any other type is only logged.
        switch(MoverioManager.getDeviceType()) {
            case "Standalone": {
                //NO COMMAND
                break;
            }
            case "Interface": {
                //CLOSE USB-CDC DEVICE.
                controller.hardware.closeUsbCdcDevice2(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_AUDIO);
                break;
            }
            default: {
                Log.e(controller.logTag, "Unknown model.");
                break;
            }
        }
    }

    /**
     * Gets volume from the device.
     * @return volume (0-15/0-20)
     */
    public int getVolume() {
        // Returns -1 on Standalone, on an unknown type, when the channel is not open, or when the
        // reply is not a volume in range.
        return controller.getVolume();
    }

    /**
     * Gets volume limit mode from the device.
     * @return {@link #VOLUME_LIMIT_MODE_UNKNOWN}
     */
    public int getVolumeLimitMode() {
        int result = -1;

        switch(MoverioManager.getDeviceType()) {
            //##STANDALONE SCOPE########################################################
            case "Standalone": {
                //NO Support.
                return result;
            }
            //##INTERFACE SCOPE#########################################################
            case "Interface": {
                //CHECK USB CDC CONTROL.
                if(UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_AUDIO)) {
                    return result;
                } else {
                    Log.e(controller.logTag, "Not execute AudioManager#open yet.");
                    return result;
                }
            }
            //##UNKNOWN SCOPE###########################################################
            default: {
                Log.e(controller.logTag, "Unknown model.");
                return result;
            }
        }
    }

    /**
     * Gets maximum value of sound volume for the target device.
     * @return maximum value of volume (0-15/0-20)
     */
    public int getVolumeMax() {
        // Returns -1 when the "Interface" channel is not open or the type is unknown.
        return controller.getVolumeMax();
    }

    /**
     * Gets minimum value of sound volume for the target device.
     * @return minimum value of volume (0)
     */
    public int getVolumeMin() {
        return controller.getVolumeMin();
    }

    /**
     * Opens the AudioManager.
     * @throws IOException Throws IOException when failed to open audio channel.
     */
    public void open() throws IOException {

        // Unlike close(), an unknown device type throws IOException here. Callers therefore learn
        // at open time that there is no audio channel. "Standalone" opens nothing and does not
        // throw.
        switch(MoverioManager.getDeviceType()) {
            case "Standalone": {
                //NO COMMAND
                break;
            }
            case "Interface": {
                //OPEN USB-CDC DEVICE
                controller.hardware.openUsbCdcDevice2(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_AUDIO);
                break;
            }
            default:{
                Log.e(controller.logTag, "Unknown model.");
                throw new IOException();
            }
        }
    }

    /**
     * Deletes AudioManager.<br>
     */
    public void release() {
        // "Interface" and "Unknown" both release the audio channel through MoverioManager. Any
        // Throwable is printed and swallowed, so release() never throws. Other types only log a
        // warning.
        switch (MoverioManager.getDeviceType()) {
            case "Standalone": {
                break;
            }
            case "Interface":
            case "Unknown": {
                try {
                    MoverioManager.releaseUsbCdcDevice(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_AUDIO);
                }catch(Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                Log.w(controller.logTag,"Unknown model.");
        }
    }

    /**
     * Sets volume to the device.
     * @param volume aimed value of volume(integer, 0-15/0-20)
     * @return success is 0, fail is -1.
     */
    public int setVolume(int volume) {
        // The range check and the open check are done in the controller, and any failure comes
        // back as -1.
        return controller.setVolume(volume);
    }

    /**
     * Sets volume limit mode to the device.
     * <div style="border:1px solid red;"><span style="color:red;"><strong>[CAUTION]</strong></span><br><span style="color:red;">Target model is only "Moverio BT-30C HID-CDC".</span>
     * </div>
     *
     * @param mode { {@link #VOLUME_LIMIT_MODE_ON}, {@link #VOLUME_LIMIT_MODE_OFF}}
     * @return success is 0, fail is -1.
     */
    public int setVolumeLimitMode(int mode) {
        int result = -1;

        //ARGUMENT ERROR.
        switch(mode) {
            case VOLUME_LIMIT_MODE_ON:
            case VOLUME_LIMIT_MODE_OFF: {
                break;
            }
            default: {
                Log.e(controller.logTag, "Argument error.(" + mode + ")");
                return result;
            }
        }

        switch(MoverioManager.getDeviceType()) {
            //##STANDALONE SCOPE########################################################
            case "Standalone": {
                //NO Support.
                return result;
            }
            //##INTERFACE SCOPE#########################################################
            case "Interface": {
                //CHECK USB CDC CONTROL.
                if(!UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_AUDIO)) {
                    Log.e(controller.logTag, "Not execute AudioManager#open yet.");
                    return result;
                }

                //decide sound-option
                String option = null;
                String deviceType = MoverioManager.getDeviceName();
                // Only "Moverio BT-30C HID-CDC" is sent the limit command. Every other interface
                // product returns -1 without sending anything.
                switch(deviceType) {
                    case "Moverio BT-30C HID-CDC": {
                        // Limit ON maps to "Stop" and limit OFF maps to "Go".
                        if(mode == VOLUME_LIMIT_MODE_ON) {
                            option="Stop";
                        } else if(mode == VOLUME_LIMIT_MODE_OFF) {
                            option="Go";
                        } else {
                            Log.e(controller.logTag, "Argument error.(" + mode + ")");
                            return result;
                        }

                        //send command.
                        String command = String.format("enableLoud %s", option);
                        String value = controller.hardware.sendCommand(command);
                        // Only a reply containing "OK" counts as success. A null reply or any
                        // other text logs a warning and ends in -1.
                        if((value == null) || (value.contains("OK") != true)) {
                            Log.w(controller.logTag, "\"" + command + "\"is failed. [" + value + "]");
                        } else {
                            return 0;
                        }
                        break;
                    }
                    default: {
                        Log.w(controller.logTag, "Not supported product (" + deviceType  + ").");
                        return result;
                    }
                }
                return result;
            }
            //##UNKNOWN SCOPE###########################################################
            default: {
                Log.e(controller.logTag, "Unknown model.");
                return result;
            }
        }
    }
}
