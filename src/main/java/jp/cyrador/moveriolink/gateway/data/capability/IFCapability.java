/*
 * Fixed limits for devices that match neither the 3CIF nor the Nemo check. Brightness tops out at
 * 20, or at 10 and 16 under the two temperature limits. Volume tops out at 27, limited or not.
 */
package jp.cyrador.moveriolink.gateway.data.capability;

import android.content.Context;

import java.util.Locale;

import jp.cyrador.moveriolink.R;

public class IFCapability implements IIFCapability {

	@Override
	public String getDeviceName(Context context) {
		// Only the Japanese language code "ja" picks the _ja name resource; every other locale
		// gets _en.
		return "ja".equals(Locale.getDefault().getLanguage()) ? context.getString(R.string.text_device_name_30E_ja) : context.getString(R.string.text_device_name_30E_en);
	}

	@Override
	public int getBrightnessMax() {
		return 20;
	}

	@Override
	public int getBrightnessMaxLimited50() {
		return 10;
	}

	@Override
	public int getBrightnessMaxLimited80() {
		return 16;
	}

	@Override
	public int getLimitedVolumeMax() {
		return 27;
	}

	@Override
	public int getVolumeMax() {
		return 27;
	}
}
