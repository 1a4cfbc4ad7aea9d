/*
 * Fixed limits for devices detected as 3CIF. Brightness tops out at 20, capped at 14 or 17 under
 * the 50 and 80 temperature modes. Volume goes up to 33, but only 20 when limited, and the
 * re-display model list is empty.
 */
package jp.cyrador.moveriolink.gateway.data.capability;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.R;

public class IFCapability2 implements IIFCapability {

	@Override
	public String getDeviceName(Context context) {
		return context.getString(R.string.text_device_name_30C);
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

	@Override
	public int getLimitedVolumeMax() {
		return 20;
	}

	@Override
	public int getVolumeMax() {
		return 33;
	}
}
