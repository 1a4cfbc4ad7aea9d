/*
 * ImageView subclass that adds nothing beyond the two-argument constructor used when a layout is
 * inflated from XML.
 */
package jp.cyrador.moveriolink.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class HUImageView extends ImageView {
    public HUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
