/*
 * Finds a USB CDC serial device listed in a fixed vendor/product table, gets permission for it,
 * opens and configures the line, and exchanges newline-terminated text commands with it. A static
 * map keeps, for each control type, whether it is opened or waiting for permission.
 * openUsbCdcDevice2 either initializes at once or requests permission, and the registered
 * broadcast receiver completes waiting opens when permission arrives and closes every type on
 * detach. sendCommand writes on the bulk OUT endpoint while a ResponseReader task on a
 * single-thread executor reads the bulk IN endpoint and extracts the reply line. The connection
 * and executor are released only once no control type remains opened.
 */
package com.epson.moverio.hardware.usb;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressLint("LongLogTag")
public final class UsbCdcDevice {
    /**
     * Static, so every instance shares it: each control type maps to a {opened, requested} pair
     * indexed by openedState and requestedState, and the static block starts every type at {FALSE,
     * FALSE}.
     */
    static HashMap<UsbCdcControlType, Boolean[]> openedStates = new HashMap<>();
    public final String logTag = this.getClass().getSimpleName();
    /**
     * The same action string goes into the permission PendingIntent and the receiver's filter, so
     * the permission result comes back to this class's receiver.
     */
    private final String permissionAction = "com.android.example.USB_PERMISSION";
    /**
     * Three reads of up to 250 ms each in ResponseReader add up to the 750 ms that sendCommand
     * waits; the 16 ms pause follows each command.
     */
    private final int maxReadUsbCdcRetry = 3;
    private final int readUsbCdcTimeout = 250;
    private final int sleepInterval = 16;
    private final int commandTimeout = 750;
    /**
     * defaultIndex is the PendingIntent request code; noneIndex is the baud rate left when no
     * table entry matches the device.
     */
    private final int defaultIndex = 0x0;
    private final int noneIndex = -1;
    private Context context = null;
    UsbManager usbManager = null;
    public UsbDevice device = null;
    private UsbDeviceConnection connection = null;
    private UsbEndpoint inEndpoint = null;
    private UsbEndpoint outEndpoint = null;
    private ExecutorService worker = null;
    /**
     * Future of the latest ResponseReader run; each sendCommand replaces it.
     */
    private Future<String> response = null;
    private ResponseReader responseReader = null;
    private BroadcastReceiver usbReceiver = null;
    private CaptureCallback session = null;
    private final int openedState = 0;
    private final int requestedState = 1;

    static {
        for (UsbCdcControlType aType : UsbCdcControlType.values()) {
            openedStates.put(aType, new Boolean[]{FALSE, FALSE});
        }
    }

    public UsbCdcDevice(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

        // The receiver is registered before the device search, so permission, attach and detach
        // broadcasts are handled from construction on; no connection is opened here.
        registerUsbReceiver();
        findDevice();

        responseReader = new ResponseReader();
    }

