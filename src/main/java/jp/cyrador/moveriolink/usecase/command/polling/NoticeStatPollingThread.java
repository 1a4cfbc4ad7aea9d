/*
 * Polls the notification status. Each cycle queues a GetNoticeStatCommand on
 * QueueingCommandExecutor, waits on a latch until its callback has run, then sleeps five seconds.
 * On success, the callback writes eight status fields into the shared IFModelData from
 * ApplicationData. It then broadcasts the previous and new state, which PollingMonitorUseCase
 * turns into dialogs for temperature, loud mode, sensor level, MCU and video signal changes.
 */
package jp.cyrador.moveriolink.usecase.command.polling;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import jp.cyrador.moveriolink.gateway.command.instruction.GetNoticeStatCommand;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.utility.LogUtils;

public class NoticeStatPollingThread extends AbsPollingThread {

    public NoticeStatPollingThread(Context context) {
        super(context);
    }

    @Override
    void executePollingTask() {

        CountDownLatch countDown = new CountDownLatch(1);

        QueueingCommandExecutor.getInstance().queueCommand(
                GetNoticeStatCommand.create(getNoticeStatCommand -> {
                    if (getNoticeStatCommand.isSuccess()) {
                        IFModelData data = ApplicationData.getInstance().getIFModelData();
                        // This is built before the eight fields below are changed, so the
                        // broadcast can show which statuses moved since the last poll.
                        IFModelData oldData = new IFModelData(data);
                        data.temperatureMode = getNoticeStatCommand.getTemperatureMode();
                        data.loudMode = getNoticeStatCommand.getLoudMode();
                        data.calibrationLvl = getNoticeStatCommand.getCalibrationLvl();
                        data.mcuStatus = getNoticeStatCommand.getMcuStatus();
                        data.displaySignalStatus = getNoticeStatCommand.getDisplaySignalStatus();
                        data.deviceDisplayStatus = getNoticeStatCommand.getDeviceDisplayStatus();
                        data.deviceAudioStatus = getNoticeStatCommand.getDeviceAudioStatus();
                        data.deviceSensorStatus = getNoticeStatCommand.getDeviceSensorStatus();
                        sendIFModelNewDataGotBroadcast(oldData, data);
                    }
                    // This is counted down whether the command succeeded or not, so the await
                    // below is released either way.
                    countDown.countDown();
                }));

        try {
            countDown.await();
        } catch (InterruptedException e) {
            LogUtils.e(e);
            Thread.currentThread().interrupt();
        }

        try {
            // The pause is five seconds here, against one second for brightness and volume, so
            // these statuses are checked less often. A terminate call takes effect only after this
            // pause ends.
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
            LogUtils.e(e);
            Thread.currentThread().interrupt();
        }
    }

}
