/*
 * Gives applications a way to read and change the display's brightness, brightness mode and 2D/3D
 * mode. Each call switches on MoverioManager.getDeviceType(). On Interface it sends text commands
 * (getbright, setbright, get2d3d, set2d3d) through the DisplayDriver's device. On Standalone it
 * sends nothing and returns -1, and unknown types are logged. open() has to run before any
 * Interface command, because every getter and setter first checks UsbCdcDevice.isOpen for the
 * display channel; close() and release() give the channel back. Results are 0 for success and -1
 * for failure or an unset value.
 */
package com.epson.moverio.hardware.display;

import android.content.Context;
import android.util.Log;

import com.epson.moverio.hardware.usb.UsbCdcDevice;
import com.epson.moverio.manager.MoverioManager;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 表示用機能クラス
 * <p>
 * このクラスを介して表示に関して操作を行う。
 *
 */
public class DisplayManager {

	/** ログ用TAG */
	private final String tag = this.getClass().getSimpleName();

	/** 画面明るさ調整モード：マニュアル */
	public static final int BRIGHTNESS_MODE_MANUAL = 0;
	/** 画面明るさ調整モード：オート */
	public static final int BRIGHTNESS_MODE_AUTOMATIC = 1;
	/** 画面表示モード：2D */
	public static final int DISPLAY_MODE_2D = 0;
	/** 画面表示モード：3D */
	public static final int DISPLAY_MODE_3D = 1;

	/** このクラスが所属するアプリケーションのコンテキスト */
	private Context context = null;

    /** 各種パラメータのデフォルト値 */
	private final int defaultValue = 0;
    /** 各種パラメータの未設定値 */
	private final int unsetValue = -1;

	/** このクラスに設定するドライバ */
	private DisplayDriver driver = null;

	/**
	 * コンストラクタ
	 * <p>
	 * 本コンストラクタにより自身の生成を行う。
	 *
	 * @param context アプリケーションコンテキスト
	 */
	public DisplayManager(Context context) {
		this.context = context;
		// The driver holds the device reference that every command below goes through; it is
		// created once per manager.
		this.driver = new DisplayDriver(this.context);
	}

	/**
	 * ディスプレイ接続のリソースをシャットダウンする
	 * <p>
	 * この関数を介してディスプレイの接続処理を開放する。
	 * 本関数コール後に{@link #open()}コールによりリソースを取得可能。
	 * <p>
	 * Standalone版では何もしない。
	 * Interface版ではUSB CDCデバイスのディスプレイ制御をクローズする。
	 */
	public void close() {
        switch(MoverioManager.getDeviceType()) {
            case "Standalone":
                // none
                break;
            case "Interface":
            	// Only the display control type is passed, so other control types on the shared
            	// device are not named in this call.
            	this.driver.device.closeUsbCdcDevice2(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_DISPLAY);
                break;
            case "Unknown":
            default:
                Log.e(this.driver.tag, "Unknown model.");
        }
	}

