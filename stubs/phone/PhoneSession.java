package phone;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.hardware.Sensor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ifbox.IfBox;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's side of a session: it starts the app's activities and services as the system does,
 * keeps the activity stack, delivers a user's taps, back presses, menu picks and the passing of
 * time, and prints what is on screen. Each command is one line; exec returns what it printed.
 */
public class PhoneSession {
    static final String HELP = ""
            + "launch                      start the app from the launcher\n"
            + "start <Activity> [k=v ...]  start a declared activity with int or text extras\n"
            + "tap <id|text>               tap a view by its id name, or a list row or view by its text\n"
            + "menu <id>                   pick an options-menu item by its id name\n"
            + "back                        press back\n"
            + "wait <ms>                   let time pass\n"
            + "overlay on|off              allow or refuse drawing over other apps\n"
            + "attach <3SIF|3CIF|NEMO|NEMOC>  plug the glasses' box in\n"
            + "detach                      unplug it\n"
            + "allow | deny                answer the USB permission prompt\n"
            + "notify <bright|volume|2d3d|prevention|settings>  tap that notification-menu button\n"
            + "notify menu                 tap the notification's body\n"
            + "box <field> <value>         change the box's state as the glasses would\n"
            + "sensor <type> <x> [y z [w]] what the glasses' sensor measures (accelerometer, magnetic, gyroscope,\n"
            + "                            light, gravity, linear, rotation)\n"
            + "seek <id> <n>               drag a seek bar to n and let go\n"
            + "touch                       touch the app's full-screen overlay\n"
            + "shake                       shake the phone\n"
            + "call                        an incoming call rings\n"
            + "screen off|on               the screen goes off, or on and unlocked\n"
            + "show                        print the screen, the overlay windows, the notification and the box\n"
            + SdkExample.HELP;

    /**
     * An activity of the stack with the lifecycle state the phone has taken it to.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        boolean resumed;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /** A screen of the system's (such as a settings page) over the app, until back. */
    private String systemScreen;
    private static long lastTapMillis;
    private final StringBuilder out = new StringBuilder();
    private final SdkExample sdk = new SdkExample(app);
    /** The box that is plugged in, if any. */
    private IfBox box;

    public String exec(String line) {
        out.setLength(0);
        String[] words = line.trim().split("\\s+");
        try {
            if (!command(words)) {
                say("unknown command: " + words[0] + " (help lists them)");
            }
            settle();
            out.append(sdk.drain());
        } catch (RuntimeException e) {
            e.printStackTrace();
            say("error: " + e);
        }
        return out.toString();
    }

    /**
     * Runs one command; false when the phone does not know it.
     */
    protected boolean command(String[] w) {
        switch (w[0]) {
            case "help":
                out.append(HELP);
                return true;
            case "launch":
                if (!stack.isEmpty()) {
                    systemScreen = null;
                    resume(top());
                    say("brought " + top().activity().getClass().getSimpleName() + " to the front");
                    return true;
                }
                Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                startActivity(launcher);
                return true;
            case "start":
                startActivity(intentFor(w));
                return true;
            case "tap":
                tap(String.join(" ", java.util.Arrays.copyOfRange(w, 1, w.length)));
                return true;
            case "menu":
                Screen top = top();
                if (top == null || !shadowOf(top.activity()).clickMenuItem(idOf(w[1]))) {
                    say("no options menu item " + w[1]);
                }
                return true;
            case "back":
                back();
                return true;
            case "wait":
                passTime(Long.parseLong(w[1]));
                return true;
            case "overlay":
                ShadowSettings.setCanDrawOverlays("on".equals(w[1]));
                say("draw over other apps: " + ("on".equals(w[1]) ? "allowed" : "refused"));
                return true;
            case "show":
                show();
                return true;
            case "attach":
                attach(IfBox.Model.named(w[1]));
                return true;
            case "detach":
                detach();
                return true;
            case "allow":
            case "deny":
                List<UsbDevice> asking = ShadowUsbPrompt.asking();
                if (asking.isEmpty()) {
                    say("no USB permission prompt");
                }
                for (UsbDevice device : asking) {
                    if (w[0].equals("allow")) {
                        usbManager().grantPermission(device);
                    }
                    ShadowUsbPrompt.answer(device, w[0].equals("allow"));
                    say("USB permission " + (w[0].equals("allow") ? "allowed" : "denied") + " for " + device.getProductName());
                }
                return true;
            case "notify":
                notify(w[1]);
                return true;
            case "box":
                if (box == null || !box.set(w[1], w[2])) {
                    say(box == null ? "no box attached" : "the box has no " + w[1]);
                }
                return true;
            case "sdk":
                say(sdk.run(w));
                return true;
            case "sensor":
                float[] values = new float[w.length - 2];
                for (int i = 2; i < w.length; i++) {
                    values[i - 2] = Float.parseFloat(w[i]);
                }
                if (box == null) {
                    say("no box attached");
                } else {
                    box.setSensor(IfBox.Sensor.named(w[1]), values);
                }
                return true;
            case "seek":
                seek(w[1], Integer.parseInt(w[2]));
                return true;
            case "touch":
                touch();
                return true;
            case "shake":
                shake();
                return true;
            case "call":
                TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
                ((ShadowTelephonyManager) Shadow.extract(telephony)).setCallState(TelephonyManager.CALL_STATE_RINGING, "0123456789");
                say("incoming call ringing");
                return true;
            case "screen":
                // Only a broadcast goes out, and the top activity stays resumed while the screen
                // is off, whereas Android also pauses and stops it. The screen coming on sends
                // only ACTION_USER_PRESENT, without the ACTION_SCREEN_ON that Android broadcasts
                // first.
                app.sendBroadcast(new Intent("off".equals(w[1]) ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_USER_PRESENT));
                say("screen " + ("off".equals(w[1]) ? "off" : "on and unlocked"));
                return true;
            default:
                return false;
        }
    }

