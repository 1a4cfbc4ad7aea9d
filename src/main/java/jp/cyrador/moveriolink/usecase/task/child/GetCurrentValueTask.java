/*
 * Reads the device's current settings into the shared IFModelData. It opens the command channel,
 * resets the fields to defaults, then runs each added command in order, retrying until it
 * succeeds, and copies its reply into the matching fields. Commands are queued with addCommand
 * before execute. Order matters where two commands write the same field: GetNoticeStatCommand and
 * GetCalibrationCommand both set calibrationLvl, so the later one wins. cancel sets a flag checked
 * by the open loop, by the retry loop and before each command.
 */
package jp.cyrador.moveriolink.usecase.task.child;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.cyrador.moveriolink.gateway.command.instruction.GetAutoBrightnessCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetAutoSleepCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetCalibrationCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetCtrlValCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetDisplayModeCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetFWVersionCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetNoticeStatCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.GetUserSleepCommand;
import jp.cyrador.moveriolink.gateway.command.instruction.ICommand;
import jp.cyrador.moveriolink.gateway.command.manager.CommandExecuteManagerFactory;
import jp.cyrador.moveriolink.gateway.command.manager.ICommandExecuteManager;
import jp.cyrador.moveriolink.gateway.data.ApplicationData;
import jp.cyrador.moveriolink.gateway.data.IFModelData;
import jp.cyrador.moveriolink.utility.LogUtils;

public class GetCurrentValueTask implements ITask {

    private List<ICommand> commands;
    /**
     * volatile because cancel is called from a thread other than the one running execute, and the
     * loops must see the change.
     */
    private volatile boolean canceled;

    public GetCurrentValueTask() {
        commands = new ArrayList<>();
    }

    public void addCommand(ICommand command) {
        commands.add(command);
    }

    @Override
    public TaskResult execute(Context context, UsbDevice usbDevice) {
        // Returns silently if cancelled before opening; the reset below still runs, and the first
        // loop iteration then returns CANCEL.
        openUntilSuccess(context, usbDevice);

        // Resetting first leaves fields that no queued command sets, such as temperatureMode or
        // mcuStatus, at known defaults instead of values from an earlier read.
        initializeData();

        // With no commands queued, the loop is skipped and SUCCESS is returned.
        for(int i = 0; i < commands.size(); i++) {
            if (canceled) {
                return TaskResult.CANCEL;
            }

            ICommand command = commands.get(i);
            // Returns either after success or once cancel is set; in the second case the fields
            // below are still copied from that command, and the flag is next checked at the top of
            // the loop.
            executeCommandUntilSuccess(command);

            IFModelData ifModelData = ApplicationData.getInstance().getIFModelData();

            // Commands of any other type are executed, but nothing is copied from them.
            if(command instanceof GetCtrlValCommand) {
                final GetCtrlValCommand getCtrlValCommand = (GetCtrlValCommand) command;
                ifModelData.brightness = getCtrlValCommand.getBrightness();
                ifModelData.volume = getCtrlValCommand.getVolume();
            }
            else if(command instanceof GetNoticeStatCommand) {
                GetNoticeStatCommand getNoticeStatCommand = (GetNoticeStatCommand) command;
                ifModelData.calibrationLvl = getNoticeStatCommand.getCalibrationLvl();
            }
            else if(command instanceof GetDisplayModeCommand) {
                GetDisplayModeCommand getDisplayModeCommand = (GetDisplayModeCommand) command;
                ifModelData.displayMode = getDisplayModeCommand.getDisplayMode();
            }
            else if(command instanceof GetFWVersionCommand) {
                GetFWVersionCommand getFWVersionCommand = (GetFWVersionCommand) command;
                ifModelData.fwVersion = getFWVersionCommand.getFWVersion();
            }
            else if(command instanceof GetCalibrationCommand) {
                GetCalibrationCommand getCalibrationCommand = (GetCalibrationCommand) command;
                ifModelData.calibrationLvl = getCalibrationCommand.getLvl();
            }
            else if(command instanceof GetAutoBrightnessCommand) {
                final GetAutoBrightnessCommand getAutoBrightnessCommand = (GetAutoBrightnessCommand) command;
                ifModelData.isAutoBrightnessEnable = getAutoBrightnessCommand.isAutoBrightnessEnable();
            }
            else if(command instanceof GetUserSleepCommand) {
                final GetUserSleepCommand getUserSleepCommand = (GetUserSleepCommand) command;
                ifModelData.isUserSleepEnable = getUserSleepCommand.isUserSleepEnable();
            }
            else if(command instanceof GetAutoSleepCommand) {
                final GetAutoSleepCommand getAutoSleepCommand = (GetAutoSleepCommand) command;
                ifModelData.isAutoSleepEnable = getAutoSleepCommand.isAutoSleepEnable();
            }
        }

        return TaskResult.SUCCESS;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    private void openUntilSuccess(Context context, UsbDevice usbDevice) {
        ICommandExecuteManager commandExecuteManager = CommandExecuteManagerFactory.getInstance();
        boolean isOpened = false;

        // Retries immediately, with no delay, after each IOException until the open succeeds or
        // cancel is set.
        while(!isOpened) {
            if(canceled) {
                return;
            }

            try {
                commandExecuteManager.open(context, usbDevice);
                isOpened = true;
            }
            catch (IOException ignored) {
            }
        }
    }

    private void initializeData() {
        IFModelData ifModelData = ApplicationData.getInstance().getIFModelData();
        ifModelData.brightness = 0;
        ifModelData.volume = 0;
        ifModelData.fwVersion = "";
        ifModelData.temperatureMode = IFModelData.TemperatureMode.NORMAL;
        ifModelData.loudMode = IFModelData.LoudMode.NONE;
        ifModelData.calibrationLvl = IFModelData.SensorLvlLevel.HIGH;
        ifModelData.mcuStatus = IFModelData.McuStatus.NORMAL;
        ifModelData.displaySignalStatus = IFModelData.DisplaySignalStatus.NORMAL;
        ifModelData.deviceDisplayStatus = IFModelData.DeviceDisplayStatus.NORMAL;
        ifModelData.deviceAudioStatus = IFModelData.DeviceAudioStatus.NORMAL;
        ifModelData.deviceSensorStatus = IFModelData.DeviceSensorStatus.NORMAL;

        ifModelData.isAutoBrightnessEnable = false;
        ifModelData.isUserSleepEnable = false;
        ifModelData.isAutoSleepEnable = false;
    }

    private void executeCommandUntilSuccess(ICommand command) {
        ICommandExecuteManager commandExecuteManager = CommandExecuteManagerFactory.getInstance();

        // Waits 300 ms between attempts. An interrupted sleep is logged and the interrupt flag
        // restored, but the loop goes on; only the cancel flag or a success ends it.
        while(!canceled) {
            command.execute(commandExecuteManager);
            if(command.isSuccess()) {
                break;
            }

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                LogUtils.e(e);
                Thread.currentThread().interrupt();
            }
        }
    }
}
