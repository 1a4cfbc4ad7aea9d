package com.epson.moverio.hardware.audio;

import android.content.Context;
import android.util.Log;

import com.epson.moverio.hardware.usb.UsbCdcDevice;
import com.epson.moverio.manager.MoverioManager;

import java.util.regex.Pattern;

/*package*/ final class AudioController {
    /*package*/ final String logTag = this.getClass().getSimpleName();

    private final int resultSuccess = 0;
    private final int resultError = -1;

    private Context     context      = null;
    MoverioManager deviceInfo   = null;
    UsbCdcDevice hardware     = null;

    /**
     * Constructor for audio controller.
     * @param context This parameter is a context for controller.
     */
    AudioController(Context context){
        this.context = context;

        // hardware comes from MoverioManager and is shared per control type. AudioManager closes
        // it through hardware and releases it through MoverioManager.
        deviceInfo = new MoverioManager(this.context);
        hardware = MoverioManager.getUsbCdcDevice();
    }

    /**
     * @return <ul>
     * <li>volume[integer(0-15)]</li>
     * <li>volume[integer(0-20) in the case of Moverio BT-30C HID-CDC.]</li>
     * <li>-1 : error</li>
     * </ul>
     */
    protected final int getVolume() {
        final int INVALID_VALUE = -1;

        switch (MoverioManager.getDeviceType()) {
            //##STANDALONE SCOPE########################################################
            case "Standalone":{
                return INVALID_VALUE;
            }
            //##INTERFACE SCOPE#########################################################
            case "Interface":{
                //CHECK USB CDC CONTROL.
                if(UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_AUDIO) != true) {
                    Log.e(logTag, "Not execute AudioManager#open yet.");
                    return INVALID_VALUE;
                }

                //send command.
                String command  = "getvol";
                String response = hardware.sendCommand(command);
                // A null reply, or one containing "NG 0" through "NG 4", is a device-side failure.
                // Any other reply must still pass the integer check below.
                if((response == null) || (response.contains("NG 0")) || (response.contains("NG 1")) || (response.contains("NG 2")) || (response.contains("NG 3")) || (response.contains("NG 4"))) {
                    Log.w(logTag, "\"" + command + "\"is failed. [" + response + "]");
                    return INVALID_VALUE;
                } else {
                    Pattern pattern = null;
                    //정수(integer)형만 지원. 0-15, 0-20(BT-30C)
                    pattern = Pattern.compile("^-?[0-9]+$");

                    if(pattern.matcher(response).find() == true) {
                        int value = Integer.parseInt(response);
                        // The limits come from getVolumeMin/Max, which send no command. For
                        // example, 18 is accepted on BT-30C (max 20) but is out of range on other
                        // products (max 15).
                        if((getVolumeMin() <= value) &&(value <= getVolumeMax())) {
                            return value;
                        } else {
                            //value is out of range.
                            Log.w(logTag, "Unknown volume value.");
                            return INVALID_VALUE;
                        }
                    } else {
                        //control command-response error.
                        Log.w(logTag, "\"" + command + "\"is failed. [" + response + "]");
                        return INVALID_VALUE;
                    }
                }
            }
            //##UNKNOWN SCOPE###########################################################
            default: {
                Log.e(logTag, "Unknown model.");
                return INVALID_VALUE;
            }
        }
    }

    /**
     * @param volume Volume size. Please assign the value in the range of the minimum and maximum values ​​of
     * the device for Moverio.
     * <ul>
     * <li>Input range : 0-15</li>
     * <li>Input range : 0-20 in the case of Moverio BT-30C HID-CDC.</li>
     * </ul>
     * @return success(0), fail(-1)
     */
    protected final int setVolume(int volume) {
        final int INVALID_VALUE = -1;
        //ARGUMENT ERROR.
        if((volume < getVolumeMin()) || (getVolumeMax() < volume)) {
            Log.e(logTag, "Argument error.(" + volume + ")");
            return INVALID_VALUE;
        }

        switch(MoverioManager.getDeviceType()) {
            //##STANDALONE SCOPE########################################################
            case "Standalone": {
                //NO Support.
                return INVALID_VALUE;
            }
            //##INTERFACE SCOPE#########################################################
            case "Interface": {
                //CHECK USB CDC CONTROL.
                if(!UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_AUDIO)) {
                    Log.e(logTag,"Not execute AudioManager#open yet.");
                    return INVALID_VALUE;
                }

                //send command.
                String command = String.format("setvol %d", volume);
                String value = hardware.sendCommand(command);
                // Only a reply containing "OK" counts as success. A null reply or any other text
                // is logged and ends in -1.
                if((value == null) || (!value.contains("OK"))) {
                    Log.w(logTag, "\"" + command + "\"is failed. [" + value + "]");
                } else {
                    return 0;
                }
                break;
            }
            //##UNKNOWN SCOPE###########################################################
            default: {
                Log.e(logTag, "Unknown model.");
                break;
            }
        }
        return INVALID_VALUE;
    }

    /**
     * Gets Maximum value of sound volume for the target device.
     * @return Maximum value of audio volume.
     * <ul>
     *     <li>return value : 15</li>
     *     <li>return value : 20 in case of Moverio BT-30C HID-CDC.</li>
     * </ul>
     */
    protected final int getVolumeMax() {
        StringBuilder model= new StringBuilder();
        // Standalone and every open interface product get 15, except BT-30C, which gets 20. A
        // closed channel or an unknown type keeps -1.
        final int DEFAULT_VALUE = 15;
        final int INVALID_VALUE = -1;

        int result = INVALID_VALUE;

        String deviceType = MoverioManager.getDeviceType();

        switch(deviceType) {
            //##STANDALONE SCOPE########################################################
            case "Standalone": {
                result = DEFAULT_VALUE;
                break;
            }
            //##INTERFACE SCOPE#########################################################
            case "Interface": {
                //CHECK USB CDC CONTROL.
                if(UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_AUDIO) != true) {
                    Log.e(logTag, "Not execute AudioManager#open yet.");
                    // Leaving the switch returns -1, which also makes range checks in getVolume
                    // and setVolume fail.
                    break;
                }

                model.append(MoverioManager.getDeviceName());

                switch(model.toString()) {
                    case "Moverio BT-30C HID-CDC": {
                        result = 20;
                        break;
                    }
                    default:
                        result = DEFAULT_VALUE;
                }
                break;
            }
            //Unknown.
            default: {
                Log.e(logTag, "Unknown model.");
                break;
            }
        }
        return result;
    }

    /**
     * Gets Minimum value of sound volume for the target device.
     * @return Minimum value of audio volume.
     * <ul>
     *     <li>return value : 0</li>
     * </ul>
     */
    protected final int getVolumeMin() {
        final int INVALID_VALUE = -1;

        // The minimum is 0 for Standalone and for every product on an open "Interface" channel. A
        // closed channel or an unknown type returns -1.
        switch(MoverioManager.getDeviceType()) {
            case "Standalone": {
                return 0;
            }
            case "Interface": {
                //CHECK USB CDC CONTROL.
                if(!UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_AUDIO)) {
                    Log.e(logTag, "Not execute AudioManager#open yet.");
                    break;
                }

                StringBuilder buff = new StringBuilder();
                buff.append(MoverioManager.getDeviceName());

                switch(buff.toString()) {
                    case "Moverio BT-30C HID-CDC":
                    case "BT-35E":
                        return 0;

                    default:
                        return 0;
                }
            }
            default: {
                Log.e(logTag, "Unknown model.");
                break;
            }
        }
        return INVALID_VALUE;
    }
}