    protected void say(String text) {
        out.append(text).append('\n');
    }

    // ------------------------------------------------------------------
    // activities and services, as the system runs them
    // ------------------------------------------------------------------

    private Intent intentFor(String[] w) {
        Intent intent = new Intent();
        String name = w[1].contains(".") ? w[1] : findActivityClass(w[1]);
        intent.setComponent(new ComponentName(app.getPackageName(), name));
        for (int i = 2; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            try {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } catch (NumberFormatException e) {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    private String findActivityClass(String simpleName) {
        try {
            for (android.content.pm.ActivityInfo info : app.getPackageManager().getPackageInfo(
                    app.getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
                if (info.name.endsWith("." + simpleName)) {
                    return info.name;
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
        }
        throw new IllegalArgumentException("no declared activity " + simpleName);
    }

    protected Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public Activity topActivity() {
        Screen top = top();
        return top == null || systemScreen != null ? null : top.activity();
    }

    @SuppressWarnings("unchecked")
    protected void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        Screen previous = top();
        if (previous != null) {
            pause(previous);
        }
        // An intent that resolves to no activity, or to another package's activity, opens nothing
        // here and only names a system screen. Android would start that package's activity, or
        // throw ActivityNotFoundException when nothing resolves.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            systemScreen = intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData());
            say("system screen: " + systemScreen);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        Screen screen = new Screen(Robolectric.buildActivity(type, intent));
        stack.add(screen);
        say("opened " + type.getSimpleName());
        screen.controller.create();
        if (!screen.activity().isFinishing()) {
            screen.controller.start().postCreate(null);
            resume(screen);
            screen.controller.visible();
        }
        if (previous != null && !screen.activity().isFinishing()) {
            stop(previous);
        }
    }

    private void pause(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
    }

    private void stop(Screen screen) {
        pause(screen);
        if (!screen.stopped) {
            screen.controller.stop();
            screen.stopped = true;
        }
    }

    private void resume(Screen screen) {
        if (screen.stopped) {
            screen.controller.restart();
            screen.stopped = false;
        }
        if (!screen.resumed) {
            screen.controller.resume();
            screen.resumed = true;
        }
    }

    /**
     * Destroys the activities that finished and brings the new top back; true when any finished.
     */
    private boolean reapFinished() {
        boolean changed = false;
        for (Screen screen : new ArrayList<>(stack)) {
            if (screen.activity().isFinishing()) {
                stop(screen);
                screen.controller.destroy();
                stack.remove(screen);
                say("closed " + screen.activity().getClass().getSimpleName());
                changed = true;
            }
        }
        Screen top = top();
        if (changed && top != null && systemScreen == null) {
            resume(top);
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    protected void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
                say("service started: " + type.getSimpleName());
            }
            // The start id handed to onStartCommand is the number of services now running, not a
            // count of this service's starts as on Android, which gives each start of a service
            // its own increasing id; two services started once each get 1 and 2 here.
            controller.withIntent(intent).startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type);
        return controller == null ? null : controller.get();
    }

    private boolean reapServices() {
        boolean changed = false;
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                services.remove(e.getKey());
                e.getValue().destroy();
                say("service stopped: " + e.getKey().getSimpleName());
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Runs what the app posted and what it started until nothing more happens.
     */
    protected void settle() {
        int quiet = 0;
        for (int round = 0; round < 200 && quiet < 3; round++) {
            boolean changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                startActivity(next);
            }
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; changed = true) {
                startService(next);
            }
            changed |= reapFinished();
            changed |= reapServices();
            if (changed) {
                quiet = 0;
            } else {
                quiet++;
                sleep(10);
            }
        }
    }

    protected void passTime(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - passed)));
            settle();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void back() {
        if (systemScreen != null) {
            say("left system screen: " + systemScreen);
            systemScreen = null;
            Screen top = top();
            if (top != null) {
                resume(top);
            }
            return;
        }
        Screen top = top();
        if (top == null) {
            say("nothing to go back from");
            return;
        }
        top.activity().onBackPressed();
    }

    // ------------------------------------------------------------------
    // the glasses' box on the USB port
    // ------------------------------------------------------------------

    private UsbManager usbManager() {
        return (UsbManager) app.getSystemService(Context.USB_SERVICE);
    }

    public IfBox box() {
        return box;
    }

    /**
     * Plugs the box in: the attach broadcast, then the attach intent to the activity whose device
     * filter names the box, as the system delivers them.
     */
    private void attach(IfBox.Model model) {
        if (box != null) {
            detach();
        }
        box = new IfBox(model);
        IfBox.plugIn(box);
        ShadowUsbManager usb = Shadow.extract(usbManager());
        // The box goes in without permission, even though its attach intent then starts the app's
        // activity below; Android grants the app access to a device when it starts one of its
        // activities through that activity's device filter.
        usb.addOrUpdateUsbDevice(box.device, false);
        if (box.camera != null) {
            usb.addOrUpdateUsbDevice(box.camera.device, false);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, box.camera.device));
        }
        say("attached " + model.name() + (box.camera != null ? " with its camera" : ""));
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, box.device);
        app.sendBroadcast(attached);
        Intent handler = new Intent(attached).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(handler, PackageManager.GET_META_DATA)) {
            if (info.activityInfo.packageName.equals(app.getPackageName()) && filterNames(info.activityInfo, box.device)) {
                startActivity(handler.setClassName(info.activityInfo.packageName, info.activityInfo.name));
                return;
            }
        }
        say("no enabled activity of the app handles the box");
    }

    private boolean filterNames(ActivityInfo activity, UsbDevice device) {
        int filter = activity.metaData == null ? 0 : activity.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        if (filter == 0) {
            return false;
        }
        try (XmlResourceParser parser = app.getResources().getXml(filter)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // A usb-device entry matches only when it names both vendor-id and product-id and
                // both equal the device's; a missing attribute reads as -1 and fails. Android's
                // device filter instead treats a missing attribute as matching any value, and also
                // compares class, subclass and protocol.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("usb-device")
                        && parser.getAttributeIntValue(null, "vendor-id", -1) == device.getVendorId()
                        && parser.getAttributeIntValue(null, "product-id", -1) == device.getProductId()) {
                    return true;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    private void detach() {
        if (box == null) {
            say("no box attached");
            return;
        }
        ShadowUsbManager usb = Shadow.extract(usbManager());
        usb.removeUsbDevice(box.device);
        IfBox.unplug(box);
        if (box.camera != null) {
            usb.removeUsbDevice(box.camera.device);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, box.camera.device));
        }
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, box.device));
        say("detached " + box.model.name());
        box = null;
    }

    /**
     * Taps a button of the posted notification, or its body for "menu", which fires the
     * PendingIntent it holds.
     */
    private void notify(String button) {
        String id = NOTIFICATION_BUTTONS.getOrDefault(button, button);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            if (button.equals("menu") && posted.getNotification().contentIntent != null) {
                try {
                    posted.getNotification().contentIntent.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    say("the notification's body no longer answers");
                }
                return;
            }
            RemoteViews views = posted.getNotification().contentView;
            View content = views == null ? null : views.apply(app, new FrameLayout(app));
            View target = content == null ? null : content.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
            if (target != null && target.getVisibility() == View.VISIBLE && target.hasOnClickListeners()) {
                target.performClick();
                return;
            }
        }
        say("the notification has no " + button + " button");
    }

    private static final Map<String, String> NOTIFICATION_BUTTONS = new LinkedHashMap<>();

    static {
        NOTIFICATION_BUTTONS.put("bright", "notification_action_Brightness");
        NOTIFICATION_BUTTONS.put("volume", "notification_action_Volume");
        NOTIFICATION_BUTTONS.put("2d3d", "notification_action_2D3D");
        NOTIFICATION_BUTTONS.put("prevention", "notification_action_Prevention");
        NOTIFICATION_BUTTONS.put("settings", "notification_action_Setting");
    }

    // ------------------------------------------------------------------
    // the phone's own sensors and touch screen
    // ------------------------------------------------------------------

    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ((ShadowSensorManager) Shadow.extract(sensors)).addSensor(accelerometer);
        // the phone's H.264 encoder, a stand-in that passes its input through
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("video/avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(true).setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar})
                        .build()).build());
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1920 * 1080 * 3 / 2, 1920 * 1080 * 3 / 2,
                (in, out) -> out.put(in)));
        // and its AAC encoder, passing through the same way
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("audio/mp4a-latm").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac)
                        .setIsEncoder(true).build()).build());
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        // the phone's microphone: quiet, at its real pace of 44100 16-bit samples a second
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                sleep(size * 1000L / (44100 * 2));
                java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
                return size;
            }
        });
        // what the user grants when the camera asks
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.MODIFY_AUDIO_SETTINGS");
    }

    /**
     * Swings the phone left and right a dozen times, about one and two and a half g.
     */
    private void shake() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = Shadow.extract(sensors);
        for (int i = 0; i < 12; i++) {
            float g = (i % 2 == 0 ? 1.0f : 2.5f) * SensorManager.GRAVITY_EARTH;
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, g})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            sleep(20);
        }
        say("shaken");
    }

    /**
     * A touch on the app's full-screen overlay: a press and release where the window takes
     * touches, and the outside touch it watches where it lets them pass.
     */
    private void touch() {
        for (View overlay : overlays()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
            if (params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                continue;
            }
            long now = SystemClock.uptimeMillis();
            if ((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
                overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            } else {
                // The outside touch is sent to any full-screen overlay that refuses touches,
                // whether or not it sets FLAG_WATCH_OUTSIDE_TOUCH; Android delivers ACTION_OUTSIDE
                // only to windows that set that flag.
                overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 10, 10, 0));
            }
            say("touched");
            return;
        }
        say("nothing of the app's to touch");
    }

    /**
     * A user's drag of a seek bar: the bar follows to n, then the finger lets go.
     */
    private void seek(String idName, int progress) {
        int id = idOf(idName);
        for (View root : touchable()) {
            View view = root.findViewById(id);
            if (view instanceof SeekBar) {
                if (!view.isEnabled()) {
                    say(idName + " is disabled");
                    return;
                }
                press(root, MotionEvent.ACTION_DOWN);
                ReflectionHelpers.callInstanceMethod(SeekBar.class, view, "onStartTrackingTouch");
                ReflectionHelpers.callInstanceMethod(ProgressBar.class, view, "setProgressInternal",
                        ReflectionHelpers.ClassParameter.from(int.class, progress),
                        ReflectionHelpers.ClassParameter.from(boolean.class, true),
                        ReflectionHelpers.ClassParameter.from(boolean.class, false));
                ReflectionHelpers.callInstanceMethod(SeekBar.class, view, "onStopTrackingTouch");
                press(root, MotionEvent.ACTION_UP);
                return;
            }
        }
        say("no seek bar " + idName);
    }

    /**
     * The finger going down on, or up from, a window: the window's root sees the touch.
     */
    private static void press(View root, int action) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, -1, -1, 0));
    }

    // ------------------------------------------------------------------
    // what the user sees and touches
    // ------------------------------------------------------------------

    /**
     * The app's overlay windows, the newest first.
     */
    protected List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> result = new ArrayList<>();
        for (View view : windows.getViews()) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                result.add(view);
            }
        }
        Collections.reverse(result);
        return result;
    }

    /**
     * Where a touch can land: the overlay windows over the top activity.
     */
    private List<View> touchable() {
        List<View> roots = overlays();
        Activity top = topActivity();
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
        }
        return roots;
    }

    private int idOf(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no view id " + name);
        }
        return id;
    }

    private void tap(String target) {
        long since = System.currentTimeMillis() - lastTapMillis;
        if (since < 350) {
            sleep(350 - since);
        }
        lastTapMillis = System.currentTimeMillis();
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        for (View root : touchable()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                if (id != 0 && view.getId() == id) {
                    if (!view.isEnabled()) {
                        say(target + " is disabled");
                    } else {
                        press(root, MotionEvent.ACTION_DOWN);
                        view.performClick();
                        press(root, MotionEvent.ACTION_UP);
                    }
                    return;
                }
            }
            for (View view : views) {
                if (view instanceof AdapterView && tapRow((AdapterView<?>) view, target)) {
                    return;
                }
            }
            for (View view : views) {
                if (view instanceof TextView && target.equals(String.valueOf(((TextView) view).getText()))) {
                    view.performClick();
                    return;
                }
            }
        }
        say("nothing to tap: " + target);
    }

    private boolean tapRow(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return true;
            }
        }
        return false;
    }

    /**
     * The visible views under root in drawing order; a pager gives only its current page.
     */
    private void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewPager) {
            View page = currentPage((ViewPager) view);
            if (page != null) {
                collect(page, views);
            }
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    private static View currentPage(ViewPager pager) {
        try {
            java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (child.getLayoutParams() instanceof ViewPager.LayoutParams
                        && position.getInt(child.getLayoutParams()) == pager.getCurrentItem()) {
                    return child;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show() {
        Activity top = topActivity();
        if (systemScreen != null) {
            say("system screen: " + systemScreen);
        } else if (top == null) {
            say("home screen");
        } else {
            say("screen: " + top.getClass().getSimpleName() + " \"" + top.getTitle() + "\"");
            describeTree(top.getWindow().getDecorView());
        }
        for (View overlay : overlays()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
            boolean touchable = (params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
            say("overlay window:" + (params.width == ViewGroup.LayoutParams.MATCH_PARENT ? " full screen" : "")
                    + (touchable ? " takes touches" : " passes touches")
                    + (params.screenBrightness >= 0 ? " dimmed to " + params.screenBrightness : ""));
            describeTree(overlay);
        }
        for (UsbDevice device : ShadowUsbPrompt.asking()) {
            say("USB permission prompt: allow the app to access " + device.getProductName() + "?");
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            describe(posted.getId(), posted.getNotification());
        }
        if (box != null) {
            say(box.describe());
        }
    }

    private void describeTree(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            String line = line(view);
            if (line != null) {
                say("  " + line);
            }
        }
    }

    private String line(View view) {
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? "[" + app.getResources().getResourceEntryName(view.getId()) + "] " : "";
        String state = view.isEnabled() ? "" : " disabled";
        if (view instanceof CompoundButton) {
            state += ((CompoundButton) view).isChecked() ? " on" : " off";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (id.isEmpty() && (text == null || text.length() == 0)) {
                return null;
            }
            return id + kind(view) + " \"" + text + "\"" + state;
        }
        if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            return id + "SeekBar " + bar.getProgress() + "/" + bar.getMax() + state;
        }
        if (view instanceof WebView) {
            String url = ((ShadowWebView) Shadow.extract(view)).getLastLoadedUrl();
            return id + "WebView " + url + (assetExists(url) ? "" : " (page not found)");
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            StringBuilder rows = new StringBuilder(id + "List");
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                rows.append("\n    row \"").append(adapter.getItem(i)).append('"');
            }
            return rows.toString();
        }
        if (view instanceof ProgressBar || view instanceof ImageView) {
            return id.isEmpty() ? null : id + kind(view) + state;
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            return id + "pages " + (pager.getCurrentItem() + 1) + "/" + pager.getAdapter().getCount();
        }
        return null;
    }

    private static String kind(View view) {
        String name = view.getClass().getSimpleName();
        return name.startsWith("HU") ? name.substring(2) : name.replace("AppCompat", "");
    }

    private boolean assetExists(String url) {
        String prefix = "file:///android_asset/";
        if (url == null || !url.startsWith(prefix)) {
            return url != null;
        }
        try (InputStream in = app.getAssets().open(url.substring(prefix.length()))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void describe(int id, Notification notification) {
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        say("notification " + id + ": " + (title == null ? "" : "\"" + title + "\" ") + (text == null ? "" : "\"" + text + "\""));
        if (notification.contentView != null) {
            describeTree(notification.contentView.apply(app, new FrameLayout(app)));
        }
    }
}
