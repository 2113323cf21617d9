// Stand-in for ByteDance's AppLog ad SDK, which can't be had here: each call is logged, through the
// InitConfig's ILogger once init has given one, and does no more.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {
    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init appId=" + initConfig.appId + ", channel=" + initConfig.channel
                + ", uriConfig=" + initConfig.uriConfig + ", enablePlay=" + initConfig.enablePlay
                + ", autoStart=" + initConfig.autoStart);
    }

    public static void start() {
        log("start");
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity.getClass().getName());
    }

    public static void onActivityResumed(String name, int hash) {
        log("onActivityResumed " + name + ", " + hash);
    }

    private static void log(String msg) {
        if (config != null && config.logger != null) {
            config.logger.log(msg, null);
        } else {
            Log.i("AppLog", msg);
        }
    }
}
