/*
 * Shows an HTML guidance page, named by getHTMLFileName, with a settings button that asks the host
 * activity to open the overlay-permission screen. setAction pulses that button while the app
 * cannot draw over other apps and stops the pulse once it can. It reads buttonSettings, so it
 * depends on onCreateView having run first. The host activity gets the request only if it
 * implements Callback.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.activity.DialogTestActivity;

public class GuidanceOverlayFragment extends AbsGuidanceWebViewFragment {

    /**
     * Bound in onCreateView and null until then, so setAction must not run before the view is
     * created.
     */
    private Button buttonSettings;

    /**
     * Implemented by the host activity, which opens the system screen where the
     * draw-over-other-apps permission is granted.
     */
    public interface Callback {
        void onRequestShowOverlayPermissionScreen();
    }

    public GuidanceOverlayFragment() {
        // fragment default constructor
    }

    public static GuidanceOverlayFragment newInstance() {
        Bundle args = new Bundle();
        GuidanceOverlayFragment fragment = new GuidanceOverlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guidance_overlay, container, false);

        buttonSettings = view.findViewById(R.id.buttonSettings);
        // getActivity is read at click time; a detached fragment (null) or a host without Callback
        // fails the instanceof test, and the tap is ignored.
        buttonSettings.setOnClickListener((View v) -> {
            if (getActivity() instanceof Callback) {
                Callback callback = (Callback)getActivity();
                callback.onRequestShowOverlayPermissionScreen();
            }
        });

        new Intent(getContext(), DialogTestActivity.class);

        return view;
    }

    @Override
    protected void setAction() {
        // The getAnimation checks keep repeated setAction calls idempotent: a running pulse is not
        // restarted, and clearing happens only when an animation exists.
        if (Settings.canDrawOverlays(getContext())) {
            if (buttonSettings.getAnimation() != null) {
                buttonSettings.clearAnimation();
            }
        } else {
            if (buttonSettings.getAnimation() == null) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.btn_on_click);
                buttonSettings.startAnimation(animation);
            }
        }
    }

    @Override
    protected String getHTMLFileName() {
        return "index2.html";
    }
}
