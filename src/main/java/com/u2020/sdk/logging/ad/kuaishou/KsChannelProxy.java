/*
 * Adapts the ChannelBase callbacks to static calls on KsMonitor. Each logs its name under the
 * "ChannelProxy" tag and passes its JSON extras on unchanged. The two-argument constructor writes
 * the app id and name into KsMonitor's static fields, which initMonitor uses unless they are
 * empty. onStart does not guarantee the monitor SDK starts, since KsMonitor may wait for a
 * permission answer first.
 */
package com.u2020.sdk.logging.ad.kuaishou;

import android.app.Application;
import android.util.Log;

import com.u2020.sdk.logging.ad.ChannelBase;

import org.json.JSONObject;

public class KsChannelProxy extends ChannelBase {
    private final String tag = "ChannelProxy";

    public KsChannelProxy() {

    }

    /**
     * Overwrites the shared static values for every instance. It must run before the monitor
     * initialises for the values to be used.
     */
    public KsChannelProxy(String appId,String appName) {
        KsMonitor.appId = appId;
        KsMonitor.appName = appName;
    }

    @Override
    public void onInit(Application application) {
        Log.i(tag, "onInit");
        KsMonitor.init(application);
    }

    @Override
    public void onStart(JSONObject exts) {
        Log.i(tag, "onStart");
        KsMonitor.startApp();
    }

    @Override
    public void onRegister(JSONObject exts) {
        Log.i(tag, "onRegister");
        KsMonitor.reportRegister(exts);
    }

    @Override
    public void onLogin(JSONObject exts) {
        Log.i(tag, "onLogin");
        KsMonitor.reportLogin(exts);
    }

    @Override
    public void onGameAction(JSONObject exts) {
        Log.i(tag, "onGameAction");
        KsMonitor.reportGameAction(exts);
    }

    /**
     * Any call here can trigger monitor initialisation, because KsMonitor ignores the grant
     * results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(tag, "onRequestPermissionsResult");
        KsMonitor.onPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onCheckout(JSONObject exts) {
        Log.i(tag, "onCheckout");
        KsMonitor.reportCheckout(exts);
    }

    @Override
    public void onPurchase(JSONObject exts) {
        Log.i(tag, "onPurchase");
        KsMonitor.reportPurchase(exts);
    }

    @Override
    public boolean onSelf() {
        return true;
    }

}
