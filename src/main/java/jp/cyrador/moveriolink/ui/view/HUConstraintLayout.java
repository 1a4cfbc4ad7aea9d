/*
 * ConstraintLayout that shows each incoming touch event to an optional observer and then
 * dispatches it normally. The observer cannot consume the event or change the result.
 */
package jp.cyrador.moveriolink.ui.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HUConstraintLayout extends ConstraintLayout implements DispatchTouchListener {
    private OnDispatchTouchListener listenerOnDispatchTouch;

    public HUConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the layout's own dispatch, so the observer also sees events the layout would
        // go on to intercept.
        if (listenerOnDispatchTouch != null) {
            listenerOnDispatchTouch.onDispatch(ev);
        }

        // The result comes only from the normal dispatch; the observer's call has no effect on it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnDispatchTouchListener(OnDispatchTouchListener listenerOnDispatchTouch) {
        this.listenerOnDispatchTouch = listenerOnDispatchTouch;
    }
}
