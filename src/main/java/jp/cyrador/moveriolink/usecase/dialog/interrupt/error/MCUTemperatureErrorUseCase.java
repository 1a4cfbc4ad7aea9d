/*
 * Stops the MainService instance returned by MainService.getInstance(), with cleanup() for a
 * partial stop and stopSelf() for a full stop; both do nothing when that instance is null.
 */
package jp.cyrador.moveriolink.usecase.dialog.interrupt.error;

import jp.cyrador.moveriolink.usecase.service.MainService;

public class MCUTemperatureErrorUseCase {
    /**
     * アプリケーション部分の機能停止。
     */
    public void stopApplicationPartialFunction() {
        MainService mainService = MainService.getInstance();

        if (null != mainService) {
            mainService.cleanup();
        }
    }

    /**
     * アプリケーション停止。
     */
    public void stopApplication() {

        MainService mainService = MainService.getInstance();

        if (null != mainService) {
            mainService.stopSelf();
        }
    }

}
