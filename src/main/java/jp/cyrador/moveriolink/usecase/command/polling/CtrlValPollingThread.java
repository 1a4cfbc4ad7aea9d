/*
 * Polls the box for brightness and volume. Each cycle queues a GetCtrlValCommand on
 * QueueingCommandExecutor, waits on a latch until the command's callback has run, then sleeps one
 * second. On success, the callback writes the two values into the shared IFModelData from
 * ApplicationData and broadcasts the before and after state for PollingMonitorUseCase to compare.
 */
package jp.cyrador.moveriolink.usecase.command.polling;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import jp.cyrador.moveriolink.gateway.command.instruction.GetCtrlValCommand;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.usecase.command.QueueingCommandExecutor;
import jp.cyrador.moveriolink.utility.LogUtils;

public class CtrlValPollingThread extends AbsPollingThread {

    public CtrlValPollingThread(Context context) {
        super(context);
    }

    @Override
    protected void executePollingTask() {
        // A fresh latch per cycle keeps at most one of this thread's commands waiting in the queue
        // at a time.
        CountDownLatch countDown = new CountDownLatch(1);

        QueueingCommandExecutor.getInstance().queueCommand(
                GetCtrlValCommand.create(getCtrlValCommand -> {
                    if (getCtrlValCommand.isSuccess()) {
                        IFModelData data = ApplicationData.getInstance().getIFModelData();
                        // oldData is built before brightness and volume are overwritten, so it
                        // stands for the state from the previous poll.
                        IFModelData oldData = new IFModelData(data);
                        data.brightness = getCtrlValCommand.getBrightness();
                        data.volume = getCtrlValCommand.getVolume();
                        sendIFModelNewDataGotBroadcast(oldData, data);
                    }
                    // This is counted down on failure too, so a failed command still releases the
                    // wait below.
                    countDown.countDown();
                }));

        try {
            countDown.await();
        } catch (InterruptedException e) {
            LogUtils.e(e);
            Thread.currentThread().interrupt();
        }

        try {
            // The pause starts after the command finishes, so one cycle lasts the command's run
            // time plus 1000 ms.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LogUtils.e(e);
            Thread.currentThread().interrupt();
        }
    }
}
