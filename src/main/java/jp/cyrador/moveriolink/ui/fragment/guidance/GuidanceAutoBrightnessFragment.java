/*
 * Guidance page backed by index9.html, with an empty setAction hook.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.os.Bundle;

public class GuidanceAutoBrightnessFragment extends AbsGuidanceWebViewFragment{

    /**
     * Creates the page with an empty argument bundle; it reads no arguments.
     */
    public static GuidanceAutoBrightnessFragment newInstance() {
        final Bundle args = new Bundle();
        final GuidanceAutoBrightnessFragment instance = new GuidanceAutoBrightnessFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    protected String getHTMLFileName() {
        return  "index9.html";
    }

    @Override
    protected void setAction() {

    }
}
