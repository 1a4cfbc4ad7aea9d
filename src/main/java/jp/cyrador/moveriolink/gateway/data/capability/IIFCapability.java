/*
 * Per-device constants; ApplicationData picks one implementation each time it is created. Each
 * implementation here returns fixed values. Only getReDisplayTargetModelNames has a default, which
 * builds a new empty list on each call.
 */
package jp.cyrador.moveriolink.gateway.data.capability;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * デバイスの仕様を定義したInterface、デバイスにとって固定値の機能を定義すします。
 */
public interface IIFCapability {
	/**
	 * 再表示の対象となるモデル名の一覧を返します。
	 *
	 * @return モデル名の一覧
	 */
	default List<String> getReDisplayTargetModelNames() {
		return new ArrayList<>();
	}

	String getDeviceName(Context context);

	int getBrightnessMax();

	int getBrightnessMaxLimited50();

	int getBrightnessMaxLimited80();

	int getLimitedVolumeMax();

	int getVolumeMax();
}
