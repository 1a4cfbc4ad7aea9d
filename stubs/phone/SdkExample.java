package phone;

import android.content.Context;

import com.epson.moverio.hardware.audio.AudioManager;
import com.epson.moverio.hardware.display.DisplayManager;
import com.epson.moverio.manager.MoverioManager;

import java.io.IOException;

/**
 * A short example caller of the SDK, as an app built on it would call it: "sdk display ...",
 * "sdk audio ...", "sdk device ...". It prints each call with its result.
 */
class SdkExample {
    static final String HELP = ""
            + "sdk display open|close|release\n"
            + "sdk display brightness [n] | brightnessmode [0|1] | displaymode [0|1]\n"
            + "sdk audio open|close|release | volume [n] | min | max | limitmode [0|1]\n"
            + "sdk device type|name\n";

    private final Context context;
    private DisplayManager display;
    private AudioManager audio;

    SdkExample(Context context) {
        this.context = context;
    }

    String run(String[] w) {
        String part = w.length > 1 ? w[1] : "";
        String call = w.length > 2 ? w[2] : "";
        Integer value = w.length > 3 ? Integer.valueOf(w[3]) : null;
        switch (part) {
            case "display":
                return display(call, value);
            case "audio":
                return audio(call, value);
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
