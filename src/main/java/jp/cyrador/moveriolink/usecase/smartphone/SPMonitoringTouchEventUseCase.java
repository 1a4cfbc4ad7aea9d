/*
 * Watches a view to report each touch, a ten-second idle timeout, and bursts of three clicks, all
 * through one Callback. Touch monitoring and triple-click monitoring each own a main-looper
 * Handler, and a non-null handler means that kind of monitoring is running. Start methods return
 * early when it is already running and stop methods null the handler, so repeated start or stop
 * calls do nothing. Every state change and every handler or listener body synchronizes on the
 * instance and rechecks the handler, so a timer or listener firing after stop does nothing.
 * setCallback must be called before starting, because the callback is used without a null check.
 */
package jp.cyrador.moveriolink.usecase.smartphone;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class SPMonitoringTouchEventUseCase {
    private Handler noOperationHandler;
    private Handler tripleTouchHandler;
    private int touchCount = 0;
    private Callback callback;

    @SuppressLint("ClickableViewAccessibility")
    synchronized public void startMonitoringTouchEvent(View view) {
        if(noOperationHandler != null) {
            return;
        }

        noOperationHandler = new Handler(Looper.getMainLooper());
        startNoOperationTimer();

        // Returning false leaves the touch unconsumed, so the view still handles it normally,
        // including any click listener set by startMonitoringTripleTouchEvent.
        view.setOnTouchListener((v, event) -> {
            synchronized (SPMonitoringTouchEventUseCase.this) {
                if (noOperationHandler == null) {
                    return false;
                }

                startNoOperationTimer();
                callback.notifyTouchEvent();
                return false;
            }
        });
    }

    private synchronized void startNoOperationTimer() {
        if(noOperationHandler == null) {
            return;
        }

        // Removing every pending message (null token) before reposting restarts the countdown, so
        // notifyNoOperation fires only after 10000 ms with no touch at all.
        noOperationHandler.removeCallbacksAndMessages(null);
        noOperationHandler.postDelayed(() -> {
            synchronized (SPMonitoringTouchEventUseCase.this) {
                if (noOperationHandler == null) {
                    return;
                }

                callback.notifyNoOperation();
            }
        }, 10000);
    }

    @SuppressLint("ClickableViewAccessibility")
    synchronized public void stopMonitoringTouchEvent(View view) {
        if(noOperationHandler == null) {
            return;
        }

        noOperationHandler.removeCallbacksAndMessages(null);
        view.setOnTouchListener(null);
        // Nulling the handler marks monitoring as stopped, which both the listener and a timer
        // already queued check before acting.
        noOperationHandler = null;
    }

    synchronized public void startMonitoringTripleTouchEvent(View view) {
        if(tripleTouchHandler != null) {
            return;
        }

        tripleTouchHandler = new Handler(Looper.getMainLooper());
        view.setOnClickListener(v -> {
            synchronized (SPMonitoringTouchEventUseCase.this) {
                if(tripleTouchHandler == null) {
                    return;
                }

                // Example: clicks at 0, 400 and 800 ms give counts 1, 2 and 3, so the third click
                // notifies and resets to 0; a gap longer than 1000 ms lets the delayed reset below
                // clear the count first.
                touchCount++;
                if(touchCount >= 3) {
                    callback.notifyTripleTouch();
                    touchCount = 0;
                }

                // Each click cancels the previous reset and schedules a new one, so the window is
                // measured from the latest click.
                tripleTouchHandler.removeCallbacksAndMessages(null);
                tripleTouchHandler.postDelayed(() -> {
                    touchCount = 0;
                }, 1000);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    synchronized public void stopMonitoringTripleTouchEvent(View view) {
        if(tripleTouchHandler == null) {
            return;
        }

        tripleTouchHandler.removeCallbacksAndMessages(null);
        view.setOnClickListener(null);
        tripleTouchHandler = null;
    }

    public interface Callback {
        void notifyTouchEvent();
        void notifyNoOperation();
        void notifyTripleTouch();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
