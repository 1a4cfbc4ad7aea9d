/*
 * SeekBar that can cap progress below its real maximum. Once setRealMax is given any value other
 * than -1, both setProgress overloads clamp to that value, and the internal change listener pulls
 * larger progress back to it. Events go to a client listener kept in a field, so callers never
 * replace the internal listener that enforces the cap.
 */
package jp.cyrador.moveriolink.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

@SuppressLint("AppCompatCustomView")
public class HUSeekBar extends SeekBar {
    private OnSeekBarChangeListener listenerOnSeekBarChange;
    /**
     * -1 means no cap; any other value is the highest progress allowed.
     */
    private int realMax = -1;
    /**
     * Set with realMax. It is false while the super constructor applies the layout's initial
     * progress, before realMax's initial value is in place.
     */
    private boolean capped;

    public HUSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super because the override below only records the client listener.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: with realMax 50, a drag to 80 calls setProgress(50) and returns, so the
                // 80 event is never forwarded. The client is told only about the clamped change
                // that setProgress produces.
                if (realMax != -1) {
                    // ProgressがMAX値(realMax)を超えないようユーザ入力を振り替える
                    if (progress > realMax) {
                        setProgress(realMax);
                        return;
                    }
                }

                // Progress at or below the cap, or any progress when no cap is set, is forwarded
                // unchanged.
                if (listenerOnSeekBarChange != null) {
                    listenerOnSeekBarChange.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listenerOnSeekBarChange != null) {
                    listenerOnSeekBarChange.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listenerOnSeekBarChange != null) {
                    listenerOnSeekBarChange.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listenerOnSeekBarChange) {
        this.listenerOnSeekBarChange = listenerOnSeekBarChange;
    }

    /**
     * Before setRealMax turns capping on, values pass straight through. After that, for example,
     * setProgress(70) with realMax 50 stores 50.
     */
    @Override
    public synchronized void setProgress(int progress) {
        if (!capped) {
            super.setProgress(progress);
            return;
        }

        // ProgressがMAX値(realMax)を超えないようユーザ入力を振り替える
        super.setProgress(Math.min(progress, realMax));
    }

    /**
     * Same clamping as the one-argument overload, keeping the animate flag.
     */
    @Override
    public void setProgress(int progress, boolean animate) {
        if (!capped) {
            super.setProgress(progress, animate);
            return;
        }

        // ProgressがMAX値(realMax)を超えないようユーザ入力を振り替える
        super.setProgress(Math.min(progress, realMax), animate);
    }

    /**
     * 疑似MAX値
     */
    public void setRealMax(int max) {
        // Passing -1 turns clamping off; any other value, including 0, turns it on. Progress
        // already above the new cap is not lowered until the next progress change.
        realMax = max;
        capped = max != -1;
    }
}
