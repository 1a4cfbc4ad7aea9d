/*
 * Switch subclass that adds only the constructor used for layout inflation.
 */
package jp.cyrador.moveriolink.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class HUSwitch extends Switch {
    public HUSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
