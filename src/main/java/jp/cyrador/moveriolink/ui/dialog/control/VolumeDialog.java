/*
 * Shows a volume seek bar and value label driven by a VolumeUseCase. Each user move sends a volume
 * request, and release sends one more and disables the bar until its reply. The use case's
 * onVolumeChanged calls update, which copies its volume into the bar and label and restarts the
 * dismiss timer. A reply that needs release dismisses this dialog and opens the maximum-volume
 * release request dialog. dismiss detaches the listener and cleans up the use case.
 */
package jp.cyrador.moveriolink.ui.dialog.control;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.ui.dialog.AbsHUDialog;
import jp.cyrador.moveriolink.ui.view.HUButton;
import jp.cyrador.moveriolink.ui.view.HUSeekBar;
import jp.cyrador.moveriolink.ui.view.HUTextView;
import jp.cyrador.moveriolink.usecase.dialog.control.VolumeUseCase;
import jp.cyrador.moveriolink.usecase.dialog.manager.DialogDisplayManagerFactory;
import jp.cyrador.moveriolink.utility.DisplayUtils;

public class VolumeDialog extends AbsHUDialog {

	/**
	 * These fields are assigned in inflateView and used by dismiss and the listeners, so
	 * inflateView must run before either.
	 */
	private HUTextView textViewVolume;
	private HUSeekBar seekBar;
	private VolumeUseCase useCase;

	public VolumeDialog(Context context) {
		super(context);
	}
	
	@Override
	protected View inflateView() {
		View view = View.inflate(context, R.layout.dialog_volume, null);
		
		textViewVolume = view.findViewById(R.id.text_view_volume_value);
		
		seekBar = view.findViewById(R.id.seek_bar_volume);

		useCase = new VolumeUseCase();
		useCase.setup(context);
		useCase.setCallback(callback);

		seekBar.setOnSeekBarChangeListener(listenerOnSeekBarChange);
		// The maximum comes from the use case, so progress values sent back stay between 0 and
		// this value.
		seekBar.setMax(useCase.getVolumeMax());

		// 閉じるボタン
		HUButton buttonClose = view.findViewById(R.id.button_close);
		buttonClose.setOnClickListener((v) ->
				DialogDisplayManagerFactory.getInstance().backPreviousDialog());

		// setProgress here reaches onProgressChanged with fromUser false, so it only updates the
		// label and sends no request.
		update();
		
		// Stays disabled until the jack reply, and is enabled only when the request succeeded and
		// the jack is connected.
		seekBar.setEnabled(false);

		// ジャック状態を取得し、結果に応じてシークバーを有効にする
		useCase.getJackStat((isSuccess, isConnected) ->
				seekBar.setEnabled(isSuccess && isConnected));
		
		return view;
	}

	@Override
	protected WindowManager.LayoutParams adjustLayoutParams(int orientation) {
		WindowManager.LayoutParams params = generateDefaultLayoutParams();
		
		if(orientation == Configuration.ORIENTATION_PORTRAIT){ //縦持ちの場合
			params.width = DisplayUtils.getPercentWidth(context, 1.0f);
		}
		else{ //横持ち場合
			params.x = 0;
			params.y = DisplayUtils.getRescaledDisplaySize(context, 0.2f);
			params.width = DisplayUtils.getPercentWidth(context, 0.9f);
		}

		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		return params;
	}
	
	@Override
	public void dismiss() {
		// The listener is removed before cleanup, so any progress change during teardown sends no
		// request.
		seekBar.setOnSeekBarChangeListener(null);
		useCase.cleanup(context);
		super.dismiss();
	}
	
	/**
	 * 状態が変化したときの更新処理。
	 */
	private void update() {
		seekBar.setProgress(useCase.getVolume());
		textViewVolume.setText(String.valueOf(useCase.getVolume()));
		
		startDialogDismissTimer();
	}
	
	/**
	 * ボリューム変更を要求する。
	 * 操作が完了した場合は、要求の応答があるまでシークバーを操作できないようにする。
	 * @param rawVolume 未加工ボリューム値
	 * @param isFinishTrackingTouch ボリュームの進捗状態、操作が完了したかどうか
	 */
	private void requestSetVolume(int rawVolume, boolean isFinishTrackingTouch){
		if(isFinishTrackingTouch){
			seekBar.setEnabled(false);
		}
		//ボリューム変更要求
		useCase.requestSetVolume(seekBar.getProgress(), (isDone, isRequiredRelease) -> {
			if(isFinishTrackingTouch){
				// Re-enables only for the release-time request, regardless of isDone; replies to
				// mid-drag requests leave the enabled state alone.
				seekBar.setEnabled(true);
			}
			if(isRequiredRelease){
				// The history type is set before dismiss(), and the release dialog is shown only
				// after this dialog is dismissed.
				setHistoryType(HISTORY_TYPE_ADD_HISTORY);
				dismiss();
				//最大音量、即ち申請が必要な場合の音量が選択された場合
				DialogDisplayManagerFactory.getInstance()
						.showMaxVolumeReleaseRequestNotificationDialog(
								Math.max(rawVolume, seekBar.getProgress()));
			}
		});
	}
	
	//ユーザ操作中は値の変化ごとに、ボタンを離した時は操作完了として音量変更を要求する
	private SeekBar.OnSeekBarChangeListener listenerOnSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			requestSetVolume(seekBar.getProgress(), true);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
			textViewVolume.setText(String.valueOf(progress));
			
			// Programmatic changes, such as update's setProgress, have fromUser false and only
			// refresh the label.
			if(fromUser){
				requestSetVolume(seekBar.getProgress(), false);
			}
		}
	};

	/**
	 * Each volume change reported by the use case runs update on this dialog.
	 */
	private VolumeUseCase.Callback callback = new VolumeUseCase.Callback() {
		@Override
		public void onVolumeChanged() {
			update();
		}
	};
	
}
