/*
 * Contract for views that pass the touch events they dispatch to one registered listener.
 */
package jp.cyrador.moveriolink.ui.view;

import android.view.MotionEvent;

public interface DispatchTouchListener {
    void setOnDispatchTouchListener(OnDispatchTouchListener listener);

    interface OnDispatchTouchListener {
        void onDispatch(MotionEvent ev);
    }
}
