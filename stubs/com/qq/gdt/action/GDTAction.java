// Stand-in for Tencent's GDT action SDK (ad SDK), which can't be had here: each call is logged and
// goes no further; an action also logs the IMEI the private controller offers.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    private static final String TAG = "GDTAction";
    private static PrivateController controller;

    public static void init(Context context, String userActionSetId, String appSecretKey, String channel) {
        Log.i(TAG, "init userActionSetId=" + userActionSetId + ", appSecretKey=" + appSecretKey + ", channel=" + channel);
    }

    public static void setPrivateController(PrivateController privateController) {
        controller = privateController;
        Log.i(TAG, "setPrivateController");
    }

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void logAction(String action, JSONObject params) {
        Log.i(TAG, "logAction " + action + (params == null ? "" : " " + params)
                + (controller == null ? "" : ", imei=" + controller.getDevImei()));
    }
}
