// Stand-in for Kuaishou's TurboAgent monitor SDK (ad SDK), which can't be had here: each call is
// logged and goes no further.
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.i(TAG, "init appId=" + config.appId + ", appName=" + config.appName + ", channel=" + config.appChannel
                + ", debug=" + config.enableDebug + ", oaid=" + (config.oaidProxy == null ? null : config.oaidProxy.getOAID()));
    }

    public static void onAppActive() {
        Log.i(TAG, "onAppActive");
    }

    public static void onPageResume() {
        Log.i(TAG, "onPageResume");
    }

    public static void onPagePause() {
        Log.i(TAG, "onPagePause");
    }

    public static void onRegister() {
        Log.i(TAG, "onRegister");
    }

    public static void onGameCreateRole(String roleName) {
        Log.i(TAG, "onGameCreateRole roleName=" + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        Log.i(TAG, "onGameUpgradeRole level=" + level);
    }

    public static void onPay(double amount) {
        Log.i(TAG, "onPay amount=" + amount);
    }
}
