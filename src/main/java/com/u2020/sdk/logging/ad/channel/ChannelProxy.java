/*
 * Relays each SDK event it overrides to the matching static AppLogBridge method after logging the
 * event name, so all instances share the bridge's state.
 */
package com.u2020.sdk.logging.ad.channel;

import android.app.Application;
import android.util.Log;

import com.u2020.sdk.logging.ad.ChannelBase;

import org.json.JSONObject;

/**
 * 从 ComberChannel 获取jrttAppId 用于初始化 AppLog
 */
public class ChannelProxy extends ChannelBase {
    private final String TAG = "ChannelProxy";

    public ChannelProxy() {
    }

    /**
     * Writes the shared static AppLogBridge.appId, so the most recently constructed proxy's id is
     * the one initAppLog uses; the no-arg constructor leaves it unchanged.
     */
    public ChannelProxy(String appId) {
        AppLogBridge.appId = appId;
    }

    @Override
    public void onInit(Application application) {
        Log.i(TAG, "onInit");
        // This only registers the lifecycle listener; AppLog itself is initialized later, from
        // onStart or from a permission result.
        AppLogBridge.init(application);
    }

    @Override
    public void onStart(JSONObject eventJo) {
        Log.i(TAG, "onStart");
        AppLogBridge.start();
    }

    @Override
    public void onRegister(JSONObject eventJo) {
        Log.i(TAG, "onRegister");
        AppLogBridge.reportRegister(eventJo);
    }

    @Override
    public void onLogin(JSONObject eventJo) {
        Log.i(TAG, "onLogin");
        AppLogBridge.reportLogin(eventJo);
    }

    @Override
    public void onGameAction(JSONObject eventJo) {
        Log.i(TAG, "onGameAction");
        AppLogBridge.reportGameAction(eventJo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult");
        AppLogBridge.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCheckout(JSONObject eventJo) {
        Log.i(TAG, "onCheckout");
        AppLogBridge.reportCheckout(eventJo);
    }

    @Override
    public void onPurchase(JSONObject eventJo) {
        Log.i(TAG, "onPurchase");
        AppLogBridge.reportPurchase(eventJo);
    }

    @Override
    public boolean onSelf() {
        return true;
    }
}
