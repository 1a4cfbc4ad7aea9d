/*
 * Guidance page backed by index6.html; it needs no arguments, and its setAction hook does nothing.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.os.Bundle;

public class GuidanceDisplayOffFragment extends AbsGuidanceWebViewFragment {

    /**
     * The argument bundle is set but left empty.
     */
    public static GuidanceDisplayOffFragment newInstance() {
        final Bundle args = new Bundle();
        final GuidanceDisplayOffFragment instance = new GuidanceDisplayOffFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    protected String getHTMLFileName() {
        return "index6.html";
    }

    @Override
    protected void setAction() {

    }
}