    /**
     * claimInterface needs an interface, so this returns the first interface owning an endpoint
     * with the same address, or null if none does.
     */
    private UsbInterface findInterface(UsbEndpoint aUsbEndpoint) {
        boolean isFound = false;
        UsbInterface result = null;

        for (int i = 0; !isFound && i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int j = 0; !isFound && j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
                if (usbEndpoint.getAddress() == aUsbEndpoint.getAddress()) {
                    isFound = true;
                    result = usbInterface;
                }
            }
        }
        return result;
    }

    /**
     * Matches by typeId rather than by map key and returns only the opened flag, so a type still
     * waiting for permission reports false.
     */
    public static boolean isOpen(UsbCdcControlType aTarget) {
        boolean result = false;
        for (Map.Entry<UsbCdcControlType, Boolean[]> stateEntry : openedStates.entrySet()) {
            if (stateEntry.getKey().typeId == aTarget.typeId) {
                result = stateEntry.getValue()[0];
                break;
            }
        }
        return result;
    }

    // UsbEndpoint.getType() の値.
    // 値  |意味             |
    // -----------------------
    // 0x00|Control          |
    // 0x01|Isochronous      |
    // 0x02|Bulk             |
    // 0x03|Interrupt        |
    final boolean initUsbCdcDevice() {
        boolean ret = false;
        if (device != null && usbManager != null) {
            // openDevice gives null when permission is missing or the device is gone, and the
            // method then returns false.
            connection = usbManager.openDevice(device);
            if (connection != null) {
                // Every interface is scanned; the last bulk IN and the last bulk OUT endpoint met
                // are kept, and control, isochronous and interrupt endpoints are ignored.
                for (int j = 0; j < device.getInterfaceCount(); j++) {
                    UsbInterface usbInterface = device.getInterface(j);
                    for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                        UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                        switch (endpoint.getType()) {
                            case UsbConstants.USB_ENDPOINT_XFER_CONTROL:
                            case UsbConstants.USB_ENDPOINT_XFER_ISOC:
                            case UsbConstants.USB_ENDPOINT_XFER_INT:
                                break;

                            case UsbConstants.USB_ENDPOINT_XFER_BULK:
                                if ((endpoint.getDirection() & UsbConstants.USB_DIR_IN) == UsbConstants.USB_DIR_IN)
                                    this.inEndpoint = endpoint;
                                else
                                    this.outEndpoint = endpoint;
                                break;

                            default:
                                Log.e(logTag, "Unknown.....");
                        }
                    }
                }

                // Taken from the matching table entry, and every entry holds 9600; with no match
                // it stays -1.
                int baudRate = this.noneIndex;
                if (this.device == null)
                    Log.e(logTag, "Not found USB Device.");
                else {
                    for (UsbCdcProperty aProperty : UsbCdcProperty.values()) {
                        if (aProperty.vendorId == this.device.getVendorId() &&
                                aProperty.productId == this.device.getProductId()) {
                            baudRate = aProperty.baudRate;
                        }
                    }
                }

                // configure the UART.
                byte[] buffer = new byte[]{
                        (byte) (baudRate & 0xff),
                        (byte) ((baudRate >> 8) & 0xff),
                        (byte) ((baudRate >> 16) & 0xff),
                        (byte) ((baudRate >> 24) & 0xff),
                        (byte) (0), /* stop bits(stop bit:1) */
                        (byte) (0), /* parity(parity:off) */
                        (byte) (8) /* bits(data size:8bit) */
                };
                // The rate fills the first four bytes low byte first, so 9600 (0x2580) gives 0x80,
                // 0x25, 0x00, 0x00, followed by stop bits, parity and data bits; all seven bytes
                // go out in one control transfer with a 5000 ms timeout, and its result is not
                // checked.
                this.connection.controlTransfer(0x21, 0x22, 1, 0, buffer, 7, 5000);
                // ResponseReader tasks run one after another on this single thread; sendCommand
                // needs it, so initUsbCdcDevice must have succeeded first.
                this.worker = Executors.newSingleThreadExecutor();
                ret = true;
            } else
                Log.e(logTag, "Could not connect UsbCdcDevice.");
        } else
            Log.e(logTag, "Not found USB Device or Manager.");

        return ret;
    }

    /**
     * Synchronized so commands and their replies don't interleave; returns null when the endpoints
     * are missing, the claim or write fails, or no reply arrives within 750 ms.
     */
    public synchronized final String sendCommand(String command) {
        String ret = null;
        // Commands end with a newline, and ResponseReader splits replies on newlines too.
        String commandLine = command + "\n";

        Log.d(logTag, "sendUsbCdcCommand():" + commandLine);

        boolean isFound = false;
        if (this.connection != null)
            if (this.outEndpoint != null)
                if (this.inEndpoint != null)
                    isFound = true;

        if (isFound) {
            // The reader is submitted before the write so it is already reading when the reply
            // comes back.
            this.response = this.worker.submit(this.responseReader);

            byte[] cmd = new byte[commandLine.getBytes().length];
            System.arraycopy(commandLine.getBytes(), 0, cmd, 0, cmd.length);
            UsbInterface usbInterface = findInterface(this.outEndpoint);

            if (usbInterface != null &&
                    this.connection.claimInterface(usbInterface, true)) {
                Log.d(logTag, "########### cdc start:" + command + " ############");
                // ResponseReader uses this text to recognize an echo of the command and skip it.
                this.responseReader.command = command;
                // The endpoint's polling interval is used as the write timeout in milliseconds.
                int sendLen = connection.bulkTransfer(this.outEndpoint, cmd, cmd.length, this.outEndpoint.getInterval());
                if (sendLen < 0)
                    Log.e(logTag, "Failed to send command.(" + sendLen + ")");
                else {
                    try {
                        // On timeout, interruption or a failed read, the exception is printed and
                        // ret stays null.
                        ret = response.get(commandTimeout, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // The pause happens after every claimed attempt, failed or not, before the
                    // lock is released and the next command can start.
                    Thread.sleep(sleepInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.d(logTag, "########### cdc end:" + ret + " ############");
            } else
                Log.e(logTag, "Could not claim usbInterface.");
        } else
            Log.e(logTag, "Not found UsbCdcEndpoint");

        return ret;
    }

    /**
     * The outer loop walks the table in enum order and the inner loop the attached devices, so the
     * first table entry with any attached match wins whatever the device-list order; device
     * becomes null if nothing matches.
     */
    public final void findDevice() {
        UsbDevice device = null;
        HashMap<String, UsbDevice> deviceList = this.usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();

        for (UsbCdcProperty eachDevice : UsbCdcProperty.values()) {
            for (; iterator.hasNext(); ) {
                device = iterator.next();
                if (eachDevice.vendorId == device.getVendorId() &&
                        eachDevice.productId == device.getProductId()) {
                    this.device = device;
                    return;
                }
            }
            // The inner loop has used up the iterator, so a fresh one is needed for the next table
            // entry.
            iterator = deviceList.values().iterator();
        }
        this.device = null;
    }

    public final void openUsbCdcDevice2(UsbCdcControlType aType) throws IOException {
        Log.d(logTag, "openUsbCdcDevice()");
        // Limited to this package and mutable so the system can add the device and grant extras to
        // the broadcast.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(this.context, this.defaultIndex, new Intent(permissionAction).setPackage(this.context.getPackageName()), PendingIntent.FLAG_MUTABLE);

        // Comparing with == works because the flags only ever hold the Boolean.TRUE and
        // Boolean.FALSE constants; opening the same type twice throws.
        if (TRUE == openedStates.get(aType)[openedState]) {
            Log.w(logTag, "Already opened. " + aType.label);
            throw new IOException();
        }

        // Searched again on each open because closing clears device.
        findDevice();
        if (this.device == null) {
            Log.w(logTag, "Moverio not found.");
            throw new IOException();
        }

        if (usbManager.hasPermission(this.device)) {
            // All types share one connection, so it is created only if none exists yet; a failure
            // throws and leaves the flags unchanged.
            if (this.connection == null && !initUsbCdcDevice())
                throw new IOException();
            openedStates.put(aType, new Boolean[]{TRUE, FALSE});
        } else {
            // Without permission the type is only marked requested and no exception is thrown; the
            // receiver marks it opened once the grant arrives, and until then isOpen is false.
            usbManager.requestPermission(this.device, permissionIntent);
            openedStates.put(aType, new Boolean[]{FALSE, TRUE});
        }
    }

    public final void registerUsbReceiver() {
        IntentFilter filter = new IntentFilter(permissionAction);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        this.usbReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // device is refreshed on every broadcast before anything else is checked.
                findDevice();
                UsbDevice usbDevice = null;
                boolean isFound = false;

                // Only broadcasts whose device extra matches the table are handled; all others are
                // ignored.
                if (null != (usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)))
                    for (UsbCdcProperty e : UsbCdcProperty.values())
                        if (e.vendorId == usbDevice.getVendorId()
                                && e.productId == usbDevice.getProductId()) {
                            isFound = true;
                            break;
                        }
                if (isFound) {
                    if (permissionAction.equals(action)) {
                        Log.d(logTag, "Usb permission check.");
                        // If permission was denied, the requested flags stay as they are.
                        if (device != null && usbManager.hasPermission(device)) {
                            if (connection == null && !initUsbCdcDevice()) {
                                Log.e(logTag, "Failure initUsbCdcDevice.");
                                return;
                            }

                            // Every requested type is promoted at once by changing its array in
                            // place, not only the one that asked.
                            for (Map.Entry<UsbCdcControlType, Boolean[]> state : openedStates.entrySet()) {
                                if (TRUE == state.getValue()[requestedState]) {
                                    state.getValue()[openedState] = TRUE;
                                    state.getValue()[requestedState] = FALSE;
                                }
                            }
                        }
                    } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                        Log.d(logTag, "Usb device attached.");
                    } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                        Log.d(logTag, "Usb device detached.");
                        // Each type is closed in turn; the last call releases the connection
                        // because no type is left opened.
                        for (UsbCdcControlType aType : UsbCdcControlType.values()) {
                            closeUsbCdcDevice2(aType);
                        }
                    }
                }
            }
        };
        this.context.registerReceiver(this.usbReceiver, filter);
    }

    /**
     * Clears this type's flags, then keeps the connection if any other type is still opened; types
     * that are only requested don't keep it. Being synchronized, a close waits for a running
     * sendCommand.
     */
    public synchronized final void closeUsbCdcDevice2(UsbCdcControlType aType) {
        Log.d(logTag, "closeUsbCdcDevice()");
        openedStates.put(aType, new Boolean[]{FALSE, FALSE});
        for (Map.Entry<UsbCdcControlType, Boolean[]> state : openedStates.entrySet()) {
            if (TRUE == state.getValue()[openedState]) {
                Log.d(logTag, "It ended normally. However UsbCdcControl is still in use.");
                return;
            }
        }

        if (this.worker != null)
            if (!this.worker.isShutdown()) {
                // shutdown lets a running reader finish but takes no new tasks.
                this.worker.shutdown();
            }
        this.worker = null;
        this.response = null;
        this.inEndpoint = null;
        this.outEndpoint = null;
        this.device = null;
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    /**
     * Same early return as closeUsbCdcDevice2; otherwise every type is closed, which clears all
     * flags, and the receiver is unregistered, so registerUsbReceiver must be called again before
     * broadcasts are handled.
     */
    public final void closeDeviceIfUnused(UsbCdcControlType aType) {
        openedStates.put(aType, new Boolean[]{FALSE, FALSE});
        for (Map.Entry<UsbCdcControlType, Boolean[]> state : openedStates.entrySet()) {
            if (TRUE == state.getValue()[openedState]) {
                Log.d(logTag, "It ended normally. However UsbCdcControl is still in use.");
                return;
            }
        }

        for (UsbCdcControlType controlType : UsbCdcControlType.values()) {
            closeUsbCdcDevice2(controlType);
        }

        if (this.usbReceiver != null) {
            this.context.unregisterReceiver(this.usbReceiver);
            this.usbReceiver = null;
        }
    }


    @Override
    protected final void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            // With both types opened, the first call clears display, sees audio still opened and
            // returns; the second clears audio, finds none opened, then releases the device and
            // unregisters the receiver.
            for (UsbCdcControlType aType : UsbCdcControlType.values()) {
                this.closeDeviceIfUnused(aType);
            }
        }
    }

    /**
     * Runs on the worker thread and reads from the connection and IN endpoint of the enclosing
     * object; command is set by sendCommand.
     */
    private final class ResponseReader implements Callable {
        private String command = "";

        @Override
        public final Object call() throws Exception {
            String ret = null;
            byte[] buf = new byte[256];

            // Up to three reads of up to 250 ms each; a negative length (timeout or error) moves
            // on to the next try.
            if (connection != null && inEndpoint != null)
                for (int i = 0; i < maxReadUsbCdcRetry; i++) {
                    int ackLen = connection.bulkTransfer(inEndpoint, buf, buf.length, readUsbCdcTimeout);
                    if (0 <= ackLen) {
                        // The bytes are decoded with the platform default charset.
                        String retData = new String(buf, 0, ackLen);

                        // A chunk is accepted if it holds OK or NG 0 to NG 4, or doesn't contain
                        // the command; an echo with no status is dropped and read again.
                        if (retData.contains("OK") ||
                                retData.contains("NG 0") ||
                                retData.contains("NG 1") ||
                                retData.contains("NG 2") ||
                                retData.contains("NG 3") ||
                                retData.contains("NG 4") ||
                                !retData.contains(command)
                                ) {

                            String[] para = retData.split("\n");

                            // At least two lines are needed; a single-line chunk counts as
                            // incomplete and another read is made.
                            if (1 < para.length) {
                                // Keeps the second line without its last character. For example,
                                // "AB\nOK\r\n" gives para[0] "AB" (length 2) and para[1] "OK\r"
                                // (length 3), so substring(3, 5) is "OK". An empty second line
                                // gives "".
                                ret = retData.substring((para[0].length() + 1), (para[0].length() + Math.max(1, para[1].length())));
                                Log.d(logTag, i + ":ret=" + ret);
                                break;
                            }
                        }
                    }

                    // Reached only on the third try without a reply, since a successful read
                    // breaks out before this.
                    if (maxReadUsbCdcRetry - 1 <= i)
                        Log.w(logTag, "bulkTransfer is timeout...");
                }
            else
                Log.e(logTag, "Not found UsbCdcDeviceConnection");

            return ret;
        }
    }

    /**
     * isOpen compares typeId, and label appears only in log text.
     */
    public enum UsbCdcControlType {
        USB_CDC_CONTROL_TYPE_DISPLAY(0x1, "display"),
        USB_CDC_CONTROL_TYPE_AUDIO(0x0, "audio");

        int typeId;
        String label;

        UsbCdcControlType(int typeId, String label) {
            this.typeId = typeId;
            this.label = label;
        }
    }

    /**
     * Matched by vendorId and productId in findDevice, initUsbCdcDevice, the receiver and
     * MoverioManager.getDeviceName; every entry gets a baud rate of 9600.
     */
    public enum UsbCdcProperty {
        USB_CDC_PROPERTY_BT35E(0x0, 0x483, 0x5750, "BT-35E"),
        USB_CDC_PROPERTY_BT30C(0x1, 0x04b8, 0x0c0c, "Moverio BT-30C HID-CDC"),
        USB_CDC_PROPERTY_NEMO_IF(0x2, 0x04b8, 0xD12, "Nemo-IF"),
        USB_CDC_PROPERTY_NEMO_IFC(0x3, 0x04b8, 0xc0e, "Nemo-IFC");

        private int index;
        public int vendorId;
        public int productId;
        public String label;
        int baudRate;

        UsbCdcProperty(int index, int vendorId, int productId, String label) {
            this.index = index;
            this.vendorId = vendorId;
            this.productId = productId;
            this.label = label;
            this.baudRate = 9600;
        }
    }
}
