/*
 * Base for guidance pages that each show one bundled HTML file in a WebView. Subclasses supply the
 * file name and a setAction hook. On every resume the page is loaded from the app's guidance
 * assets with JavaScript enabled and a LocalizeInterface exposed to the page as localize, and then
 * setAction runs.
 */
package jp.cyrador.moveriolink.ui.fragment.guidance;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.utility.LocalizeInterface;

public abstract class AbsGuidanceWebViewFragment extends Fragment {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guidance, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Runs on each resume, so returning to the fragment reloads the page from the start.
        loadUrl();

    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void loadUrl() {
        final String url = getHTMLFileName();

        View rootView = getView();
        // Nothing is loaded while the fragment has no view.
        if (rootView != null) {
            WebView webView = rootView.findViewById(R.id.webView);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new LocalizeInterface(getResources(),getContext()), "localize");
            // For example, a file name of index3.html resolves to guidance/index3.html inside the
            // app's assets.
            webView.loadUrl("file:///android_asset/guidance/" + url);
            setAction();
        }
    }

    protected abstract String getHTMLFileName();
    protected abstract void setAction();

}
