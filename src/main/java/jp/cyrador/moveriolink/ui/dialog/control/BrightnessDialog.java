/*
 * Overlay panel with a seek bar for display brightness, backed by a BrightnessUseCase that is
 * created in inflateView and cleaned up in dismiss. Dragging sends brightness requests, with a
 * final one on release. Use-case callbacks call update, which reloads max, real max, value and
 * title and restarts the dismiss timer. In the pro variant the panel also launches
 * BrightnessActivity, lets the volume keys step brightness by one, and returns to the previous
 * dialog when it loses window focus.
 */
package jp.cyrador.moveriolink.ui.dialog.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.SeekBar;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.ui.activity.BrightnessActivity;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.view.HUButton;
import jp.cyrador.moveriolink.ui.view.HUDialogTitleView;
import jp.cyrador.moveriolink.ui.view.HUSeekBar;
import jp.cyrador.moveriolink.ui.view.HUTextView;
import jp.cyrador.moveriolink.usecase.dialog.control.BrightnessUseCase;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.utility.ApplicationTypeJudgeUtils;
import jp.cyrador.moveriolink.utility.DisplayUtils;
import jp.cyrador.moveriolink.utility.LogUtils;

public class BrightnessDialog extends AbsHUDialog
{
    private BrightnessUseCase useCase;
    private HUTextView textViewBrightness;
    private HUDialogTitleView titleView;
    private HUSeekBar seekBar;

    private SeekBar.OnSeekBarChangeListener listenerOnSeekBarChange = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // The label follows every progress change, including programmatic ones from update.
            // Only drags by the user go on to request a brightness change.
            textViewBrightness.setText(String.valueOf(progress));

            if (!fromUser)
            {
                return;
            }

