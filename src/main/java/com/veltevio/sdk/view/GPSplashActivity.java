/*
 * A splash screen that starts SDK initialisation in a way chosen by the configured channel type.
 * For NORMAL it registers a receiver for the init-result broadcast and starts InitThread. For PPTV
 * it calls initSdk with the app id and key and an InitResultObserver. Any other channel type
 * starts nothing here.
 */
package com.veltevio.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.veltevio.sdk.access.GPApiFactory;
import com.veltevio.sdkf.storage.SdkConfig;

public class GPSplashActivity extends SplashActivity {
    /**
     * Static, so once set by a success broadcast it stays true for the process.
     */
    static boolean initSuccess;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(SdkConfig.getInstance().getChannelType() == SdkConfig.ChannelType.NORMAL){
            InitBroadcastReceiver receiver = new InitBroadcastReceiver();
            // The receiver holds the activity so it can close the splash when init succeeds.
            receiver.activity = this;
            registerReceiver(receiver, new IntentFilter("GP_SDK_INIT_ACTION"));
            new InitThread(this).start();
        }else if (SdkConfig.getInstance().getChannelType() == SdkConfig.ChannelType.PPTV){
            GPApiFactory.getGPApi().initSdk(getApplicationContext(),
                    SdkConfig.getInstance().getAppId(), SdkConfig.getInstance().getAppKey(), new InitResultObserver(this));
        }
    }

    public class InitBroadcastReceiver extends BroadcastReceiver {
        GPSplashActivity activity;

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("GP_SDK_INIT_ACTION") &&
                    intent.getIntExtra("GP_SDK_INIT_RESULT", 0) == 0) {
                initSuccess = true;
                activity.finish();
            }
        }
    }
}
