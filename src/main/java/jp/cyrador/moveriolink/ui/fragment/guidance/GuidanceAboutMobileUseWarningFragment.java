/*
 * Guidance page that shows index7.html and needs no extra setup after the page is loaded.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.os.Bundle;

public class GuidanceAboutMobileUseWarningFragment extends AbsGuidanceWebViewFragment{

    /**
     * Builds an instance with an empty argument bundle; the page reads no arguments.
     */
    public static GuidanceAboutMobileUseWarningFragment newInstance() {
        final Bundle args = new Bundle();
        final GuidanceAboutMobileUseWarningFragment instance = new GuidanceAboutMobileUseWarningFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    protected String getHTMLFileName() {
        return  "index7.html";
    }

    @Override
    protected void setAction() {

    }
}
