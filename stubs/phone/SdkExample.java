/*
 * Takes a command already split into words, where the second word picks display, audio, sensor,
 * camera or device and the third picks the call, forwards it to the matching SDK manager, and
 * returns one line naming the call and its result. The display, audio, sensor and camera managers
 * are built on first use and dropped on release. Camera calls other than open and release need an
 * opened CameraDevice first. Listeners queue sensor data and camera state events and count camera
 * frames, and drain turns what has built up into text between commands.
 */
package phone;

import android.content.Context;

import com.epson.moverio.hardware.audio.AudioManager;
import com.epson.moverio.hardware.camera.CameraDevice;
import com.epson.moverio.hardware.camera.CameraManager;
import com.epson.moverio.hardware.camera.CameraProperty;
import com.epson.moverio.hardware.camera.CaptureDataCallback;
import com.epson.moverio.hardware.camera.CaptureStateCallback;
import com.epson.moverio.hardware.display.DisplayManager;
import com.epson.moverio.hardware.sensor.SensorDataListener;
import com.epson.moverio.hardware.sensor.SensorManager;
import com.epson.moverio.manager.MoverioManager;

import java.io.IOException;

import ifbox.IfBox;

/**
 * A short example caller of the SDK, as an app built on it would call it: "sdk display ...",
 * "sdk audio ...", "sdk device ...". It prints each call with its result.
 */
class SdkExample {
    static final String HELP = ""
            + "sdk display open|close|release\n"
            + "sdk display brightness [n] | brightnessmode [0|1] | displaymode [0|1]\n"
            + "sdk audio open|close|release | volume [n] | min | max | limitmode [0|1]\n"
            + "sdk device type|name\n"
            + "sdk sensor open <type> | close | release\n"
            + "sdk camera open | capture | preview | record <file.mp4> | stop | picture <file.jpg>\n"
            + "sdk camera get | set <brightness|sharpness|exposure|exposuremode|whitebalance|wbtemp|fps|size|format> <value>\n"
            + "sdk camera close | release\n";

    private final Context context;
    private DisplayManager display;
    private AudioManager audio;
    private SensorManager sensors;
    /** What the sensor listener received and the phone has not printed yet. */
    private final java.util.Queue<String> received = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private final SensorDataListener listener = data -> received.add("SensorDataListener.onSensorDataChanged: type="
            + data.type + " values=" + java.util.Arrays.toString(data.values) + " accuracy=" + data.accuracy);

    SdkExample(Context context) {
        this.context = context;
    }

    String run(String[] w) {
        String part = w.length > 1 ? w[1] : "";
        String call = w.length > 2 ? w[2] : "";
        Integer value = w.length > 3 && w[3].matches("-?\\d+") ? Integer.valueOf(w[3]) : null;
        switch (part) {
            case "display":
                return display(call, value);
            case "audio":
                return audio(call, value);
            case "sensor":
                return sensor(call, w.length > 3 ? w[3] : null);
            case "camera":
                return camera(call, w.length > 3 ? w[3] : null, w.length > 4 ? w[4] : null);
            case "device":
                // its static calls need a MoverioManager built first
                new MoverioManager(context);
                if (call.equals("type")) {
                    return "MoverioManager.getDeviceType() = " + MoverioManager.getDeviceType();
                }
                if (call.equals("name")) {
                    return "MoverioManager.getDeviceName() = " + MoverioManager.getDeviceName();
                }
                break;
            default:
                break;
        }
        return "unknown sdk call\n" + HELP;
    }

    private String display(String call, Integer value) {
        if (display == null) {
            display = new DisplayManager(context);
        }
        switch (call) {
            case "open":
                try {
                    display.open();
                    return "DisplayManager.open() done";
                } catch (IOException e) {
                    return "DisplayManager.open() threw " + e;
                }
            case "close":
                display.close();
                return "DisplayManager.close() done";
            case "release":
                display.release();
                display = null;
                return "DisplayManager.release() done";
            case "brightness":
                return value == null ? "DisplayManager.getBrightness() = " + display.getBrightness()
                        : "DisplayManager.setBrightness(" + value + ") = " + display.setBrightness(value);
            case "brightnessmode":
                return value == null ? "DisplayManager.getBrightnessMode() = " + display.getBrightnessMode()
                        : "DisplayManager.setBrightnessMode(" + value + ") = " + display.setBrightnessMode(value);
            case "displaymode":
                return value == null ? "DisplayManager.getDisplayMode() = " + display.getDisplayMode()
                        : "DisplayManager.setDisplayMode(" + value + ") = " + display.setDisplayMode(value);
            default:
                return "unknown sdk call\n" + HELP;
        }
    }

    private String sensor(String call, String type) {
        if (sensors == null) {
            sensors = new SensorManager(context);
        }
        switch (call) {
            case "open":
                int code = IfBox.Sensor.named(type).type;
                try {
                    sensors.open(code, listener);
                    return "SensorManager.open(" + code + ", listener) done";
                } catch (IOException e) {
                    return "SensorManager.open(" + code + ", listener) threw " + e;
                }
            case "close":
                sensors.close(listener);
                return "SensorManager.close(listener) done";
            case "release":
                sensors.release();
                sensors = null;
                return "SensorManager.release() done";
            default:
                return "unknown sdk call\n" + HELP;
        }
    }

    private CameraManager cameras;
    private CameraDevice camera;
    private final PreviewSurface surface = new PreviewSurface();
    private int frames;
    private int frameBytes;
    private int drawn;
    private final CaptureDataCallback dataCallback = (timestamp, data) -> {
        synchronized (this) {
            frames++;
            frameBytes = data.length;
        }
    };
    private final CaptureStateCallback stateCallback = (CaptureStateCallback) java.lang.reflect.Proxy.newProxyInstance(
            CaptureStateCallback.class.getClassLoader(), new Class<?>[]{CaptureStateCallback.class},
            (proxy, method, args) -> received.add("CaptureStateCallback." + method.getName()));

