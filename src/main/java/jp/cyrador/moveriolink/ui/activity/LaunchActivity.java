/*
 * Holds the app behind a terms-of-use agreement. onCreate reads a stored flag: if it is set, it
 * hands off to IFBoxJudgeUtils.startServiceOrMainActivity and finishes. Otherwise it shows
 * ApplicationLicenseFragment. That fragment's callbacks open the software-license or privacy page
 * on the back stack, record agreement, or close the activity.
 */
package jp.cyrador.moveriolink.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.dao.PreferenceAccessor;
import jp.cyrador.moveriolink.ui.fragment.license.ApplicationLicenseFragment;
import jp.cyrador.moveriolink.ui.fragment.license.LicenseFragment;
import jp.cyrador.moveriolink.utility.IFBoxJudgeUtils;
import jp.cyrador.moveriolink.utility.LogUtils;

/**
 * アプリケーションがユーザにより起動された際に１度だけ表示される画面
 */
public class LaunchActivity extends AppCompatActivity implements ApplicationLicenseFragment.Callback {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		LogUtils.d("onCreate");
		setTitle(R.string.text_term_of_use);
		handleDisplay();
	}

	/*
	 * このアクティビティが保持するべき画面を表示する。
	 */
	private void handleDisplay() {
		// The flag is read from preferences on every creation, so the agreement screen appears
		// until onAgree stores true.
		if (PreferenceAccessor.isTermOfUseAgreed(this)) {
			LogUtils.d("all license agreed");
			IFBoxJudgeUtils.startServiceOrMainActivity(this);
			finish();
		} else {
			LogUtils.d("show application license fragment");
			replaceFragment(ApplicationLicenseFragment.newInstance(), false);
		}
	}

	/**
	 * handleDisplay adds the first fragment without the back stack. The pages opened from it pass
	 * true, so Back returns to the agreement screen.
	 */
	private void replaceFragment(Fragment fragment, boolean addToStack) {
		final FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		tr.replace(R.id.container, fragment, null);
		if (addToStack) {
			tr.addToBackStack(null);
		}
		tr.commit();
	}

	// ----------------------------------
	//  ApplicationLicenseFragment.Callback
	// ----------------------------------
	@Override
	public void requestSoftwareLicenseAgreement() {
		replaceFragment( LicenseFragment.newInstance(LicenseFragment.TYPE_SOFTWARE_LICENSE), true);
	}

	@Override
	public void requestShowPrivacyStatement() {
		replaceFragment( LicenseFragment.newInstance(LicenseFragment.TYPE_PRIVACY_STATEMENT), true);
	}

	@Override
	public void onAgree() {
		LogUtils.m();
		// The flag is stored before MainActivity starts, so any later launch takes handleDisplay's
		// agreed branch.
		PreferenceAccessor.setTermOfUseAgreed(this, true);

		// enable UsbDeviceHandlingActivity2
		PackageManager pm = getPackageManager();
		ComponentName cn = new ComponentName(this, UsbDeviceHandlingActivity2.class);
		// The component is enabled only when it is not already in the enabled state. DONT_KILL_APP
		// keeps this process alive through the change.
		if (pm.getComponentEnabledSetting(cn) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			LogUtils.d("set " + cn + " enable");
			pm.setComponentEnabledSetting(
					cn,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		}

		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void onDisagree() {
		LogUtils.m();
		// Disagreeing stores nothing, so the next launch shows the agreement again.
		finish();
	}
}
