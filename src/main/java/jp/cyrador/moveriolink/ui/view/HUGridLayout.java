/*
 * GridLayout that shows each incoming touch event to an optional observer before its normal
 * dispatch. The observer only watches and does not affect which child handles the event.
 */
package jp.cyrador.moveriolink.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridLayout;

public class HUGridLayout extends GridLayout implements DispatchTouchListener {
    private OnDispatchTouchListener listenerOnDispatchTouch;

    public HUGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called for every event that reaches this layout, before the children or the intercept
        // step see it.
        if (listenerOnDispatchTouch != null) {
            listenerOnDispatchTouch.onDispatch(ev);
        }

        // The returned value comes only from the normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnDispatchTouchListener(OnDispatchTouchListener listenerOnDispatchTouch) {
        this.listenerOnDispatchTouch = listenerOnDispatchTouch;
    }
}