    private String camera(String call, String first, String second) {
        if (cameras == null) {
            cameras = new CameraManager(context);
        }
        if (!call.equals("open") && !call.equals("release") && camera == null) {
            return "no CameraDevice: sdk camera open first";
        }
        switch (call) {
            case "open":
                try {
                    camera = cameras.open(stateCallback, dataCallback, surface);
                    return "CameraManager.open(...) = a CameraDevice";
                } catch (IOException e) {
                    return "CameraManager.open(...) threw " + e;
                }
            case "capture":
                return "CameraDevice.startCapture() = " + camera.startCapture();
            case "preview":
                return "CameraDevice.startPreview() = " + camera.startPreview();
            case "record":
                return "CameraDevice.startRecord(" + first + ") = " + camera.startRecord(new java.io.File(first));
            case "picture":
                return "CameraDevice.takePicture(" + first + ") = " + camera.takePicture(new java.io.File(first));
            case "stop":
                camera.stopRecord();
                camera.stopPreview();
                camera.stopCapture();
                return "CameraDevice.stopRecord(), stopPreview(), stopCapture() done";
            case "get":
                return describe(camera.getProperty());
            case "set":
                CameraProperty property = camera.getProperty();
                if (property == null) {
                    return "CameraDevice.getProperty() = null";
                }
                switch (first) {
                    case "brightness": property.setBrightness(Integer.parseInt(second)); break;
                    case "sharpness": property.setSharpness(Integer.parseInt(second)); break;
                    case "exposure": property.setExposureStep(Integer.parseInt(second)); break;
                    case "exposuremode": property.setExposureMode(second); break;
                    case "whitebalance": property.setWhiteBalanceMode(second); break;
                    case "wbtemp": property.setWhiteBalanceTemperature(Integer.parseInt(second)); break;
                    case "fps": property.setCaptureFps(Integer.parseInt(second)); break;
                    case "format": property.setCaptureDataFormat(second); break;
                    case "size":
                        String[] size = second.split("x");
                        property.setCaptureSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
                        break;
                    default: return "unknown camera property " + first;
                }
                return "CameraDevice.setProperty(" + first + "=" + second + ") = " + camera.setProperty(property);
            case "close":
                cameras.close(camera);
                camera = null;
                return "CameraManager.close(device) done";
            case "release":
                cameras.release();
                cameras = null;
                camera = null;
                return "CameraManager.release() done";
            default:
                return "unknown sdk call\n" + HELP;
        }
    }

    private static String describe(CameraProperty p) {
        if (p == null) {
            return "CameraDevice.getProperty() = null";
        }
        return "CameraDevice.getProperty(): size=" + p.getCaptureSize()[0] + "x" + p.getCaptureSize()[1]
                + " fps=" + p.getCaptureFps() + " format=" + p.getCaptureDataFormat()
                + " brightness=" + p.getBrightness() + " (" + p.getBrightnessMin() + ".." + p.getBrightnessMax() + ")"
                + " sharpness=" + p.getSharpness() + " (" + p.getSharpnessMin() + ".." + p.getSharpnessMax() + ")"
                + " exposure=" + p.getExposureMode() + " step " + p.getExposureStep()
                + " (" + p.getExposureStepMin() + ".." + p.getExposureStepMax() + ")"
                + " whitebalance=" + p.getWhiteBalanceMode() + " " + p.getWhiteBalanceTemperature()
                + " (" + p.getWhiteBalanceTemperatureMin() + ".." + p.getWhiteBalanceTemperatureMax() + ")"
                + " powerline=" + p.getPowerLineFrequencyControlMode();
    }

    /**
     * What the listeners and callbacks received since the last call, one line each; frames are
     * counted.
     */
    String drain() {
        StringBuilder text = new StringBuilder();
        synchronized (this) {
            if (frames > 0) {
                text.append("CaptureDataCallback.onCaptureData: ").append(frames).append(" frames of ")
                        .append(frameBytes).append(" bytes\n");
                frames = 0;
            }
        }
        if (surface.posted() > drawn) {
            text.append("preview surface: ").append(surface.posted() - drawn).append(" frames drawn\n");
            drawn = surface.posted();
        }
        for (String line; (line = received.poll()) != null; ) {
            text.append(line).append('\n');
        }
        return text.toString();
    }

    private String audio(String call, Integer value) {
        if (audio == null) {
            audio = new AudioManager(context);
        }
        switch (call) {
            case "open":
                try {
                    audio.open();
                    return "AudioManager.open() done";
                } catch (IOException e) {
                    return "AudioManager.open() threw " + e;
                }
            case "close":
                audio.close();
                return "AudioManager.close() done";
            case "release":
                audio.release();
                audio = null;
                return "AudioManager.release() done";
            case "volume":
                return value == null ? "AudioManager.getVolume() = " + audio.getVolume()
                        : "AudioManager.setVolume(" + value + ") = " + audio.setVolume(value);
            case "min":
                return "AudioManager.getVolumeMin() = " + audio.getVolumeMin();
            case "max":
                return "AudioManager.getVolumeMax() = " + audio.getVolumeMax();
            case "limitmode":
                return value == null ? "AudioManager.getVolumeLimitMode() = " + audio.getVolumeLimitMode()
                        : "AudioManager.setVolumeLimitMode(" + value + ") = " + audio.setVolumeLimitMode(value);
            default:
                return "unknown sdk call\n" + HELP;
        }
    }
}
