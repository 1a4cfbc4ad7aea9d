/*
 * Picks one use-case implementation per connection from the USB device and keeps it in a static
 * field for later lookup.
 */
package jp.cyrador.moveriolink.usecase.ifbox;

import android.hardware.usb.UsbDevice;

import jp.cyrador.moveriolink.utility.IFBoxJudgeUtils;

public class IFBoxUseCaseFactory {

    /**
     * Holds the most recent result of create; null until create has been called once.
     */
    private static IIFBoxUseCase useCase;

    private IFBoxUseCaseFactory() {}

    /**
     * IIFBoxUseCaseインタフェースを実装した、インスタンスを生成します。<br>
     * 通信デバイスのタイプに応じたIIFBoxUseCaseクラスを生成する
     *
     * @param usbDevice 接続しているUsbDevice
     */
    public static void create(UsbDevice usbDevice) {

        // 通信デバイスが取得出来ない場合は、ボックスの種類がわからない為、
        // Mock用useCaseクラスを生成する
        if (usbDevice == null) {
            // A null device gets the mock, so getInstance never returns null once create has run.
            useCase = new MockIFBoxUseCase();
            return;
        }


        // 3CIF is tested first, so a device that both checks accept gets the 3CIF use case.
        if (IFBoxJudgeUtils.is3CIF(usbDevice)) {
            // 3CIFの場合、IFBoxクラスを生成する
            useCase = new IFBoxUseCase2();
        } else if (IFBoxJudgeUtils.isNemo(usbDevice)) {
            // Nemoの場合、IFBoxクラスを生成する
            useCase = new IFBoxUseCase3();
        } else {
            // 基本useCaseクラスを生成する
            useCase = new IFBoxUseCase();
        }
    }

    /**
     * Returns null if create has not yet run.
     */
    public static IIFBoxUseCase getInstance() {
        return useCase;
    }
}
