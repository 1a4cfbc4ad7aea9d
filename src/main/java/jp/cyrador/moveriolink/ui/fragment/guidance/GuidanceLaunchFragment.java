/*
 * Guidance page backed by index3.html, with an empty setAction hook.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.os.Bundle;

public class GuidanceLaunchFragment extends AbsGuidanceWebViewFragment{

    /**
     * Returns a new page carrying an empty argument bundle.
     */
    public static GuidanceLaunchFragment newInstance() {
        final Bundle args = new Bundle();
        final GuidanceLaunchFragment instance = new GuidanceLaunchFragment();
        instance.setArguments(args);

        return instance;
    }



    @Override
    protected String getHTMLFileName() {
        return "index3.html";
    }

    @Override
    protected void setAction() {

    }


}
