// Stand-in for the GDT action SDK's ActionUtils (ad SDK): each report is logged and goes no further.
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {
    private static final String TAG = "ActionUtils";

    public static void onRegister(String method, boolean success) {
        Log.i(TAG, "onRegister method=" + method + ", success=" + success);
    }

    public static void onLogin(String method, boolean success) {
        Log.i(TAG, "onLogin method=" + method + ", success=" + success);
    }

    public static void onCreateRole(String roleName) {
        Log.i(TAG, "onCreateRole roleName=" + roleName);
    }

    public static void onUpdateLevel(int level) {
        Log.i(TAG, "onUpdateLevel level=" + level);
    }

    public static void onCheckout(String type, String name, String id, int num, boolean virtualCurrency,
                                  String virtualCurrencyName, String currency, boolean success) {
        Log.i(TAG, "onCheckout type=" + type + ", name=" + name + ", id=" + id + ", num=" + num
                + ", virtualCurrency=" + virtualCurrency + ", virtualCurrencyName=" + virtualCurrencyName
                + ", currency=" + currency + ", success=" + success);
    }
}
