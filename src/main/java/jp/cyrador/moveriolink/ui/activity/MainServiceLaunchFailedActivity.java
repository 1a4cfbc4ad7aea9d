/*
 * Shows a launch-failure notice that Back cannot dismiss and that finishes whenever it is paused.
 * FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it. The OK button
 * opens MainActivity with the permission-error reason, which shows guidance page 2.
 */
package jp.cyrador.moveriolink.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.Button;

import jp.cyrador.moveriolink.R;

public class MainServiceLaunchFailedActivity extends Activity {


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_launch_failed);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		// ボタン押下でガイダンス画面を開く
		final Button okBt = findViewById(R.id.buttonOK);
		okBt.setOnClickListener(view ->
		{
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(MainActivity.INTENT_NAME_REASON, MainActivity.INTENT_REASON_PERMISSION_ERROR);
			startActivity(intent);
		});
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Opening MainActivity from OK pauses this activity, so the same tap also closes this
		// notice.
		finish();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		// 戻る操作による終了を無効化
	}

}
