/*
 * Guidance page whose HTML file depends on the host: index1_1.html when HostJudgeUtils.isAlice
 * returns true, and index1.html otherwise.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.os.Bundle;

import jp.cyrador.moveriolink.utility.HostJudgeUtils;

public class GuidanceContentsFragment extends AbsGuidanceWebViewFragment{

    public static GuidanceContentsFragment newInstance() {
        final Bundle args = new Bundle();
        final GuidanceContentsFragment instance = new GuidanceContentsFragment();
        instance.setArguments(args);

        return instance;
    }

    @Override
    protected String getHTMLFileName() {
        // Checked on every load, since loadUrl asks for the file name again on each resume.
        if(HostJudgeUtils.isAlice(getContext())) {
            return "index1_1.html";
        } else {
            return "index1.html";
        }
    }

    @Override
    protected void setAction() {

    }
}
