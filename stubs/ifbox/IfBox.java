/*
 * Holds one box's state as a field map and answers each non-blank command line written to the CDC
 * OUT endpoint by queuing a reply framed in "\r\n" for the next IN read. Reads of the sensor
 * endpoint return one report every 100 ms, taking the sensors in enum order. Each report is the
 * sensor's code byte, two zero bytes, and each value scaled by its factor, rounded and written as
 * a little-endian 32-bit integer. Boxes are found by device name in a static map, so a box must
 * pass through plugIn before a connection's transfers reach it. plugIn also registers the box's
 * camera with ShadowUsbJNI, and IF3C boxes have no camera.
 */
package ifbox;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the glasses' USB interface box, a device that is not rebuilt here. It keeps the
 * box's state and answers the text commands that the app and the SDK write to its CDC channel,
 * one reply a command, framed as "\r\n" + reply + "\r\n". A setter answers OK, or NG with a code
 * (NG 1 for a value it refuses); a getter answers the value.
 */
public final class IfBox {

    /**
     * The four box models with their USB ids and volume range (0 when the box has no audio).
     */
    public enum Model {
        IF3S(0x0483, 0x5750, 27, 27, 2),
        IF3C(0x04b8, 0x0c0c, 33, 20, 2),
        NEMO(0x04b8, 0x0d12, 0, 0, 0),
        NEMOC(0x04b8, 0x0c0e, 0, 0, 0);

        public final int vendorId;
        public final int productId;
        final int volumeMax;
        final int volumeLimited;
        final int displayingCode;

        Model(int vendorId, int productId, int volumeMax, int volumeLimited, int displayingCode) {
            this.vendorId = vendorId;
            this.productId = productId;
            this.volumeMax = volumeMax;
            this.volumeLimited = volumeLimited;
            this.displayingCode = displayingCode;
        }

        /** 3SIF, 3CIF, NEMO or NEMOC, as the phone's attach command names them. */
        public static Model named(String name) {
            return valueOf(name.toUpperCase(Locale.ROOT).equals("3SIF") ? "IF3S"
                    : name.toUpperCase(Locale.ROOT).equals("3CIF") ? "IF3C" : name.toUpperCase(Locale.ROOT));
        }
    }

    /** Bulk endpoints of the CDC data interface, and the IN endpoint of the glasses' sensors. */
    static final int CDC_IN = 0x81;
    static final int CDC_OUT = 0x01;
    static final int HID_IN = 0x83;
    /** Milliseconds between two sensor reports. */
    private static final int REPORT_PERIOD = 100;

    private static final Map<String, IfBox> attached = new HashMap<>();
    private static int nextAddress = 1;

    public final Model model;
    public final UsbDevice device;
    /** The glasses' camera, on the box models whose glasses carry one. */
    public final Camera camera;
    private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

    /**
     * The box's state by field name; "box <field> <value>" sets any of them.
     */
    private final Map<String, String> state = new java.util.LinkedHashMap<>();
    private int[] calibration = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public IfBox(Model model) {
        this.model = model;
        this.device = buildDevice(model, "/dev/bus/usb/001/" + String.format(Locale.ROOT, "%03d", nextAddress++));
        String cameraName = "/dev/bus/usb/001/" + String.format(Locale.ROOT, "%03d", nextAddress++);
        this.camera = model == Model.IF3S ? new Camera(7119, 11436, cameraName)
                : model == Model.IF3C ? null : new Camera(1208, 3844, cameraName);
        state.put("firmware", "1.0." + model.ordinal());
        state.put("brightness", "10");
        state.put("autobright", "0");
        state.put("volume", model.volumeMax == 0 ? "0" : "10");
        state.put("loudenabled", "0");
        state.put("display", "0");
        state.put("mode720", "off");
        state.put("usersleep", "0");
        state.put("autosleep", "0");
        state.put("system", String.valueOf(model.displayingCode));
        state.put("jack", "1");
        // the eight notice-status fields, in reply order
        for (String notice : NOTICE) {
            state.put(notice, "0");
        }
        state.put("calib", "1");
    }

    static final String[] NOTICE = {"temp", "loud", "calib", "mcu", "signal", "devdisplay", "devaudio", "devsensor"};

