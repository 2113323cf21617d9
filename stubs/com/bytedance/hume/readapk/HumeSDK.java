// Stand-in for ByteDance's HumeSDK (ad SDK), which reads the media channel written into the APK:
// here the channel is a field a run sets, null by default.
package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

public class HumeSDK {
    public static String channel;

    public static String getChannel(Context context) {
        Log.i("HumeSDK", "getChannel " + channel);
        return channel;
    }
}
