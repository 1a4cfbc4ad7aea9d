/*
 * Guidance page with no button actions that picks its HTML by device: index4_2.html when
 * Build.MODEL is in IFCapability2's redisplay list, otherwise index4_1.html when
 * HostJudgeUtils.isAlice holds, otherwise index4.html.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.os.Build;
import android.os.Bundle;

import jp.cyrador.moveriolink.gateway.data.capability.IFCapability2;
import jp.cyrador.moveriolink.utility.HostJudgeUtils;

public class GuidanceStandardUseFragment extends AbsGuidanceWebViewFragment {

    public GuidanceStandardUseFragment() {
        // fragment default constructor.
    }

    public static GuidanceStandardUseFragment newInstance() {
        Bundle args = new Bundle();
        GuidanceStandardUseFragment fragment = new GuidanceStandardUseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setAction() {
        // Non-use
    }

    @Override
    protected String getHTMLFileName() {
        IFCapability2 ifCapability2 = new IFCapability2();
        // The model list is checked first, so a listed model gets index4_2.html even when isAlice
        // would also be true.
        if (ifCapability2.getReDisplayTargetModelNames().contains(Build.MODEL)) {
            return "index4_2.html";
        } else if (HostJudgeUtils.isAlice(getContext())) {
            return "index4_1.html";
        } else {
            return "index4.html";
        }
    }
}