    private static UsbDevice buildDevice(Model model, String name) {
        UsbInterface data = new UsbInterface(0, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(CDC_IN, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(CDC_OUT, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbInterface sensors = new UsbInterface(1, 0, "sensors", UsbConstants.USB_CLASS_HID, 0, 0);
        sensors.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(HID_IN, UsbConstants.USB_ENDPOINT_XFER_INT, 64, REPORT_PERIOD)});
        UsbConfiguration configuration = new UsbConfiguration(1, "box", 0, 100);
        configuration.setInterfaces(new UsbInterface[]{data, sensors});
        return new UsbDevice.Builder(name, model.vendorId, model.productId, 0, 0, 0, "stand-in",
                model.name(), "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    public static synchronized void plugIn(IfBox box) {
        attached.put(box.device.getDeviceName(), box);
        if (box.camera != null) {
            ShadowUsbJNI.plugIn(box.camera);
        }
    }

    public static synchronized void unplug(IfBox box) {
        attached.remove(box.device.getDeviceName());
        if (box.camera != null) {
            ShadowUsbJNI.unplug(box.camera);
        }
    }

    static synchronized IfBox of(UsbDevice device) {
        return device == null ? null : attached.get(device.getDeviceName());
    }

    public synchronized String get(String field) {
        if (field.equals("calibration")) {
            return join(calibration);
        }
        return state.get(field);
    }

    /**
     * Changes the state as the glasses would (a button press, a heat limit); false for an unknown
     * field.
     */
    public synchronized boolean set(String field, String value) {
        if (field.equals("calibration")) {
            int[] values = Arrays.stream(value.split(",")).mapToInt(Integer::parseInt).toArray();
            calibration = values.length == 1 ? withLevel(values[0]) : values;
            return true;
        }
        if (!state.containsKey(field)) {
            return false;
        }
        state.put(field, value);
        return true;
    }

    private int[] withLevel(int level) {
        int[] values = calibration.clone();
        values[0] = level;
        return values;
    }

    public synchronized String describe() {
        StringBuilder text = new StringBuilder("box " + model.name() + ":");
        for (Map.Entry<String, String> e : state.entrySet()) {
            text.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        return text.append(" calibration=").append(join(calibration)).toString();
    }

    // ------------------------------------------------------------------
    // the glasses' sensors
    // ------------------------------------------------------------------

    /**
     * The glasses' sensors by name: the type code SensorManager uses, the report's first byte, and
     * the factor from a value to the report's 32-bit integer.
     */
    public enum Sensor {
        ACCELEROMETER(1, 0x02, -1 / (9.80665 * 1e-8)),
        MAGNETIC(2, 0x06, 10 / 1e-4),
        GYROSCOPE(4, 0x04, 180 / Math.PI / 1e-6),
        LIGHT(5, 0x0A, 1),
        GRAVITY(9, 0x0E, 1 / (9.80665 * 1e-8)),
        LINEAR(10, 0x0C, 1 / (9.80665 * 1e-8)),
        ROTATION(11, 0x08, 1 / 1e-8);

        public final int type;
        final int code;
        final double factor;

        Sensor(int type, int code, double factor) {
            this.type = type;
            this.code = code;
            this.factor = factor;
        }

        public static Sensor named(String name) {
            for (Sensor sensor : values()) {
                if (sensor.name().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))
                        || String.valueOf(sensor.type).equals(name)) {
                    return sensor;
                }
            }
            throw new IllegalArgumentException("no sensor " + name);
        }
    }

    private final Map<Sensor, float[]> sensorValues = new java.util.EnumMap<>(Sensor.class);
    private int nextReport;
    private long nextReportMillis;

    {
        sensorValues.put(Sensor.ACCELEROMETER, new float[]{0, 0, 9.8f});
        sensorValues.put(Sensor.MAGNETIC, new float[]{20, 0, -40});
        sensorValues.put(Sensor.GYROSCOPE, new float[]{0, 0, 0});
        sensorValues.put(Sensor.LIGHT, new float[]{300});
        sensorValues.put(Sensor.GRAVITY, new float[]{0, 0, 9.8f});
        sensorValues.put(Sensor.LINEAR, new float[]{0, 0, 0});
        sensorValues.put(Sensor.ROTATION, new float[]{0, 0, 0, 1});
    }

    /**
     * What the glasses' sensor measures now, as the start's "sensor" command sets it.
     */
    public synchronized void setSensor(Sensor sensor, float[] values) {
        float[] current = sensorValues.get(sensor);
        System.arraycopy(values, 0, current, 0, Math.min(values.length, current.length));
    }

    /**
     * A read of the sensor endpoint: the next sensor's report, its type byte, two reserved bytes
     * and each value as a little-endian 32-bit integer, one report every REPORT_PERIOD ms, taking
     * the sensors in turn; -1 when no report is due within the timeout.
     */
    int readReport(byte[] buffer, int offset, int length, int timeoutMillis) {
        long wait;
        synchronized (this) {
            wait = nextReportMillis - System.currentTimeMillis();
        }
        if (wait > timeoutMillis) {
            sleep(timeoutMillis);
            return -1;
        }
        sleep(wait);
        synchronized (this) {
            nextReportMillis = System.currentTimeMillis() + REPORT_PERIOD;
            Sensor sensor = Sensor.values()[nextReport++ % Sensor.values().length];
            float[] values = sensorValues.get(sensor);
            java.nio.ByteBuffer report = java.nio.ByteBuffer.allocate(3 + 4 * values.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            report.put((byte) sensor.code).put((byte) 0).put((byte) 0);
            for (float value : values) {
                report.putInt((int) Math.round(value * sensor.factor));
            }
            int n = Math.min(length, report.position());
            System.arraycopy(report.array(), 0, buffer, offset, n);
            return n;
        }
    }

    private static void sleep(long millis) {
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ------------------------------------------------------------------
    // the CDC channel
    // ------------------------------------------------------------------

    /**
     * A write to the OUT endpoint: each command line gets its reply queued for the next IN read.
     */
    void write(byte[] data, int length) {
        for (String line : new String(data, 0, length).split("\n")) {
            if (!line.trim().isEmpty()) {
                replies.add(("\r\n" + answer(line.trim()) + "\r\n").getBytes());
            }
        }
    }

    /**
     * A read of the IN endpoint: the next reply, or -1 when none comes within the timeout.
     */
    int read(byte[] buffer, int offset, int length, int timeoutMillis) {
        try {
            byte[] reply = replies.poll(Math.max(timeoutMillis, 1), TimeUnit.MILLISECONDS);
            if (reply == null) {
                return -1;
            }
            int n = Math.min(length, reply.length);
            System.arraycopy(reply, 0, buffer, offset, n);
            return n;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /**
     * The box's reply to one command.
     */
    public synchronized String answer(String command) {
        String[] w = command.split("\\s+");
        String arg = w.length > 1 ? w[1] : null;
        switch (w[0]) {
            case "getfirmver":
                return state.get("firmware");
            case "getbright":
                return on("autobright") ? "50" : state.get("brightness");
            case "setbright":
                if ("50".equals(arg)) {
                    state.put("autobright", "1");
                    return "OK";
                }
                if (!inRange(arg, 0, 20)) {
                    return "NG 1";
                }
                state.put("brightness", arg);
                state.put("autobright", "0");
                return "OK";
            case "get2d3d":
                return state.get("display");
            case "set2d3d":
                return setFlag("display", arg);
            case "set720mode":
                if (model == Model.IF3S || !("on".equals(arg) || "off".equals(arg))) {
                    return "NG 1";
                }
                state.put("mode720", arg);
                return "OK";
            case "getvol":
                return model.volumeMax == 0 ? "NG 0" : state.get("volume");
            case "setvol":
                if (model.volumeMax == 0) {
                    return "NG 0";
                }
                int limit = on("loudenabled") ? model.volumeMax : model.volumeLimited;
                if (!inRange(arg, 0, limit)) {
                    return "NG 1";
                }
                state.put("volume", arg);
                return "OK";
            case "enableLoud":
                if ("Go".equals(arg) || "Stop".equals(arg)) {
                    state.put("loudenabled", "Go".equals(arg) ? "1" : "0");
                    state.put("loud", "0");
                    return "OK";
                }
                return "NG 1";
            case "getFusionCalibParameter":
                return join(calibration);
            case "getsystemstat":
                return state.get("system");
            case "getjackstat":
                return on("jack") ? "CONNECTED" : "DISCONNECTED";
            case "getctrlval":
                return state.get("brightness") + "," + state.get("volume");
            case "getnoticestat":
                StringBuilder notice = new StringBuilder();
                for (String field : NOTICE) {
                    notice.append(notice.length() == 0 ? "" : ",").append(state.get(field));
                }
                // a loud request is reported once
                state.put("loud", "0");
                return notice.toString();
            case "getautobright":
                return state.get("autobright");
            case "enableautobright":
                return setFlag("autobright", arg);
            case "getusersleep":
                return state.get("usersleep");
            case "enableusersleep":
                return setFlag("usersleep", arg);
            case "getautosleep":
                return state.get("autosleep");
            case "enableautosleep":
                return setFlag("autosleep", arg);
            default:
                return "NG 0";
        }
    }

    private boolean on(String field) {
        return "1".equals(state.get(field));
    }

    private String setFlag(String field, String arg) {
        if (!inRange(arg, 0, 1)) {
            return "NG 1";
        }
        state.put(field, arg);
        return "OK";
    }

    private static boolean inRange(String arg, int min, int max) {
        try {
            int value = Integer.parseInt(arg);
            return min <= value && value <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String join(int[] values) {
        StringBuilder text = new StringBuilder();
        for (int value : values) {
            text.append(text.length() == 0 ? "" : ",").append(value);
        }
        return text.toString();
    }
}