            requestSetBrightness(progress, false);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            int nextProgress = seekBar.getProgress();
            // Release sends the final value with lastChange true, which disables the seek bar
            // until the use case answers.
            requestSetBrightness(nextProgress, true);
        }
    };

    /**
     * Both notifications refresh the whole panel, so a new maximum is applied before the current
     * value is set again.
     */
    private BrightnessUseCase.Callback callback = new BrightnessUseCase.Callback()
    {
        @Override
        public void onBrightnessChanged()
        {
            update();
        }

        @Override
        public void onBrightnessMaxChanged()
        {
            update();
        }
    };


    public BrightnessDialog(Context context)
    {
        super(context);
    }

    @Override
    protected View inflateView()
    {
        View inflatedView = View.inflate(context, R.layout.dialog_brightness, null);

        titleView = inflatedView.findViewById(R.id.image_view_icon);
        textViewBrightness = inflatedView.findViewById(R.id.text_view_brightness_value);
        seekBar = inflatedView.findViewById(R.id.seek_bar_brightness);
        setVolumeKeyBrightnessControl(inflatedView);

        useCase = new BrightnessUseCase();
        useCase.setup(context);

        useCase.setCallback(callback);

        seekBar.setOnSeekBarChangeListener(listenerOnSeekBarChange);

        HUButton closeButton = inflatedView.findViewById(R.id.button_close);
        closeButton.setOnClickListener((view) -> {
            // Hands navigation to the manager's backPreviousDialog instead of calling dismiss
            // directly.
            DialogDisplayManagerFactory.getInstance().backPreviousDialog();
        });

        // The timer restart inside update already runs here, because showDialog creates the
        // handler before it calls inflateView.
        update();

        if (ApplicationTypeJudgeUtils.isPro(context))
        {
            // set activity
            Intent intent = new Intent(context, BrightnessActivity.class);
            // startActivity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        return inflatedView;
    }

    @Override
    protected WindowManager.LayoutParams adjustLayoutParams(int screenOrientation)
    {
        WindowManager.LayoutParams windowLayoutParams = generateDefaultLayoutParams();

        // Portrait spans the full screen width. Landscape uses 90 % of the width and is shifted
        // down by a rescaled 0.2 offset. In both cases CENTER replaces the base right-edge
        // gravity, so x and y are offsets from the centre.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            windowLayoutParams.width = DisplayUtils.getPercentWidth(context, 1.0f);
        }
        else
        {
            windowLayoutParams.x = 0;
            windowLayoutParams.y = DisplayUtils.getRescaledDisplaySize(context, 0.2f);
            windowLayoutParams.width = DisplayUtils.getPercentWidth(context, 90 / 100f);
        }
        windowLayoutParams.gravity = Gravity.CENTER;
        return windowLayoutParams;
    }

    @Override
    public void dismiss()
    {
        // The listener is detached before cleanup so that progress changes during teardown send no
        // requests. Both fields are set only in inflateView, so dismiss expects a prior successful
        // show.
        seekBar.setOnSeekBarChangeListener(null);
        useCase.cleanup(context);

        super.dismiss();
    }

    private void update()
    {
        // setMax runs before setProgress because SeekBar clamps progress to the current max. For
        // example, a value of 80 with an old max of 50 would show as 50.
        seekBar.setMax(useCase.getBrightnessMax());
        seekBar.setRealMax(useCase.getBrightnessRealMax());
        seekBar.setProgress(useCase.getBrightness());
        textViewBrightness.setText(String.valueOf(useCase.getBrightness()));
        titleView.setTitle(useCase.getTitle(context));

        // Every refresh restarts the auto-dismiss countdown, including refreshes triggered by
        // use-case callbacks.
        startDialogDismissTimer();
    }

    private void requestSetBrightness(int brightness, boolean lastChange)
    {
        if (lastChange)
        {
            this.seekBar.setEnabled(false);
        }

        // Runs for every drag step and key press, so auto brightness is switched off before each
        // request, not just the first.
        useCase.disableAutoBrightness();
        useCase.requestSetBrightness(brightness, isSuccess -> {
            // Only a final change re-enables the seek bar in the result callback, whatever
            // isSuccess is.
            if (lastChange)
            {
                this.seekBar.setEnabled(true);
            }
        });
    }

    private void setVolumeKeyBrightnessControl(View aView)
    {
        // bind for Key down for pro
        if (ApplicationTypeJudgeUtils.isPro(context))
        {
            // Losing window focus sends the manager back to the previous dialog.
            aView.getViewTreeObserver()
                    .addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener()
                    {
                        @Override
                        public void onWindowFocusChanged(boolean hasFocus)
                        {
                            if (!hasFocus)
                            {
                                DialogDisplayManagerFactory
                                        .getInstance()
                                        .backPreviousDialog();

                            }
                        }
                    });

            // The view has to be focusable and focused to receive key events through its
            // OnKeyListener.
            aView.setFocusable(true);
            aView.setFocusableInTouchMode(true);
            aView.requestFocus();

            aView.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Steps from the value stored in ApplicationData, not from the seek bar. With
                    // a stored 10, volume up requests 11 and volume down requests 9.
                    int currentBrightness = ApplicationData.
                                                    getInstance()
                                                    .getIFModelData().brightness;

                    // Key-up is not consumed. A held key sends repeated ACTION_DOWN events, so
                    // each repeat steps once more.
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                    {
                        return false;
                    }

                    // key code is volume up/down
                    int sleepTime = 50;
                    // After each step the handler waits 50 ms and then calls update to reload the
                    // panel from the use case. Returning true consumes the volume key.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            requestSetBrightness(currentBrightness + 1, true);
                            try
                            {
                                Thread.sleep(sleepTime);
                            }
                            catch (InterruptedException e)
                            {
                                LogUtils.e(e);
                                // Restores the interrupt flag that was cleared by catching the
                                // exception.
                                Thread.currentThread().interrupt();
                            }
                            update();
                            return true;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            requestSetBrightness(currentBrightness - 1, true);
                            try
                            {
                                Thread.sleep(sleepTime);
                            }
                            catch (InterruptedException e)
                            {
                                LogUtils.e(e);
                                Thread.currentThread().interrupt();
                            }
                            update();
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }
    }
}
