// Stand-in for ByteDance AppLog's GameReportHelper (ad SDK): each report is logged and goes no further.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {
    private static final String TAG = "GameReportHelper";

    public static void onEventRegister(String type, boolean success) {
        Log.i(TAG, "onEventRegister type=" + type + ", success=" + success);
    }

    public static void onEventLogin(String type, boolean success) {
        Log.i(TAG, "onEventLogin type=" + type + ", success=" + success);
    }

    public static void onEventCreateGameRole(String roleId) {
        Log.i(TAG, "onEventCreateGameRole roleId=" + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        Log.i(TAG, "onEventUpdateLevel level=" + level);
    }

    public static void onEventCheckOut(String type, String name, String id, int num, boolean virtualCurrency,
                                       String virtualCurrencyName, String currency, boolean success, int amount) {
        Log.i(TAG, "onEventCheckOut type=" + type + ", name=" + name + ", id=" + id + ", num=" + num
                + ", virtualCurrency=" + virtualCurrency + ", virtualCurrencyName=" + virtualCurrencyName
                + ", currency=" + currency + ", success=" + success + ", amount=" + amount);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        Log.i(TAG, "onEventPurchase type=" + type + ", name=" + name + ", id=" + id + ", num=" + num
                + ", channel=" + channel + ", currency=" + currency + ", success=" + success + ", amount=" + amount);
    }
}