	/**
	 * ディスプレイの画面明るさを取得する
	 * <p>
	 * 本メソッドを介して現在設定されている画面表示の明るさを取得する。
	 *
	 * @return 画面表示明るさ(失敗時は[-1])
	 */
	public int getBrightness() {
		// Standalone also returns this -1, because its branch sends no command.
		int ret = unsetValue;
        String cmd = null;

        switch(MoverioManager.getDeviceType()) {
            case "Standalone":
                // none
                break;
            case "Interface":
        		if(false == UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_DISPLAY)){
        			Log.e(driver.tag, "Not execute DisplayManager#open yet.");
        			return unsetValue;
        		}
        		cmd = "getbright";
        		String response = driver.device.sendCommand(cmd);
        		// Same reply check as DisplayDriver.getBrightnessMode, but the getbright reply is
        		// read here as a level rather than a mode.
        		if (null != response && !response.contains("NG 0") && !response.contains("NG 1")
        				&& !response.contains("NG 2") && !response.contains("NG 3")
        				&& !response.contains("NG 4")
        				&& Pattern.compile("^-?[0-9]+$").matcher(response).find()) {
        			int resVal = Integer.parseInt(response);
        			// 50は自動調整モードを示す値
        			if (50 == resVal) {
        				Log.w(driver.tag, "Invalid failed. Brightness mode is auto.");
        				ret = unsetValue;
        			} else if (driver.getMinBrightness() <= resVal && resVal <= driver.getMaxBrightness()) {
        				ret = resVal;
        			} else {
        				Log.w(driver.tag, "Unknown brightness value.");
        				ret = unsetValue;
        			}
        		} else {
        			Log.w(driver.tag, "\"" + cmd + "\"is failed. [" + response + "]");
					ret = unsetValue;
        		}
                break;
            case "Unknown":
            default:
                Log.e(this.driver.tag, "Unknown model.");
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
	public int getBrightnessMode() {
		// Delegated to the driver; setBrightness uses the same driver call to check the current
		// mode before writing.
		return driver.getBrightnessMode();
	}

	/**
	 * ディスプレイの表示モードを取得する
	 * <p>
	 * 本メソッドを介して現在設定されているディスプレイの表示モードを取得する.
	 * (定数定義文値参照)
	 *
	 * @return 画面表示モード(失敗時は[-1])
	 */
	public int getDisplayMode() {
		int ret = unsetValue;
        String cmd = null;

        switch(MoverioManager.getDeviceType()) {
            case "Standalone":
                // none
                break;
            case "Interface":
		        if( false == UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_DISPLAY) ){
		            Log.e(driver.tag, "Not execute DisplayManager#open yet.");
		            return unsetValue;
		        }

		        cmd = "get2d3d";
		        String response = this.driver.device.sendCommand(cmd);
		        if( null != response && !response.contains("NG 0") && !response.contains("NG 1")
		        		&& !response.contains("NG 2") && !response.contains("NG 3")
		        		&& !response.contains("NG 4")
		                && Pattern.compile("^-?[0-9]+$").matcher(response).find() ){
		            // The parsed number is returned as is, with no check against DISPLAY_MODE_2D
		            // or DISPLAY_MODE_3D, so any integer the device reports is passed through.
		            ret = Integer.parseInt(response);
		        }else{
		            Log.w(this.driver.tag, "\"" + cmd + "\"is failed. [" + response + "]");
					ret = unsetValue;
		        }
		        break;
            case "Unknown":
            default:
            	Log.e(this.driver.tag, "Unknown model.");
        }
		return ret;
	}

	/**
	 * ディスプレイ接続のリソースを取得する
	 * <p>
	 * この関数を介してディスプレイにリンクするリソースをロードする。
	 * 本関数コールのタイミングでドライバのオープンを行う。
	 * ディスプレイを利用する場合は必ずこの関数をコールすること。
	 *
	 * @throws java.io.IOException 機種が不明な場合
	 */
	public void open() throws IOException {

        // Only the unknown-model path throws; Standalone returns normally without opening
        // anything.
        switch(MoverioManager.getDeviceType()) {
            case "Standalone":
                // none
                break;
            case "Interface":
            	// Opens the display control type on the shared device, which the isOpen checks in
            	// the other methods depend on.
            	driver.device.openUsbCdcDevice2(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_DISPLAY);
                break;
            case "Unknown":
            default:
                Log.e(this.driver.tag, "Unknown model.");
                throw new IOException();
        }
	}

	/**
	 * ディスプレイ接続のリソースをリリースする
	 * <p>
	 * この関数を介してディスプレイにリンクするリソースを開放する。
	 * 本関数コール後に{@link #open()}をコールし、リソースの再取得をしない限り
	 * 画面制御に関する関数は利用できない。
	 *
	 * @see #open()
	 */

    public void release() {
        switch(MoverioManager.getDeviceType()) {
            case "Standalone":
                // none
                break;
            // Interface and Unknown both release the display channel through MoverioManager, so an
            // unknown model is still released here even though open() throws for it.
            case "Interface":
            case "Unknown":
                try {
                    MoverioManager.releaseUsbCdcDevice(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_DISPLAY);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            // Only type strings outside the three known names reach this warning.
            default:
                Log.w(this.driver.tag, "Unknown model.");
        }
    }

	/**
	 * ディスプレイの画面明るさを設定する
	 * <p>
	 * 本メソッドを介して画面表示の明度を調整する。
	 * 明るさ調整モードがマニュアルでない場合は失敗する。
	 *
	 * @param brightness 画面明るさ
	 * @return 正否(0=">正常<",-1="<異常>")
	 */
	public int setBrightness(int brightness) {
		int ret = -1;
        String command = null;

		// The limits come from the driver and are -1 when the Interface channel is closed or the
		// model is unknown, so only brightness -1 gets past here and the later steps then reject
		// it. On Standalone, 0..255 passes, but no command is sent and -1 is returned.
		if (  !(brightness < driver.getMinBrightness() ||  driver.getMaxBrightness() < brightness) ){

	        switch(MoverioManager.getDeviceType()) {
	            case "Standalone":
	                // none
	                break;
	            case "Interface":
	                if( false == UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_DISPLAY) ){
	                    Log.e(driver.tag, "Not execute DisplayManager#open yet.");
	                    return -1;
	                }
	                // This mode query sends its own getbright, so a successful set takes two
	                // device round trips. If the device is in auto mode (reply 50) or the query
	                // fails, no setbright is sent and -1 is returned.
	                if ( driver.getBrightnessMode() != BRIGHTNESS_MODE_MANUAL ){
	                    Log.w(driver.tag,  "Can not get brightness value.");
	                }else{
			            // For example, brightness 15 becomes "setbright 15"; success needs a
			            // non-null reply that contains OK.
			            command = String.format("setbright %d", brightness);
			            String response = this.driver.device.sendCommand(command);
			            if( null != response && response.contains("OK") ){
			            	ret = 0;
			            }else{
		                    Log.w(this.driver.tag, "\""+command+"\"is failed. ["+response+"]");
		                    return -1;
			            }
	                }			
			        break;
	            case "Unknown":
	            default:
	            	Log.e(this.driver.tag, "Unknown model.");
	        }

		} else {
			Log.e(this.driver.tag, "Argument error.("+brightness+")");
			ret = -1;
		}
		return ret;
	}

