/*
 * Keeps one process-wide ApplicationData that pairs a fresh IFModelData with a capability set
 * chosen from the attached USB device. create must run before getInstance, which returns null
 * until then. Each create call replaces the instance.
 */
package jp.cyrador.moveriolink.gateway.data;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import jp.cyrador.moveriolink.gateway.data.capability.IFCapability;
import jp.cyrador.moveriolink.gateway.data.capability.IFCapability2;
import jp.cyrador.moveriolink.gateway.data.capability.IFCapability3;
import jp.cyrador.moveriolink.gateway.data.capability.IIFCapability;
import jp.cyrador.moveriolink.utility.IFBoxJudgeUtils;

public class ApplicationData {
	private static ApplicationData sInstance;

	private IIFCapability capability;

	private IFModelData ifModelData;

	private ApplicationData() {
	}

	public static void create(Context context, UsbDevice device) {
		sInstance = new ApplicationData();

		sInstance.ifModelData = new IFModelData();

		// The checks run in order, so a device matching is3CIF gets IFCapability2 even if it also
		// matches isNemo. A device matching neither gets IFCapability.
		if (IFBoxJudgeUtils.is3CIF(device)) {
			sInstance.capability = new IFCapability2();
		} else if (IFBoxJudgeUtils.isNemo(device)) {
			sInstance.capability = new IFCapability3();
		} else {
			sInstance.capability = new IFCapability();
		}
	}

	public static ApplicationData getInstance() {
		return sInstance;
	}

	public synchronized IFModelData getIFModelData() {
		return ifModelData;
	}

	public synchronized IIFCapability getCapability() {
		return capability;
	}
}
