/*
 * Checks how the Get*Command classes and EnableLoudCommand parse replies from a
 * MockCommandExecuteManager, whose methods return raw reply strings. The first test uses the
 * mock's stock replies after setting display mode and auto sleep. The second overrides methods to
 * return replies the commands reject, and expects every command to report failure. The third
 * checks that EnableLoudCommand sends again until it gets "OK". In create, the first argument
 * receives the finished command and the optional last one is the retry count.
 */
package jp.cyrador.moveriolink.gateway.command.instruction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.gateway.command.manager.MockCommandExecuteManager;
import jp.cyrador.moveriolink.gateway.data.IFModelData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The box's replies as the commands parse them, in the shapes the mock manager answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCommandsTest {

    @Test
    public void wellFormedRepliesAreParsed() {
        MockCommandExecuteManager box = new MockCommandExecuteManager();
        // Only these two values are set here; the 10, 15 and "1.0.0" expected below are the mock's
        // own replies.
        box.setDisplayMode(1);
        box.setAutoSleep(1);

        GetCtrlValCommand ctrlVal = GetCtrlValCommand.create(null);
        ctrlVal.execute(box);
        assertTrue(ctrlVal.isSuccess());
        assertEquals(10, ctrlVal.getBrightness());
        assertEquals(15, ctrlVal.getVolume());

        GetDisplayModeCommand displayMode = GetDisplayModeCommand.create(null);
        displayMode.execute(box);
        // The display mode 1 set above is expected to parse as TYPE3D.
        assertEquals(IFModelData.DisplayMode.TYPE3D, displayMode.getDisplayMode());

        GetFWVersionCommand version = GetFWVersionCommand.create(null);
        version.execute(box);
        assertEquals("1.0.0", version.getFWVersion());

        GetCalibrationCommand calibration = GetCalibrationCommand.create(null);
        calibration.execute(box);
        assertTrue(calibration.isSuccess());
        assertEquals(IFModelData.SensorLvlLevel.UNCALIBRATED, calibration.getLvl());

        GetJackStatCommand jack = GetJackStatCommand.create(null);
        jack.execute(box);
        assertTrue(jack.isSuccess() && jack.isConnected());

        GetAutoSleepCommand autoSleep = GetAutoSleepCommand.create(null);
        autoSleep.execute(box);
        GetAutoBrightnessCommand autoBrightness = GetAutoBrightnessCommand.create(null);
        autoBrightness.execute(box);
        assertTrue(autoSleep.isSuccess() && autoSleep.isAutoSleepEnable());
        // Auto sleep, set to 1 above, reads as enabled. Auto brightness was left at the mock's
        // default and reads as disabled.
        assertTrue(autoBrightness.isSuccess() && !autoBrightness.isAutoBrightnessEnable());
    }

    @Test
    public void errorRepliesFailAfterEveryRetry() {
        List<String> asked = new ArrayList<>();
        // Each override returns one kind of bad reply: an "NG" code, a bare value, a short comma
        // list, or null.
        MockCommandExecuteManager broken = new MockCommandExecuteManager() {
            @Override
            public String getCtrlVal() {
                // Counts every attempt so that the number of retries can be checked.
                asked.add("getctrlval");
                return "NG 2";
            }

            @Override
            public String getDisplayMode() {
                return "2";
            }

            @Override
            public String getCalibrationParameter() {
                return "1,0,0";
            }

            @Override
            public String getFWVersion() {
                return "NG 0";
            }

            @Override
            public String getJackStat() {
                return null;
            }
        };

        GetCtrlValCommand ctrlVal = GetCtrlValCommand.create(null, 3);
        ctrlVal.execute(broken);
        // A retry count of 3 means one first try plus three retries, so the reply is asked for 4
        // times before the command gives up.
        assertEquals(4, asked.size());
        assertFalse(ctrlVal.isSuccess());
        // After a failure the brightness getter is expected to hold -1.
        assertEquals(-1, ctrlVal.getBrightness());

        GetDisplayModeCommand displayMode = GetDisplayModeCommand.create(null);
        displayMode.execute(broken);
        assertFalse(displayMode.isSuccess());
        // On failure no display mode is set, so the getter returns null.
        assertNull(displayMode.getDisplayMode());

        GetCalibrationCommand calibration = GetCalibrationCommand.create(null);
        calibration.execute(broken);
        assertFalse(calibration.isSuccess());

        GetFWVersionCommand version = GetFWVersionCommand.create(null);
        version.execute(broken);
        assertFalse(version.isSuccess());

        GetJackStatCommand jack = GetJackStatCommand.create(null);
        jack.execute(broken);
        // A null reply must leave both success and connected false.
        assertFalse(jack.isSuccess() || jack.isConnected());
    }

    @Test
    public void enableLoudSendsGoAndNeedsOk() {
        List<String> sent = new ArrayList<>();
        MockCommandExecuteManager box = new MockCommandExecuteManager() {
            @Override
            public String enableLoud(String value) {
                sent.add(value);
                // The first send is answered "NG 1" and the second "OK". The command should
                // therefore stop after two sends, even though 3 retries are allowed.
                return sent.size() < 2 ? "NG 1" : "OK";
            }
        };
        List<EnableLoudCommand> done = new ArrayList<>();

        EnableLoudCommand.create(done::add, EnableLoudCommand.Parameter1.GO, 3).execute(box);

        assertEquals(2, sent.size());
        // Parameter1.GO goes out as the text "Go".
        assertEquals("Go", sent.get(0));
        // The callback given to create has received the finished command, and it reports success.
        assertTrue(done.get(0).isSuccess());
    }
}
