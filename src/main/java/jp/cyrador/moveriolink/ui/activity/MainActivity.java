/*
 * Shows guidance pages that lead to starting MainService as a foreground service, and license
 * pages from the options menu. The first page comes from an intent extra: the permission-error
 * reason opens page 2, anything else page 0. The shouldFinish flag makes the activity finish
 * whenever it pauses. The one exception is while it has opened the system overlay-permission
 * screen.
 */
package jp.cyrador.moveriolink.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.IFAndHostSelectDebugDialog;
import jp.cyrador.moveriolink.ui.fragment.guidance.GuidanceControlFragment;
import jp.cyrador.moveriolink.ui.fragment.license.LicenseFragment;
import jp.cyrador.moveriolink.usecase.service.MainService;
import jp.cyrador.moveriolink.utility.LogUtils;

/**
 * MainServiceを起動するきっかけとなるActivity
 */
public class MainActivity extends AppCompatActivity implements GuidanceControlFragment.Callback, IFAndHostSelectDebugDialog.Callback {
	/** ガイダンス表示の理由 */
	public static final String INTENT_NAME_REASON	="REASON_FOR_DISPLAY_GUIDANCE";
	/** 権限エラーにより起動された場合 */
	public static final int INTENT_REASON_PERMISSION_ERROR	= 1;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidance);
		LogUtils.d("onCreate");
		// A missing extra yields 0, which getGuidancePage maps to page 0.
		final int reason = getIntent().getIntExtra(INTENT_NAME_REASON, 0);
		replaceFragment(GuidanceControlFragment.newInstance( getGuidancePage(reason) ), null, false);

		showSnackBarForDebug();
	}


	/**
	 * Set to true on every resume and cleared only by onRequestShowOverlayPermissionScreen. So
	 * only the pause right after that request leaves the activity alive.
	 */
	private boolean shouldFinish;
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		shouldFinish = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving for any other screen, such as Home or another app, finishes the activity.
		if(shouldFinish){
			finish();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The four license items share one path. The inner switch maps the item id to a
		// LicenseFragment page type, with open-source as the fallback.
		case R.id.menu_software_license:
		case R.id.menu_privacy_statement:
		case R.id.menu_open_source_license:
		case R.id.menu_app_version:
			LogUtils.d("clicked menu = " + item.getTitle());
			int page;
			switch (item.getItemId()) {
			default:
			case R.id.menu_open_source_license:
				page = LicenseFragment.TYPE_OPEN_SOURCE;
				break;
			case R.id.menu_software_license:
				page = LicenseFragment.TYPE_SOFTWARE_LICENSE;
				break;
			case R.id.menu_privacy_statement:
				page = LicenseFragment.TYPE_PRIVACY_STATEMENT;
				break;
			case R.id.menu_app_version:
				page = LicenseFragment.TYPE_APP_VERSION;
				break;
			}
			// An existing fragment tagged "license" is reloaded in place, so repeated menu picks
			// do not stack copies. Otherwise a new one is pushed on the back stack, and Back
			// returns to the guidance page.
			final Fragment f = getSupportFragmentManager().findFragmentByTag("license");
			if (f != null) {
				((LicenseFragment)f).loadContents(page); // シングルインスタンス用
			} else {
				replaceFragment(LicenseFragment.newInstance(page), "license", true);
			}
			result = true;
			break;
		default:
			// Any other item goes to the superclass handler.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * 表示させるFragmentを切り替える処理を行う。<br>
	 *
	 * @param fragment 表示されるFragment
	 * @param tag tag
	 * @param addToStack undoスタック
	 */
	private void replaceFragment(Fragment fragment, String tag, boolean addToStack) {
		final FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		tr.replace(R.id.container, fragment, tag);
		if (addToStack) {
			tr.addToBackStack(null);
		}
		tr.commit();
	}

	// ---------------------
	// GuidanceControlFragment.Callback
	// ---------------------
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doStartService() {
		final Intent intent = new Intent(this, MainService.class);
		// ContextCompat.startForegroundService uses the foreground start call on Android versions
		// that need it. The activity then finishes, leaving the service running.
		ContextCompat.startForegroundService(this, intent);
		finish();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRequestShowOverlayPermissionScreen() {
		shouldFinish = false;
		final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		// The package: URI opens the overlay-permission screen on this app's own entry.
		intent.setData(Uri.parse("package:" + getPackageName()));
		// No result handler is shown. When the user returns, onResume sets shouldFinish to true
		// again.
		startActivityForResult(intent, 0);
	}

	private int getGuidancePage(int reason) {
		// For example, reason 1 from MainServiceLaunchFailedActivity gives page 2; 0 or any other
		// number gives page 0.
		return (reason == INTENT_REASON_PERMISSION_ERROR)
				? 2
				: 0;
	}


	// ---------------------
	// debug ---
	// ---------------------
	private void showDialogForDebug() {
	}
	private void showSnackBarForDebug() {
	}
	private void onDebugSnackBarClick(View view) {
		showDialogForDebug();
	}
}
