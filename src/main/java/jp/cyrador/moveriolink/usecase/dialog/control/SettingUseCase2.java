/*
 * Settings variant whose sensor status text starts from the cached calibration level instead of
 * the no-data text, so it shows a value before any sensor query runs.
 */
package jp.cyrador.moveriolink.usecase.dialog.control;

import android.content.Context;

import jp.cyrador.moveriolink.R;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;

public class SettingUseCase2 extends SettingUseCase {

    public SettingUseCase2(Context context) {
        super(context);
        
        IFModelData model = ApplicationData.getInstance().getIFModelData();
        systemStatString = context.getString(R.string.text_no_data);
        sensorStatString = sensorStatToString(context, model.calibrationLvl);
    }

}
