/*
 * Guidance page backed by mobile_use_warning.html; it comes first in GuidanceControlFragment's
 * left-to-right order and has an empty setAction hook.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.os.Bundle;

public class GuidanceMobileUseWarningFragment extends AbsGuidanceWebViewFragment{

    /**
     * Creates the page with an empty argument bundle.
     */
    public static GuidanceMobileUseWarningFragment newInstance() {
        final Bundle args = new Bundle();
        final GuidanceMobileUseWarningFragment instance = new GuidanceMobileUseWarningFragment();
        instance.setArguments(args);

        return instance;
    }



    @Override
    protected String getHTMLFileName() {
        return "mobile_use_warning.html";
    }

    @Override
    protected void setAction() {

    }


}
