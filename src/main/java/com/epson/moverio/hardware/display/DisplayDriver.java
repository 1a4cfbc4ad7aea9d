/*
 * Reports the display's brightness range and its brightness-adjust mode, choosing the behaviour by
 * the string from MoverioManager.getDeviceType(). The constructor builds a MoverioManager from the
 * context and takes the USB CDC device from it. The mode query sends the text command getbright
 * over that device and sorts the numeric reply using the limits returned by the two range methods.
 * On the Interface type each method first needs the display control channel to be open, and
 * otherwise yields -1.
 */
package com.epson.moverio.hardware.display;

import android.content.Context;
import android.util.Log;

import com.epson.moverio.hardware.usb.UsbCdcDevice;
import com.epson.moverio.manager.MoverioManager;

import java.util.regex.Pattern;

/**
 * Package-private helper created by DisplayManager, which reads its tag and device fields directly
 * instead of going through methods.
 */
final class DisplayDriver {
	
    /**
     * ログ用TAG
     */
    final String tag = this.getClass().getSimpleName();

    /**
     * 各種パラメータのデフォルト値
     */
    private final int defaultValue = 0;
    /**
     * 各種パラメータの未設定値
     */
    private final int unsetValue = -1;

    /** このクラスが所属するアプリケーションのコンテキスト */
    private Context context = null;

    MoverioManager connection = null;

    /** Usbへの接続用ドライバオブジェクト */
    UsbCdcDevice device = null;

	/**
	 * コンストラクタ
	 * <p>
	 * 本コンストラクタにより自身の生成を行う。
	 *
	 * @param context アプリケーションコンテキスト
	 */
    DisplayDriver(Context context) {

        this.context = context;

        this.connection = new MoverioManager(this.context);

        // device is the object every DisplayManager command is sent through; it is fetched by the
        // static accessor after the MoverioManager instance above has been created.
        this.device = MoverioManager.getUsbCdcDevice();

    }

    /** ディスプレイ最大値*/
	final int getMaxBrightness() {
		// Standalone gives 255 and Interface gives 20; -1 means the channel is not open or the
		// model is unknown, and callers comparing against it then see an impossible range.
		int ret = -1;

        switch(MoverioManager.getDeviceType()) {
            case "Standalone":
                ret = 255;
                break;
            case "Interface":
          		// Without an open display channel the break leaves ret at -1.
          		if (false == UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_DISPLAY)) {
        			Log.e(this.tag, "Not execute DisplayManager#open yet.");
        			break;
        		}
          		ret = 20;
                break;
            case "Unknown":
            default:
            	Log.e(this.tag, "Unknown model.");
        }
		return ret;
	}

	/** ディスプレイ最小値*/
	final int getMinBrightness() {
		// Both known types give 0; -1 has the same meaning as in getMaxBrightness.
		int ret = -1;

        switch(MoverioManager.getDeviceType()) {
            case "Standalone":
                ret = 0;
                break;
            case "Interface":
          		if (false == UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_DISPLAY)) {
        			Log.e(this.tag, "Not execute DisplayManager#open yet.");
        			break;
        		}
              	ret = 0;
                break;
            case "Unknown":
            default:
            	Log.e(this.tag, "Unknown model.");
        }
		return ret;
	}
	
	/**
	 * ディスプレイの画面明るさ調整モードを取得する
	 * <p>
	 * 本メソッドを介してディスプレイの明るさを自動調整するかどうかのモードを取得する.
	 * (定数定義文値参照)
	 *
	 * @return 画面明るさ調整モード(失敗時は[-1])
	 */
	final int getBrightnessMode() {
		int ret = -1;

        switch(MoverioManager.getDeviceType()) {
            case "Standalone":
                // none
                break;
            case "Interface":
		        if( false == UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_DISPLAY) ){
		            Log.e(this.tag, "Not execute DisplayManager#open yet.");
		            return ret;
		        }
		        
		        String cmd = "getbright";
		        String response = this.device.sendCommand(cmd);
		        // A reply is accepted only if it is non-null, contains none of NG 0 to NG 4, and
		        // is wholly an optionally signed integer; "12" passes, while "NG 2" or "12 OK"
		        // fails.
		        if( null != response && !response.contains("NG 0") && !response.contains("NG 1")
		        		&& !response.contains("NG 2") && !response.contains("NG 3")
		        		&& !response.contains("NG 4")
		                && Pattern.compile("^-?[0-9]+$").matcher(response).find() ){
		        	int resVal = Integer.parseInt(response);
		        	// 50は自動調整モードを示す値
		        	if (50 == resVal) {
		        		ret = DisplayManager.BRIGHTNESS_MODE_AUTOMATIC;
		        	} else if (this.getMinBrightness() <= resVal && resVal <= this.getMaxBrightness()) {
		        		ret = DisplayManager.BRIGHTNESS_MODE_MANUAL;
		        	} else {
			            // A number outside the limits, such as 30 on Interface, is logged and
			            // reported as -1.
			            Log.w(this.tag, "\""+cmd+"\"is failed. ["+response+"]");
		        		ret = -1;
		        	}
		        } else {
		            Log.w(this.tag, "\""+cmd+"\"is failed. ["+response+"]");
		        	ret = -1;
		        }
                break;
            case "Unknown":
            default:
            	Log.e(this.tag, "Unknown model.");
        }
		return ret;
	}
}
