/*
 * Forwards USB attach intents and other launches without showing any UI. If the terms of use have
 * not been agreed, it finishes at once. A device-attached action starts MainService in the
 * foreground, and any other action is handed to IFBoxJudgeUtils.startServiceOrMainActivity.
 */
package jp.cyrador.moveriolink.ui.activity;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import jp.cyrador.moveriolink.gateway.dao.PreferenceAccessor;
import jp.cyrador.moveriolink.usecase.service.MainService;
import jp.cyrador.moveriolink.utility.IFBoxJudgeUtils;
import jp.cyrador.moveriolink.utility.LogUtils;

/**
 * ATTACHされた際のIntentを受け取り、Serviceを起動する。
 */
public class UsbDeviceHandlingActivity2 extends AppCompatActivity
{
    public UsbDeviceHandlingActivity2()
    {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        LogUtils.d("intent action = " + intent.getAction());

        // App初回起動時の免責同意が済んでいなければ終了
        if (!PreferenceAccessor.isTermOfUseAgreed(this))
        {
            finish();
            return;
        }

        // ContextCompat picks startForegroundService on API 26 and later and plain startService on
        // earlier releases.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
        {
            // forground serviceとして起動
            ContextCompat.startForegroundService(this, new Intent(this, MainService.class));
        }
        else
        {
            IFBoxJudgeUtils.startServiceOrMainActivity(this);
        }

        // Both branches reach finish, so the activity never stays on screen.
        finish();
    }
}
