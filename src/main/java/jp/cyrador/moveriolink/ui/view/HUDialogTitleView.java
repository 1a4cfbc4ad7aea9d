/*
 * Dialog title bar that inflates its layout into itself, then reads two styleable attributes: a
 * flag that picks the error or normal icon, and the title text. setTitle replaces the text
 * afterwards.
 */
package jp.cyrador.moveriolink.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.cyrador.moveriolink.R;

public class HUDialogTitleView extends LinearLayout {
    public HUDialogTitleView(Context context, AttributeSet attrs) {

        super(context, attrs);
        inflate(context, R.layout.view_dialog_title, this);
        // Attributes are read by position, so the order of the HUDialogTitleView styleable entries
        // must keep the title at 0 and the error flag at 1.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HUDialogTitleView);
        // index 1: エラー表示フラグ
        boolean isError = attributes.getBoolean(1, false);
        ImageView iconView = this.findViewById(R.id.imageViewIcon);
        if (isError) {
            iconView.setImageResource(R.mipmap.moverio_err);
        } else {
            iconView.setImageResource(R.mipmap.moverio_moverio);
        }
        // index 0: タイトル文字列
        String titleText = attributes.getString(0);
        TextView textViewTitle = this.findViewById(R.id.textViewTitle);
        textViewTitle.setText(titleText);
        // Recycling hands the TypedArray back to the system, so it must not be read after this
        // line.
        attributes.recycle();
    }

    public void setTitle(String title) {
        // Looks the view up on every call instead of keeping a reference.
        TextView textViewTitle = this.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
    }
}
