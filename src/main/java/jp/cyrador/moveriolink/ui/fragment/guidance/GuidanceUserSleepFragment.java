/*
 * Guidance page fragment with no button actions whose page is always index8.html.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.os.Bundle;

public class GuidanceUserSleepFragment extends AbsGuidanceWebViewFragment {

    public GuidanceUserSleepFragment() {
        // fragment default constructor.
    }

    public static GuidanceUserSleepFragment newInstance() {
        Bundle args = new Bundle();
        GuidanceUserSleepFragment fragment = new GuidanceUserSleepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty: this page needs no per-display action from the base class hook.
     */
    @Override
    protected void setAction() {
        // Non-use
    }

    @Override
    protected String getHTMLFileName() {
        return  "index8.html";
    }
}
