/*
 * Button that drops clicks arriving within 300 ms of the last accepted one and passes the rest to
 * a listener kept in a field. The platform listener slot holds the throttling lambda instead.
 */
package jp.cyrador.moveriolink.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class HUButton extends Button {
    private OnClickListener listenerOnClick;
    /**
     * Static, so the 300 ms window is shared by every HUButton in the process: an accepted click
     * on one button also blocks clicks on the others.
     */
    private static long lastClickTimeInMillis = 0;

    public HUButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(view -> {
            // Prevent to click twice in a short time
            long currentTimeMillis = System.currentTimeMillis();
            // Example: after a click is accepted at 1000, a click at 1300 is dropped (1300 is not
            // above 1300) and one at 1301 is accepted. The time is recorded even when no listener
            // is set.
            if (lastClickTimeInMillis + 300 < currentTimeMillis) {
                if (listenerOnClick != null) {
                    listenerOnClick.onClick(view);
                }
                lastClickTimeInMillis = currentTimeMillis;
            }
        });
    }

    /**
     * Only stores the listener, so the throttling listener installed by the constructor stays in
     * place.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listenerOnClick) {
        this.listenerOnClick = listenerOnClick;
    }
}
