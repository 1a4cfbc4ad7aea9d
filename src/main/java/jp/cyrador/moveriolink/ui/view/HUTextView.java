/*
 * TextView subclass that adds nothing beyond the two-argument constructor used when a layout is
 * inflated from XML.
 */
package jp.cyrador.moveriolink.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class HUTextView extends TextView {
    public HUTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
