/*
 * Guidance page backed by index5.html; GuidanceControlFragment includes it only when
 * HostJudgeUtils.isAlice returns false.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.os.Bundle;

public class GuidanceLockFragment extends AbsGuidanceWebViewFragment{

    /**
     * Creates the page with an empty argument bundle.
     */
    public static GuidanceLockFragment newInstance() {
        final Bundle args = new Bundle();
        final GuidanceLockFragment instance = new GuidanceLockFragment();
        instance.setArguments(args);

        return instance;
    }



    @Override
    protected String getHTMLFileName() {
        return "index5.html";
    }

    @Override
    protected void setAction() {

    }


}
