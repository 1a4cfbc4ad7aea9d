/*
 * Runs the initial setup on a background thread. It first checks overlay permission, then executes
 * in order the ITask list that the IFBox use case builds for the device. It stops at the first
 * result other than SUCCESS, or when the AsyncTask is cancelled, and hands the final TaskResult to
 * Callback on the main thread. The Context is held only weakly.
 */
package jp.cyrador.moveriolink.usecase.task;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.provider.Settings;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import jp.cyrador.moveriolink.usecase.ifbox.IFBoxUseCaseFactory;
import jp.cyrador.moveriolink.usecase.ifbox.IIFBoxUseCase;
import jp.cyrador.moveriolink.usecase.task.child.ITask;
import jp.cyrador.moveriolink.usecase.task.child.TaskResult;

public class InitialAsyncTask extends AsyncTask<Void, Void, TaskResult> {


    private WeakReference<Context> contextWeakRef;
    private UsbDevice usbDevice;
    private Callback callback;


    public InitialAsyncTask(Context context, UsbDevice usbDevice, Callback callback) {
        contextWeakRef = new WeakReference<>(context);
        this.usbDevice = usbDevice;
        this.callback = callback;
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        TaskResult taskResult = TaskResult.SUCCESS;

        // If overlay permission is denied, no task runs.
        if(!Settings.canDrawOverlays(contextWeakRef.get())) {
            return TaskResult.OVERLAY_PERMISSION_NOT_GRANTED;
        }

        IIFBoxUseCase ifBoxUseCase = IFBoxUseCaseFactory.getInstance();
        Iterator<ITask> iterator = ifBoxUseCase.createInitialTasks(usbDevice).iterator();

        while(iterator.hasNext()) {
            ITask task = iterator.next();
            taskResult = task.execute(contextWeakRef.get(), usbDevice);
            // Cancellation is checked only after each task returns, and it overrides whatever that
            // task reported.
            if(isCancelled()) {
                return TaskResult.CANCEL;
            }
            if(taskResult != TaskResult.SUCCESS) {
                return taskResult;
            }
        }

        // With an empty task list this returns SUCCESS.
        return taskResult;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        // AsyncTask skips onPostExecute for a cancelled task, so the callback is not called in
        // that case.
        if(callback != null) {
            callback.onFinish(result);
        }
    }

    public interface Callback {
        void onFinish(TaskResult result);
    }
}