	/**
	 * ディスプレイの画面明るさ調整モードを設定する
	 * <p>
	 * 本メソッドを介してディスプレイの明るさを自動調整するかどうかのモードを変更する。
	 * (定数定義文値参照)
	 *
	 * @param mode 画面明るさ調整モード
	 * @return 正否(0=">正常<",-1="<異常>")
	 */
	public int setBrightnessMode(int mode) {
		int ret = -1;
        String command = null;

		// Only the two brightness-mode constants reach the device; any other value is logged as an
		// argument error.
		if ( BRIGHTNESS_MODE_MANUAL == mode || BRIGHTNESS_MODE_AUTOMATIC == mode ){

	        switch(MoverioManager.getDeviceType()) {
	            case "Standalone":
	                // none
	                break;
	            case "Interface":
	                if( false == UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_DISPLAY) ){
	                    Log.e(driver.tag, "Not execute DisplayManager#open yet.");
	                    return -1;
	                }
        			// 自動調整モードは50、マニュアルモードは12を設定する
        			int cmdVal;
        			// The mode is set through the brightness command itself: automatic sends
        			// setbright 50, and manual sends setbright 12. 12 lies inside the Interface
        			// range of 0..20, so a later getBrightnessMode reads it back as manual.
        			if (BRIGHTNESS_MODE_AUTOMATIC == mode) {
        				cmdVal = 50;
        			} else {
        				cmdVal = 12;
        			}
		            command = String.format("setbright %d", cmdVal);
	                String response = this.driver.device.sendCommand(command);
	                // An OK reply is the only success; a null or other reply returns -1 straight
	                // away.
	                if( null != response && response.contains("OK") ){
	                	ret = 0;
	                }else{
	                    Log.w(this.driver.tag, "\""+command+"\"is failed. ["+response+"]");
	                    return -1;
	                }
	            break;
	        case "Unknown":
	                default:
	                	Log.e(this.driver.tag, "Unknown model.");
	        }
		}else{
			Log.e(this.driver.tag, "Argument error.("+mode+")");
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * ディスプレイの表示モードを設定する
	 * <p>
	 * 本メソッドを介して画面表示の3Dモード設定を変更する。
	 * (定数定義文値参照)
	 *
	 * @param mode 画面表示モード
	 * @return 正否(0=">正常<",-1="<異常>")
	 */
	public int setDisplayMode(int mode) {
		int ret = -1;
        String command = null;

		// Only 0 and 1 reach the device; any other value is logged as an argument error.
		if( DISPLAY_MODE_2D == mode || DISPLAY_MODE_3D == mode ){

	        switch(MoverioManager.getDeviceType()) {
	            case "Standalone":
	                // none
	                break;
	            case "Interface":
			        if( false == UsbCdcDevice.isOpen(UsbCdcDevice.UsbCdcControlType.USB_CDC_CONTROL_TYPE_DISPLAY) ){
			            Log.e(driver.tag, "Not execute DisplayManager#open yet.");
			            return -1;
			        }

			        // The mode is sent unchanged, so 2D sends "set2d3d 0" and 3D sends "set2d3d
			        // 1", matching the values getDisplayMode parses back.
			        command = String.format("set2d3d %d", mode);
			        String response = this.driver.device.sendCommand(command);
			        if( null != response && response.contains("OK") ){
			        	ret = 0;
			        }else{
			            Log.w(this.driver.tag, "\""+command+"\"is failed. ["+response+"]");
	                    return -1;
			        }
		            break;
	        case "Unknown":
	                default:
	                	Log.e(this.driver.tag, "Unknown model.");
	        }
	        
		}else{
			Log.e(this.driver.tag, "Argument error.("+mode+")");
			ret = -1;
		}
		return ret;
	}

}
