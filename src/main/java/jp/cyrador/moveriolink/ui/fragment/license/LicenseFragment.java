/*
 * Shows one of four bundled documents in a WebView, picked by an int type: the open-source license
 * list, the software license, the privacy statement, or the app version page. The type is read
 * from the "type" argument and loaded in onActivityCreated, once the view exists. loadContents
 * switches the document later and writes the new type back into the arguments. That way a
 * re-created fragment shows the same document. A JavaScript bridge named localize is attached to
 * the WebView before any page loads.
 */
package jp.cyrador.moveriolink.ui.fragment.license;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Locale;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.utility.LocalizeInterface;

public class LicenseFragment extends Fragment {
    /**
     * Values stored under the "type" argument; a value outside 1 to 4 loads nothing and leaves the
     * WebView blank.
     */
    public static final int TYPE_OPEN_SOURCE = 1;
    public static final int TYPE_SOFTWARE_LICENSE = 2;
    public static final int TYPE_PRIVACY_STATEMENT = 3;
    public static final int TYPE_APP_VERSION = 4;

    private WebView webView;

    public LicenseFragment() {
        // fragment default constructor
    }

    public static LicenseFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        LicenseFragment fragment = new LicenseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int type;
        // With no arguments the open-source license list is shown by default.
        if (null == getArguments()) {
            type = TYPE_OPEN_SOURCE;
        } else {
            type = getArguments().getInt("type");
        }

        webView = getView().findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Added before the first loadUrl because a JavaScript interface becomes visible to pages
        // only from the next load onward.
        webView.addJavascriptInterface(new LocalizeInterface(getResources(), getContext()), "localize");

        loadContentsInternal(type);
    }

    public void loadContents(int type) {
        // Returns early when the requested type equals the stored one: stored 2 and request 2
        // means no reload. Without arguments there is nothing to compare, so every call loads.
        if (null != getArguments()) {
            int newType = getArguments().getInt("type");
            if (type == newType) {
                return;
            }
            getArguments().putInt("type", type);
        }
        loadContentsInternal(type);
    }

    private void loadContentsInternal(int type) {
        // Before the view exists, webView is unset and the call is dropped. onActivityCreated
        // later loads the type that loadContents stored.
        if (null == getView()) {
            return;
        }

        if (type == TYPE_OPEN_SOURCE) {
            webView.loadUrl("file:///android_asset/licenses.html");
        } else if (type == TYPE_SOFTWARE_LICENSE) {
            String language = Locale.getDefault().getLanguage();
            // The software license uses the Chinese file for any "zh" language, ignoring case. The
            // privacy statement uses Japanese only for exactly "ja" and English for every other
            // language.
            if ("zh".equalsIgnoreCase(language)) {
                webView.loadUrl("file:///android_asset/application/software_license_zh.txt");
            } else {
                webView.loadUrl("file:///android_asset/application/software_license.txt");
            }
        } else if (type == TYPE_PRIVACY_STATEMENT) {
            String language = Locale.getDefault().getLanguage();
            if ("ja".equals(language)) {
                webView.loadUrl("file:///android_asset/application/ja/privacy.txt");
            } else {
                webView.loadUrl("file:///android_asset/application/en/privacy.txt");
            }
        } else if (type == TYPE_APP_VERSION) {
            webView.loadUrl("file:///android_asset/appversion.html");
        }

    }
}
