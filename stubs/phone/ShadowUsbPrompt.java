package phone;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's USB permission prompt (named in robolectric.properties): a request for a device
 * that has no permission yet waits for the user's allow or deny; one for a permitted device is
 * answered at once, as Android does.
 */
@Implements(UsbManager.class)
public class ShadowUsbPrompt extends ShadowUsbManager {
    private static final List<Object[]> pending = new ArrayList<>();

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent intent) {
        synchronized (pending) {
            pending.add(new Object[]{device, intent});
        }
        if (hasPermission(device)) {
            answer(device, true);
        }
    }

    /**
     * The devices whose prompt is open.
     */
    static List<UsbDevice> asking() {
        List<UsbDevice> devices = new ArrayList<>();
        synchronized (pending) {
            for (Object[] request : pending) {
                if (!devices.contains(request[0])) {
                    devices.add((UsbDevice) request[0]);
                }
            }
        }
        return devices;
    }

    /**
     * The user's answer to every open request for the device.
     */
    static void answer(UsbDevice device, boolean granted) {
        List<PendingIntent> answered = new ArrayList<>();
        synchronized (pending) {
            for (Object[] request : new ArrayList<>(pending)) {
                if (((UsbDevice) request[0]).getDeviceName().equals(device.getDeviceName())) {
                    answered.add((PendingIntent) request[1]);
                    pending.remove(request);
                }
            }
        }
        for (PendingIntent intent : answered) {
            Intent result = new Intent()
                    .putExtra(UsbManager.EXTRA_DEVICE, device)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
            try {
                intent.send(RuntimeEnvironment.getApplication(), 0, result);
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
    }

    @Resetter
    public static void reset() {
        ShadowUsbManager.reset();
        synchronized (pending) {
            pending.clear();
        }
    }
}
