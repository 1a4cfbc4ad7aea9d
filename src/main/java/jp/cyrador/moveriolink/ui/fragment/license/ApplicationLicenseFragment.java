/*
 * Shows the license consent screen and turns each of its four buttons into one call on the host
 * activity. The calls are show the software license agreement, show the privacy statement, agree,
 * and disagree. The fragment keeps no state of its own. What is shown next, and what agreeing or
 * disagreeing leads to, is decided by the activity, and it gets these calls only if it implements
 * Callback.
 */
package jp.cyrador.moveriolink.ui.fragment.license;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.cyrador.moveriolink.R;

public class ApplicationLicenseFragment extends Fragment {

    /**
     * Contract for the host activity: the two request methods ask for a document to be shown, and
     * onAgree and onDisagree report the user's answer.
     */
    public interface Callback {

        void requestSoftwareLicenseAgreement();

        void requestShowPrivacyStatement();

        void onAgree();
        void onDisagree();
    }

    public ApplicationLicenseFragment() {
        // fragment default constructor
    }

    public static ApplicationLicenseFragment newInstance() {
        Bundle args = new Bundle();
        ApplicationLicenseFragment fragment = new ApplicationLicenseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_application_license, container, false);

        // A single local is reused for all four buttons; each listener is attached before the
        // variable is reassigned, so every button keeps its own listener.
        Button button = view.findViewById(R.id.button_software_license_agreement);
        button.setOnClickListener(v -> {
            // The activity is looked up on each tap rather than captured. When the fragment is
            // detached, getActivity returns null, which fails instanceof, so nothing is called.
            FragmentActivity activity = getActivity();
            if (activity instanceof Callback) {
                Callback callback = (Callback)activity;
                callback.requestSoftwareLicenseAgreement();
            }
        });

        button = view.findViewById(R.id.button_privacy_statement);
        button.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity instanceof Callback) {
                Callback callback = (Callback)activity;
                callback.requestShowPrivacyStatement();
            }
        });

        button = view.findViewById(R.id.button_agree);
        button.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity instanceof Callback) {
                Callback callback = (Callback)activity;
                callback.onAgree();
            }
        });

        button = view.findViewById(R.id.button_disagree);
        button.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity instanceof Callback) {
                Callback callback = (Callback)activity;
                callback.onDisagree();
            }
        });

        return view;
    }
}
