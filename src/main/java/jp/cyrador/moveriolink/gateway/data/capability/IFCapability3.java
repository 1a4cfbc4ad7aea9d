/*
 * Fixed limits for devices detected as Nemo. Brightness limits are the same as IFCapability2 (20,
 * 14, 17) and the name does not depend on locale. Both volume maxima are zero and the re-display
 * list is empty.
 */
package jp.cyrador.moveriolink.gateway.data.capability;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.R;

public class IFCapability3 implements IIFCapability {

	@Override
	public String getDeviceName(Context context) {
		return context.getString(R.string.text_device_name_Nemo);
	}

	@Override
	public List<String> getReDisplayTargetModelNames() {
		return new ArrayList<>();
	}

	@Override
	public int getBrightnessMax() {
		return 20;
	}

	@Override
	public int getBrightnessMaxLimited50() {
		return 14;
	}

	@Override
	public int getBrightnessMaxLimited80() {
		return 17;
	}

	// 音量は設定できません
	@Override
	public int getLimitedVolumeMax() {
		return 0;
	}

	@Override
	public int getVolumeMax() {
		return 0;
	}

}
