package ifbox;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the USB connection to an attached IF box (named in robolectric.properties): a
 * bulk write to the box's OUT endpoint hands the command to the box, and a bulk read of its IN
 * endpoint waits, up to the timeout, for the box's reply; a read of the sensor endpoint gets the
 * glasses' next sensor report. Robolectric's own shadow gives IN reads no data.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowBoxConnection extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection realConnection;

    private IfBox box() {
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        return IfBox.of(device);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        IfBox box = box();
        if (box == null) {
            return -1;
        }
        if (endpoint.getAddress() == IfBox.CDC_OUT) {
            byte[] data = new byte[length];
            System.arraycopy(buffer, offset, data, 0, length);
            box.write(data, length);
            return length;
        }
        if (endpoint.getAddress() == IfBox.CDC_IN) {
            return box.read(buffer, offset, length, timeout);
        }
        if (endpoint.getAddress() == IfBox.HID_IN) {
            return box.readReport(buffer, offset, length, timeout);
        }
        return -1;
    }
}
